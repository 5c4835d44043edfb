/*
 * Holds one selectable transfer category: a fixed key, title and icon, plus a mutable byte size,
 * item count and checked flag. Equality and hash use only the three fixed fields, so a Cat can
 * stay in a hashed set while those values change.
 */
package app.transfer;

import java.util.Objects;

public final class Cat {
    public final String icon;
    public final String key;
    public final String title;
    public long sizeBytes;
    /**
     * New categories start out selected.
     */
    public boolean checked = true;
    public int count;

    public Cat(String key, String title, String icon) {
        this.key = key;
        this.title = title;
        this.icon = icon;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Cat)) {
            return false;
        }
        Cat cat = (Cat) other;
        // sizeBytes, checked and count are left out, so toggling a Cat does not change its
        // equality or hash.
        return Objects.equals(this.key, cat.key) && Objects.equals(this.title, cat.title) && Objects.equals(this.icon, cat.icon);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, with multiplier 31, so equal Cats hash alike;
        // it calls hashCode on each field, so all three must be non-null here.
        return (((this.key.hashCode() * 31) + this.title.hashCode()) * 31) + this.icon.hashCode();
    }

    @Override
    public String toString() {
        return "Cat(key=" + this.key + ", title=" + this.title + ", icon=" + this.icon + ")";
    }
}
