/*
 * Tests the scan setup window and quick scan against the test server that AppletCase runs. Each
 * test opens the applet as a user, fills the ScanFrame's fields and forum list, and saves it
 * through the frame's own action handling. It then checks the requests the frame sent, the setup
 * the server stored, and what the frame shows when reopened. The quick scan test runs a scan after
 * each setup change and reads the scan tree's message ids forum by forum, so each saved setting is
 * checked by what it selects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Scan Setup and QuickScan. */
public class ScanTest extends AppletCase {

    private static void save(ScanFrame sf) {
        // Passes an ACTION_EVENT aimed at SavButton, with the label "Save" as its argument, to
        // action(), so the frame's save path runs as it would for a click.
        sf.action(new Event(sf.SavButton, Event.ACTION_EVENT, "Save"), "Save");
    }

    private static List<Integer> selected(ScanFrame sf) {
        List<Integer> l = new java.util.ArrayList<>();
        // getSelectedIndexes gives an int[], so the indexes are boxed into a list that
        // assertEquals can compare with Arrays.asList(1, 2).
        for (int i : sf.Forums2Scan.getSelectedIndexes()) l.add(i);
        return l;
    }

    /** The message ids of the scan tree, by forum row. */
    private List<String> scanned() throws Exception {
        List<String> l = new java.util.ArrayList<>();
        // Each top-level row is a forum; its messages are the rows that follow it in display
        // order.
        for (String forum : rows(wf.scanTree, null)) {
            Object f = wf.scanTree.getChild(null, forum);
            // The walk stops at the end of the tree or at the next row of nesting level 1 or less,
            // so only messages under this forum are collected, each as "Files 3001".
            for (Object n = wf.scanTree.nextNode(f); n != null && wf.scanTree.nestLevel(n) > 1; n = wf.scanTree.nextNode(n))
                l.add(forum + " " + ((msgHeaderInfo) wf.scanTree.getNodeData(n)).MessageID);
        }
        return l;
    }

    @Test
    public void scanSetupShowsTheSavedSetupAndSavesAChangedOne() throws Exception {
        open("alice", "UNDOCKED");
        mainButton(ForumToolBar.IMG_QKSETUP);
        ScanFrame sf = wf.scanframe;
        // A fresh setup has an empty keyword, start message "0", only the new-messages box ticked,
        // and rows 1 and 2 (Files and General) selected.
        assertEquals("", sf.KeyWrdTxt.getText());
        assertEquals("0", sf.StartMsgTxt.getText());
        assertTrue(sf.NewMsgChk.getState());
        assertFalse(sf.MsgswAttChk.getState() || sf.Msgs2UChk.getState() || sf.MsgsFromUChk.getState());
        assertEquals(Arrays.asList("Announcements", "Files", "General"), Arrays.asList(sf.Forums2Scan.getItems()));
        assertEquals(Arrays.asList(1, 2), selected(sf));

        // Only Announcements (row 0) and General (row 2) are left selected.
        sf.KeyWrdTxt.m_field.setText("hello");
        sf.StartMsgTxt.m_field.setText("1002");
        sf.Msgs2UChk.setState(true);
        sf.Forums2Scan.deselect(1);
        sf.Forums2Scan.select(0);
        save(sf);
        assertFalse(sf.isDisplayable());
        assertNull(wf.scanframe);
        // The flags go as 1 or 0. numfor is the count of selected forums, 2 here, and curfor is
        // 200.
        assertEquals(Arrays.asList("GET /forums/qscansave?kwds=hello&curfor=200&numfor=2&flagnu=1&flagmwat=0&flagm2u=1&flagmfu=0&startm=1002"),
                received("GET /forums/qscansave"));
        // The forum ids follow the selected rows in order: row 0 gives 200 (Announcements) and row
        // 2 gives 100 (General), each with a trailing comma.
        assertEquals(Arrays.asList("POST /forums/qscanfsave? qfors=200,100,"), received("POST /forums/qscanfsave"));
        assertEquals("hello\t200\t2\t2560\t1002\n/\n", get("forums/qscaninfo/"));

        // Reopening from the menu must show exactly what the server stored, including row
        // selections 0 and 2.
        applet.mainwindow.action(menu("Scan Setup"), "Scan Setup");
        sf = wf.scanframe;
        assertEquals("hello", sf.KeyWrdTxt.getText());
        assertEquals("1002", sf.StartMsgTxt.getText());
        assertTrue(sf.NewMsgChk.getState() && sf.Msgs2UChk.getState());
        assertFalse(sf.MsgswAttChk.getState() || sf.MsgsFromUChk.getState());
        assertEquals(Arrays.asList(0, 2), selected(sf));

        sf.KeyWrdTxt.m_field.setText("");
        sf.Forums2Scan.deselect(0);
        sf.Forums2Scan.deselect(2);
        save(sf);
        // An empty keyword is sent as kwds=0. With no forum selected, numfor is 0.
        assertTrue(received("GET /forums/qscansave").get(1).contains("?kwds=0&curfor=200&numfor=0&"));
        // With no forum selected the list is sent as the single id 0, and the server then stores
        // the keyword as "(none)".
        assertEquals("POST /forums/qscanfsave? qfors=0", received("POST /forums/qscanfsave").get(1));
        assertEquals("(none)\t200\t0\t2560\t1002\n/\n", get("forums/qscaninfo/"));
    }

    @Test
    public void scanSetupOpensClearWhenTheServerDoesNotAnswer() throws Exception {
        open("alice", "UNDOCKED");
        // The server is stopped before the window is opened, so loading the saved setup fails.
        server.stop();
        mainButton(ForumToolBar.IMG_QKSETUP);
        ScanFrame sf = wf.scanframe;
        assertNotNull(sf);
        assertEquals("", sf.KeyWrdTxt.getText());
        // With nothing loaded, every box is clear and the forum list is empty, but the frame still
        // opens.
        assertFalse(sf.NewMsgChk.getState() || sf.MsgswAttChk.getState() || sf.Msgs2UChk.getState() || sf.MsgsFromUChk.getState());
        assertEquals(0, sf.Forums2Scan.getItemCount());
    }

    @Test
    public void quickScanListsWhatTheSavedSetupSelects() throws Exception {
        open("alice", "UNDOCKED");
        // alice's saved setup: new messages in Files and General
        mainButton(ForumToolBar.IMG_QUIKSCAN);
        assertEquals(Arrays.asList("Files 3001", "Files 3002", "Files 3003", "General 1002", "General 1003", "General 1005"),
                scanned());

        mainButton(ForumToolBar.IMG_QKSETUP);
        ScanFrame sf = wf.scanframe;
        // Attachments only: of the six new messages, just Files 3001 and 3002 remain.
        sf.NewMsgChk.setState(false);
        sf.MsgswAttChk.setState(true);
        save(sf);
        applet.mainwindow.action(menu("Scan"), "Scan");
        assertEquals(Arrays.asList("Files 3001", "Files 3002"), scanned());

        mainButton(ForumToolBar.IMG_QKSETUP);
        sf = wf.scanframe;
        sf.MsgswAttChk.setState(false);
        // Messages from the user that contain "thanks" leave only General 1005.
        sf.MsgsFromUChk.setState(true);
        sf.KeyWrdTxt.m_field.setText("thanks");
        save(sf);
        mainButton(ForumToolBar.IMG_QUIKSCAN);
        assertEquals(Arrays.asList("General 1005"), scanned());

        mainButton(ForumToolBar.IMG_QKSETUP);
        sf = wf.scanframe;
        // A keyword that no message contains leaves the scan tree with no forum rows at all.
        sf.KeyWrdTxt.m_field.setText("zebra");
        save(sf);
        mainButton(ForumToolBar.IMG_QUIKSCAN);
        assertEquals(Arrays.asList(), rows(wf.scanTree, null));

        // Going back to the forum list drops the scan tree and shows the forum tree again with all
        // three forums.
        mainButton(ForumToolBar.IMG_FORLIST);
        assertNull(wf.scanTree);
        assertEquals(Arrays.asList("Announcements", "Files", "General"), rows(wf.forumTree, null));
        assertTrue(wf.forumTree.isShowing());
    }
}
