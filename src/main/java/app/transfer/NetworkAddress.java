/*
 * Pairs an interface name with one of its IPv4 addresses as text; LanAddressUtil builds and ranks
 * these. Two instances are equal when both fields are equal.
 */
package app.transfer;

public final class NetworkAddress {
    public final String iface;
    public final String ip;

    public NetworkAddress(String str, String str2) {
        this.iface = str;
        this.ip = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkAddress)) {
            return false;
        }
        NetworkAddress networkAddress = (NetworkAddress) obj;
        if (!x0.a_2.e(this.iface, networkAddress.iface)) {
            return false;
        }
        return x0.a_2.e(this.ip, networkAddress.ip);
    }

    @Override
    public final int hashCode() {
        // The hash is the iface hash times 31 plus the ip hash, consistent with equals; a null
        // field makes it throw.
        return this.ip.hashCode() + (this.iface.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Addr(iface=" + this.iface + ", ip=" + this.ip + ")";
    }
}
