/*
 * Holds one audio entry: an id, a content Uri, a display name, a byte size, a duration, an add
 * time and a mutable selected flag. Equality, hashing and the text form each read all seven
 * fields, including selected, so flipping the selection changes how an instance compares and
 * hashes.
 */
package app.transfer;

import android.net.Uri;

public final class AudioItem {
    public final long id;

    public final Uri uri;

    public final String name;
    public final long size;
    public final long duration;
    public final long dateAdded;

    /**
     * This is the only non-final field, and equals and hashCode both read it, so an item changed
     * after being put in a HashSet or used as a HashMap key may no longer be found there.
     */
    public boolean selected;

    public AudioItem(long id, Uri uri, String name, long size, long duration, long dateAdded, boolean selected) {
        x0.a_2.o("name", name);
        this.id = id;
        this.uri = uri;
        this.name = name;
        this.size = size;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.selected = selected;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioItem)) {
            return false;
        }
        AudioItem audioItem = (AudioItem) obj;
        if (this.id != audioItem.id) {
            return false;
        }
        if (!x0.a_2.e(this.uri, audioItem.uri)) {
            return false;
        }
        if (!x0.a_2.e(this.name, audioItem.name)) {
            return false;
        }
        if (this.size != audioItem.size) {
            return false;
        }
        if (this.duration != audioItem.duration) {
            return false;
        }
        if (this.dateAdded != audioItem.dateAdded) {
            return false;
        }
        return this.selected == audioItem.selected;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order as h = h * 31 + fieldHash. For example, id = 1
        // gives Long.hashCode(1) = 1, so the first partial is 31, and selected adds 1231 for true
        // or 1237 for false at the end. uri and name are dereferenced directly, so both must be
        // non-null when this runs.
        int hash = Long.hashCode(this.id) * 31;
        int hash1 = (this.uri.hashCode() + hash) * 31;
        int hash2 = (this.name.hashCode() + hash1) * 31;
        int hash3 = (Long.hashCode(this.size) + hash2) * 31;
        int hash4 = (Long.hashCode(this.duration) + hash3) * 31;
        int hash5 = (Long.hashCode(this.dateAdded) + hash4) * 31;
        return Boolean.hashCode(this.selected) + hash5;
    }

    @Override
    public final String toString() {
        long id = this.id;
        Uri uri = this.uri;
        String name = this.name;
        long size = this.size;
        long duration = this.duration;
        long dateAdded = this.dateAdded;
        boolean selected = this.selected;
        StringBuilder sb = new StringBuilder("AudioItem(id=");
        sb.append(id);
        sb.append(", uri=");
        sb.append(uri);
        sb.append(", name=");
        sb.append(name);
        sb.append(", size=");
        sb.append(size);
        sb.append(", duration=");
        sb.append(duration);
        sb.append(", dateAdded=");
        sb.append(dateAdded);
        sb.append(", selected=");
        sb.append(selected);
        sb.append(")");
        return sb.toString();
    }
}
