/*
 * Shared Attributes keys for a transport's remote address, local address and SSL session; lookups
 * must use these exact constants.
 */
package com.dradarex;

import java.net.SocketAddress;

import javax.net.ssl.SSLSession;

public final class TransportKeys {
    public static final Attributes.Key<SocketAddress> REMOTE_ADDR = Attributes.Key.create("remote-addr");
    public static final Attributes.Key<SocketAddress> LOCAL_ADDR  = Attributes.Key.create("local-addr");
    public static final Attributes.Key<SSLSession>    SSL_SESSION = Attributes.Key.create("ssl-session");
}
