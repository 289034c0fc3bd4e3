/*
 * Opens messages from the forum tree in message and thread mode, from the quick scan tree, and
 * with the reader docked. It steps through them with the read toolbar and menu, and closes and
 * reopens the reader. assertReading checks the message id, the Msg # and From header fields, the
 * text, and, when undocked, the read window title. Each check follows the toolbar press or menu
 * action that caused it, so it looks at the reader's state right after that action.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.Test;

/** Reading: a message opened from every list, stepped through, and closed. */
public class ReadingTest extends AppletCase {

    /**
     * Returns the forum row so callers can look up its message rows.
     */
    private Object openForum(String name) throws Exception {
        Object forum = wf.forumTree.getChild(null, name);
        doubleClick(wf.forumTree, forum);
        return forum;
    }

    private void readButton(int id) {
        wf.rf.wgreadtoolbar.toolbarUpCallBack(null, id);
    }

    private void assertReading(String id, String forum, String from, String text) {
        assertEquals(id, wf.rf.readHeader.MessageID);
        // Only the first word of Msg # is the id; the field can carry a marker after it.
        assertEquals(id, wf.rf.headers.getField("Msg #").split(" ")[0]);
        assertEquals(from, wf.rf.headers.getField("From"));
        assertEquals(text, wf.rf.ReadTxt.getText());
        // A docked reader has no window of its own, so its title is checked through the dock bar
        // instead.
        if (!wf.isdocked) assertEquals("Reading Message #" + id + " in " + forum, applet.readwindow.getTitle());
    }

    @Test
    public void openMessageFromTheToolbarShowsTheServersTextAndMovesTheArrow() throws Exception {
        open("alice", "UNDOCKED");
        Object general = openForum("General");
        click(wf.forumTree, row(wf.forumTree, general, "1003"));
        // Open Message reads the selected row, 1003.
        mainButton(ForumToolBar.IMG_OPENMSG);
        assertTrue(applet.readwindow.isShowing());
        assertSame(applet.readwindow, wf.rf.getParent());
        assertReading("1003", "General", "sysop", "Be kind.\n\nNo spam.\n");
        // The message is fetched once, by forum 100 and message id.
        assertEquals(1, received("GET /forums/ReadMsg/100/1003/1/").size());
        // the arrow moves from the first new message (1002) to the one read
        assertEquals(Arrays.asList("1003"), arrowed(wf.forumTree));
        // alice may write (6) but is no operator in General: no Forward, Copy, Exempt, Approve;
        // not her message: no Delete, no Modify; no attachment: Download disabled
        assertFalse(wf.rf.readtoolbar.isHidden(ForumToolBar.IMG_REPLY));
        for (int b : new int[] {ForumToolBar.IMG_FORWARD, ForumToolBar.IMG_COPY, ForumToolBar.IMG_EXEMPT,
                ForumToolBar.IMG_APPROVE, ForumToolBar.IMG_DELETE, ForumToolBar.IMG_MODIFY})
            assertTrue(wf.rf.readtoolbar.isHidden(b));
        assertTrue(wf.rf.readtoolbar.isDisabled(ForumToolBar.IMG_DOWNLOAD));

        // once 1002 is read too, the server's first new message is 1005, and a new list shows it
        readButton(ForumToolBar.IMG_PREV);
        readButton(ForumToolBar.IMG_RCLOSE);
        mainButton(ForumToolBar.IMG_FORLIST);
        openForum("General");
        assertTrue(get("forums/allforums/").contains("\tGeneral\t5\t0\t3\tsysop\tTalk about anything\t1005\n"));
        assertEquals(Arrays.asList("1005"), arrowed(wf.forumTree));
    }

    @Test
    public void nextAndPreviousStepThroughTheMessageList() throws Exception {
        open("alice", "UNDOCKED");
        Object general = openForum("General");
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1004"));
        assertReading("1004", "General", "alice", "Lunch on Friday?\n");
        // her own message with NODEL: Modify yes, Delete no
        assertFalse(wf.rf.readtoolbar.isHidden(ForumToolBar.IMG_MODIFY));
        assertTrue(wf.rf.readtoolbar.isHidden(ForumToolBar.IMG_DELETE));

        readButton(ForumToolBar.IMG_NEXT);
        assertReading("1005", "General", "alice", "Thanks Bob.\n");
        // Next is disabled on the last message, and Next from the menu then opens a "Next" window
        // and leaves the reader on 1005.
        assertTrue(wf.rf.readtoolbar.isDisabled(ForumToolBar.IMG_NEXT));
        applet.readwindow.action(menu("Next Message"), "Next Message");
        assertNotNull(window("Next"));
        assertReading("1005", "General", "alice", "Thanks Bob.\n");

        applet.readwindow.action(menu("Previous Message"), "Previous Message");
        applet.readwindow.action(menu("Previous Message"), "Previous Message");
        readButton(ForumToolBar.IMG_PREV);
        applet.readwindow.action(menu("Previous Message"), "Previous Message");
        // From 1005, four Previous steps through menu and toolbar go back to 1004, 1003, 1002 and
        // then 1001.
        assertReading("1001", "General", "alice", "Hello everybody,\nthis is the new General forum.\nSay hello!\n");
        applet.readwindow.action(menu("Previous Message"), "Previous Message");
        // Previous on the first message opens a "Previous" window instead of moving.
        assertNotNull(window("Previous"));
        applet.readwindow.action(menu("Next Message"), "Next Message");
        assertReading("1002", "General", "bob", "Hello Alice,\nglad to be here.\n");
    }

    @Test
    public void threadNextAndPreviousStepThroughTheThread() throws Exception {
        open("alice", "UNDOCKED");
        Object general = wf.forumTree.getChild(null, "General");
        click(wf.forumTree, general);
        mainButton(ForumToolBar.IMG_LSTTHRS);
        Object welcome = wf.forumTree.getChild(general, "Welcome");
        // In thread mode the message rows sit under the thread row, here Welcome.
        doubleClick(wf.forumTree, row(wf.forumTree, welcome, "1002"));
        assertReading("1002", "General", "bob", "Hello Alice,\nglad to be here.\n");

        readButton(ForumToolBar.IMG_NEXT);
        // Next in thread mode goes from 1002 to 1005, skipping 1003 and 1004, which belong to
        // other threads.
        assertReading("1005", "General", "alice", "Thanks Bob.\n");
        assertTrue(wf.rf.readtoolbar.isDisabled(ForumToolBar.IMG_NEXT));
        applet.readwindow.action(menu("Thread Next"), "Thread Next");
        assertNotNull(window("Next"));
        readButton(ForumToolBar.IMG_PREV);
        applet.readwindow.action(menu("Thread Previous"), "Thread Previous");
        // From 1005, Previous returns to 1002 and Thread Previous to 1001.
        assertReading("1001", "General", "alice", "Hello everybody,\nthis is the new General forum.\nSay hello!\n");
        applet.readwindow.action(menu("Thread Previous"), "Thread Previous");
        assertNotNull(window("Previous"));
    }

    @Test
    public void aDockedReaderTakesThePanelsPlaceInThePage() throws Exception {
        open("alice", "DOCKED");
        Object general = openForum("General");
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1001"));
        // Docked, the reader takes the panel's place in the applet and the panel leaves it.
        assertSame(applet, wf.rf.getParent());
        assertNull(wf.getParent());
        assertReading("1001", "General", "alice", "Hello everybody,\nthis is the new General forum.\nSay hello!\n");
        assertEquals("Reading Message #1001 in General", dockText(wf.rf.readdbar));
        readButton(ForumToolBar.IMG_NEXT);
        assertReading("1002", "General", "bob", "Hello Alice,\nglad to be here.\n");
        assertEquals("Reading Message #1002 in General", dockText(wf.rf.readdbar));
        readButton(ForumToolBar.IMG_RCLOSE);
        // Closing the docked reader puts the forum panel back into the applet.
        assertSame(applet, wf.getParent());
        assertFalse(wf.isReadLoaded());
    }

    @Test
    public void aQuickScanMessageIsReadWithItsOwnForumsAccessAndStepsWithinItsForum() throws Exception {
        open("alice", "UNDOCKED");
        mainButton(ForumToolBar.IMG_QUIKSCAN);
        Object files = wf.scanTree.getChild(null, "Files");
        doubleClick(wf.scanTree, row(wf.scanTree, files, "3003"));
        assertReading("3003", "Files", "bob", "Nice one!\n");
        // alice is operator (12) in Files, though her current forum is Announcements (2)
        assertFalse(wf.rf.readtoolbar.isHidden(ForumToolBar.IMG_FORWARD));
        // Forward and Exempt show because rights come from the message's forum, not the current
        // one.
        assertFalse(wf.rf.readtoolbar.isHidden(ForumToolBar.IMG_EXEMPT));
        // the last message of Files has no next one, though General's follow in the scan
        assertTrue(wf.rf.readtoolbar.isDisabled(ForumToolBar.IMG_NEXT));
        readButton(ForumToolBar.IMG_PREV);
        assertReading("3002", "Files", "bob", "The manual, approved for download.\n");
        applet.readwindow.action(menu("Close"), "Close");

        // a scan message of a forum where alice may only read offers no Reply
        server.scanForums.add("200");
        mainButton(ForumToolBar.IMG_QUIKSCAN);
        Object news = wf.scanTree.getChild(null, "Announcements");
        doubleClick(wf.scanTree, row(wf.scanTree, news, "2001"));
        assertReading("2001", "Announcements", "sysop", "The board has moved to a new machine.\n");
        // Read-only access to Announcements hides Reply, and 2001 being its first message disables
        // Previous.
        assertTrue(wf.rf.readtoolbar.isHidden(ForumToolBar.IMG_REPLY));
        assertTrue(wf.rf.readtoolbar.isDisabled(ForumToolBar.IMG_PREV));
    }

    @Test
    public void closingTheReaderLetsANewOneOpen() throws Exception {
        open("alice", "UNDOCKED");
        Object general = openForum("General");
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1001"));
        Frame first = applet.readwindow;
        readButton(ForumToolBar.IMG_RCLOSE);
        // Closing from the toolbar disposes the reader, and a new double-click opens a new one.
        assertFalse(first.isDisplayable());
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1002"));
        Frame second = applet.readwindow;
        assertTrue(second.isShowing());
        assertReading("1002", "General", "bob", "Hello Alice,\nglad to be here.\n");
        second.action(menu("Close"), "Close");
        // Closing from the menu works the same, and a third reader can still open.
        assertFalse(second.isDisplayable());
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1003"));
        assertTrue(applet.readwindow.isShowing());
    }
}
