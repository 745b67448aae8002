/*
 * Static helpers list this host's non-loopback addresses and decide whether a given address
 * belongs to this machine. m_getLocalHost prefers the resolver's local host address and falls back
 * to the first collected interface address when that lookup fails or yields loopback.
 * m_get_ineta_local just picks the first address of a list, such as one returned by
 * m_getinetas_from_networkinterfaces.
 */
package hob.phone.common.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class c_networkutils {
    public static List<InetAddress> m_getinetas_from_networkinterfaces() {
        List<InetAddress> dsl_addresses = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> dsl_interfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface dsl_netint : Collections.list(dsl_interfaces)) {
                // Interfaces that are down or loopback are skipped entirely, and loopback
                // addresses on other interfaces are filtered again below.
                if(dsl_netint.isUp() && !dsl_netint.isLoopback()) {
                    Enumeration<InetAddress> inetAddresses = dsl_netint.getInetAddresses();
                    for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                        if (!inetAddress.isLoopbackAddress()) {
                            dsl_addresses.add(inetAddress);
                            }
                        }
                    }
                }
            } catch (SocketException e) {
            // On failure, whatever addresses were collected so far are returned, possibly none.
            e.printStackTrace();
            }
        return dsl_addresses;
        }

    public static boolean m_islocal(String strp_addr) {
        try {
            InetAddress dsl_Addr = InetAddress.getByName(strp_addr);
            // The wildcard, link-local and loopback ranges count as local without asking any
            // interface.
            if(dsl_Addr.isAnyLocalAddress() || dsl_Addr.isLinkLocalAddress() || dsl_Addr.isLoopbackAddress()) {
                return true;
                }
            else if(NetworkInterface.getByInetAddress(dsl_Addr) == null) {
                return false;
                }
            else {
                return true;
                }
            }
            catch (UnknownHostException e) {
                // A name that cannot be resolved, or a failed interface lookup, is reported as not
                // local.
                e.printStackTrace();
                return false;
                }
            catch (SocketException e) {
                e.printStackTrace();
                return false;
                }
        }

    public static InetAddress m_get_ineta_local(List<InetAddress> dsl_inetas) {
        for (InetAddress dsl_ineta : dsl_inetas) {
            // The loop returns on its first element, so this yields the list's first entry, or
            // null when the list is empty.
            return dsl_ineta;
        }
        return null;
        }

    public static InetAddress m_getLocalHost() {
        InetAddress dsl_address=null;
        try {
            dsl_address=InetAddress.getLocalHost();
            }
        catch (UnknownHostException e)
            { }

        // fall back to the first non-loopback interface address
        if (null == dsl_address || dsl_address.isLoopbackAddress())
            {
            // If no usable interface address exists, the loopback result, or null, is returned
            // unchanged.
            List<InetAddress> dsl_addresses=m_getinetas_from_networkinterfaces();
            if(dsl_addresses.size()>0)
                dsl_address=dsl_addresses.get(0);
            }

        return dsl_address;
        }
    }
