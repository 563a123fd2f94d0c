/*
 * Resolves host names for OkHttp through the system resolver and reorders the result so every IPv4
 * address comes before the others. Each group keeps the resolver's original order.
 */
package app.core;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class Ipv4FirstDns implements Dns {

	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		InetAddress[] allAddresses = InetAddress.getAllByName(hostname);
		// An empty result is reported as UnknownHostException carrying the host name, so OkHttp
		// treats it as a failed lookup.
		if (allAddresses == null || allAddresses.length == 0) {
			throw new UnknownHostException("host issue" + hostname);
		} else {
			List<InetAddress> addressList = new ArrayList<>();
			for (InetAddress address : allAddresses) {
				if (address instanceof java.net.Inet4Address) {
					addressList.add(address);
				}
			}
			for (InetAddress address : allAddresses) {
				if (!(address instanceof java.net.Inet4Address)) {
					addressList.add(address);
				}
			}
			return addressList;
		}

	}
}
