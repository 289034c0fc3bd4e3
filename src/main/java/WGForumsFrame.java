/*
 * Browses forums on a web server from inside an applet, showing forums, threads, message headers
 * and scan results in tree grids. Each listing is fetched with webComm as tab-separated lines,
 * parsed into ForumListInfo, ThreadInfo or msgHeaderInfo objects held in vectors, then turned into
 * tree rows. Each message header also gets a Long key and is stored in a per-forum Hashtable, so a
 * ReadFrame can find it from a key plus a forum index or scan slot. treeGridMode picks the thread
 * view or the flat message view, and isdocked decides whether the panel sits in the applet or in
 * its own window. The constructor must run GetInitialInfo before anything reads uinf, and
 * getForums must run before the hash arrays are indexed.
 */
import com.welmerel.dockbar.dockbar;
import com.welmerel.toolb.toolbar;
import com.welmerel.tree.InvalidTreeNodeException;
import com.welmerel.tree.Tree;
import com.welmerel.tree.TreeClient;
import com.welmerel.tree.TreeGrid;
import com.welmerel.webComm.webComm;
import com.welmerel.webComm.webCommiFace;

import java.applet.Applet;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The tree grids report selection, double-click, open and close through TreeCallback because this
 * panel is their TreeClient; webCommiFace supplies the request callbacks and onFatalError.
 */
public class WGForumsFrame extends extendedPanel implements TreeClient, webCommiFace  {

    Vector forvec;
    Vector mhdrvec;
    Vector thrvec;
    Vector srchvec;
    /**
     * Indexed by position in the sorted forvec; each table maps a Long key, counted from 0 on
     * every refresh of that forum, to the msgHeaderInfo shown in the forum tree.
     */
    Hashtable threadHash[];
    Hashtable messageHash[];
    /**
     * Indexed by scan slot, not by forvec position: slot numbers follow the order in which forums
     * first appear in the scan results.
     */
    Hashtable scanHash[];
    /**
     * Scratch holder for the line most recently read from webComm; every parser in this class
     * reuses it.
     */
    String inline = "";
    String host = "";
    StringBuffer MsgText;
    CheckboxMenuItem MessageCheck;
    CheckboxMenuItem ThreadCheck;
    MenuItem post;
    Applet m_Applet;
    UserInfo uinf;
    StringTokenizer opt;
    ForAccess fa;
    webComm webC;
    boolean statusLoaded = false;
    Image m_arrow;
    StatusFrame m_fatal;
    protected boolean isdocked;
    /**
     * Highest scan slot in use, or -1 when none; getScanIdxFromName searches slots 0 through
     * scanidx inclusive.
     */
    int scanidx = -1;
    public final int THREADMODE = 0;
    public final int MESSAGEMODE = 1;
    int treeGridMode = MESSAGEMODE;
    /**
     * These two flags record whether a send window or a read window is already open, so a second
     * double-click does not open a second reader.
     */
    public boolean sendLoaded = false;
    public boolean readLoaded = false;
    String NoMessages = "No messages are available";
    /**
     * Counters for the next key handed out in threadHash, messageHash and scanHash; each is reset
     * to 0 when its table is rebuilt.
     */
    long threadkey;
    long messagekey;
    long scankey;
    Long keyWrapper;
    Object m_objSelected;
    StringBuffer curfor;

    SendFrame sf;
    ReadFrame rf;
    ScanFrame scanframe;
    StatusFrame statframe;
    ForwardFrame fwdframe;
    FindFrame findframe;
    toolbar maintoolbar;
    ForumToolBar ftb;
    private TextBar       header;
    private ForumNotify m_fn;
    TreeGrid forumTree;
    TreeGrid scanTree;
    WGForums wparent;
    MenuBar m_MenuBar;
    dockbar maindbar;

    public WGForumsFrame(String title)
    {
    }

    /**
     * The applet must be a WGForums, because the cast on the next line fails for any other Applet.
     */
    public WGForumsFrame(Applet applet)
    {
        wparent    = (WGForums) applet;
        webC = new webComm(this);

        setLayout( new ForumLayout() );
        setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
        maindbar = new dockbar(this, "", 1, 1);
        // The dock bar spans the panel width and is one text line plus 5 pixels tall.
        maindbar.resize(size().width, maindbar.GetFontHeight() + 5);
        maindbar.titleResize(size().width, maindbar.GetFontHeight() + 5);
        m_Applet   = applet;

	forvec = new Vector();
	mhdrvec = new Vector();
	thrvec = new Vector();
	srchvec = new Vector();

        try
        {
	    host = new URL(applet.getDocumentBase(), "/forums/").toString();
	    // strip the leading scheme with its "://" and the trailing "/forums/"
	    host = host.substring(host.indexOf("://") + 3, host.length() - 8);
	}
        catch (MalformedURLException e) {
	    // On a malformed URL, host stays empty and later requests are built with an empty host.
	    System.out.println(e);
	}
	catch (StringIndexOutOfBoundsException e)
	{
	                System.out.println(e);
	                // The applet is stopped because no request URL can be formed without a host.
	                m_Applet.stop();
	}
	// This request uses host, so it must come after host is computed; it is also the only place in
	// this class that assigns uinf, which later code reads without a null check, so it always sets
	// one.
	GetInitialInfo();
	// The arrow image URL is built from host, so this call must also come after host is set.
	GetArrow();

	// Start adding components to the frame

	m_MenuBar = new MenuBar();
	curfor = new StringBuffer();


	// The File Pulldown Menu

	Menu fileMenu = new Menu("File");
	fileMenu.add( new MenuItem("List Forums"));
	fileMenu.add( post = new MenuItem("Post in Forum"));
	fileMenu.add( new MenuItem("Close"));
	m_MenuBar.add(fileMenu);

	Menu optionsMenu = new Menu("Options");
	optionsMenu.add( new MenuItem("Scan Setup"));
	optionsMenu.add( new MenuItem("Scan"));
	optionsMenu.add( new MenuItem("Dock"));
	m_MenuBar.add(optionsMenu);

	Menu helpMenu = new Menu("Help");
	helpMenu.add( new MenuItem("Help"));
	m_MenuBar.add(helpMenu);


	// Answers PostAccess, which asks whether the user has write access.
	fa = new ForAccess(this);

	ftb = new ForumToolBar(this, null, null);

	// The dock bar is added only when the applet's initial state is "DOCKED", compared ignoring
	// case; a null initState leaves it out.
	if (wparent.initState != null && wparent.initState.equalsIgnoreCase("DOCKED"))
	{
            add(maindbar);
	}
	add(maintoolbar);
    }

    /**
     * Loads the arrow that addMessageNodes and removeNode place on the first-new message;
     * Applet.getImage returns at once and the image loads when it is drawn.
     */
    public void GetArrow()
    {
	try {
    	    m_arrow = m_Applet.getImage(new URL("http://" + host + "/images/forums/arrow.gif"));
	}
        catch (MalformedURLException e)
        {
            System.out.println(e);
            return;
        }
    }

    /**
     * Moves the panel from its own window into the applet. The toolbar and tree are removed and
     * re-added after the dock bar so that the components are added in the order dock bar, toolbar,
     * tree. The separate window is then disposed, and titleSelectHandler runs again to refresh the
     * title and toolbar buttons for the selected row.
     */
    public void dock()
    {
        if (isdocked) return;

        resize(wparent.size().width, wparent.size().height);
        remove(maintoolbar);
	removeTree();
        add(maindbar);
        add(maintoolbar);
	addTree();
        layout();
	wparent.add("Center",this);
        move(0,0);
        isdocked = true;
        drawFrameTitle();
        wparent.mainwindow.dispose();
        wparent.mainwindow = null;
        maindbar.killSpinner();
        maindbar.repaint();
	if (forumTree != null) titleSelectHandler(forumTree.selected());
        resolveFocus();
    }

    /**
     * Reloads the current forum's children in the view chosen by treeGridMode; when both trees
     * exist, the forum tree is the one refreshed.
     */
    public void updateCurrentTree() {
	if (forumTree != null) {
	    // THREADMODE is the thread view and MESSAGEMODE is the flat message view; any other value
	    // leaves the tree as it is.
	    switch(treeGridMode) {
		case THREADMODE:
		    getThreadsinForum(getIdxFromName(uinf.CurrentForum));
		break;
		case MESSAGEMODE:
		    getMessagesinForum(getIdxFromName(uinf.CurrentForum));
		break;
	    }
	}
        else if (scanTree != null) {
	    switch(treeGridMode) {
		case THREADMODE:
		    getThreadsinForum(getScanIdxFromName(uinf.CurrentForum));
		break;
		case MESSAGEMODE:
		    getMessagesinForum(getScanIdxFromName(uinf.CurrentForum));
		break;
	    }
	}
    }

    /**
     * Whichever tree is showing goes back in: the scan tree when it exists, otherwise the forum
     * tree; removeTree follows the same rule.
     */
    public void addTree() {
	if (scanTree == null) { add(forumTree); }
	else add(scanTree);
    }

    /**
     * Both size reports return the current size, so a layout manager leaves the panel as large as
     * it already is.
     */
    public Dimension minimumSize() {
	return new Dimension(size().width, size().height);
    }

    public Dimension preferredSize() {
	return new Dimension(size().width, size().height);
    }

    public void removeTree() {
	if (scanTree == null) { remove(forumTree); }
	else remove(scanTree);
    }

    /**
     * Opposite of dock: removes the dock bar, builds a 640 by 480 workFrame, moves the panel into
     * it with the main menu bar, and clears isdocked. Returns at once if the panel is already
     * undocked.
     */
    public void undock()
    {
        if (isdocked == false) return;
        remove(maindbar);
        wparent.mainwindow = new workFrame("WEB Forums", this, m_Applet);
        drawFrameTitle();
        wparent.remove(this);
	wparent.mainwindow.add("Center",this);
        wparent.mainwindow.setMenuBar(m_MenuBar);
        wparent.mainwindow.requestFocus();
        wparent.mainwindow.resize(640, 480);
        wparent.mainwindow.show();
        isdocked = false;
	if (forumTree != null) titleSelectHandler(forumTree.selected());
        resolveFocus();
    }

    // Creates a new tree view for forums list

    public void newForumTree()
    {
	// The header string has four tab-separated columns; the tree sits just below the toolbar, so
	// maintoolbar must be set before this runs.
	forumTree = new TreeGrid(this, "Forum/From\tTo\tTopic\tDate");
        forumTree.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
        forumTree.setColColor(0, Color.blue);
        forumTree.setColColor(1, Color.red);
        forumTree.move(0, maintoolbar.size().height);
        forumTree.setSelectBackground(Color.lightGray);
    }

    public void init() {
	show();
        validate();

    }

    /**
     * Undocked, the window's cursor shows the busy state; docked, the dock bar's spinner does.
     * Each call needs a matching setDefaultCursor.
     */
    public void setBusyCursor()
    {
        if (!isdocked) { wparent.mainwindow.setBusyCursor();  }
	else { maindbar.activateSpinner(); }

    }

    public void setDefaultCursor()
    {
        if (!isdocked) { wparent.mainwindow.setDefaultCursor(); }
	else  { maindbar.killSpinner(); }

    }


    /**
     * Responses are read through sendRequestMultiResponse and getNextMulti, and both callbacks
     * here always return false.
     */
    public boolean requestResponseHandler(String response) {
	return false;
    }

    public boolean postResponseHandler(String response) {
	return false;
    }

    /**
     * Only the first error opens a StatusFrame; later errors are dropped until
     * setStatusLoaded(false) clears the flag.
     */
    public void onFatalError(String message)
    {
        if (!statusLoaded)
        {
            statusLoaded = true;
            m_fatal = new StatusFrame(this, "Unable to Complete Action", message);
        }
    }

    public void setStatusLoaded(boolean state) {
	statusLoaded = state;
    }

    /**
     * Rebuilds the forum list. Only lines with exactly 8 tab-separated fields become forums. If
     * the request fails, forvec is left empty and the tree and hash arrays are not touched.
     * Sorting has to come before the nodes and hash arrays are built, because a forum's index
     * everywhere is its position in the sorted forvec.
     */
    public void getForums() {

	forvec.removeAllElements();

	if (webC.sendRequestMultiResponse("http://" + host + "/forums/allforums/"))
	{
        	while ( (inline = webC.getNextMulti()) != null)
		{
            		opt = new StringTokenizer(inline, "\t");
            		if (opt.countTokens() == 8)
			{
            			forvec.addElement(new ForumListInfo(opt.nextToken(),opt.nextToken(),
                        			opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken(),
                        			opt.nextToken(),opt.nextToken()
                        			));
        		}
        	}
	}
	else return;
        sortForums();
        addForumNodes();
        numberOfMsgsNodes();
	int fc = forvec.size();
	// Fresh hash arrays sized to the forum count, so slot i belongs to forvec element i.
	scanHash = new Hashtable[fc];
	threadHash = new Hashtable[fc];
	messageHash = new Hashtable[fc];
	for (int i = 0; i < fc; ++i) {
	    if (scanHash[i] == null) scanHash[i] = new Hashtable();
	    if (threadHash[i] == null) threadHash[i] = new Hashtable();
	    if (messageHash[i] == null) messageHash[i] = new Hashtable();
        }
	layout();
    }

    /**
     * Linear search for an exact, case-sensitive name match; returns null when no forum has that
     * name.
     */
    public ForumListInfo getForumInfo(String fName)
    {
        ForumListInfo flist = null;
        for (int i = 0; i < forvec.size(); ++i)
        {
            flist = (ForumListInfo) forvec.elementAt(i);
            if (flist.ForumName.compareTo(fName) == 0)
            {
                return flist;
            }
        }
        return null;
    }

    /**
     * Gives each forum with a nonzero count and no children a placeholder child, for example "12
     * message(s)" for a count of "12", so the row can be opened. The placeholder has null data, so
     * titleSelectHandler treats it as level 4. The count is checked as the string "0", so any
     * other text, "00" included, still gets a placeholder.
     */
    public void numberOfMsgsNodes()
    {
        ForumListInfo info;
        Object node;
        String noMessages;
	int s = forvec.size();

        for (int i = 0; i < s; ++i)
        {
            try {
                info = (ForumListInfo) forvec.elementAt(i);
                node = forumTree.getChild(null, info.getName());
                noMessages = info.getNumberOfMsgs();
                // Check node for children
                if ((noMessages.equalsIgnoreCase("0") == false) && (forumTree.hasChildren(node) == false))
                {
                        forumTree.addNode(node, noMessages + " message(s)", null);
		}

            } catch (InvalidTreeNodeException e) {
                System.out.println(e);
	    }
	}

    }

    /**
     * Bubble sort in ascending order by upper-cased name, repeating passes until one makes no
     * swap. Example: ["beta", "Alpha"] swaps once to ["Alpha", "beta"]. Only a strictly smaller
     * name is swapped, so forums whose names differ only in case keep their order.
     */
    public void sortForums()
    {
        boolean hadChange = true;
	int s = forvec.size();

        while (hadChange)
        {
            hadChange = false;

            for (int i = 0; i < s - 1; ++i)
            {
                ForumListInfo forumelement = (ForumListInfo) forvec.elementAt(i);
                ForumListInfo nforumelement = (ForumListInfo) forvec.elementAt(i + 1);

                if (nforumelement.ForumName.toUpperCase().compareTo(forumelement.ForumName.toUpperCase()) < 0)
                {
                    hadChange = true;
                    forvec.setElementAt(nforumelement, i);
                    forvec.setElementAt(forumelement, i + 1);
                }
            }
        }
    }

    /**
     * Hides the tree while rebuilding it, gives each of the 4 columns 25 percent (100 / 4),
     * empties it, and adds one root row per forum with its ForumListInfo as data.
     */
    public void addForumNodes()
    {
	int items;
	int percentSize;

        try {
            forumTree.hide();
            add(forumTree);
            forumTree.resize(WinWidth() / 2, WinHeight() / 2);
            items = 4;
	    percentSize = 100 / items;
            for (int i = 0; i < items; ++i)
            {
                forumTree.setColPercent(i, percentSize);
            }
            forumTree.empty();
            for (int i = 0; i < forvec.size(); ++i)
            {
                ForumListInfo finfo = (ForumListInfo) forvec.elementAt(i);
                String forum = finfo.TabbedStr();
                forumTree.addNode(null, forum, finfo);

            }
            forumTree.show();
        } catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }
    }

    /**
     * Keys and the forum's threadHash restart at 0 before the tree is refilled, so a key never
     * points at a header from an earlier load.
     */
    public void getThreadsinForum(int id)
    {
	Object node;

	setBusyCursor();
	if (idxIsVal(id) == false ) return;
	threadkey = 0; // reset key value
	if (threadHash[id] == null) { threadHash[id] = new Hashtable(); }
	else { threadHash[id].clear(); }
        try {
            ForumListInfo finfo = (ForumListInfo) forvec.elementAt(id);
            node = forumTree.getChild(null, finfo.ForumName);
            if (node != null)
            {
			// Old children are deleted before fetching, then each thread row is added together
			// with its messages.
			forumTree.deleteChildren(node);
			getThreads(finfo.ForumId);
			addThreadNodes(node);
            }
	}
	catch (InvalidTreeNodeException e)
	{
	    System.out.println(e);
	}
	setDefaultCursor();
    }

    /**
     * Each thread issues its own request through getThreadMessages, which refills the shared
     * mhdrvec, so addThreadMessageNodes has to run right after it for the same thread. An empty
     * thread list gives a single "No messages" row with null data.
     */
    public void addThreadNodes(Object node)
    {
	int s = thrvec.size();

        try {
            if (s == 0)
            {
		        forumTree.addNode(node, NoMessages, null);
			return;
            }
            for (int i = 0; i < thrvec.size(); ++i)
            {
                ThreadInfo tinfo = (ThreadInfo) thrvec.elementAt(i);
                String thread = tinfo.TabbedStr();
                Object newNode = forumTree.addNode(node, thread, tinfo);
		getThreadMessages(tinfo);
		addThreadMessageNodes(newNode);
            }
        } catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }
    }

    /**
     * Accepts lines of 9 or 10 fields; a 9-field line gets an empty tenth field. Each header is
     * linked to the one before it in the same thread, so the reader can step between them.
     */
    public void getThreadMessages(ThreadInfo thrinfo)
    {
	msgHeaderInfo msghdr = null;
	msgHeaderInfo prevmsg = null;

        mhdrvec.removeAllElements();
        if (webC.sendRequestMultiResponse("http://" + host + "/forums/msgsinthisthread/" + thrinfo.ForumId + "/" + thrinfo.ThreadID))
        {
	        while ( (inline = webC.getNextMulti()) != null) {
		StringTokenizer opt = new StringTokenizer(inline, "\t");
		int ntok;
		if ((ntok = opt.countTokens()) >= 9 && ntok < 11)
		{
		    if (ntok == 10) {
		        mhdrvec.addElement(msghdr = new msgHeaderInfo(opt.nextToken(),opt.nextToken(),
			    opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken(),
			    opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken()
			    ));
		    }
		    else if (ntok == 9) {
		        mhdrvec.addElement(msghdr = new msgHeaderInfo(opt.nextToken(),opt.nextToken(),
			    opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken(),
			    opt.nextToken(),opt.nextToken(),opt.nextToken(),""
			    ));
		    }
		    	msghdr.setForumId(thrinfo.ForumId);
		    	msghdr.setForum(getNameFromId(thrinfo.ForumId));
			if (prevmsg != null)
			{
				prevmsg.setNext(msghdr.MessageID);
				msghdr.setPrev(prevmsg.MessageID);
			}
			prevmsg = msghdr;
	        }
    	    }
        }
	else return;
    }

    /**
     * threadkey is reset only in getThreadsinForum, so keys keep counting across threads: threads
     * of 2 and 3 messages get keys 0, 1 and then 2, 3, 4.
     */
    public void addThreadMessageNodes(Object threadNode)
    {
	msgHeaderInfo minfo;
	for (int i = 0; i < mhdrvec.size(); ++i)
	{
		minfo = (msgHeaderInfo) mhdrvec.elementAt(i);
		if (threadNode != null)
		{
			String message = minfo.ThreadTabbedStr();
			try
			{
				forumTree.addNode(threadNode, message, minfo);
				keyWrapper = new Long(threadkey);
				minfo.setKeyVal(keyWrapper);
				// The table slot comes from the header's own forum name, which getThreadMessages
				// set from the forum id.
				threadHash[getIdxFromName(minfo.ForumName)].put(keyWrapper, minfo);
				threadkey++;
			}
			catch (InvalidTreeNodeException e)
			{
				System.out.println(e);
			}
		}
	}
    }


    /**
     * Adds message rows and puts the arrow on the first new message. Example with firstNew 105 and
     * messages 101, 103, 107: 101 and 103 go through the plain branch, then 107 passes 105, so the
     * arrow goes on 103 and firstNew becomes 103. An exact match of 105 would take the arrow
     * itself. firstNew and MessageID are parsed with Long, which throws NumberFormatException on
     * non-numeric text, and that exception is not caught here.
     */
    public void addMessageNodes(Object node, String forumName)
    {
	String previousId = "";
	int s = mhdrvec.size();
	Object previous = null;
	// firstNewId holds the first new message id and msgId the current message id; they are
	// compared as numbers, not as strings.
	long firstNewId = -1;
	long msgId = -1;


        try {
		ForumListInfo finfo = getForumInfo(forumName);
		if (s == 0)
		{
		        forumTree.addNode(node, NoMessages, null);
			return;
		}
            	boolean placed = false;
		previous = null;
            	for (int i = 0; i < s; ++i)
		{
                	msgHeaderInfo minfo = (msgHeaderInfo) mhdrvec.elementAt(i);
                	String message = minfo.JustifiedStr();
			// if the next message is the same as the first new message
			// then honor that position.  Otherwise, continue to look
			// for a closer match

			firstNewId = new Long(finfo.getFirstNew()).longValue();
			msgId = new Long(minfo.MessageID).longValue();

			if (firstNewId == msgId && placed == false)
			{
				forumTree.addNode(node, message, minfo, m_arrow, m_arrow);
				placed = true;
			}

			// otherwise, if our message id is greater than the first new message,
			// then we've passed it and need to put the arrow on the previous message

			else if ((msgId > firstNewId) && placed == false && previous != null)
			{
				forumTree.addImages(m_arrow, m_arrow, previous);
				forumTree.addNode(node, message, minfo);
				// The arrow moves to the message just before the first id greater than firstNewId.
				// previousId still holds that previous id, so it becomes the stored first-new id.
				finfo.setFirstNew(previousId);
				placed = true;
			}

			// else just place it in the new node queue and let thread walk on past

			else
			{
				previous = forumTree.addNode(node, message, minfo);
				// previousId always tracks the id of the last message that did not get the arrow.
				previousId = minfo.MessageID;
			}
			// Keys follow list order from 0, matching the order the reader walks with prev and
			// next.
			keyWrapper = new Long(messagekey);
			minfo.setKeyVal(keyWrapper);
			messageHash[getIdxFromName(minfo.ForumName)].put(keyWrapper, minfo);
			messagekey++;
            	}

		// if first new has not been found, then make this the new first new

		if (placed == false && forumTree.howManyChildren(node) > 1)
                {
               		forumTree.addImages(m_arrow, m_arrow, previous);
               		finfo.setFirstNew(previousId);
		}
		else if (placed == false && firstNewId > msgId && forumTree.howManyChildren(node) == 1)
                {
			// since first new messageID is greater than next message,
			// then the message is the only one in array or it is the first message
			// in the node and we need to place the arrows on it
               		previous = forumTree.nextNode(node);
               		forumTree.addImages(m_arrow, m_arrow, previous);
               		finfo.setFirstNew(((msgHeaderInfo)forumTree.getNodeData(previous)).MessageID);
		}

        } catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }
    }

    /**
     * The scan tree takes focus when it exists; otherwise the forum tree does, if any.
     */
    public void resolveFocus() {
        if (scanTree != null) { scanTree.requestFocus(); }
        else if (forumTree != null) { forumTree.requestFocus(); }
    }

    /**
     * Hangs each scan header under its forum's root, which setScanForums must have made. A new
     * slot starts whenever a header's forum differs from the one before it. Example: forums A, A,
     * B fill slot 0 with keys 0 and 1, then slot 1 with key 0. Key 0 of each slot is its first
     * header, which getScanIdxFromName reads to identify the slot's forum.
     */
    public void addScanNodes()
    {
        String lastForum = "";
	msgHeaderInfo minfo;
        try {
	    Object node = null;
	    scanidx = -1;
            for (int i = 0; i < srchvec.size(); ++i)
            {
                    minfo = (msgHeaderInfo) srchvec.elementAt(i);
            	    node = scanTree.getChild(null, minfo.ForumName);
		    if (lastForum.compareTo(minfo.ForumName) != 0)
		    {
		    	scankey = 0;
			scanidx++;
			if (scanHash[scanidx] == null) scanHash[scanidx] = new Hashtable();
			else scanHash[scanidx].clear();
		    }
                    String message = minfo.JustifiedStr();
                    scanTree.addNode(node, message, minfo);
		    keyWrapper = new Long(scankey);
		    minfo.setKeyVal(keyWrapper);
		    scanHash[scanidx].put(keyWrapper,minfo);
		    scankey++;
		    lastForum = minfo.ForumName;
	    }
        } catch (InvalidTreeNodeException e) {
        System.out.println(e);
	} finally {
	    scanTree.repaint();
	    layout();
        }
    }

    /**
     * Accepts lines of 3 or 4 fields; a 3-field line gets an empty fourth field. The forum name is
     * looked up from the id, so forvec must already be loaded.
     */
    public void getThreads(String forumId)
    {
        ThreadInfo thrinfo = null;
        thrvec.removeAllElements();
        if (webC.sendRequestMultiResponse("http://" + host + "/forums/threadlist/" + forumId))
	{
		while ( (inline = webC.getNextMulti()) != null) {
            	opt = new StringTokenizer(inline, "\t");
		int ntok;
            	if ((ntok = opt.countTokens()) >= 3 && ntok < 5)
		{
			if (ntok == 4) {
                		thrvec.addElement(thrinfo = new ThreadInfo(opt.nextToken(),opt.nextToken(),
                        		opt.nextToken(),opt.nextToken()
                        		));
			}
			else if (ntok == 3) {
                		thrvec.addElement(thrinfo = new ThreadInfo(opt.nextToken(),opt.nextToken(),
                        		opt.nextToken(), ""
                        		));
			}
			thrinfo.setForumName(getNameFromId(forumId));
			thrinfo.setForumId(forumId);
	    	}
    		}
	}
        else return;
    }

    /**
     * Same as getThreadMessages but for the flat list of a whole forum: lines of 8 or 9 fields,
     * with a missing ninth field given as empty.
     */
    public void getMessages(String forumId)
    {
	msgHeaderInfo msghdr = null;
	msgHeaderInfo prevmsg = null;

        mhdrvec.removeAllElements();
        if (webC.sendRequestMultiResponse("http://" + host + "/forums/messagelist/" + forumId))
        {
	        while ( (inline = webC.getNextMulti()) != null) {
            		opt = new StringTokenizer(inline, "\t");
		int ntok;
		if ((ntok = opt.countTokens()) >= 8 && ntok < 10)
		{
		    if (ntok == 9) {
		        mhdrvec.addElement(msghdr = new msgHeaderInfo(opt.nextToken(),opt.nextToken(),
			    opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken(),
			    opt.nextToken(),opt.nextToken(),opt.nextToken()
			    ));
		    }
		    else if (ntok == 8) {
		        mhdrvec.addElement(msghdr = new msgHeaderInfo(opt.nextToken(),opt.nextToken(),
			    opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken(),
			    opt.nextToken(),opt.nextToken(), ""
			    ));
		    }
            		msghdr.setForumId(forumId);
			msghdr.setForum(getNameFromId(forumId));
			if (prevmsg != null)
			{
				prevmsg.setNext(msghdr.MessageID);
				msghdr.setPrev(prevmsg.MessageID);
			}
			prevmsg = msghdr;
        	}
    	    }
	}
        else return;
    }


    /**
     * Accepts lines of 10 or 11 fields, padding a missing eleventh with an empty field. These
     * lines carry their own forum, so no setForumId is done here.
     */
    public void getScanMessages()
    {
	msgHeaderInfo msghdr = null;
	msgHeaderInfo prevmsg = null;

        srchvec.removeAllElements();
        if (webC.sendRequestMultiResponse("http://" + host + "/forums/doscan/"))
            while ( (inline = webC.getNextMulti()) != null) {
            opt = new StringTokenizer(inline, "\t");
		int ntok;
            	if ((ntok = opt.countTokens()) >= 10 && ntok < 12) {
		    if (ntok == 11) {
                    	srchvec.addElement(msghdr = new msgHeaderInfo(opt.nextToken(),opt.nextToken(),
                        	opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken(),
                        	opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken(),
                        	opt.nextToken()
                        	));
		    }
		    else if (ntok == 10) {
                    	srchvec.addElement(msghdr = new msgHeaderInfo(opt.nextToken(),opt.nextToken(),
                        	opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken(),
                        	opt.nextToken(),opt.nextToken(),opt.nextToken(),opt.nextToken(),
                        	""
                        	));
		    }
			// The reader looks up neighbours in its own forum's scan slot, so only headers of the
			// same forum are chained.
			if (prevmsg != null && prevmsg.ForumId.compareTo(msghdr.ForumId) == 0)
			{
				prevmsg.setNext(msghdr.MessageID);
				msghdr.setPrev(prevmsg.MessageID);
			}
			prevmsg = msghdr;
	    }
        }
        else return;
    }

    // Forum list tree manipulation and related functionality

    public void Do_Forum_List()
    {
	// Drops both trees and rebuilds the forum tree from a fresh list, then selects the user's
	// current forum and sets the toolbar for a forum row.
	if (scanTree != null)
	{
	    remove(scanTree);
	    scanTree = null;
	}

	if (forumTree != null)
	{
	    remove(forumTree);
	    forumTree = null;
	}
	System.gc();
	newForumTree();
        getForums();
        try {
            Object node = forumTree.getChild(null, uinf.CurrentForum);
            forumTree.select(node);
            levelHandler(1);
        } catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }
    }

    // Post message handling


    public void Do_Forum_Post()
    {
        // Does nothing unless a current forum is set. Docked, the SendFrame replaces this panel
        // inside the applet; undocked, it opens in its own 640 by 480 window titled with the forum
        // name.
        if (uinf.CurrentForum != null)  {
		if (isdocked)
		{
			sf = new SendFrame(this);
			wparent.remove(this);
	                wparent.add("Center", sf);
	        	wparent.layout();
	    		return;
	    	}
		sf = new SendFrame(this);
		wparent.sendwindow = new sendWorkFrame("", sf, m_Applet);
		wparent.sendwindow.add("Center",sf);
        	wparent.sendwindow.setMenuBar(sf.m_MenuBar);
        	wparent.sendwindow.requestFocus();
        	wparent.sendwindow.resize(640, 480);
        	wparent.sendwindow.show();
        	wparent.sendwindow.setTitle("Posting in " + uinf.CurrentForum);
	}
    }


    /**
     * A ScanFrame is created only while scanframe is null, so repeated calls reuse the first one.
     */
    public void Do_Scan_Setup()
    {
	if (scanframe == null)
		scanframe = new ScanFrame(host, uinf.CurrentForumID, this);
    }

    /**
     * Fetches scan results and adds one root per run of consecutive headers from the same forum,
     * using the run's first header as the root's data. scanTree must exist, so handleScanTreeSetup
     * has to run first.
     */
    public void setScanForums()
    {
	String lastForum = "";
	msgHeaderInfo minfo;
        getScanMessages();
        try {
            	for (int i = 0; i < srchvec.size(); ++i)
            	{
               		minfo = (msgHeaderInfo) srchvec.elementAt(i);
			if (minfo.ForumName.compareTo(lastForum) != 0) scanTree.addNode(null, minfo.ForumName, minfo);
			lastForum = minfo.ForumName;
		}
       	} catch (InvalidTreeNodeException e) {
            	System.out.println(e);
        }
    }

    /**
     * Unlike getThreadsinForum, this fetches the messages before deleting the old rows. Keys and
     * the forum's messageHash restart at 0.
     */
    public void getMessagesinForum(int id)
    {
	Object node;

	setBusyCursor();
	if (idxIsVal(id) == false ) return;
	messagekey = 0;
	if (messageHash[id] == null) { messageHash[id] = new Hashtable(); }
	else { messageHash[id].clear(); }
        try {
            ForumListInfo finfo = (ForumListInfo) forvec.elementAt(id);
		getMessages(finfo.ForumId);
            node = forumTree.getChild(null, finfo.ForumName);
            if (node != null)
            {
			forumTree.deleteChildren(node);
			addMessageNodes(node, finfo.ForumName);
            }
	}
	catch (InvalidTreeNodeException e)
	{
	    System.out.println(e);
	}
	setDefaultCursor();
    }

    /**
     * True only when ForAccess reports write access.
     */
    public boolean PostAccess()
    {
        if (fa.HasAxs(ForAccess.WRAXES))
            return true;
        else
            return false;
    }

    public void openForumNode() {

        try {
            forumTree.openTreeNode(forumTree.selected());
        } catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }
    }

    public void openScanNode() {

        try {
            scanTree.openTreeNode(scanTree.selected());
        } catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }
    }

    /**
     * Returns the forvec index of the selected forum, or -1 when nothing is selected or the row
     * has no data. The row's data is cast to ForumListInfo, so this should be called only when a
     * forum row is selected.
     */
    public int forumSelectHandler()
    {
        Object node;

        try {
            if ((node = forumTree.selected()) == null) return -1;
            Object obj = forumTree.getNodeData(node);
            if (obj == null) return -1;
            uinf.CurrentForum = ((ForumListInfo) obj).ForumName;
	    uinf.CurrentForumID = getIdFromName(uinf.CurrentForum);
            drawFrameTitle();
	    return getIdxFromName(uinf.CurrentForum);
	} catch (InvalidTreeNodeException e) {
            System.out.println(e);
	}
	return -1;
    }

    /**
     * Nest level 1 is a forum, 2 is a thread or a message, and 3 is a message under a thread. A
     * level-2 row with null data is the placeholder or the "No messages" row, which gets level 4
     * and all buttons off. Each branch climbs to the root row to find the ForumListInfo and update
     * the current forum.
     */
    public void titleSelectHandler(Object node)
    {
        try {

            int nestLevel = forumTree.nestLevel(node);

            if (forumTree.getNodeData(node) == null && nestLevel == 2) {
                levelHandler(4);
            }
            else levelHandler(nestLevel);
            if (nestLevel == 1)
            {
                Object obj = forumTree.getNodeData(node);
                uinf.CurrentForum = ((ForumListInfo) obj).ForumName;
		uinf.CurrentForumID = getIdFromName(uinf.CurrentForum);
                drawFrameTitle();
            }
            else if (nestLevel == 2)
            {
                Object parent = forumTree.getParent(node);
                Object obj = forumTree.getNodeData(parent);
                uinf.CurrentForum = ((ForumListInfo) obj).ForumName;
		uinf.CurrentForumID = getIdFromName(uinf.CurrentForum);
                drawFrameTitle();
            }
            else if (nestLevel == 3) {
                Object parent = forumTree.getParent(node);
                Object grandparent = forumTree.getParent(parent);
                Object obj = forumTree.getNodeData(grandparent);
                uinf.CurrentForum = ((ForumListInfo) obj).ForumName;
		uinf.CurrentForumID = getIdFromName(uinf.CurrentForum);
                drawFrameTitle();
            }
        } catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }
    }

    /**
     * Dispatches tree events: SELECTED updates the current forum and toolbar, FIRED (double-click)
     * loads or opens, and OPENED or CLOSED repaint the tree.
     */
    public void TreeCallback(Tree tree, int notification, Object node) {
        msgHeaderInfo minfo;

        try {
            // node selected
            if (notification == Tree.SELECTED)
            {
                if (tree == forumTree)
                {
                    titleSelectHandler(node);
                    Object obj = forumTree.getNodeData(node);
		    if (obj == null) return;
                }
                if (tree == scanTree)
                {
                    if (scanTree.nestLevel(node) == 1)
                            levelHandler(1);
                    else
                            levelHandler(scanTree.nestLevel(node));
                }
            }
            // left mouse double click
            if (tree == forumTree && notification == Tree.FIRED)
            {
		// In thread mode a level-2 row is a thread, which has no message of its own to open.
		if (forumTree.nestLevel(node) == 2 && treeGridMode == THREADMODE) return;
                Object obj = forumTree.getNodeData(node);
		if (obj == null) return;
		setBusyCursor();
                // Double-clicking a forum loads its threads or messages, depending on the mode,
                // and expands it.
                if (forumTree.nestLevel(node) == 1)
                {
		    String currfor = ((ForumListInfo) obj).ForumName;
                    uinf.CurrentForum = currfor;
		    uinf.CurrentForumID = getIdFromName(currfor);
                    drawFrameTitle();
                    switch (treeGridMode)
                    {
                        case THREADMODE:
                            getThreadsinForum(getIdxFromName(currfor));
                            forumTree.openTreeNode(node);
                            break;
                        case MESSAGEMODE:
                            getMessagesinForum(getIdxFromName(currfor));
                            forumTree.openTreeNode(node);
                            break;
                    }
                }
                else if (treeGridMode == THREADMODE && forumTree.nestLevel(node) == 3)
                {
                    minfo =  (msgHeaderInfo) obj;
		    uinf.CurrentForum = minfo.ForumName;
		    uinf.CurrentForumID = minfo.ForumId;
		    // readLoaded is set before the reader is built, so only one reader opens at a time.
		    if (isReadLoaded() == false) {
			setReadLoaded(true);
			establishReadFrame(minfo, ReadFrame.THREAD, true);
		    }
                }
		else if (obj != null && treeGridMode == MESSAGEMODE && forumTree.nestLevel(node) > 1)
                {
                    minfo = (msgHeaderInfo) obj;
		    uinf.CurrentForum = minfo.ForumName;
		    uinf.CurrentForumID = minfo.ForumId;
		    if (isReadLoaded() == false) {
			setReadLoaded(true);
			establishReadFrame(minfo, ReadFrame.MESSAGE, false);
		    }
                }
		setDefaultCursor();
            }
            if (tree == scanTree && notification == Tree.FIRED)
            {
                Object obj = scanTree.getNodeData(node);
                if (obj == null) return;
		setBusyCursor();
                if (scanTree.nestLevel(node) == 1) {
                        String currfor = ((msgHeaderInfo) obj).ForumName;
                        uinf.CurrentForum = currfor;
			uinf.CurrentForumID = getIdFromName(currfor);
                        drawFrameTitle();
                }
                // In the scan tree a second double-click while a reader is open shows the existing
                // reader instead of opening a new one.
                if (obj instanceof msgHeaderInfo && scanTree.nestLevel(node) > 1)
                {
                    minfo =  (msgHeaderInfo) obj;
		    // As in the forum tree: the reader's access level is asked for the message's forum.
		    uinf.CurrentForum = minfo.ForumName;
		    uinf.CurrentForumID = minfo.ForumId;

		    if (isReadLoaded() == false) {
			setReadLoaded(true);
			// SCAN tells the reader that the key belongs to scanHash, through
			// getScanIdxFromName.
			establishReadFrame(minfo, ReadFrame.SCAN, false);
		    }
		    else rf.show();
                }
		setDefaultCursor();
            }
            if (notification == Tree.OPENED)
            {
                if (tree == forumTree)
                {
                    forumTree.repaint();
                }
                else if (tree == scanTree) {
                    scanTree.repaint();
		}
            }
            if (notification == Tree.CLOSED)
	    {
                if (tree == forumTree) {
                    forumTree.repaint();
		}
                else if (tree == scanTree) {
                    scanTree.repaint();
		}
            }
        }
	catch (InvalidTreeNodeException e)
	{
            System.out.println(e);
        }
    }


    public void levelHandler(int level)
    {
        // The two list buttons are on for a forum row and Open Message is on for a message row. In
        // scan mode, the two list buttons are always turned off after the mode checks.
        if ((treeGridMode == MESSAGEMODE && level == 2) ||
                (treeGridMode == THREADMODE && level == 3))
        {
            maintoolbar.setDisableImage(ForumToolBar.IMG_LSTMSGS);
            maintoolbar.setDisableImage(ForumToolBar.IMG_LSTTHRS);
            maintoolbar.setEnableImage(ForumToolBar.IMG_OPENMSG);
        }
        if ((treeGridMode == MESSAGEMODE) || (treeGridMode == THREADMODE))
        {
            if (level == 1)
            {
                maintoolbar.setEnableImage(ForumToolBar.IMG_LSTMSGS);
                maintoolbar.setEnableImage(ForumToolBar.IMG_LSTTHRS);
                maintoolbar.setDisableImage(ForumToolBar.IMG_OPENMSG);
            }
        }
        // Example: in thread mode, level 2 is a thread row, so all three buttons are turned off;
        // level 4 does the same in either mode.
        if (level == 4 || (treeGridMode == THREADMODE && level == 2))
        {
                maintoolbar.setDisableImage(ForumToolBar.IMG_LSTMSGS);
                maintoolbar.setDisableImage(ForumToolBar.IMG_LSTTHRS);
                maintoolbar.setDisableImage(ForumToolBar.IMG_OPENMSG);
        }
	if (scanTree != null)
	{
		maintoolbar.setDisableImage(ForumToolBar.IMG_LSTMSGS);
                maintoolbar.setDisableImage(ForumToolBar.IMG_LSTTHRS);
	}
    }

    public Object findMatch(Tree sourcetree, Object node, String text, String mid)
    {
	Object n1 = null;
	try {
		// Rows are found by MessageID alone, from the first row under node: a modified topic
		// changes the header's text before the row's.
		for (n1 = sourcetree.nextNode(node); n1 != null; n1 = sourcetree.nextNode(n1))
		{
			Object data = sourcetree.getNodeData(n1);
			if (data instanceof msgHeaderInfo && ((msgHeaderInfo) data).MessageID.compareTo(mid) == 0)
				return n1;
		}
	}
	catch (InvalidTreeNodeException e)
	{
            System.out.println(e);
	}
	// Returns null when no row under node matches or the tree throws.
	return null;
    }

   /**
    * Deletes the row for minfo from whichever tree is showing, searching only under the current
    * forum's root.
    */
   public void removeNode(msgHeaderInfo minfo)
    {
        Object node;
	Object tnode;
	Object pnode;

	// Before we can delete node, we have to find the node
        try {
		if (scanTree != null)
		{
			node = scanTree.getChild(null, uinf.CurrentForum);
			if (node != null) {
				tnode = findMatch(scanTree, node, minfo.JustifiedStr(), minfo.MessageID);
				if (tnode != null) { scanTree.deleteNode(tnode); }
				else return;
		     	}
		else
		        return;
		}

		else if (forumTree != null)
		{
			switch(treeGridMode)
			{
				case THREADMODE:
					node = forumTree.getChild(null, uinf.CurrentForum);
					if (node != null)
					{
						tnode = findMatch(forumTree, node, minfo.ThreadTabbedStr(), minfo.MessageID);
						pnode = forumTree.getParent(tnode);
						if (tnode != null) forumTree.deleteNode(tnode);
					        // Once its last message is gone, the thread row above it is deleted as
					        // well.
					        if (pnode != null && !forumTree.hasChildren(pnode)) forumTree.deleteNode(pnode);
					     	 }
					else
					        return;
				break;
				case MESSAGEMODE:
					node = forumTree.getChild(null, uinf.CurrentForum);
					if (node != null)
					{
						tnode = findMatch(forumTree, node, minfo.JustifiedStr(), minfo.MessageID);
						if (tnode != null)
						{
							ForumListInfo finfo = getForumInfo(uinf.CurrentForum);
					        	// When the deleted row holds the first-new arrow, the arrow and
					        	// firstNew move to the row above, but only if that row is at the
					        	// same level. Example: deleting 105 in 103, 105 moves them to 103.
					        	if (((msgHeaderInfo)forumTree.getNodeData(tnode)).MessageID.compareTo(finfo.getFirstNew()) == 0)
							{
								pnode = forumTree.prevNode(tnode);
								if (pnode != null)
								{
									if (forumTree.nestLevel(pnode) == forumTree.nestLevel(tnode)) {
										forumTree.addImages(m_arrow, m_arrow, pnode);
						            				finfo.setFirstNew(((msgHeaderInfo)forumTree.getNodeData(pnode)).MessageID);
									}
								}
							}
						}
						if (tnode != null) forumTree.deleteNode(tnode);
					    }
					else
					        return;
				break;
			}
		}
    	} catch (InvalidTreeNodeException e) {
            System.out.println(e);
    	}
    }


    /**
     * Builds the reader for minfo with its message id, its key and the index of its table. Docked,
     * the reader replaces this panel in the applet and is sized to fill it; undocked, a
     * readWorkFrame is built first and is handed the reader through setComponent.
     */
    public void establishReadFrame(msgHeaderInfo minfo, int level, boolean getThreads)
    {
	if (isdocked) {
		rf = null;
		wparent.readwindow = null;
		if (level == ReadFrame.THREAD)
        	{
			// THREAD and MESSAGE index forvec, while SCAN indexes the scan slots.
			rf = new ReadFrame(minfo.MessageID, minfo.getKeyVal(), getIdxFromName(minfo.ForumName), level, getThreads, this);
        	}
        	else if (level == ReadFrame.MESSAGE)
        	{
            		rf =  new ReadFrame(minfo.MessageID, minfo.getKeyVal(), getIdxFromName(minfo.ForumName), level, getThreads, this);
        	}
        	else if (level == ReadFrame.SCAN)
        	{
            		rf =  new ReadFrame(minfo.MessageID, minfo.getKeyVal(), getScanIdxFromName(minfo.ForumName), level, getThreads, this);
        	}
		wparent.remove(this);
		wparent.add("Center", rf);
		rf.resize(wparent.size().width, wparent.size().height);
		rf.show();
		wparent.layout();
		rf.layout();
		return;
	}
	rf = null;
	wparent.readwindow = new readWorkFrame("", rf, m_Applet);
        if (level == ReadFrame.THREAD)
        {
            	rf =  new ReadFrame(minfo.MessageID, minfo.getKeyVal(), getIdxFromName(minfo.ForumName), level, getThreads, this);
        }
        else if (level == ReadFrame.MESSAGE)
        {
            	rf =  new ReadFrame(minfo.MessageID, minfo.getKeyVal(), getIdxFromName(minfo.ForumName), level, getThreads, this);
        }
        else if (level == ReadFrame.SCAN)
        {
            	rf =  new ReadFrame(minfo.MessageID, minfo.getKeyVal(), getScanIdxFromName(minfo.ForumName), level, getThreads, this);
        }
        wparent.readwindow.setComponent(rf);
        wparent.readwindow.add("Center", rf);
        wparent.readwindow.setMenuBar(rf.m_MenuBar);
        wparent.readwindow.requestFocus();
        wparent.readwindow.resize(640, 480);
        wparent.readwindow.show();
    }

    /**
     * Calls paint directly, because paint fills the background itself.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Re-runs layout and resets column widths on every paint. Thread mode uses 3 columns of 33
     * percent each (100 / 3), for 99 percent in all; otherwise 4 columns of 25 percent go to the
     * forum tree in message mode, or else to the scan tree.
     */
    public void paint(Graphics g)
    {
        layout();
        int items = 0;
	int percentSize = 0;

        g.setColor(getBackground());
        Insets in = insets();
        g.fillRect(0, 0, size().width - in.left - in.right, size().height - in.top - in.bottom);

        g.setColor(getBackground());

	if (treeGridMode == THREADMODE && forumTree != null)
	{
            items = 3;
	    percentSize = 100 / items;
            for (int i = 0; i < items; ++i)
            {
                forumTree.setColPercent(i, percentSize);
            }
	}
        else
        {
            items = 4;
	    percentSize = 100 / items;
            for (int i = 0; i < items; ++i)
            {
		if (forumTree != null && treeGridMode == MESSAGEMODE)
                	forumTree.setColPercent(i, percentSize);
		else if (scanTree != null)
                	scanTree.setColPercent(i, percentSize);
            }
        }
	super.paint(g);
    }

    public void drawFrameTitle()
    {
	// Undocked, the title goes on the separate window; docked, it goes on the dock bar.
	if (!isdocked)
	{
            wparent.mainwindow.setTitle("WEB Forums - Current Forum: " + uinf.CurrentForum);
            // A title set while the spinner runs is put back when it stops, unless queued here.
            wparent.mainwindow.needsUpdate("WEB Forums - Current Forum: " + uinf.CurrentForum);
    	}
        else
    	{
            maindbar.setText("WEB Forums - Current Forum: " + uinf.CurrentForum, true);
            maindbar.repaint();
    	}
    }

    public void GetInitialInfo()
    {
        StringTokenizer opt;	
        // Without a three-field line the user and the current forum stay empty.
        uinf = new UserInfo("", "", "");
        // Each three-field line replaces uinf, so the last one received wins; lines with any other
        // field count are ignored.
        if (webC.sendRequestMultiResponse("http://" + host + "/forums/uinf/"))
            while ( (inline = webC.getNextMulti()) != null) {
            opt = new StringTokenizer(inline, "\t");
            if (opt.countTokens() == 3)
                uinf = new UserInfo(opt.nextToken(), opt.nextToken(), opt.nextToken());
        }

    }

    /**
     * Hides the forum tree but keeps it in forumTree, replaces any earlier scan tree with an empty
     * one that fills the panel, and gives its 4 columns 25 percent each. setScanForums and then
     * addScanNodes fill it.
     */
    public void handleScanTreeSetup()
    {
        forumTree.hide();
	if (scanTree != null) remove(scanTree);
        scanTree = new TreeGrid(this, "Forum/From\tTo\tTopic\tDate");
        scanTree.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
        scanTree.setColColor(0, Color.blue);
        scanTree.setColColor(1, Color.red);
        scanTree.resize(WinWidth(), WinHeight());

        for (int i = 0; i < 4; ++i)
        {
            scanTree.setColPercent(i, 25);
        }

        scanTree.setSelectBackground(Color.lightGray);
        add(scanTree);
        scanTree.empty();
    }

    /**
     * Deletes the children of every forum root, leaving only the forum rows.
     */
    public void cullChildren()
    {
        try {
                    Object node = null;
            for (int i = 0; i < forvec.size(); ++i)
            {
               	        ForumListInfo finfo = (ForumListInfo) forvec.elementAt(i);
               	        node = forumTree.getChild(null, finfo.ForumName);
               	        forumTree.deleteChildren(node);
            }
        } catch (InvalidTreeNodeException e) {
        System.out.println(e);
        }
    }


    /**
     * Returns the first forum with the given id, or an empty string when none has it.
     */
    public String getNameFromId(String fId)
    {
        for (int i = 0; i < forvec.size(); ++i)
        {
                ForumListInfo flist = (ForumListInfo) forvec.elementAt(i);
                if (flist.ForumId.compareTo(fId) == 0)
                {
                        return flist.ForumName;
                }
        }
        return "";
    }

    /**
     * True only for an index inside forvec, so a -1 from getIdxFromName is rejected.
     */
    public boolean idxIsVal(int id)
    {
	if (id >= 0 && forvec != null && id < forvec.size() )
		return true;
	return false;
    }

    public String getNameFromIdx(int fidx)
    {
	if (fidx < forvec.size() && fidx >= 0)
		return ((ForumListInfo) forvec.elementAt(fidx)).ForumName;
	return "";
    }

    /**
     * Identifies each slot by the header stored under key 0, its first header. Returns -1 when no
     * slot matches; with scanidx at -1 the loop does not run.
     */
    public int getScanIdxFromName(String fName)
    {
	msgHeaderInfo minfo;
	for (int i = 0; i <= scanidx; ++i)
	{
		minfo = (msgHeaderInfo)scanHash[i].get(new Long(0));
		if (minfo != null && minfo.ForumName.compareTo(fName) == 0)
		{
               		return i;
		}
       	}
	return -1;
    }

    /**
     * Returns a position in the sorted forvec, matching the name exactly and case-sensitively, or
     * -1 when no forum has that name.
     */
    public int getIdxFromName(String fName)
    {
        for (int i = 0; i < forvec.size(); ++i)
        {
                if (((ForumListInfo)forvec.elementAt(i)).ForumName.compareTo(fName) == 0)
                {
                        return i;
                }
        }
        return -1;
    }


    public String getIdFromName(String fName)
    {
        for (int i = 0; i < forvec.size(); ++i)
        {
                ForumListInfo flist = (ForumListInfo) forvec.elementAt(i);
                if (flist.ForumName.compareTo(fName) == 0)
                {
                        return flist.ForumId;
                }
        }
        return "";
    }

    public int GetStrWidth(String msg)
    {
        return (getFontMetrics(getFont()).stringWidth(msg));
    }

    public int GetFontHeight()
    {
        return (getFontMetrics(getFont()).getHeight());
    }

    /**
     * Interior size inside the insets; for example, a width of 640 with left and right insets of 4
     * gives 632.
     */
    public int WinWidth()
    {
        Dimension dim = size();
        Insets ins = insets();
        return (dim.width - (ins.left + ins.right));
    }

    public int WinHeight()
    {
        Dimension dim = size();
        Insets ins = insets();
        return (dim.height - (ins.top + ins.bottom));
    }

    /**
     * Closing the window disposes it and clears mainwindow; the event is consumed. All other
     * events go to the superclass.
     */
    public boolean handleEvent(Event event)
    {
        switch (event.id){
                case Event.WINDOW_DESTROY:
                        if (wparent.mainwindow != null) {
                        	wparent.mainwindow.dispose();
				wparent.mainwindow = null;
			}
        		return true;
                default:
                        return super.handleEvent(event);
        }
    }

    public boolean isSendLoaded()
    {
	return sendLoaded;
    }

    /**
     * readLoaded is set to true just before a reader is built, and only setReadLoaded changes it
     * back.
     */
    public boolean isReadLoaded()
    {
	return readLoaded;
    }

    public void setSendLoaded(boolean state)
    {
	sendLoaded = state;
    }

    public void setReadLoaded(boolean state)
    {
	readLoaded = state;
    }

}
