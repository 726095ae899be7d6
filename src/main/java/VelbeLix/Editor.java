/*
 * Runs the editor as a single instance coordinated over a loopback TCP socket. In mode 2 it first
 * tries to send its arguments to the port and exits if that works; otherwise it opens a window and
 * becomes the listener. The listener opens a window for each connection's lines, counts open
 * windows, and exits when "notifyShutdown" messages bring the count to zero.
 */
package VelbeLix;

import VelbeLix.color.LicenseText;
import VelbeLix.editor.EditorFrame;
import VelbeLix.startup.StartupOptions;
import VelbeLix.startup.ToolbarItem;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class Editor {
    private int launchMode;
    private StartupOptions launcher =new StartupOptions();
    /**
     * Windows opened in this process minus shutdown notices received; after startup only the
     * listener loop changes it.
     */
    private int activeCount = 0;
    public static int port = 5782;
    public static void main(String args[]) {
         new Editor(args);
    }

    public Editor(String[] args) {
        launchMode = launcher.getMode();
        switch (launchMode) {
            case 2:
                // Another instance is already listening: hand the arguments over and quit
                if (sendArgumentsToRunningInstance(args)) {
                    System.exit(0);
                    break;
                }
                if (launcher.hasRegistration()) {
                    LicenseText.setRegistered(true);
                    LicenseText.setRegistration(launcher.getRegistration());
                }

                new EditorFrame(args);

                activeCount += 1;
                // The accept loop never returns, so in mode 2 this constructor ends only through
                // System.exit.
                listenForArguments();
                break;
            default:
                new ToolbarItem();
        }
    }

    private boolean sendArgumentsToRunningInstance(String[] args) {
        try {
            InetAddress address = InetAddress.getLoopbackAddress();
            // Fails when nothing listens on the port, so the method returns false and the caller
            // starts its own window.
            Socket socket = new Socket(address, port);
            PrintWriter output = new PrintWriter(socket.getOutputStream());
            for (int i = 0; i < args.length; i++) {
                output.println(args[i]);
            }
            // Closing flushes the buffered lines and ends the stream, which marks the end of the
            // argument list for the receiver.
            output.close();
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void listenForArguments() {
        try {
            ServerSocket serverSocket = new ServerSocket(port, 2, InetAddress.getLoopbackAddress());

            while (true) {
                Socket socket = serverSocket.accept();
                try {
                LineNumberReader input = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
                String line = input.readLine();

                // Only the first line is checked; with a count of 2 one notice leaves 1 and keeps
                // listening, a second exits.
                if ("notifyShutdown".equals(line)) {
                    activeCount -= 1;
                    if (activeCount <= 0) {
                        input.close();
                        System.exit(0);
                    }
                    continue;
                }
                Vector fields = new Vector();
                // The already-read first line becomes the first argument; a connection that sends
                // nothing still opens a window with no arguments.
                while (line != null) {
                    fields.addElement(line);
                    line = input.readLine();
                }
                input.close();
                String temp[] = new String[fields.size()];
                for (int i = 0; i < fields.size(); i++) {
                    temp[i] = (String) fields.elementAt(i);
                }
                new EditorFrame(temp);
                activeCount += 1;
                } catch (Exception e) {
                    System.out.println("unexpected network error: " + e);
                    try { socket.close(); } catch (Exception ignored) { }
                }
            }
        } catch (Exception e) {
            // Reached when the port cannot be bound or accept fails, and ends the process.
            System.out.println("unexpected network error: " + e);
            System.exit(0);
        }
    }
}
