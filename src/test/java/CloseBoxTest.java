/*
 * Checks that the close box still closes the read, send, scan setup, forward and find windows once
 * a text field in them has had keyboard focus, and that each window then runs its own close path.
 * The reader and sender are unloaded from the forum window, an upload in progress is aborted on
 * the server, and scan setup and forward send nothing. Each close goes through closeBox, which
 * first moves focus to the field and then posts WINDOW_CLOSING as the window manager would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import org.junit.Test;

/** The close box of windows with a text field, once that field has had focus. */
public class CloseBoxTest extends AppletCase {

    /** The focus and the close request come from the event thread, so the test waits beside it. */
    protected boolean onEventThread() {
        // False makes the inherited rule run the test on the JUnit thread, because the sleep loop
        // in closeBox would block the event thread that has to deliver the focus change.
        return false;
    }

    /** The window manager's close request, after the field has had focus. */
    private static void closeBox(Frame window, Component field) throws Exception {
        // Focus is requested on the event thread but arrives later, so the loop below polls for
        // it.
        ui(field::requestFocus);
        // Polls at most 40 times, 50 ms apart, so it waits about two seconds at most.
        for (int i = 0; i < 40 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != field; i++)
            Thread.sleep(50);
        assertSame(field, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        // Posting to the system queue sends the request through normal dispatch, so it reaches
        // whatever WindowListener the window has gained from the focused field.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        // The empty task returns only after every event queued before it, including the close
        // request, has been dispatched.
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    public void theReadAndSendWindowsRunTheirClosePaths() throws Exception {
        open("sysop", "UNDOCKED");
        Object general = wf.forumTree.getChild(null, "General");
        doubleClick(wf.forumTree, general);
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1001"));
        Frame reader = applet.readwindow;
        closeBox(reader, wf.rf.ReadTxt);
        assertFalse(reader.isDisplayable());
        assertFalse(wf.isReadLoaded());
        assertNull(wf.rf);

        mainButton(ForumToolBar.IMG_POSTMSG);
        SendFrame sf = wf.sf;
        // Upload from the send toolbar starts an upload under sf.m_tmpid; closing the sender must
        // abort it exactly once, as the last assertion checks.
        ui(() -> sf.wgsendtoolbar.toolbarUpCallBack(null, ForumToolBar.IMG_UPLOAD));
        Frame sender = applet.sendwindow;
        closeBox(sender, sf.SendTxt);
        assertFalse(sender.isDisplayable());
        assertFalse(wf.isSendLoaded());
        assertEquals(1, received("GET /email/ulabort?tmpid=" + sf.m_tmpid).size());
    }

    @Test
    public void scanSetupClosesWithoutSaving() throws Exception {
        open("alice", "UNDOCKED");
        mainButton(ForumToolBar.IMG_QKSETUP);
        ScanFrame scan = wf.scanframe;
        // The keyword box of scan setup takes focus through its inner m_field.
        closeBox(scan, scan.KeyWrdTxt.m_field);
        assertFalse(scan.isDisplayable());
        assertNull(wf.scanframe);
        // Closing scan setup must not store the settings.
        assertTrue(received("GET /forums/qscansave").isEmpty());
    }

    @Test
    public void forwardAndFindClose() throws Exception {
        open("sysop", "UNDOCKED");
        Object general = wf.forumTree.getChild(null, "General");
        doubleClick(wf.forumTree, general);
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1001"));
        ui(() -> wf.rf.wgreadtoolbar.toolbarUpCallBack(null, ForumToolBar.IMG_FORWARD));
        ForwardFrame fwd = opened(ForwardFrame.class);
        fwd.Fwdtxt.setText("al");
        // "al" in the name box and the Find button open the find window over the forward dialog.
        ui(() -> fwd.handleEvent(new java.awt.Event(fwd.fbutton, java.awt.Event.ACTION_EVENT, "Find")));
        FindFrame find = opened(FindFrame.class);
        closeBox(find, find.findText);
        assertFalse(find.isDisplayable());
        assertNull(wf.findframe);

        closeBox(fwd, fwd.Fwdtxt);
        assertFalse(fwd.isDisplayable());
        // Closing forward by its close box must not forward the message.
        assertTrue(received("GET /forums/forwardmsg").isEmpty());
    }
}
