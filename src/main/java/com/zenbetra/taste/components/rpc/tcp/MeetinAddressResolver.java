/*
 * Supplies server addresses to the TCP connect and reconnect logic from a synchronous route
 * request, and as a side effect stores that route's ping interval globally.
 */
package com.zenbetra.taste.components.rpc.tcp;

import com.zenbetra.base.connection.tcp.HostAddress;
import com.zenbetra.base.connection.tcp.ServerAddressResolver;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.components.rpc.http.SyncRouteRequest;
import com.zenbetra.taste.components.rpc.http.model.HDRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * tcp 重连的Adder获取
 */
public class MeetinAddressResolver implements ServerAddressResolver {

    @Override
    public List<HostAddress> resolverAddress() {
        // Stays null when no route or imserver entry comes back; connect() then starts
        // reconnecting.
        List<HostAddress> hosts = null;
        HDRoute route = SyncRouteRequest.request();

        if (route != null && route.getImserver() != null) {
            hosts = new ArrayList<HostAddress>();
            HostAddress address = new HostAddress(route.getImserver().getIp(), route.getImserver()
                    .getPort());
            hosts.add(address);
            // Scaled by 1000 because Timer.schedule takes milliseconds, e.g. 30 becomes 30000.
            UrlManager.setPING_INTERVAL(route.getImserver().getPingInterval() * 1000);
        }

        return hosts;
    }
}
