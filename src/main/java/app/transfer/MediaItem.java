/*
 * Holds one image or video entry, told apart by isVideo, with an id, content Uri, name, size, add
 * time and a mutable selected flag. withSelected builds a new instance with selected set to true
 * instead of changing the one it is given. equals, hashCode and toString each cover all seven
 * fields, so the copy never equals an unselected original.
 */
package app.transfer;

import android.net.Uri;

public final class MediaItem {
    public final long id;

    public final Uri uri;

    public final String name;
    public final long size;
    public final boolean isVideo;
    public final long dateAdded;

    /**
     * Unlike the other fields this one is mutable, and because it takes part in equals and
     * hashCode, changing it on an item held in a hash-based collection can leave that item
     * unreachable there.
     */
    public boolean selected;

    public MediaItem(long id, Uri uri, String name, long size, boolean isVideo, long dateAdded, boolean selected) {
        x0.a_2.o("name", name);
        this.id = id;
        this.uri = uri;
        this.name = name;
        this.size = size;
        this.isVideo = isVideo;
        this.dateAdded = dateAdded;
        this.selected = selected;
    }

    // Returns a copy of the item marked as selected
    public static MediaItem withSelected(MediaItem mediaItem) {
        long id = mediaItem.id;
        Uri uri = mediaItem.uri;
        String name = mediaItem.name;
        long size = mediaItem.size;
        boolean isVideo = mediaItem.isVideo;
        long dateAdded = mediaItem.dateAdded;
        mediaItem.getClass();
        x0.a_2.o("uri", uri);
        x0.a_2.o("name", name);
        // The source's own selected value is ignored, so passing an already selected item returns
        // an equal but separate object.
        return new MediaItem(id, uri, name, size, isVideo, dateAdded, true);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaItem)) {
            return false;
        }
        MediaItem mediaItem = (MediaItem) obj;
        if (this.id != mediaItem.id) {
            return false;
        }
        if (!x0.a_2.e(this.uri, mediaItem.uri)) {
            return false;
        }
        if (!x0.a_2.e(this.name, mediaItem.name)) {
            return false;
        }
        if (this.size != mediaItem.size) {
            return false;
        }
        if (this.isVideo != mediaItem.isVideo) {
            return false;
        }
        if (this.dateAdded != mediaItem.dateAdded) {
            return false;
        }
        return this.selected == mediaItem.selected;
    }

    @Override
    public final int hashCode() {
        int hash = Long.hashCode(this.id) * 31;
        int hash1 = (this.uri.hashCode() + hash) * 31;
        int hash2 = (this.name.hashCode() + hash1) * 31;
        int hash3 = (Long.hashCode(this.size) + hash2) * 31;
        // isVideo adds Boolean.hashCode, which is 1231 for true and 1237 for false. A photo and a
        // video with otherwise equal fields therefore end up with hash codes that differ by 6 × 31
        // × 31 = 5766, modulo 2^32.
        int hash4 = (Boolean.hashCode(this.isVideo) + hash3) * 31;
        int hash5 = (Long.hashCode(this.dateAdded) + hash4) * 31;
        return Boolean.hashCode(this.selected) + hash5;
    }

    @Override
    public final String toString() {
        long id = this.id;
        Uri uri = this.uri;
        String name = this.name;
        long size = this.size;
        boolean isVideo = this.isVideo;
        long dateAdded = this.dateAdded;
        boolean selected = this.selected;
        StringBuilder sb = new StringBuilder("MediaItem(id=");
        sb.append(id);
        sb.append(", uri=");
        sb.append(uri);
        sb.append(", name=");
        sb.append(name);
        sb.append(", size=");
        sb.append(size);
        sb.append(", isVideo=");
        sb.append(isVideo);
        sb.append(", dateAdded=");
        sb.append(dateAdded);
        sb.append(", selected=");
        sb.append(selected);
        sb.append(")");
        return sb.toString();
    }
}
