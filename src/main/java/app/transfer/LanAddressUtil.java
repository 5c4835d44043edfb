/*
 * Picks the IPv4 address this device should advertise on the local network. listIpv4Addresses
 * gathers the non-loopback IPv4 addresses of interfaces that are up and not virtual, skipping
 * cellular and tunnel names. findLocalIp ranks those addresses by interface name and subnet and,
 * when the list is empty, falls back to the active network's link addresses. hasHotspotAddress and
 * isIgnoredInterface reuse the same list and the IGNORED_PREFIXES names to tell whether a
 * hotspot-style interface or subnet is present.
 */
package app.transfer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class LanAddressUtil {
    /**
     * Addresses on interfaces with these prefixes are ranked first by findLocalIp, not skipped.
     * Matching is by prefix with case ignored, so wlan1 also covers wlan10.
     */
    public static final List IGNORED_PREFIXES = x0.a_2.Y(new String[]{"ap", "swlan", "softap", "wlan1", "wlan2", "p2p"});

    /**
     * Returns addresses in interface enumeration order, and within an interface in address order;
     * the first-match loops in findLocalIp and its final fallback depend on that order. An error
     * while enumerating is caught and the addresses collected before it are kept, so the result
     * may be partial or empty but is never null.
     */
    public static ArrayList listIpv4Addresses() {
        ArrayList arrayList = new ArrayList();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                Iterator it = Collections.list(networkInterfaces).iterator();
                while (it.hasNext()) {
                    NetworkInterface networkInterface = (NetworkInterface) it.next();
                    if (networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isVirtual()) {
                        String name = networkInterface.getName();
                        // An empty name passes every prefix test below, so its addresses are still
                        // listed.
                        if (name == null) {
                            name = "";
                        }
                        // Skip cellular, tunnel and dummy interfaces
                        if (!StringsKt.startsWith(name, "rmnet", false) && !StringsKt.startsWith(name, "dummy", false) && !StringsKt.startsWith(name, "tun", false) && !StringsKt.startsWith(name, "ppp", false) && !StringsKt.startsWith(name, "ccmni", false)) {
                            Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                            x0.a_2.n("getInetAddresses(...)", inetAddresses);
                            Iterator it2 = Collections.list(inetAddresses).iterator();
                            while (it2.hasNext()) {
                                InetAddress inetAddress = (InetAddress) it2.next();
                                if ((inetAddress instanceof Inet4Address) && !((Inet4Address) inetAddress).isLoopbackAddress()) {
                                    String hostAddress = ((Inet4Address) inetAddress).getHostAddress();
                                    if (hostAddress != null) {
                                        arrayList.add(new NetworkAddress(name, hostAddress));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            x0.a_2.F(th);
        }
        return arrayList;
    }

    public static String findLocalIp(Context context) {
        // Runs and tests on this machine pin the address through this property.
        if (System.getProperty("lantransfer.ip") != null) return System.getProperty("lantransfer.ip");
        ArrayList addresses = listIpv4Addresses();
        // Preference order: hotspot interface, hotspot subnet, wlan, 192.168/16, 10/8, 172.16/12, anything
        for (NetworkAddress address : (ArrayList<NetworkAddress>) addresses) {
            if (isIgnoredInterface(address.iface)) {
                return address.ip;
            }
        }
        for (NetworkAddress address : (ArrayList<NetworkAddress>) addresses) {
            String ip = address.ip;
            x0.a_2.o("ip", ip);
            // These two subnets are matched by text alone, whatever the interface is called.
            if (StringsKt.startsWith(ip, "192.168.43.", false) || StringsKt.startsWith(ip, "192.168.137.", false)) {
                return address.ip;
            }
        }
        for (NetworkAddress address : (ArrayList<NetworkAddress>) addresses) {
            if (StringsKt.startsWith(address.iface, "wlan", false)) {
                return address.ip;
            }
        }
        for (NetworkAddress address : (ArrayList<NetworkAddress>) addresses) {
            if (StringsKt.startsWith(address.ip, "192.168.", false)) {
                return address.ip;
            }
        }
        for (NetworkAddress address : (ArrayList<NetworkAddress>) addresses) {
            if (StringsKt.startsWith(address.ip, "10.", false)) {
                return address.ip;
            }
        }
        for (NetworkAddress address : (ArrayList<NetworkAddress>) addresses) {
            String ip = address.ip;
            String[] delimiters = {"."};
            x0.a_2.o("<this>", ip);
            String delimiter = delimiters[0];
            List parts = StringsKt.split(ip, new String[]{delimiter}, false, 0);
            if (parts.size() != 4) {
                continue;
            }
            Integer firstOctet = StringsKt.toIntOrNull((String) parts.get(0));
            if (firstOctet == null) {
                continue;
            }
            int first = firstOctet;
            Integer secondOctet = StringsKt.toIntOrNull((String) parts.get(1));
            if (secondOctet == null) {
                continue;
            }
            int second = secondOctet;
            if (first == 172 && 16 <= second && second < 32) {
                return address.ip;
            }
        }
        // Any address left over, in any range, is still preferred to asking the system.
        NetworkAddress firstAddress = (NetworkAddress) CollectionsKt.firstOrNull(addresses);
        if (firstAddress != null) {
            return firstAddress.ip;
        }
        // Reached only when no interface address was found at all; a null context skips this step
        // and the method returns null.
        if (context != null) {
            // Fall back to the active network's link addresses
            Object hostAddress;
            try {
                ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
                LinkProperties linkProperties;
                if (connectivityManager != null) {
                    linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
                } else {
                    linkProperties = null;
                }
                hostAddress = null;
                if (linkProperties != null) {
                    List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                    if (linkAddresses != null) {
                        // Takes the first non-loopback IPv4 link address and stops; with none,
                        // hostAddress stays null and null is returned.
                        for (LinkAddress linkAddress : linkAddresses) {
                            if ((linkAddress.getAddress() instanceof Inet4Address) && !linkAddress.getAddress().isLoopbackAddress()) {
                                InetAddress inetAddress = linkAddress.getAddress();
                                if (inetAddress != null) {
                                    hostAddress = inetAddress.getHostAddress();
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                hostAddress = x0.a_2.F(th);
            }
            // A caught error is stored in hostAddress, and when it is a Failure the method returns
            // null instead of throwing.
            if (!(hostAddress instanceof Failure)) {
                return (String) hostAddress;
            }
        }
        return null;
    }

    /**
     * Returns true as soon as any address sits on an interface with an ignored prefix or starts
     * with 192.168.43. or 192.168.137.; an empty list gives false.
     */
    public static boolean hasHotspotAddress() {
        ArrayList addresses = listIpv4Addresses();
        if (!addresses.isEmpty()) {
            for (NetworkAddress address : (ArrayList<NetworkAddress>) addresses) {
                if (!isIgnoredInterface(address.iface)) {
                    String ip = address.ip;
                    x0.a_2.o("ip", ip);
                    if (!StringsKt.startsWith(ip, "192.168.43.", false) && !StringsKt.startsWith(ip, "192.168.137.", false)) {
                        continue;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the whole name and then the leading characters with case ignored, so swlan0 and
     * SoftAP1 match, while wlan0 does not, because wlan1 and wlan2 need their digit.
     */
    public static boolean isIgnoredInterface(String str) {
        x0.a_2.o("name", str);
        List list = IGNORED_PREFIXES;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String str2 = (String) it.next();
                if (str.equalsIgnoreCase(str2)) {
                    return true;
                }
                x0.a_2.o("prefix", str2);
                // Case-insensitive prefix match
                if (StringsKt.regionMatches(str, 0, str2, 0, str2.length(), true)) {
                    return true;
                }
            }
        }
        return false;
    }
}
