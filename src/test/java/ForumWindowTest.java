/*
 * Drives the forum window of an applet started undocked against the test server as alice or sysop.
 * Toolbar buttons go through mainButton, menu items through mainwindow.action with an event from
 * menu(), and tree rows through click and doubleClick. The results are read back from forumTree
 * rows, window titles, the server's request log and the showDocument lines the applet prints. Two
 * tests start the applet without open: one against a server already stopped, one with a page URL
 * over https.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmerel.tree.TreeRows;

import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The forum window's jobs: lists, modes, dock/undock, close, help and the error window. */
public class ForumWindowTest extends AppletCase {

    @Test
    public void startListsTheReadableForumsInNameOrderWithTheirCounts() throws Exception {
        open("alice", "UNDOCKED");
        // The top level holds only forum names, in name order.
        assertEquals(Arrays.asList("Announcements", "Files", "General"), rows(wf.forumTree, null));
        // Each forum row has a single child row giving its message count, from the server's forum
        // list.
        assertEquals(Arrays.asList("2 message(s)"), rows(wf.forumTree, wf.forumTree.getChild(null, "Announcements")));
        assertEquals(Arrays.asList("3 message(s)"), rows(wf.forumTree, wf.forumTree.getChild(null, "Files")));
        assertEquals(Arrays.asList("5 message(s)"), rows(wf.forumTree, wf.forumTree.getChild(null, "General")));
        // The window title names Announcements, the first forum of the list, as the current forum;
        // window() drains the event queue first, so a window opened during start would be found.
        assertSame(applet.mainwindow, window("WEB Forums - Current Forum: Announcements"));
        assertNull(window("Image Load Error"));
    }

    @Test
    public void listForumsFromTheToolbarAndTheMenuLeavesThreadMode() throws Exception {
        open("alice", "UNDOCKED");
        click(wf.forumTree, wf.forumTree.getChild(null, "General"));
        mainButton(ForumToolBar.IMG_LSTTHRS);
        // By this point the toolbar's List Threads has switched the tree to thread mode, and then
        // the menu's List Forums runs.
        applet.mainwindow.action(menu("List Forums"), "List Forums");
        assertEquals(Arrays.asList("Announcements", "Files", "General"), rows(wf.forumTree, null));
        assertEquals("General", wf.uinf.CurrentForum);
        // Listing forums keeps General as the current forum and as the selected row.
        assertSame(wf.forumTree.getChild(null, "General"), wf.forumTree.selected());
        // A forum opened after the menu's List Forums lists its messages, as after the toolbar's.
        doubleClick(wf.forumTree, wf.forumTree.getChild(null, "Files"));
        // Rows of from, to, topic and date are message rows, not thread subjects, so the menu's
        // List Forums has left thread mode.
        assertEquals(Arrays.asList("alice\t** ALL **\tPhoto\t12/05/26", "bob\t** ALL **\tManual\t12/06/26",
                "bob\talice\tPhoto\t12/06/26"), rows(wf.forumTree, wf.forumTree.getChild(null, "Files")));

        mainButton(ForumToolBar.IMG_LSTTHRS);
        mainButton(ForumToolBar.IMG_FORLIST);
        // After List Threads and then the toolbar's List Forums, treeGridMode is expected to be 1
        // again.
        assertEquals(1, wf.treeGridMode);
        assertEquals(Arrays.asList("Announcements", "Files", "General"), rows(wf.forumTree, null));
    }

    @Test
    public void listByMessagesShowsTheMessagesWithTheFirstNewArrow() throws Exception {
        open("alice", "UNDOCKED");
        Object general = wf.forumTree.getChild(null, "General");
        click(wf.forumTree, general);
        mainButton(ForumToolBar.IMG_LSTMSGS);
        assertEquals(Arrays.asList("Forum/From", "To", "Topic", "Date"), TreeRows.titles(wf.forumTree));
        // Each row is its columns joined by tabs; General's five messages 1001 to 1005 are listed
        // in that order.
        assertEquals(Arrays.asList("alice\t** ALL **\tWelcome\t12/01/26", "bob\talice\tWelcome\t12/01/26",
                "sysop\t** ALL **\tRules\t12/02/26", "alice\tbob\tLunch\t12/02/26", "alice\tbob\tWelcome\t12/03/26"),
                rows(wf.forumTree, general));
        // alice has read 1001 and 1004: the server's firstNew is 1002
        assertTrue(get("forums/allforums/").contains("\tGeneral\t5\t0\t3\tsysop\tTalk about anything\t1002\n"));
        // Only the server's first new message, 1002, carries the arrow, not the later unread 1003
        // and 1005.
        assertEquals(Arrays.asList("1002"), arrowed(wf.forumTree));

        // A forum row's double-click lists that forum's messages too.
        doubleClick(wf.forumTree, wf.forumTree.getChild(null, "Announcements"));
        // The tree is still in message mode, so Announcements lists its two messages rather than
        // its count.
        assertEquals(Arrays.asList("sysop\t** ALL **\tServer moved\t11/28/26", "sysop\t** ALL **\tNew forum\t12/04/26"),
                rows(wf.forumTree, wf.forumTree.getChild(null, "Announcements")));
        // Opening a forum also makes it the current forum in the window title.
        assertEquals("WEB Forums - Current Forum: Announcements", applet.mainwindow.getTitle());
    }

    @Test
    public void aRowScrolledSidewaysIsSelectedByAClickOnItsText() throws Exception {
        open("alice", "UNDOCKED");
        // At 260 pixels wide the columns no longer fit, so the tree gets an enabled horizontal
        // scrollbar.
        applet.mainwindow.setSize(260, 300);
        applet.mainwindow.validate();
        Object general = wf.forumTree.getChild(null, "General");
        doubleClick(wf.forumTree, general);
        // painted, as the window is before a user can click it
        wf.forumTree.paint(wf.forumTree.getGraphics());
        Scrollbar sideways = null;
        for (Component c : wf.forumTree.getComponents())
            if (c instanceof Scrollbar && ((Scrollbar) c).getOrientation() == Scrollbar.HORIZONTAL) sideways = (Scrollbar) c;
        assertTrue(sideways.isEnabled());
        sideways.setValue(sideways.getMaximum());
        // setValue raises no event, so the tree is told of the move through a SCROLL_ABSOLUTE
        // event handed to its handleEvent.
        wf.forumTree.handleEvent(new Event(sideways, Event.SCROLL_ABSOLUTE, null));
        // the end of the date of the last row, 1005: the rows are the three forums and General's five
        int x = wf.forumTree.getColStart(3) + wf.forumTree.getFontMetrics(wf.forumTree.getFont()).stringWidth("12/03/26") - 4;
        // Eight rows, counted from zero: Announcements, Files, General, then 1001 to 1005, so 7 is
        // the row of 1005.
        TreeRows.clickAt(wf.forumTree, 7, x);
        // The click lands at scrolled text and still selects the row drawn there, 1005.
        assertSame(row(wf.forumTree, general, "1005"), wf.forumTree.selected());
    }

    @Test
    public void listByThreadsShowsTheThreadsAndTheirMessages() throws Exception {
        open("alice", "UNDOCKED");
        Object general = wf.forumTree.getChild(null, "General");
        click(wf.forumTree, general);
        mainButton(ForumToolBar.IMG_LSTTHRS);
        assertEquals(Arrays.asList("Forum/Subject/From", "Excerpt", "Date"), TreeRows.titles(wf.forumTree));
        // The thread subjects of General, each listed once: Welcome, Rules, Lunch.
        assertEquals(Arrays.asList("Welcome", "Rules", "Lunch"), rows(wf.forumTree, general));
        // The Welcome thread holds 1001, 1002 and 1005, each shown as from, excerpt and date.
        assertEquals(Arrays.asList("alice\tHello everybody, this is the new General\t12/01/26",
                "bob\tHello Alice, glad to be here.\t12/01/26", "alice\tThanks Bob.\t12/03/26"),
                rows(wf.forumTree, wf.forumTree.getChild(general, "Welcome")));

        Object files = wf.forumTree.getChild(null, "Files");
        doubleClick(wf.forumTree, files);
        // A forum opened while in thread mode lists threads too, Photo and Manual for Files.
        assertEquals(Arrays.asList("Photo", "Manual"), rows(wf.forumTree, files));
        assertEquals(2, rows(wf.forumTree, wf.forumTree.getChild(files, "Photo")).size());
    }

    @Test
    public void dockAndUndockMoveThePanelAndTheTitle() throws Exception {
        open("alice", "UNDOCKED");
        doubleClick(wf.forumTree, wf.forumTree.getChild(null, "General"));
        List<String> before = rows(wf.forumTree, wf.forumTree.getChild(null, "General"));
        Frame window = applet.mainwindow;

        // Docking moves the panel into the applet and disposes the frame. The dock bar is added to
        // the panel and carries the title text.
        mainButton(ForumToolBar.IMG_DOCK);
        assertTrue(wf.isdocked);
        assertSame(applet, wf.getParent());
        assertFalse(window.isDisplayable());
        assertNull(applet.mainwindow);
        assertSame(wf, wf.maindbar.getParent());
        assertEquals("WEB Forums - Current Forum: General", dockText(wf.maindbar));
        // Docking keeps the tree's rows.
        assertEquals(before, rows(wf.forumTree, wf.forumTree.getChild(null, "General")));

        mainButton(ForumToolBar.IMG_DOCK);
        assertFalse(wf.isdocked);
        assertSame(applet.mainwindow, wf.getParent());
        assertNull(wf.maindbar.getParent());
        // Undocking builds a new frame, since the old one was disposed, with the same title and
        // rows.
        assertSame(applet.mainwindow, window("WEB Forums - Current Forum: General"));
        assertEquals(before, rows(wf.forumTree, wf.forumTree.getChild(null, "General")));

        // The menu's Dock docks the panel again, the same as the toolbar button.
        applet.mainwindow.action(menu("Dock"), "Dock");
        assertTrue(wf.isdocked);
        assertSame(applet, wf.getParent());
    }

    @Test
    public void closeFromTheToolbarClosesTheWindowsAndStopsTheApplet() throws Exception {
        open("alice", "UNDOCKED");
        Object general = wf.forumTree.getChild(null, "General");
        doubleClick(wf.forumTree, general);
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1001"));
        Frame window = applet.mainwindow;
        Frame reader = applet.readwindow;
        assertTrue(reader.isShowing());
        mainButton(ForumToolBar.IMG_MCLOSE);
        assertFalse(window.isDisplayable());
        // Closing the forum window also disposes the reader it opened.
        assertFalse(reader.isDisplayable());
    }

    @Test
    public void closeFromTheMenuClosesTheWindowsAndStopsTheApplet() throws Exception {
        open("alice", "UNDOCKED");
        Frame window = applet.mainwindow;
        window.action(menu("Post in Forum"), "Post in Forum");
        Frame sender = applet.sendwindow;
        window.action(menu("Close"), "Close");
        assertFalse(window.isDisplayable());
        // Closing from the menu also disposes the send window opened by Post in Forum.
        assertFalse(sender.isDisplayable());
    }

    @Test
    public void helpShowsTheServersHelpPage() throws Exception {
        open("alice", "UNDOCKED");
        mainButton(ForumToolBar.IMG_HELP);
        applet.mainwindow.action(menu("Help"), "Help");
        String host = "http://localhost:" + server.port();
        // Toolbar and menu each ask the host to show a help URL in window _wgshelp. The toolbar's
        // path is "forums" and the menu's is "Forums", and shown() lists them in call order.
        assertEquals(Arrays.asList(host + "/help/forums _wgshelp", host + "/help/Forums _wgshelp"), shown());
        assertTrue(get("help/forums").contains("Forums help"));
        assertTrue(get("help/Forums").contains("Forums help"));
    }

    @Test
    public void aLostServerShowsTheErrorWindowAndListForumsWorksAgainAfter() throws Exception {
        open("alice", "UNDOCKED");
        int port = server.port();
        // A stopped server makes the next request fail; the error window shows the connection
        // failure.
        server.stop();
        mainButton(ForumToolBar.IMG_FORLIST);
        Frame error = window("Unable to Complete Action");
        assertNotNull(error);
        assertTrue(((StatusFrame) error).statusmsg.contains("Connection refused"));

        // WINDOW_DESTROY is the event the error window's close box delivers through handleEvent.
        error.handleEvent(new Event(error, Event.WINDOW_DESTROY, null));
        // The applet keeps its base URL with the old port, so the new server must listen on that
        // same port.
        server = new ForumServer(port, "alice");
        mainButton(ForumToolBar.IMG_FORLIST);
        assertEquals(Arrays.asList("Announcements", "Files", "General"), rows(wf.forumTree, null));
        // With the server back, List Forums lists again and opens no new error window.
        assertNull(window("Unable to Complete Action"));
    }

    @Test
    public void aStartWithoutTheServerOpensTheForumWindowAndTheErrorWindow() throws Exception {
        // The server is created only to get a free port, then stopped, so base() names a port
        // where nothing listens.
        server = new ForumServer(0, "alice");
        server.stop();
        applet = (WGForums) AppletViewer.start(base(), "initState=UNDOCKED");
        assertNotNull(window("Unable to Complete Action"));
        // The forum window still opens, with an empty current forum in its title and no rows.
        assertSame(applet.mainwindow, window("WEB Forums - Current Forum: "));
        assertEquals(Arrays.asList(), rows(applet.wf.forumTree, null));
    }

    @Test
    public void aPageServedOverHttpsListsTheForums() throws Exception {
        server = new ForumServer(0, "alice");
        applet = (WGForums) AppletViewer.start("https://localhost:" + server.port() + "/forums/", "initState=UNDOCKED");
        // wf.host keeps only host and port from the https page URL; the forums then load from the
        // test server.
        assertEquals("localhost:" + server.port(), applet.wf.host);
        assertEquals(Arrays.asList("Announcements", "Files", "General"), rows(applet.wf.forumTree, null));
    }

    @Test
    public void scanSetupFromTheMenuOpensOneWindow() throws Exception {
        open("alice", "UNDOCKED");
        applet.mainwindow.action(menu("Scan Setup"), "Scan Setup");
        ScanFrame first = wf.scanframe;
        assertNotNull(first);
        applet.mainwindow.action(menu("Scan Setup"), "Scan Setup");
        assertSame(first, wf.scanframe);
        int open = 0;
        // Only one displayable scan setup window exists after the second Scan Setup.
        for (Frame f : Frame.getFrames()) if (f instanceof ScanFrame && f.isDisplayable()) open++;
        assertEquals(1, open);
    }

    @Test
    public void aForumRowOfTheScanTreeBecomesTheCurrentForumInTheTitle() throws Exception {
        open("alice", "UNDOCKED");
        mainButton(ForumToolBar.IMG_QUIKSCAN);
        // The scan tree lists only the forums alice scans: Files and General.
        assertEquals(Arrays.asList("Files", "General"), rows(wf.scanTree, null));
        doubleClick(wf.scanTree, wf.scanTree.getChild(null, "General"));
        // Double-clicking a forum row in the scan tree makes that forum current, and the title
        // follows.
        assertEquals("General", wf.uinf.CurrentForum);
        assertEquals("WEB Forums - Current Forum: General", applet.mainwindow.getTitle());
    }
}
