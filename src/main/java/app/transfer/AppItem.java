/*
 * Holds one installed app as listed for migration: its label, package name, size, source directory
 * and whether the user has selected it. equals, hashCode and toString each cover all five fields,
 * selected included.
 */
package app.transfer;

import app.support.KtRuntime;

public final class AppItem {
    public final String label;
    public final String packageName;
    public boolean selected;
    public final long size;
    public final String sourceDir;

    public AppItem(String label, String packageName, long size, String sourceDir, boolean selected) {
        this.label = label;
        this.packageName = packageName;
        this.size = size;
        this.sourceDir = sourceDir;
        this.selected = selected;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppItem)) {
            return false;
        }
        AppItem appItem = (AppItem) obj;
        if (!KtRuntime.areEqual(this.label, appItem.label)) {
            return false;
        }
        if (!KtRuntime.areEqual(this.packageName, appItem.packageName)) {
            return false;
        }
        return this.size == appItem.size && KtRuntime.areEqual(this.sourceDir, appItem.sourceDir) && this.selected == appItem.selected;
    }

    /**
     * Folds the fields in declaration order with the factor 31. Because selected is part of the
     * hash and is mutable, toggling it changes the hash of an item already stored in a hash-based
     * collection.
     */
    public final int hashCode() {
        int labelHash = this.label.hashCode() * 31;
        int packageHash = (this.packageName.hashCode() + labelHash) * 31;
        int sizeHash = (Long.hashCode(this.size) + packageHash) * 31;
        int sourceHash = (this.sourceDir.hashCode() + sizeHash) * 31;
        return Boolean.hashCode(this.selected) + sourceHash;
    }

    public final String toString() {
        return "AppItem(label=" + this.label + ", packageName=" + this.packageName + ", size=" + this.size + ", sourceDir=" + this.sourceDir + ", selected=" + this.selected + ")";
    }
}
