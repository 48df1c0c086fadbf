/*
 * Converts a socket address into a ResolvedAddress, possibly throwing IOException.
 */
package com.dradarex;

import java.io.IOException;
import java.net.SocketAddress;

public interface AddressResolver {
    ResolvedAddress createTransport(SocketAddress arg) throws IOException;
}
