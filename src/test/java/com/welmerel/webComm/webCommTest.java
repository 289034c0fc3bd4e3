/*
 * Tests webComm's multi-line GET against a raw socket server on the loopback address that answers
 * two requests in turn. The first reply is cut off before its final chunk, so the read fails: the
 * request returns false, is marked fatal, and the error reaches onFatalError. No line from it is
 * queued. The second request on the same webComm succeeds and yields its one line; the "/" line
 * that closes the list is not returned.
 */
package com.welmerel.webComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The multi-line GET that every list of the forum window is read with. */
public class webCommTest {

    /** Answers one request on the socket with the raw reply, then closes it. */
    private static void answer(ServerSocket server, String reply) throws Exception {
        // Serves exactly one connection. Closing the socket at the end of this block ends the
        // reply, which for the chunked reply is what cuts it short.
        try (Socket s = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // Reads request lines until the blank line that ends the headers. No body is read,
            // because the request is a GET.
            while (!in.readLine().isEmpty()) { }
            OutputStream out = s.getOutputStream();
            out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    @Test
    public void aReplyCutShortQueuesNoLinesAndTheNextRequestIsMade() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough because requests come one after
        // another.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread host = new Thread(() -> {
                try {
                    // two lines in a chunk, then the connection drops before the last chunk
                    answer(server, "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n16\r\n100\tGeneral\n200\tFiles\n\r\n");
                    // Content-Length 12 covers "300\tStaff\n" (10 bytes) plus "/\n" (2 bytes).
                    answer(server, "HTTP/1.1 200 OK\r\nContent-Length: 12\r\nConnection: close\r\n\r\n300\tStaff\n/\n");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            host.start();
            // A one-element array lets the anonymous handler pass the error message back to the
            // test.
            String[] fatal = new String[1];
            webComm web = new webComm(new webCommiFace() {
                public boolean requestResponseHandler(String response) { return false; }
                public boolean postResponseHandler(String response) { return false; }
                public void onFatalError(String message) { fatal[0] = message; }
            });
            String url = "http://localhost:" + server.getLocalPort() + "/forums/allforums/";

            // The two lines that did arrive must not be queued, so getNextMulti returns null at
            // once.
            assertFalse(web.sendRequestMultiResponse(url));
            assertTrue(web.wasFatal());
            assertTrue(fatal[0], fatal[0].startsWith("java.io.IOException"));
            assertNull(web.getNextMulti());

            // The failed request must not block the next one: it succeeds and gives one line, then
            // null where the "/" line ended the list.
            assertTrue(web.sendRequestMultiResponse(url));
            assertEquals("300\tStaff", web.getNextMulti());
            assertNull(web.getNextMulti());
            // Waits until the server thread has answered both requests.
            host.join();
        }
    }
}
