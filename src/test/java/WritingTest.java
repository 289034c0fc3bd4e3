/*
 * Tests writing messages: posting, replying, modifying, finding a user, and uploading or aborting
 * an attachment. Each test opens the applet as a user and drives the SendFrame through its toolbar
 * callback or menu actions. It then checks the requests the test server received and what the
 * server stored, read back through get. Helpers fill the send window and play the browser's part
 * of an upload, so the applet's own request code is what the server sees.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.Frame;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Writing: post, reply, modify, find user, upload and abort. */
public class WritingTest extends AppletCase {

    private void sendButton(SendFrame sf, int id) {
        // Calls the toolbar's release callback with a button id, as releasing that toolbar button
        // would, without going through mouse events.
        sf.wgsendtoolbar.toolbarUpCallBack(null, id);
    }

    /**
     * Opens the send window from the main toolbar in the current forum and fills To, Topic, CC and
     * the body without sending.
     */
    private SendFrame post(String to, String topic, String cc, String text) throws Exception {
        mainButton(ForumToolBar.IMG_POSTMSG);
        SendFrame sf = wf.sf;
        sf.setHeaderField("To", to);
        sf.setHeaderField("Topic", topic);
        sf.setHeaderField("CC", cc);
        sf.SendTxt.setText(text);
        return sf;
    }

    /** Posts a file to the upload page the applet opened, as the browser's form would. */
    private void uploadThroughThePage(String page, String name, String content) throws Exception {
        // The page URL is absolute. Cutting it one character after the slash before "forums/"
        // gives the relative path that get takes, e.g. "forums/pop.htm?tmpid=…".
        String html = get(page.substring(page.indexOf("/forums/") + 1));
        // The (?s) flag lets . cross line breaks, so the whole page is replaced by the form's
        // action attribute value. If nothing matches, replaceAll returns the page unchanged.
        String action = html.replaceAll("(?s).*action=\"([^\"]*)\".*", "$1");
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + action).openConnection();
        c.setDoOutput(true);
        // The boundary named here must match the --XyZ delimiters written in the body below.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream o = c.getOutputStream()) {
            // The body is one form part named "file" carrying the filename and content, closed by
            // the boundary followed by "--". ISO-8859-1 writes each character as one byte.
            o.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        // Reading the response code completes the request and checks the server accepted the file.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void postInForumHardWrapsTheTextAndTheMessageIsListed() throws Exception {
        open("sysop", "UNDOCKED");
        // The wrap point is worked out word by word. "…so the send window" is 67 characters, and
        // adding " breaks" would make 74, past 72, so the line breaks after "window".
        String longLine = "This line is longer than seventy-two characters, so the send window breaks it at a space.";
        SendFrame sf = post("bob", "Meeting", "alice", "First line\n" + longLine);
        Frame window = applet.sendwindow;
        // The title names the user's current forum, Announcements, whose id is 200.
        assertEquals("Posting in Announcements", window.getTitle());
        sendButton(sf, ForumToolBar.IMG_SEND);

        List<String> posts = received("POST /forums/sendmsg?");
        assertEquals(1, posts.size());
        // The text parameter is form-encoded and starts with an encoded newline (%0A) before the
        // first line.
        assertTrue(posts.get(0).startsWith("POST /forums/sendmsg? forum=200&to=bob&topic=Meeting&cclist=alice&text=%0AFirst+line%0A"));
        // The new message gets id 4002, and the server stores it with the wrap applied and a
        // closing "/" line.
        assertEquals("First line\nThis line is longer than seventy-two characters, so the send window\nbreaks it at a space.\n/\n",
                get("forums/ReadMsg/200/4002/1/"));
        // After a successful send, the window is disposed and the frame reports no send window
        // loaded.
        assertFalse(window.isDisplayable());
        assertFalse(wf.isSendLoaded());
        Object news = wf.forumTree.getChild(null, "Announcements");
        // Opening the forum row loads its message list, where the new message must appear
        // addressed to bob.
        doubleClick(wf.forumTree, news);
        assertEquals("bob", ((msgHeaderInfo) wf.forumTree.getNodeData(row(wf.forumTree, news, "4002"))).To);
    }

    @Test
    public void postFromTheMenuSendsNothingWithoutText() throws Exception {
        open("albert", "UNDOCKED");
        applet.mainwindow.action(menu("Post in Forum"), "Post in Forum");
        assertEquals("Posting in General", applet.sendwindow.getTitle());
        // With no text, Send posts nothing and the window stays up.
        applet.sendwindow.action(menu("Send"), "Send");
        assertTrue(received("POST").isEmpty());
        assertTrue(applet.sendwindow.isShowing());
        wf.sf.SendTxt.setText("Hi all");
        applet.sendwindow.action(menu("Send"), "Send");
        assertTrue(received("POST /forums/sendmsg?").get(0).endsWith("forum=100&to=**+ALL+**&topic=%3Cnone%3E&cclist=0&text=%0AHi+all&tmpid=" + wf.sf.m_tmpid));
        assertTrue(get("forums/messagelist/100").contains("4002\talbert\t** ALL **\t(none)\t(none)\t"));
    }

    @Test
    public void postingIsDisabledAndRefusedBelowWriteAccess() throws Exception {
        open("alice", "UNDOCKED");
        // alice's current forum, Announcements, is read-only (2) for her
        assertFalse(wf.post.isEnabled());
        assertTrue(wf.maintoolbar.isDisabled(ForumToolBar.IMG_POSTMSG));
        // The button is forced back on and pressed, to show that posting is refused beyond the
        // disabled control: no send window is opened.
        wf.maintoolbar.setEnableImage(ForumToolBar.IMG_POSTMSG);
        mainButton(ForumToolBar.IMG_POSTMSG);
        assertNull(applet.sendwindow);
        assertFalse(wf.isSendLoaded());
    }

    @Test
    public void aRefusedPostCanBeCorrectedAndSentOnce() throws Exception {
        open("sysop", "UNDOCKED");
        // An unknown recipient makes the server refuse the post.
        SendFrame sf = post("nobody", "Hello", "", "Hello there");
        sendButton(sf, ForumToolBar.IMG_SEND);
        Frame error = window("Post Error");
        assertEquals("No such user: nobody", ((StatusFrame) error).statusmsg);
        // Closing the error window through WINDOW_DESTROY must leave the send window open with the
        // user's text, ready to correct.
        error.handleEvent(new Event(error, Event.WINDOW_DESTROY, null));
        assertTrue(applet.sendwindow.isShowing());

        sf.setHeaderField("To", "bob");
        sendButton(sf, ForumToolBar.IMG_SEND);
        assertNull(window("Post Error"));
        assertNull(window("Posting in Announcements"));
        // Two sendmsg requests were made, but only the second was stored. The list has 4002 and no
        // 4003, so the refused post left nothing behind.
        assertEquals(2, received("POST /forums/sendmsg?").size());
        assertTrue(get("forums/messagelist/200").contains("4002\tsysop\tbob\t"));
        assertFalse(get("forums/messagelist/200").contains("4003\t"));
    }

    @Test
    public void replyQuotesTheMessageAndLandsInItsThread() throws Exception {
        open("sysop", "UNDOCKED");
        Object general = wf.forumTree.getChild(null, "General");
        doubleClick(wf.forumTree, general);
        // Double-clicking message 1002 opens it in the reader, whose toolbar offers Reply.
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1002"));
        wf.rf.wgreadtoolbar.toolbarUpCallBack(null, ForumToolBar.IMG_REPLY);
        SendFrame sf = wf.rf.sf;
        assertEquals("Replying to Message #1002 in General", applet.sendwindow.getTitle());
        assertEquals("bob", sf.headers.getField("To"));
        assertEquals("Welcome", sf.headers.getField("Topic"));
        // The reply body quotes each line of the original, prefixed with "BO>", ending with a
        // newline so the user's text starts on its own line.
        assertEquals("BO>Hello Alice,\nBO>glad to be here.\n", sf.SendTxt.getText());
        sf.SendTxt.setText(sf.SendTxt.getText() + "Welcome, Bob.");
        sendButton(sf, ForumToolBar.IMG_SEND);

        // A reply goes to replymsg and carries the original's id, so the server can place it in
        // that message's thread.
        assertTrue(received("POST /forums/replymsg?").get(0).startsWith("POST /forums/replymsg? msgid=1002&forum=100&to=bob&topic=Welcome&"));
        assertEquals("BO>Hello Alice,\nBO>glad to be here.\nWelcome, Bob.\n/\n", get("forums/ReadMsg/100/4002/1/"));
        assertTrue(get("forums/threadlist/100").contains("1001\t1001\t4\tWelcome\n"));
        // The reply joins thread 1001, the thread that message 1002 belongs to.
        assertTrue(get("forums/msgsinthisthread/100/1001").contains("4002\tsysop\tbob\t"));
        assertFalse(wf.rf.isSendLoaded());
    }

    @Test
    public void modifyChangesTheTopicAndTextInTheReaderAndOnTheServer() throws Exception {
        open("alice", "UNDOCKED");
        Object general = wf.forumTree.getChild(null, "General");
        doubleClick(wf.forumTree, general);
        doubleClick(wf.forumTree, row(wf.forumTree, general, "1004"));
        wf.rf.wgreadtoolbar.toolbarUpCallBack(null, ForumToolBar.IMG_MODIFY);
        assertEquals("Modifying Message #1004 in General", applet.sendwindow.getTitle());
        SendFrame sf = applet.sendwindow.sf;
        // The send window is preloaded with the message's stored text, which ends with a newline.
        assertEquals("Lunch on Friday?\n", sf.SendTxt.getText());
        sf.setHeaderField("Topic", "Dinner");
        sf.SendTxt.setText("Dinner on Friday?");
        sendButton(sf, ForumToolBar.IMG_SEND);

        // After sending, the open reader shows the new topic and text without being reloaded.
        assertEquals("Dinner", wf.rf.headers.getField("Topic"));
        assertEquals("Dinner on Friday?", wf.rf.ReadTxt.getText());
        assertTrue(received("POST /forums/modifymsg?").get(0).startsWith("POST /forums/modifymsg? msgid=1004&forum=100&to=bob&topic=Dinner&"));
        // In the stored list row, only the topic changes: author, recipient, date and time stay as
        // they were.
        assertTrue(get("forums/messagelist/100").contains("1004\talice\tbob\t(none)\t(none)\t12/02/26\t12:15\t256\tDinner\n"));
        assertEquals("Dinner on Friday?\n/\n", get("forums/ReadMsg/100/1004/1/"));
    }

    @Test
    public void findUserListsTheMatchesAndFillsTo() throws Exception {
        open("sysop", "UNDOCKED");
        SendFrame sf = post("** ALL **", "Hi", "", "Hi");
        // Opened without a search, the find window shows the no-users message as its first item.
        sendButton(sf, ForumToolBar.IMG_FIND);
        FindFrame find = opened(FindFrame.class);
        assertEquals("Sorry, no users were found!", find.FindLst.getItem(0));
        find.findText.setText("al");
        find.handleEvent(new Event(find.findButton, Event.ACTION_EVENT, "Find"));
        // The partial name "al" matches two users, listed in the server's order.
        assertEquals(Arrays.asList("alice", "albert"), Arrays.asList(find.FindLst.getItems()));
        find.FindLst.select(1);
        // An action event on the list, as a double-click gives, copies the selected name into To
        // and closes the find window.
        find.handleEvent(new Event(find.FindLst, Event.ACTION_EVENT, "albert"));
        assertEquals("albert", sf.headers.getField("To"));
        assertFalse(find.isDisplayable());

        applet.sendwindow.action(menu("Find User"), "Find User");
        find = opened(FindFrame.class);
        // Counts the find requests so far, to show that an empty search sends none.
        int asked = received("GET /forums/xrf").size();
        find.findText.setText("");
        find.handleEvent(new Event(find.findButton, Event.ACTION_EVENT, "Find"));
        assertEquals(Arrays.asList("You must enter a partial user name"), Arrays.asList(find.FindLst.getItems()));
        assertEquals(asked, received("GET /forums/xrf").size());
    }

    @Test
    public void anUploadedFileIsAttachedWhenTheMessageIsSent() throws Exception {
        open("sysop", "UNDOCKED");
        SendFrame sf = post("alice", "Notes", "", "See the file.");
        // Upload asks the browser to open the upload page, with the send window's tmpid, in the
        // window named "forumxfer".
        sendButton(sf, ForumToolBar.IMG_UPLOAD);
        String page = base() + "pop.htm?tmpid=" + sf.m_tmpid;
        assertEquals(Arrays.asList(page + " forumxfer"), shown());
        // The file is sent to the upload page's form, so the server holds it under this tmpid
        // until the message is sent.
        uploadThroughThePage(page, "notes.txt", "line one\nline two\n");
        sendButton(sf, ForumToolBar.IMG_SEND);

        // Sending loads closer.htm into the same "forumxfer" window, and the uploaded file becomes
        // the message's attachment.
        assertEquals(Arrays.asList(page + " forumxfer", base() + "closer.htm forumxfer"), shown());
        assertTrue(get("forums/messagelist/200").contains("4002\tsysop\talice\t(none)\tnotes.txt\t"));
        assertEquals("line one\nline two\n", get("forums/dl/200/4002/notes.txt"));
    }

    @Test
    public void closingTheSendWindowAbortsTheUpload() throws Exception {
        open("sysop", "UNDOCKED");
        SendFrame sf = post("alice", "Notes", "", "See the file.");
        sendButton(sf, ForumToolBar.IMG_UPLOAD);
        uploadThroughThePage(base() + "pop.htm?tmpid=" + sf.m_tmpid, "notes.txt", "draft");
        // Closing the window after an upload sends ulabort with the tmpid, and the server drops
        // the held file.
        sendButton(sf, ForumToolBar.IMG_SCLOSE);
        assertEquals(Arrays.asList("GET /email/ulabort?tmpid=" + sf.m_tmpid), received("GET /email/ulabort"));
        assertTrue(shown().contains(base() + "closer.htm forumxfer"));
        assertTrue(server.uploads.isEmpty());
        assertNull(window("Posting in Announcements"));
        assertFalse(wf.isSendLoaded());

        sf = post("alice", "Notes", "", "See the file.");
        sendButton(sf, ForumToolBar.IMG_UPLOAD);
        uploadThroughThePage(base() + "pop.htm?tmpid=" + sf.m_tmpid, "notes.txt", "draft");
        // The menu's Close follows the same abort path as the toolbar button, giving a second
        // ulabort request.
        applet.sendwindow.action(menu("Close"), "Close");
        assertEquals(2, received("GET /email/ulabort").size());
        assertTrue(server.uploads.isEmpty());
        assertNull(applet.sendwindow);
    }
}
