package com.dradarex;

/**
 * What an AddressResolver builds for a socket address.
 */
public interface ResolvedAddress {
}
