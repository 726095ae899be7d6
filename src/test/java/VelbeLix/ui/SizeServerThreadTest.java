package VelbeLix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sends SizeServerThread a request over a loopback socket: src, o and errors lines, ended by a
 * line holding a single ".". Port 0 picks any free port, and the backlog of 1 serves the one
 * client. The thread runs directly on the accepted connection in the test's own thread, so its
 * work is done when run returns. The key check is expected to refuse the request, writing "Key not
 * valid" to the errors file and nothing to the output file.
 */
class SizeServerThreadTest {

    @TempDir
    File dir;

    @Test
    void aConnectionsRequestReachesTheKeyCheckAndIsRefused() throws Exception {
        File page = new File(dir, "page.html"), out = new File(dir, "out.html"), errors = new File(dir, "errors");
        Files.write(page.toPath(), "<p>$x$</p>".getBytes());
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            new PrintStream(client.getOutputStream(), true).print("src=" + page.toURI() + "\no=" + out
                    + "\nerrors=" + errors + "\n.\n");
            new SizeServerThread(server.accept(), System.out).run();
        }
        assertTrue(new String(Files.readAllBytes(errors.toPath())).contains("Key not valid"));
        assertEquals(0, out.length());
    }
}
