import com.welmerel.tree.Tree;
import com.welmerel.tree.TreeRows;

import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * Test helper: the applet started through AppletViewer against ForumServer on a free port, as a
 * user starts it, and the clicks that drive it. A test runs on AWT's event thread, where clicks
 * are handled, unless it says otherwise.
 */
public abstract class AppletCase {
    protected interface Step {
        void run() throws Exception;
    }

    @Rule
    public final TestRule onEventThread = (base, description) -> new Statement() {
        public void evaluate() throws Throwable {
            if (!onEventThread()) {
                base.evaluate();
                return;
            }
            // The array carries the failure out of the lambda, so JUnit reports the test's own
            // exception rather than invokeAndWait's InvocationTargetException wrapper.
            Throwable[] failed = new Throwable[1];
            EventQueue.invokeAndWait(() -> {
                try {
                    base.evaluate();
                } catch (Throwable t) {
                    failed[0] = t;
                }
            });
            if (failed[0] != null) throw failed[0];
        }
    };

    /**
     * Tests that wait for events only the event thread delivers, such as focus, override this to
     * false, since blocking that thread would stall them.
     */
    protected boolean onEventThread() {
        return true;
    }

    /** Runs a step on the event thread, as a click would. */
    protected static void ui(Step step) throws Exception {
        // invokeAndWait throws when called from the event thread, so a step already there runs
        // directly.
        if (EventQueue.isDispatchThread()) {
            step.run();
            return;
        }
        Exception[] failed = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        if (failed[0] != null) throw failed[0];
    }

    protected ForumServer server;
    protected WGForums applet;
    protected WGForumsFrame wf;
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    protected void open(String user, String initState) throws Exception {
        server = new ForumServer(0, user);
        // Tees stdout: everything printed is kept for shown() and still reaches the console.
        // Autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                stdout.write(b);
            }
        }, true));
        applet = (WGForums) AppletViewer.start(base(), "initState=" + initState);
        wf = applet.wf;
    }

    protected String base() {
        return "http://localhost:" + server.port() + "/forums/";
    }

    @After
    public void closeAll() throws Exception {
        // Disposes every frame so no window from one test is found by opened() or window() in the
        // next.
        for (Frame f : Frame.getFrames()) f.dispose();
        System.setOut(stdout);
        if (server != null) server.stop();
    }

    /** The server's reply to a GET of path (below http://host:port/). */
    protected String get(String path) throws IOException {
        try (InputStream in = new URL("http://localhost:" + server.port() + "/" + path).openStream()) {
            // ISO-8859-1 maps each byte to one char, so any reply decodes without loss.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The requests the server received whose text starts with prefix. */
    protected List<String> received(String prefix) {
        List<String> l = new ArrayList<>();
        // The server appends from its own threads, so the log is read under its lock.
        synchronized (server.log) {
            for (String s : server.log) if (s.startsWith(prefix)) l.add(s);
        }
        return l;
    }

    /** The URLs and window names the applet asked the host to show. */
    protected List<String> shown() {
        List<String> l = new ArrayList<>();
        for (String s : printed.toString().split("\n")) if (s.startsWith("showDocument ")) l.add(s.substring(13).trim());
        return l;
    }

    protected void mainButton(int id) throws Exception {
        // Calls the toolbar's button-up callback with no mouse event, as if button id were
        // released.
        ui(() -> wf.ftb.toolbarUpCallBack(null, id));
    }

    /** A menu item chosen, as AWT hands it to the window's action(). */
    protected static Event menu(String label) {
        return new Event(new MenuItem(label), Event.ACTION_EVENT, label);
    }

    protected void click(Tree tree, Object node) throws Exception {
        ui(() -> {
            // Selects first so the tree's selection matches the node the callback is given.
            tree.select(node);
            wf.TreeCallback(tree, Tree.SELECTED, node);
        });
    }

    protected void doubleClick(Tree tree, Object node) throws Exception {
        ui(() -> {
            tree.select(node);
            wf.TreeCallback(tree, Tree.FIRED, node);
        });
    }

    protected List<String> rows(Tree tree, Object parent) throws Exception {
        return TreeRows.children(tree, parent);
    }

    /** The row under parent (null: anywhere) whose header has this message id. */
    protected Object row(Tree tree, Object parent, String msgId) throws Exception {
        for (Object n = tree.nextNode(parent); n != null; n = tree.nextNode(n)) {
            Object data = tree.getNodeData(n);
            if (data instanceof msgHeaderInfo && tree.nestLevel(n) > 1 && ((msgHeaderInfo) data).MessageID.equals(msgId)) return n;
        }
        return null;
    }

    /** The message ids of the rows that carry the first-new arrow. */
    protected List<String> arrowed(Tree tree) throws Exception {
        List<String> ids = new ArrayList<>();
        for (Object n = tree.nextNode(null); n != null; n = tree.nextNode(n))
            if (TreeRows.hasArrow(n)) ids.add(((msgHeaderInfo) tree.getNodeData(n)).MessageID);
        return ids;
    }

    /** The text a dock bar shows. */
    protected static String dockText(com.welmerel.dockbar.dockbar bar) throws Exception {
        // Reads a private field by name; renaming docktext breaks this only when a test runs.
        java.lang.reflect.Field f = bar.getClass().getDeclaredField("docktext");
        f.setAccessible(true);
        return (String) f.get(bar);
    }

    /** The open window of this class, or null. */
    protected static <T extends Frame> T opened(Class<T> type) {
        // Frame.getFrames() still returns disposed frames; isDisplayable leaves them out.
        for (Frame f : Frame.getFrames()) if (type.isInstance(f) && f.isDisplayable()) return type.cast(f);
        return null;
    }

    /** The showing window with this title, or null. */
    protected static Frame window(String title) throws Exception {
        // The empty invokeAndWait lets earlier posted events run first, so a window just opened is
        // showing before the search.
        if (!EventQueue.isDispatchThread()) EventQueue.invokeAndWait(() -> { });
        for (Frame f : Frame.getFrames()) if (f.isShowing() && title.equals(f.getTitle())) return f;
        return null;
    }
}
