/*
 * Immutable value for one category: its id, display name, item count and total size. Equality,
 * hashing and the text form are all built on these four fields.
 */
package app.transfer;

public final class Category {
    public final String id;

    public final String name;

    public final int count;

    public final long size;

    public Category(String id, String name, int count, long size) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.size = size;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Category)) {
            return false;
        }
        Category category = (Category) obj;
        if (!x0.a_2.e(this.id, category.id)) {
            return false;
        }
        if (!x0.a_2.e(this.name, category.name)) {
            return false;
        }
        // The strings are checked first, then count and size are compared as plain numbers; the
        // first difference returns false.
        if (this.count != category.count) {
            return false;
        }
        return this.size == category.size;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash is ((id*31 + name)*31 + count)*31 + Long.hashCode(size), reading the same four
        // fields as equals, so equal objects hash alike. The hashCode of id and name is called
        // directly, so both must be non-null here.
        return Long.hashCode(this.size) + ((Integer.hashCode(this.count) + ((this.name.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Category(id=" + this.id + ", name=" + this.name + ", count=" + this.count + ", size=" + this.size + ")";
    }
}
