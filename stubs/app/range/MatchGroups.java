// Readable name of MatchResult.groupValues: group i of the match, or "" when it took no part.
package app.range;

import java.util.AbstractList;

public final class MatchGroups extends AbstractList<String> {
   public final MatchHit hit;

   public MatchGroups(MatchHit hit) {
      this.hit = hit;
   }

   @Override
   public String get(int index) {
      String value = hit.matcher.group(index);
      return value != null ? value : "";
   }

   @Override
   public int size() {
      return hit.matcher.groupCount() + 1;
   }
}
