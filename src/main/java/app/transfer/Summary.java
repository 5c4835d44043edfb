/*
 * Immutable tally of item counts per data type: contacts, media, apps, events, call logs, SMS and
 * audio. Equality, hashing and printing all use the seven fields.
 */
package app.transfer;

public final class Summary {
    public final int contacts;

    public final int media;

    public final int apps;

    public final int events;

    public final int callLogs;

    public final int sms;

    public final int audios;

    /**
     * Counts are stored exactly as given; nothing here rejects negative values.
     */
    public Summary(int contacts, int media, int apps, int events, int callLogs, int sms, int audios) {
        this.contacts = contacts;
        this.media = media;
        this.apps = apps;
        this.events = events;
        this.callLogs = callLogs;
        this.sms = sms;
        this.audios = audios;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Summary)) {
            return false;
        }
        // Fields are compared in declaration order, and the first difference returns false.
        Summary summary = (Summary) obj;
        if (this.contacts != summary.contacts) {
            return false;
        }
        if (this.media != summary.media) {
            return false;
        }
        if (this.apps != summary.apps) {
            return false;
        }
        if (this.events != summary.events) {
            return false;
        }
        if (this.callLogs != summary.callLogs) {
            return false;
        }
        if (this.sms != summary.sms) {
            return false;
        }
        return this.audios == summary.audios;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds the seven counts in declaration order as h = h*31 + next, starting from contacts.
        // Integer.hashCode(x) is x itself, so contacts=1 with every other count 0 gives 31^6 =
        // 887503681. Larger counts wrap silently on int overflow.
        return Integer.hashCode(this.audios) + ((Integer.hashCode(this.sms) + ((Integer.hashCode(this.callLogs) + ((Integer.hashCode(this.events) + ((Integer.hashCode(this.apps) + ((Integer.hashCode(this.media) + (Integer.hashCode(this.contacts) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Summary(contacts=" + this.contacts + ", media=" + this.media + ", apps=" + this.apps + ", events=" + this.events + ", callLogs=" + this.callLogs + ", sms=" + this.sms + ", audios=" + this.audios + ")";
    }
}
