/*
 * Describes a paired device: the base URL built from the scanned code, a display name, the token
 * and the raw scanned text. Equality and hashing cover all four fields.
 */
package app.transfer;

public final class Peer {
    public final String rootUrl;
    public final String name;
    public final String token;
    public final String rawUrl;

    public Peer(String rootUrl, String name, String token, String rawUrl) {
        x0.a_2.o("rootUrl", rootUrl);
        this.rootUrl = rootUrl;
        this.name = name;
        this.token = token;
        this.rawUrl = rawUrl;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof Peer)) return false;
        final Peer that = (Peer) other;
        final var otherRootUrl = that.rootUrl;
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (!x0.a_2.e(this.rootUrl, otherRootUrl)) return false;
        if (!x0.a_2.e(this.name, that.name)) return false;
        if (!x0.a_2.e(this.token, that.token)) return false;
        if (!x0.a_2.e(this.rawUrl, that.rawUrl)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the four field hashes with the usual 31 multiplier, in the same order that
        // equals compares them.
        int result = this.rootUrl.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.token.hashCode();
        result = result * 31 + this.rawUrl.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Peer(rootUrl=" + this.rootUrl + ", name=" + this.name + ", token=" + this.token + ", rawUrl=" + this.rawUrl + ")";
    }
}
