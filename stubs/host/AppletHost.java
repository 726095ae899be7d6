// Example host, not part of the suite: it does a web browser's part for one applet, since no browser runs
// applets any more. It shows the applet in a Frame, hands it the <param> values given on the command line
// as name=value, and calls init() and start().
//   java host.AppletHost VelbeLix.ViewerControl eq="x^2+1" width=300 height=120
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext {

    private final Map<String, String> params = new HashMap<>();
    private final Map<String, InputStream> streams = new HashMap<>();
    private final URL base;
    private final Frame frame;
    private Applet applet;
    private String status = "";

    public AppletHost(String[] nameValues) throws MalformedURLException {
        for (String nv : nameValues) {
            int eq = nv.indexOf('=');
            if (eq > 0) params.put(nv.substring(0, eq).toLowerCase(), nv.substring(eq + 1));
        }
        // A browser gives the page's URL and the class files' URL; here both are the working
        // directory.
        base = new File(System.getProperty("user.dir")).toURI().toURL();
        frame = new Frame();
        frame.setLayout(null);
    }

    /** Starts the applet as a page would: stub, size, init, then start in a visible frame. */
    public Applet start(Applet applet) {
        this.applet = applet;
        applet.setStub(this);
        frame.setTitle(applet.getClass().getName());
        frame.add(applet);
        appletResize(intParam("width", 400), intParam("height", 200));
        applet.init();
        frame.setVisible(true);
        applet.start();
        return applet;
    }

    public Frame getFrame() { return frame; }

    public String getStatus() { return status; }

    private int intParam(String name, int otherwise) {
        try { return Integer.parseInt(params.get(name)); } catch (RuntimeException e) { return otherwise; }
    }

    public boolean isActive() { return applet != null; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }

    /** The applet gets exactly this size, as a page gives it, whatever the frame's layout would prefer. */
    public void appletResize(int width, int height) {
        frame.addNotify();
        java.awt.Insets in = frame.getInsets();
        applet.setBounds(in.left, in.top, width, height);
        frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
    }

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return name != null && name.equals(params.get("name")) ? applet : null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    /**
     * A browser would load the URL into the target; this host only reports it through showStatus.
     */
    public void showDocument(URL url, String target) { showStatus("document: " + url + " (" + target + ")"); }
    public void showStatus(String text) { status = text; System.out.println(text); }
    public void setStream(String key, InputStream stream) { streams.put(key, stream); }
    public InputStream getStream(String key) { return streams.get(key); }
    public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }

    public static void main(String[] args) throws Exception {
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        AppletHost host = new AppletHost(rest);
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        host.start(applet);
        host.frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { applet.stop(); applet.destroy(); System.exit(0); }
        });
    }
}
