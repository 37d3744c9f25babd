package com.zenbetra.base.connection.tcp;

import java.util.List;

/**
 * Finds the addresses to connect to. Null means no address could be found.
 */
public interface ServerAddressResolver {

    List<HostAddress> resolverAddress();
}
