/*
 * Stand-in for the browser that hosts the WGForums applet: no applet host can be had for JDK 17.
 * It does the host's part and no more: a Frame as the page, holding the applet; an AppletStub and
 * AppletContext whose document base is the page URL; params from name=value arguments; the page
 * size before init(); getImage through the AWT toolkit; showDocument printing the URL and window
 * name where a browser would open it; init() and start(); stop(), destroy() and exit when the page
 * window closes.
 * Run: java -cp target/wgforums.jar stubs/AppletViewer.java http://localhost:PORT/forums/ initState=UNDOCKED
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
    final URL page;
    final Map<String, String> params = new HashMap<>();
    final Applet applet;

    AppletViewer(URL page, Applet applet) {
        this.page = page;
        this.applet = applet;
    }

    public static void main(String[] args) throws Exception {
        start(args);
    }

    /**
     * Opens the page given by args[0] with the name=value params that follow, and starts the
     * applet. The page is made and the applet started on AWT's event thread, the one that handles
     * every later click, so the applet's code never runs beside its own painting.
     */
    public static Applet start(String... args) throws Exception {
        if (!EventQueue.isDispatchThread()) {
            Applet[] started = new Applet[1];
            Exception[] failed = new Exception[1];
            EventQueue.invokeAndWait(() -> {
                try {
                    started[0] = start(args);
                } catch (Exception e) {
                    failed[0] = e;
                }
            });
            if (failed[0] != null) throw failed[0];
            return started[0];
        }
        AppletViewer host = new AppletViewer(new URL(args[0]), new WGForums());
        for (int i = 1; i < args.length; i++) {
            int e = args[i].indexOf('=');
            if (e > 0) host.params.put(args[i].substring(0, e), args[i].substring(e + 1));
        }
        int w = Integer.parseInt(host.params.getOrDefault("width", "640"));
        int h = Integer.parseInt(host.params.getOrDefault("height", "480"));
        Frame frame = new Frame(args[0]);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.applet.stop();
                host.applet.destroy();
                System.exit(0);
            }
        });
        host.applet.setStub(host);
        host.applet.setSize(w, h);
        frame.add(host.applet);
        frame.pack();
        frame.setSize(w + frame.getInsets().left + frame.getInsets().right,
                h + frame.getInsets().top + frame.getInsets().bottom);
        frame.setVisible(true);
        host.applet.init();
        host.applet.start();
        frame.validate();
        return host.applet;
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() {
        try {
            return new URL(page, ".");
        } catch (MalformedURLException e) {
            return page;
        }
    }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Always null here, whereas a browser host gives the applet of that name on the same page.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println("status " + status); }
    /**
     * Streams are dropped here and getStream always gives null, whereas an AppletContext keeps
     * each stream under its key.
     */
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
