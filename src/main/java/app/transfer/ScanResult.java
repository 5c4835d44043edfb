/*
 * Mutable holder of per-category counts (contacts, images, videos, audio, docs), a list of apks
 * and a failure count. No constructor is declared, so the ints start at 0 and apks starts as null
 * until assigned. equals and hashCode compare and fold all seven fields.
 */
package app.transfer;

import java.util.List;

public final class ScanResult {
    public int contacts;
    public int images;
    public int videos;
    public int audio;
    public int docs;

    /**
     * This is a raw List, so nothing here restricts its element type. It is the only reference
     * field and the only one without a usable default.
     */
    public List apks;
    public int failed;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScanResult)) {
            return false;
        }
        ScanResult scanResult = (ScanResult) obj;
        if (this.contacts != scanResult.contacts) {
            return false;
        }
        if (this.images != scanResult.images) {
            return false;
        }
        if (this.videos != scanResult.videos) {
            return false;
        }
        if (this.audio != scanResult.audio) {
            return false;
        }
        if (this.docs != scanResult.docs) {
            return false;
        }
        if (!x0.a_2.e(this.apks, scanResult.apks)) {
            return false;
        }
        return this.failed == scanResult.failed;
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.contacts) * 31;
        int hash1 = (Integer.hashCode(this.images) + hash) * 31;
        int hash2 = (Integer.hashCode(this.videos) + hash1) * 31;
        int hash3 = (Integer.hashCode(this.audio) + hash2) * 31;
        int hash4 = (Integer.hashCode(this.docs) + hash3) * 31;
        // apks is dereferenced here, so it must be assigned before hashCode is called, for
        // instance before the result goes into a HashSet.
        int hash5 = (this.apks.hashCode() + hash4) * 31;
        return Integer.hashCode(this.failed) + hash5;
    }

    @Override
    public final String toString() {
        int contacts = this.contacts;
        int images = this.images;
        int videos = this.videos;
        int audio = this.audio;
        int docs = this.docs;
        int failed = this.failed;
        // The text form begins with "Result(" rather than the class name, so a log shows something
        // like Result(contacts=2, images=0, ..., failed=1).
        StringBuilder sb = new StringBuilder("Result(contacts=");
        sb.append(contacts);
        sb.append(", images=");
        sb.append(images);
        sb.append(", videos=");
        sb.append(videos);
        sb.append(", audio=");
        sb.append(audio);
        sb.append(", docs=");
        sb.append(docs);
        sb.append(", apks=");
        sb.append(this.apks);
        sb.append(", failed=");
        sb.append(failed);
        sb.append(")");
        return sb.toString();
    }
}
