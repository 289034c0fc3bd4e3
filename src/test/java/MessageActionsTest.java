/*
 * Opens a message in the read window through the forum tree, then drives the reader's actions by
 * its toolbar (readButton) or its menu. The forward and copy dialogs are driven by handing them
 * ACTION_EVENTs for their buttons. The checks cover the request the server logged, the server's
 * message lists fetched with get, the tree rows, and which message the reader shows after the
 * action. Forum ids seen in requests and lists are 100 for General, 200 for Announcements, 300 for
 * Files and 400 for Staff.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.Frame;
import java.util.Arrays;

import org.junit.Test;

/** The read window's actions on a message: delete, forward, copy, exempt, approve, download. */
public class MessageActionsTest extends AppletCase {

    /**
     * The forum row that read last opened; later row lookups search under it.
     */
    private Object forum;

    /**
     * The forum row is opened first, so its message rows exist when the message is double-clicked.
     */
    private void read(String forumName, String id) throws Exception {
        forum = wf.forumTree.getChild(null, forumName);
        doubleClick(wf.forumTree, forum);
        doubleClick(wf.forumTree, row(wf.forumTree, forum, id));
    }

    private void readButton(int id) {
        wf.rf.wgreadtoolbar.toolbarUpCallBack(null, id);
    }

    /**
     * Presses Modify, sets the Topic header in the send window that opens, and sends it.
     */
    private void modifyTopic(String topic) {
        readButton(ForumToolBar.IMG_MODIFY);
        SendFrame sf = applet.sendwindow.sf;
        sf.setHeaderField("Topic", topic);
        sf.wgsendtoolbar.toolbarUpCallBack(null, ForumToolBar.IMG_SEND);
    }

    /**
     * An action event with the button as target and its label as argument is what old-style AWT
     * hands handleEvent for a button press.
     */
    private static void press(Frame f, java.awt.Button b) {
        f.handleEvent(new Event(b, Event.ACTION_EVENT, b.getLabel()));
    }

    @Test
    public void deleteRemovesTheMessageAndMovesToItsNeighbour() throws Exception {
        open("sysop", "UNDOCKED");
        read("General", "1003");
        modifyTopic("House rules");
        readButton(ForumToolBar.IMG_DELETE);
        // The request is sent once, with General's id 100 and the message id.
        assertEquals(Arrays.asList("GET /forums/delmsg?forum=100&msgid=1003"), received("GET /forums/delmsg"));
        assertFalse(get("forums/messagelist/100").contains("1003\t"));
        assertNull(row(wf.forumTree, forum, "1003"));
        assertEquals(4, rows(wf.forumTree, forum).size());
        // After deleting 1003 the reader shows 1002, the message before it.
        assertEquals("1002", wf.rf.readHeader.MessageID);
        assertEquals("Reading Message #1002 in General", applet.readwindow.getTitle());
        applet.readwindow.action(menu("Close"), "Close");

        read("General", "1001");
        applet.readwindow.action(menu("Delete"), "Delete");
        assertNull(row(wf.forumTree, forum, "1001"));
        // Deleting 1001, the first message, leaves no earlier one, so the reader moves on to 1002.
        assertEquals("1002", wf.rf.readHeader.MessageID);
        applet.readwindow.action(menu("Close"), "Close");

        read("Staff", "4001");
        readButton(ForumToolBar.IMG_DELETE);
        // With no neighbour left in Staff, the reader closes and unloads instead of moving.
        assertFalse(applet.readwindow.isDisplayable());
        assertFalse(wf.isReadLoaded());
        assertEquals("/\n", get("forums/messagelist/400"));
    }

    @Test
    public void forwardMovesTheMessageAndTheReaderGoesOn() throws Exception {
        open("sysop", "UNDOCKED");
        read("General", "1003");
        modifyTopic("House rules");
        readButton(ForumToolBar.IMG_FORWARD);
        ForwardFrame fwd = opened(ForwardFrame.class);
        assertEquals("Forward Message", fwd.getTitle());
        fwd.Fwdtxt.setText("Announcements");
        press(fwd, fwd.okbutton);
        assertFalse(fwd.isDisplayable());
        assertEquals(Arrays.asList("GET /forums/forwardmsg?forum=100&msgid=1003&to=Announcements"),
                received("GET /forums/forwardmsg"));
        assertFalse(get("forums/messagelist/100").contains("1003\t"));
        // The message moves to Announcements with the sender sysop and the history "Forwarded from
        // General".
        assertTrue(get("forums/messagelist/200").contains("1003\tsysop\t** ALL **\tForwarded from General\t"));
        assertNull(row(wf.forumTree, forum, "1003"));
        assertEquals("1002", wf.rf.readHeader.MessageID);
        assertEquals("Reading Message #1002 in General", applet.readwindow.getTitle());

        readButton(ForumToolBar.IMG_FORWARD);
        fwd = opened(ForwardFrame.class);
        fwd.Fwdtxt.setText("nowhere");
        press(fwd, fwd.okbutton);
        // An unknown name opens a Forwarding Error window; the reader stays on 1002, which stays
        // in General.
        assertEquals("No such user or forum: nowhere", ((StatusFrame) window("Forwarding Error")).statusmsg);
        assertEquals("1002", wf.rf.readHeader.MessageID);
        assertTrue(get("forums/messagelist/100").contains("1002\t"));
    }

    @Test
    public void copyLeavesTheMessageAndFindFillsTheName() throws Exception {
        open("sysop", "UNDOCKED");
        read("General", "1001");
        readButton(ForumToolBar.IMG_COPY);
        ForwardFrame copy = opened(ForwardFrame.class);
        // Copy uses the same dialog as Forward, titled Copy Message.
        assertEquals("Copy Message", copy.getTitle());
        copy.Fwdtxt.setText("fi");
        press(copy, copy.fbutton);
        FindFrame find = opened(FindFrame.class);
        assertEquals("Sorry, no users were found!", find.FindLst.getItem(0));
        find.findText.setText("bo");
        press(find, find.findButton);
        find.FindLst.select(0);
        // An action event on the list, as a double-click gives, puts the chosen name into the copy
        // dialog's name box.
        find.handleEvent(new Event(find.FindLst, Event.ACTION_EVENT, "bob"));
        assertEquals("bob", copy.Fwdtxt.getText());
        press(copy, copy.okbutton);
        assertEquals(Arrays.asList("GET /forums/copymsg?forum=100&msgid=1001&to=bob"), received("GET /forums/copymsg"));
        assertNotNull(row(wf.forumTree, forum, "1001"));
        // A copy leaves the message in General and the reader on it.
        assertEquals("1001", wf.rf.readHeader.MessageID);

        // a second dialog's Find opens Find users again
        applet.readwindow.action(menu("Copy"), "Copy");
        copy = opened(ForwardFrame.class);
        press(copy, copy.fbutton);
        assertNotNull(opened(FindFrame.class));
        // Find from the second dialog opened a new find window; it is closed through
        // WINDOW_DESTROY before the copy is sent.
        opened(FindFrame.class).handleEvent(new Event(opened(FindFrame.class), Event.WINDOW_DESTROY, null));
        copy.Fwdtxt.setText("Files");
        press(copy, copy.okbutton);
        // Copying to the forum Files adds a copy there with the history "Copied from General" and
        // the original's attachment column, time and topic.
        assertTrue(get("forums/messagelist/300").contains("\talice\t** ALL **\tCopied from General\t(none)\t12/01/26\t09:30\t0\tWelcome\n"));
        assertTrue(get("forums/messagelist/100").contains("1001\t"));
    }

    @Test
    public void exemptAndApproveToggleTheFlagsAndTheHeader() throws Exception {
        open("alice", "UNDOCKED");
        read("Files", "3001");
        assertEquals("sunset.txt << UNAPPROVED >> ", wf.rf.headers.getField("Attachment"));
        readButton(ForumToolBar.IMG_APPROVE);
        assertEquals("sunset.txt << APPROVED >>", wf.rf.headers.getField("Attachment"));
        // Flags 192 are 0x40 and 0x80, the attachment and approval bits that MsgHeaderInfoTest
        // shows, so approval set the 0x80 bit on the server.
        assertTrue(get("forums/messagelist/300").contains("3001\talice\t** ALL **\t(none)\tsunset.txt\t12/05/26\t14:00\t192\t"));
        // Approve again clears the approval, and the header shows UNAPPROVED.
        applet.readwindow.action(menu("Approve"), "Approve");
        assertEquals("sunset.txt << UNAPPROVED >>", wf.rf.headers.getField("Attachment"));

        readButton(ForumToolBar.IMG_EXEMPT);
        assertEquals("3001 << EXEMPT >> ", wf.rf.headers.getField("Msg #"));
        // Flags go from 64 to 66 (64 | 0x2, the exempt bit) and back to 64 after the menu's
        // Exempt.
        assertTrue(get("forums/messagelist/300").contains("\t14:00\t66\tPhoto\n"));
        applet.readwindow.action(menu("Exempt"), "Exempt");
        assertEquals("3001", wf.rf.headers.getField("Msg #"));
        assertTrue(get("forums/messagelist/300").contains("\t14:00\t64\tPhoto\n"));
    }

    @Test
    public void downloadOpensTheAttachmentUnlessItIsUnapprovedForADownloader() throws Exception {
        open("bob", "UNDOCKED");
        read("Files", "3001");
        readButton(ForumToolBar.IMG_DOWNLOAD);
        assertNotNull(window("Can't download attachment"));
        // An unapproved attachment opens an error window for bob and asks the host to show
        // nothing.
        assertTrue(shown().isEmpty());

        readButton(ForumToolBar.IMG_NEXT);
        readButton(ForumToolBar.IMG_DOWNLOAD);
        String url = "http://localhost:" + server.port() + "/forums/dl/300/3002/manual.txt";
        // 3002's attachment is approved, so Download asks the host to show its URL under forum 300
        // and message 3002 in window filedownload.
        assertEquals(Arrays.asList(url + " filedownload"), shown());
        assertEquals("Manual, page 1: press the button.\n", get("forums/dl/300/3002/manual.txt"));
    }
}
