// Readable name of kotlin.text's MatcherMatchResult (Regex.find result); groups is its lazy groupValues.
package app.range;

import java.util.regex.Matcher;

public final class MatchHit {
   public final Matcher matcher;
   public final CharSequence input;
   public MatchGroups groups;

   public MatchHit(Matcher matcher, CharSequence input) {
      this.matcher = matcher;
      this.input = input;
   }
}
