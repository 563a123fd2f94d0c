/*
 * Gives OkHttp every address the system resolver returns for a host, reordered so the IPv4 group
 * comes first, with resolver order kept inside each group.
 */
package app.util5;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves a host and returns its IPv4 addresses ahead of all other addresses.
 */
public class Ipv4FirstDns implements Dns {

  @Override
  public List<InetAddress> lookup(String host) throws UnknownHostException {
    InetAddress[] addresses = InetAddress.getAllByName(host);

    // An empty lookup becomes UnknownHostException, whose message adds the host name with no
    // separator.
    if (addresses == null || addresses.length == 0) {
      throw new UnknownHostException("host issue" + host);
    }

    List<InetAddress> list = new ArrayList<>();

    for (InetAddress address : addresses) {
      if (address instanceof Inet4Address) {
        list.add(address);
      }
    }

    // The second pass appends every non-IPv4 address, such as IPv6, after all IPv4 ones.
    for (InetAddress address : addresses) {
      if (!(address instanceof Inet4Address)) {
        list.add(address);
      }
    }

    return list;
  }
}
