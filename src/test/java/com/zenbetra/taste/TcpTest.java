/*
 * Tests the message connection against a peer on this machine. Before each test a loopback
 * ServerSocket takes a free port, the backend's "imserver" route is pointed at it, and Sink is
 * registered on the app's event bus. Sink puts connection-state types and received packets into
 * one shared queue, which next polls with a 15-second limit, so the tests assert the order of
 * events. The peer side reads lines through frame, telling pings that start with "P_" from JSON
 * packets, and writes CRLF-terminated lines back. close disconnects, unregisters, removes the
 * route and quits.
 */
package com.zenbetra.taste;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.rpc.tcp.ConnectionState;
import com.zenbetra.taste.components.rpc.tcp.TCPConnectionManager;
import com.zenbetra.taste.components.rpc.tcp.TCPConnectionOp;
import com.zenbetra.taste.components.rpc.tcp.model.TDReqAuth;
import com.zenbetra.taste.components.rpc.tcp.model.TDResAuth;
import com.zenbetra.taste.components.rpc.tcp.model.TDResMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The message (TCP) connection against a peer on this machine: the backend's route names the
 * peer's port, TCPConnectionManager connects, and what it receives comes out as its events.
 */
public class TcpTest extends AppTestBase {
    /**
     * Static so the static Sink class can reach it; it is cleared before each test.
     */
    static final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    /** Hears the manager's events on the event bus. */
    public static class Sink {
        public void onEvent(ConnectionState state) {
            // Only the type is kept, so tests compare with ConnectionState.Type constants.
            events.add(state.getType());
        }

        public void onEvent(TDResAuth auth) {
            events.add(auth);
        }

        public void onEvent(TDResMessageNotify notify) {
            events.add(notify);
        }
    }

    private final Sink sink = new Sink();
    private ServerSocket server;
    private TCPConnectionManager manager;

    @Before
    public void peer() throws Exception {
        // Port 0 lets the system pick a free port; the backlog is 5 and only loopback can connect.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // accept fails with a timeout after 15 seconds if the manager never connects.
        server.setSoTimeout(15000);
        JsonObject im = new JsonObject();
        im.addProperty("ip", InetAddress.getLoopbackAddress().getHostAddress());
        im.addProperty("port", server.getLocalPort());
        im.addProperty("pingInterval", 1);
        backend.data().add("imserver", im);
        // Cleared before registering, so nothing left from an earlier test is read.
        events.clear();
        TApplication.getEventBus().register(sink);
        manager = TApplication.getConnectionManager();
    }

    @After
    public void close() throws Exception {
        manager.disconnect();
        TApplication.getEventBus().unregister(sink);
        backend.data().remove("imserver");
        server.close();
        TApplication.quit(false);
    }

    @Test
    public void connectsAuthenticatesAndExchangesPackets() throws Exception {
        signIn("13800000002");
        manager.connect();
        // Blocks until the manager's connection arrives.
        Socket peer = server.accept();
        assertEquals(ConnectionState.Type.CONNECTED, next());
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8);

        TCPConnectionOp.sendAuth(new TDReqAuth(TApplication.getuId(), TApplication.getToken()));
        // frame skips pings, so the first JSON line is the auth request.
        JsonObject auth = JsonParser.parseString(frame(in, false)).getAsJsonObject();
        assertEquals(0, auth.get("type").getAsInt());
        assertEquals("u2", auth.get("uid").getAsString());
        assertEquals(TApplication.getToken(), auth.get("token").getAsString());

        // Five lines: the auth answer, a ping, a packet of type 7, text that is not JSON, and a
        // message notify for session s1.
        out.write("{\"type\":0}\r\nP_1\r\n{\"type\":7}\r\nnot json\r\n"
                + "{\"type\":101,\"sessionid\":\"s1\",\"msg\":{\"id\":\"m1\",\"content\":\"你好\"}}\r\n");
        out.flush();
        assertTrue(next() instanceof TDResAuth);
        TDResMessageNotify notify = (TDResMessageNotify) next();   // the ping, type 7 and bad JSON post nothing
        assertEquals("s1", notify.getSessionid());
        assertEquals("你好", notify.getMsg().getContent());

        assertTrue(frame(in, true).startsWith("P_"));   // the manager's ping, once per route interval
        manager.disconnect();
        assertEquals(ConnectionState.Type.CLOSED_NORMAL, next());
        // Reads until the peer sees the end of the stream, so the manager's close is complete.
        while (in.readLine() != null) {
            // what was still on its way
        }
        assertNull(events.poll(1500, TimeUnit.MILLISECONDS));   // closed on purpose: no reconnection
    }

    @Test
    public void reconnectsWhenThePeerDropsAndFailsWhenItIsGone() throws Exception {
        manager.connect();
        Socket peer = server.accept();
        assertEquals(ConnectionState.Type.CONNECTED, next());
        // Dropping the peer's end gives CLOSED_ERROR, after which the manager connects again.
        peer.close();
        assertEquals(ConnectionState.Type.CLOSED_ERROR, next());
        Socket again = server.accept();
        // nextBut skips the RECONN_IN events that come before the reconnected state.
        assertEquals(ConnectionState.Type.CONNECTED, nextBut(ConnectionState.Type.RECONN_IN));
        assertEquals(ConnectionState.Type.RECONN_SUCC, next());

        // With the server closed no reconnection can succeed; closing the live socket then drops
        // the link.
        server.close();
        again.close();
        assertEquals(ConnectionState.Type.CLOSED_ERROR, next());
        assertEquals(ConnectionState.Type.RECONN_FAILED, nextBut(ConnectionState.Type.RECONN_IN));
    }

    /** The next line the peer receives: a ping or, when not wanted, the next non-ping line. */
    private static String frame(BufferedReader in, boolean ping) throws Exception {
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("P_") == ping) {
                return line;
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("connection closed");
        return null;
    }

    private static Object next() throws Exception {
        Object event = events.poll(15, TimeUnit.SECONDS);
        if (event == null) {
            fail("no event");
        }
        return event;
    }

    private static Object nextBut(Object skipped) throws Exception {
        Object event;
        // Identity comparison suits the enum constants passed as skipped; each matching event is
        // dropped and the first other one is returned.
        while ((event = next()) == skipped) {
            // skipped
        }
        return event;
    }
}
