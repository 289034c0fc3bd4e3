/*
 * Shows one forum message, either docked inside the parent frame or in its own read window, and
 * lets the user move to neighbouring messages and act on the one shown. The constructor finds the
 * header in one of the frame's three header tables, chosen by treetype, and fetches the body from
 * the server into MsgText. It then fills the header fields and builds the menus. Each navigation
 * handler replaces readHeader, fetches the new text and refreshes the fields, title, menu access
 * and toolbar. Approve, exempt and delete send a request and treat a reply longer than five
 * characters as an error message. After a delete or a finished forward, the header is unlinked
 * from its neighbours and the view moves on or closes.
 */
import com.welmerel.dockbar.dockbar;
import com.welmerel.toolb.toolbar;
import com.welmerel.tree.InvalidTreeNodeException;
import com.welmerel.webComm.webComm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

class ReadFrame extends extendedPanel {

  TextArea           ReadTxt;
  /**
   * Copy of the body as one String, taken only after a fetch succeeds; a failed fetch leaves the
   * previous value.
   */
  String             unflowedText;
  msgHeaderInfo      readHeader;
  boolean            isThread;
  MenuItem reply, forward, copy, modify, delete;
  MenuItem exempt, approve, download;
  MenuItem threadnx, threadpv, msgnx, msgpv;
  webComm webC;
  WGForumsFrame wgf;
  ForumToolBar       wgreadtoolbar;
  MessageHeader      headers;
  toolbar            readtoolbar;
  /**
   * treetype is one of THREAD, MESSAGE or SCAN and picks the table getMessageHeader searches:
   * threadHash, messageHash or scanHash.
   */
  Long currentkey;
  int treetype;
  
  /**
   * Scratch string, holding each body line during a fetch and the server reply for approve, exempt
   * and delete.
   */
  String inline="";
  /**
   * Body text, one received line plus "\n" per line; cleared at the start of every fetch and
   * shared with any SendFrame built from this panel.
   */
  StringBuffer MsgText;
  
  final static int THREAD = 0; 
  final static int MESSAGE = 1; 
  final static int SCAN = 2; 
  
  SendFrame sf;
  
  /**
   * Index of the forum's table inside whichever hash array treetype selects.
   */
  int 				 foridx;
  /**
   * Set from outside through setSendLoaded; while true, Do_Close returns without closing.
   */
  public boolean 	 sendLoaded = false;
  
  MenuBar            m_MenuBar;
  Menu               menuFile;
  Menu               menuOptions;
  
  dockbar            readdbar;
  /**
   * Copied from the frame at construction; decides everywhere whether title and busy state go to
   * readdbar or to the separate read window.
   */
  boolean isdocked;
  ForAccess fa;
  
  ReadFrame(String msgnum, Long ckey, int idx, int type, boolean thread, WGForumsFrame wgf)
  {
     setLayout(new ForumLayout ());
     webC = new webComm(wgf);
     treetype = type;
	 currentkey = ckey;
	 foridx = idx;
	 this.wgf = wgf;	
	 this.setFont (new Font ("MS Sans Serif", Font.PLAIN, 12));
	 isThread = thread;
	 fa = new ForAccess(this.wgf);
	 // readHeader must be set before anything else, because getHashedForum and getHashedForumId
	 // look the header up again by readHeader.MessageID.
	 readHeader = getMessageHeader(msgnum);
	 readdbar = new dockbar(this, "Reading Message #"+msgnum+" in "+getHashedForum(), 1, 1);
	 // Bar height is the font height plus 5 pixels, e.g. a 15-pixel font gives a 20-pixel bar.
	 readdbar.resize(this.size().width, readdbar.GetFontHeight()+5);
     readdbar.titleResize(this.size().width, readdbar.GetFontHeight()+5);
     if (this.wgf.isdocked) {
       add(readdbar);
       isdocked = true;
     }else {
     	this.wgf.wparent.readwindow.setTitle("Reading Message #"+msgnum+" in "+getHashedForum());
     	isdocked = false;
     }
	 // The buffer must exist before GetMessageText appends to it below.
	 MsgText = new StringBuffer();
	 setBackground(Color.lightGray);
     show();
	 String forumid = getHashedForumId();
	 GetMessageText(msgnum, forumid);
	 // Runs with the first header, so opening a message can move the new-message arrow too.
	 advanceArrow(getHashedForum(), readHeader);
	 headers = new MessageHeader();
     headers.setEditBackground(Color.lightGray);
     AddHeaderFields();
     headers.resize(this.size().width, headers.size().height);
     wgreadtoolbar = new ForumToolBar(null, this, null);
     add(readtoolbar);
     add(headers);
     m_MenuBar = new MenuBar();
     // Menus need isThread, readHeader and fa, which are all set by this point.
     DoMenuAxs();
     // Built after the fetch so it starts with the body; read-only, because edits go through reply
     // or modify.
     ReadTxt = new TextArea(MsgText.toString());
     ReadTxt.setEditable(false);
     ReadTxt.setBackground(Color.white);
     add(ReadTxt);
     show();
     validate();
     repaint();
  }
  /**
   * Minimum and preferred size both report the current size, so a layout keeps the panel at
   * whatever size it was given.
   */
  public Dimension minimumSize() {
  	return new Dimension(size().width, size().height);
  }
  public Dimension preferredSize() {
  	return new Dimension(size().width, size().height);
  }    
  /**
   * Menus are built only once, but the access checks run on every call, because they depend on the
   * header currently shown. Download, approve, delete and modify are enabled again where the
   * header now allows them; the other items are only ever disabled.
   */
  public void DoMenuAxs() {  	
	 // The null checks make these blocks run once; the item fields they fill are reused by every
	 // later call.
	 if (menuFile == null) {
		 menuFile = new Menu("File");
		 reply = new MenuItem("Reply");
		 menuFile.add(reply);
		 delete = new MenuItem("Delete");
		 menuFile.add(delete);
		 MenuItem bookItem = new MenuItem("Close");
		 menuFile.add(bookItem);
		 m_MenuBar.add(menuFile);
	 }
	 if (menuOptions == null) {
		 menuOptions = new Menu("Options");
		 // Only one pair of navigation items is created; the other pair's fields stay null.
		 if (isThread) {
		   menuOptions.add(threadpv = new MenuItem("Thread Previous"));
		   menuOptions.add(threadnx = new MenuItem("Thread Next"));
		 }
		 else {
		 	menuOptions.add(msgnx = new MenuItem("Next Message"));
		 	menuOptions.add(msgpv = new MenuItem("Previous Message"));
		 }
		 download = new MenuItem("Download");
		 menuOptions.add(download);
		 forward = new MenuItem("Forward");
		 menuOptions.add(forward);
		 copy = new MenuItem("Copy");
		 menuOptions.add(copy);		 
		 approve = new MenuItem("Approve");
		 menuOptions.add(approve);
		 exempt = new MenuItem("Exempt");
		 menuOptions.add(exempt);
		 modify = new MenuItem("Modify");
		 menuOptions.add(modify);
		 m_MenuBar.add(menuOptions);			 
	 }
	 // Re-enabled first, so an item disabled for the previous message comes back when the new
	 // header allows it.
	 download.enable();
	 approve.enable();
	 // fa.HasAxs is checked against WRAXES, DLAXES and OPAXES; OPAXES both disables the group
	 // below and allows delete and modify on any message.
	 if (!fa.HasAxs(ForAccess.WRAXES)) {
	 	reply.disable();
 	 }
 	 if (!fa.HasAxs(ForAccess.DLAXES)) {
 	 	download.disable();	 	
 	 }
 	 if (!fa.HasAxs(ForAccess.OPAXES)) {
 	 	forward.disable();
 	 	copy.disable();
 	 	approve.disable();
 	 	exempt.disable();
 	 }
 	 // Download and approve also need an attachment. For example, a user with DLAXES reading a
 	 // message without one has download enabled above, kept by the DLAXES check, then disabled
 	 // here.
 	 if (!readHeader.hasAttachment() && download != null)
 	 	download.disable();
 	 if (!readHeader.hasAttachment() && approve != null)
 	 	approve.disable();
 	// The sender may delete their own message unless the header forbids it, and OPAXES may
 	// delete any message.
 	delete.enable((fromSame() && !readHeader.senderNoDel()) || fa.HasAxs(ForAccess.OPAXES));
 	modify.enable((fromSame() && !readHeader.senderNoMod()) || fa.HasAxs(ForAccess.OPAXES));

  }
  public boolean fromSame() {
	// Exact string comparison of the sender against the current user id.
	if (readHeader.From.compareTo(wgf.uinf.userid) == 0)
	  return true;
	else
	  return false;	  
  }
  /**
   * Builds the fields once, in a fixed order: History only when the header has one, then Date,
   * From, To, Topic, then Msg # with an EXEMPT tag when exempt, then Attachment with its approval
   * state.
   */
  public void AddHeaderFields()
  {
  String attname;
  String string;
   if (readHeader.isHistory())
    headers.addField("History", readHeader.History, false);
   headers.addField("Date", readHeader.Date, false);
   headers.addField("From", readHeader.From, false);
   headers.addField("To",readHeader.To, false);
   headers.addField("Topic", readHeader.Topic, false);
   if (readHeader.isExempt())
     headers.addField("Msg #", readHeader.MessageID+" << EXEMPT >>", false);
   else
   {
     headers.addField("Msg #", readHeader.MessageID, false);
   }
   if (readHeader.hasAttachment())
   {
     attname = readHeader.Attname;
     if (readHeader.needsApproval())
      string = attname + " << UNAPPROVED >> ";
     else
      string = attname + " << APPROVED >> ";
     headers.addField("Attachment", string, false);
   }
  }

  /**
   * Brings fields built by AddHeaderFields in line with a new readHeader. A field whose getField
   * text is empty is treated as absent, so History and Attachment are added or removed as the new
   * header needs.
   */
  public void setFields()
  {
  String attname;
  String string;
  if (readHeader.isHistory())
  {
    if (headers.getField("History").length() != 0)
      headers.setField("History", readHeader.History);
    else
      headers.addField("History", readHeader.History, false);
  }
  else
  {
   if (headers.getField("History").length() != 0)
    headers.removeField("History");
  }
  headers.setField("Date", readHeader.Date);
  headers.setField("From", readHeader.From);
  headers.setField("To",readHeader.To);
  // Topic and Msg # are removed and added again, not set in place.
  headers.removeField("Topic");
  headers.addField("Topic", readHeader.Topic, false);
  headers.setEditBackground(Color.lightGray);
  headers.removeField("Msg #");
  string = readHeader.MessageID;
  if (readHeader.isExempt())
   string += " << EXEMPT >> ";
  headers.addField("Msg #", string, false);
  if (readHeader.hasAttachment())
  {
    headers.removeField("Attachment");
    attname = readHeader.Attname;
     if (readHeader.needsApproval())
      string = attname + " << UNAPPROVED >>";     
     else
      string = attname + " << APPROVED >>";     
     headers.addField("Attachment", string, false);
  }
  else
   if (headers.getField("Attachment").length() != 0)
    headers.removeField("Attachment");

  headers.repaint();
 }
  /**
   * On window close, the read window is disposed and the frame's reference is cleared. The frame
   * is also told no reader is loaded; every other event goes to the superclass.
   */
  public boolean handleEvent(Event evt) {
 	switch (evt.id) {
		case Event.WINDOW_DESTROY:
			if (wgf.wparent.readwindow != null) {
		  		wgf.wparent.readwindow.dispose();
		  		// done() runs before the reference is nulled.
		  		done();
		  		wgf.wparent.readwindow = null;
		 	}
			wgf.setReadLoaded(false);
			wgf.rf = null;
			System.gc();
	   		return true;
	 }
	 return super.handleEvent(evt);
  }
  /**
   * Fetches the body line by line from host/forums/ReadMsg/forumid/msgid/1/; e.g. forum "12" and
   * message "345" give .../ReadMsg/12/345/1/. Because the buffer is cleared first, a failed
   * request leaves MsgText empty.
   */
  public void GetMessageText(String msgid, String forumid) {
  	MsgText.setLength(0);
  	String url = "http://"+wgf.host+"/forums/ReadMsg/"+forumid+"/"+msgid+"/1/";
	boolean result = webC.sendRequestMultiResponse(url);
	if (result) {
  	    while ((inline = webC.getNextMulti()) != null) {                           		
			MsgText.append(inline+"\n");
        }
        unflowedText = MsgText.toString();
 	}
  }
  /**
   * Docked, the SendFrame replaces this panel in the parent's center. Otherwise it opens in a new
   * 640x480 sendWorkFrame that uses the send frame's menu bar. Either way it receives readHeader
   * and the same MsgText buffer.
   */
  public void Do_Message_Reply() {
    setBusyCursor();
	System.gc();
	
    if (isdocked == true) {
      sf = new SendFrame(readHeader, MsgText, this);
      wgf.wparent.remove(this);
      wgf.wparent.add("Center", sf);
      wgf.wparent.layout();
      sf.layout();
    }
    else {
  	  wgf.wparent.sendwindow = new sendWorkFrame("", sf = new SendFrame(readHeader, MsgText, this), wgf.m_Applet);
  	  wgf.wparent.sendwindow.setTitle("Replying to Message #"+readHeader.MessageID+" in "+getHashedForum());
	  wgf.wparent.sendwindow.add("Center", sf);
	  wgf.wparent.sendwindow.setMenuBar(sf.m_MenuBar);
	  wgf.wparent.sendwindow.requestFocus();
	  wgf.wparent.sendwindow.resize(640,480);
	  wgf.wparent.sendwindow.show();
	}
	setDefaultCursor();
  }
  /**
   * Same placement as a reply, but the SendFrame is built with the extra 0 argument and the window
   * title is set in the constructor.
   */
  public void Do_Message_Modify() {
  setBusyCursor();
  SendFrame sendmodFrame = null;
  if (isdocked == true) {
  sendmodFrame = new SendFrame(readHeader, MsgText, 0, this);
  wgf.wparent.remove(this);
  wgf.wparent.add("Center", sendmodFrame);
  wgf.wparent.layout();
  sendmodFrame.layout();
  }
  else {
  sendmodFrame = new SendFrame(readHeader, MsgText, 0, this);
  wgf.wparent.sendwindow =  new sendWorkFrame("Modifying Message #"+readHeader.MessageID+" in "+getHashedForum(), sendmodFrame, wgf.m_Applet);
  wgf.wparent.sendwindow.add("Center", sendmodFrame);
  wgf.wparent.sendwindow.setMenuBar(sendmodFrame.m_MenuBar);
  wgf.wparent.sendwindow.requestFocus();
  wgf.wparent.sendwindow.resize(640,480); 
  wgf.wparent.sendwindow.show();
  }
  setDefaultCursor();
  }
    
  /**
   * Moves the new-message arrow in the forum tree. It acts only in MESSAGEMODE, and only when the
   * message is newer than the forum's current first new message.
   */
  public void advanceArrow(String forumname, msgHeaderInfo MS) {
  String nextMessage = "";
  ForumListInfo forum = null;
  
  try {
    if (wgf.forumTree == null)
     return;
    if (wgf.treeGridMode != wgf.MESSAGEMODE)
     return;
    // A null parent makes getChild search the top level for the forum's node.
    Object node = wgf.forumTree.getChild (null, forumname);
    int cnt = wgf.forumTree.howManyChildren(node); 
    // With a single child, the arrow goes on the node after the forum node and the first-new
    // record is left unchanged.
    if (cnt == 1) {
     wgf.forumTree.addImages (wgf.m_arrow,wgf.m_arrow,
                                             wgf.forumTree.nextNode(node));
     return;                                        
    }
    
    forum = wgf.getForumInfo(forumname);
	if (forum == null)
		return;    	                                        	
	nextMessage = forum.getFirstNew();
 	if (!forum.isMessageNewer(MS.MessageID))
 	 	return;
 	// The shown message becomes first-new and gets the arrow; then the old first-new header is
 	// looked up in the current table and its images are removed.
 	forum.setFirstNew(MS.MessageID);
    node = wgf.forumTree.getChild(null, forumname);
    Object pNode = wgf.findMatch(wgf.forumTree, node, MS.JustifiedStr(), MS.MessageID);
    if (pNode != null)
	  wgf.forumTree.addImages(wgf.m_arrow,wgf.m_arrow, pNode);
    MS = getMessageHeader(nextMessage);  
    if (MS == null)
      return;
    Object nNode = wgf.findMatch(wgf.forumTree, node, MS.JustifiedStr(), MS.MessageID);
    if (nNode == null)
      return;      
    wgf.forumTree.removeImages(nNode);
  }
  catch (InvalidTreeNodeException e) {
    System.out.println(e);
  }
  }
  /**
   * Linear search of the table at foridx chosen by treetype, matching MessageID exactly. It
   * returns null when nothing matches or treetype is none of the three.
   */
  public msgHeaderInfo getMessageHeader(String msgId) {
  	switch (treetype) {
  	  case THREAD:
   		for (Enumeration e = wgf.threadHash[foridx].elements(); e.hasMoreElements();) {
     		msgHeaderInfo MS = (msgHeaderInfo) e.nextElement();
     		if (MS.MessageID.compareTo(msgId) == 0)
      		return MS;
   		}
   		break;
   	  case MESSAGE:
   	  	for (Enumeration e = wgf.messageHash[foridx].elements(); e.hasMoreElements();){
     		msgHeaderInfo MS = (msgHeaderInfo) e.nextElement();
     	 	if (MS.MessageID.compareTo(msgId) == 0)
      			return MS;
   	  	}
   	  	break;
   	  case SCAN:
		for (Enumeration e = wgf.scanHash[foridx].elements(); e.hasMoreElements();) {
     		msgHeaderInfo MS = (msgHeaderInfo) e.nextElement();
     		if (MS.MessageID.compareTo(msgId) == 0)
      		return MS;
   		}
   		break;						
   	}						      
   return null;  
  }
  /**
   * Every case looks up the current header again and returns its forum name; an unknown treetype
   * gives "".
   */
  public String getHashedForum() {
  	switch (treetype) {
  	  case THREAD:  	
   		return getMessageHeader(readHeader.MessageID).ForumName;
   	  case MESSAGE:
   	  	return getMessageHeader(readHeader.MessageID).ForumName;
   	  case SCAN:
   	  	return getMessageHeader(readHeader.MessageID).ForumName;
   	}
   return "";  	                  
  }
  public String getHashedForumId() {
    switch (treetype) {
  	  case THREAD:  	
   		return getMessageHeader(readHeader.MessageID).ForumId;
   	  case MESSAGE:
   	    return getMessageHeader(readHeader.MessageID).ForumId;
   	  case SCAN:
   	  	return getMessageHeader(readHeader.MessageID).ForumId;
   	}
   return "";  	                  
  }
  
  /**
   * Moves only in MESSAGE and SCAN modes; in THREAD mode navigator stays null and the "not
   * available" frame is shown. The text is fetched before readHeader is switched, so advanceArrow
   * and setFields see the new message.
   */
  public void Handle_MessageNext() {
  msgHeaderInfo navigator = null;
  
  switch (treetype) {
  	case MESSAGE:
   		navigator = getMessageHeader(readHeader.getNextId());
   		break;
   	case SCAN:
   		navigator = getMessageHeader(readHeader.getNextId());
   		break;
   }
   if (navigator == null) {
   	new StatusFrame(this, "Next", "Next message not available");
   	return;
   }
   GetMessageText(navigator.MessageID, navigator.ForumId);
   readHeader = navigator; 
   advanceArrow(getHashedForum(), readHeader);
   setFields();
   ReadTxt.setText(MsgText.toString());
   if (isdocked == false) {
  	 wgf.wparent.readwindow.needsUpdate("Reading Message #"+readHeader.MessageID+" in "+navigator.ForumName);
   }
   else {
  	 readdbar.setText("Reading Message #"+readHeader.MessageID+" in "+navigator.ForumName, false);
   }
   DoMenuAxs();
   wgreadtoolbar.setReadToolBarAxes();
   readtoolbar.repaint();
   repaint();
  }
  public void Handle_MessagePrev() {
  msgHeaderInfo navigator = null;  
  switch (treetype) {
  	case MESSAGE:
   		navigator = getMessageHeader(readHeader.getPrevId());
   		break;
   	case SCAN:
   		navigator = getMessageHeader(readHeader.getPrevId());
   		break;
   }
   if (navigator == null) {
   	new StatusFrame(this, "Previous", "Previous message not available");
   	return;
   }
   GetMessageText(navigator.MessageID, navigator.ForumId);
   readHeader = navigator; 
   advanceArrow(getHashedForum(), readHeader);
   setFields();
   ReadTxt.setText(MsgText.toString());
   if (isdocked == false) {
  	 wgf.wparent.readwindow.needsUpdate("Reading Message #"+readHeader.MessageID+" in "+navigator.ForumName);
   }
   else {
  	 readdbar.setText("Reading Message #"+readHeader.MessageID+" in "+navigator.ForumName, false);
   }
   DoMenuAxs();
   wgreadtoolbar.setReadToolBarAxes();
   readtoolbar.repaint();
   repaint();
  }
  public void paint(Graphics g) {
  	layout();
  }
  /**
   * Unlike the message versions, advanceArrow runs before readHeader is replaced, so it is passed
   * the message being left.
   */
  public void Handle_ThreadNext() {
  msgHeaderInfo navigator = getMessageHeader(readHeader.getNextId());
  
  if (navigator == null) {
  	new StatusFrame(this, "Next", "Next message not available");
  	return;  	
  }
  GetMessageText (navigator.MessageID, navigator.ForumId);
  advanceArrow(getHashedForum(), readHeader);
  readHeader = navigator;
  setFields();
  ReadTxt.setText(MsgText.toString());
  if (isdocked == false) {
  	 wgf.wparent.readwindow.needsUpdate("Reading Message #"+readHeader.MessageID+" in "+navigator.ForumName);
  }
  else {
  	 readdbar.setText("Reading Message #"+readHeader.MessageID+" in "+navigator.ForumName, false);
  }
  DoMenuAxs();  
  wgreadtoolbar.setReadToolBarAxes();
  readtoolbar.repaint();
  repaint();
  }
  public void Handle_ThreadPrev() {
  msgHeaderInfo navigator = getMessageHeader(readHeader.getPrevId());
  
  if (navigator == null) {
  	new StatusFrame(this, "Previous", "Previous message not available");
  	return;
  }
  GetMessageText (navigator.MessageID, navigator.ForumId);
  advanceArrow(getHashedForum(), readHeader);
  readHeader = navigator;
  setFields();
  ReadTxt.setText(MsgText.toString());
  if (isdocked == false) {
  	 wgf.wparent.readwindow.needsUpdate("Reading Message #"+readHeader.MessageID+" in "+navigator.ForumName);
  }
  else {
  	 readdbar.setText("Reading Message #"+readHeader.MessageID+" in "+navigator.ForumName, false);
  }
  DoMenuAxs();
  wgreadtoolbar.setReadToolBarAxes();
  readtoolbar.repaint();
  repaint();
  }
  /**
   * The approval flag is toggled locally only when the server's reply is five characters or fewer,
   * e.g. a two-character reply counts as success. A longer reply is shown in an error frame and
   * the header is left as it was.
   */
  public void Handle_Approve() {
  String url = "http://"+wgf.host+"/forums/approve?";
  url += "forum="+getHashedForumId()+"&";
  url += "msgid="+readHeader.MessageID;
  webC.sendRequest(url);
  inline = webC.getRequestResponse();
  if (inline.length() > 5) {
  	new StatusFrame(this, "Approval Error!", inline);
  	return;
  }
  if (readHeader.needsApproval())
  	readHeader.setApproval(false);
  else
  	readHeader.setApproval(true);
  setFields();
  }
  public void Handle_DownLoad() {
   try {
  	// The download URL is host/forums/dl/forumId/msgId/attachment name, opened through the applet
  	// context in the "filedownload" target.
  	URL url = new URL("http://"+wgf.host+"/forums/dl/"+getHashedForumId()+"/"+readHeader.MessageID+"/"+readHeader.Attname);
  	wgf.m_Applet.getAppletContext().showDocument(url, "filedownload");
   }catch (MalformedURLException e) {
  	 System.out.println(e);
   }catch (IOException e) {
 	 System.out.println(e);
   }
  }
  /**
   * Same reply rule as approve, toggling the exempt flag instead.
   */
  public void Handle_Exempt() {
  String url = "http://"+wgf.host+"/forums/exempt?";
  url += "forum="+getHashedForumId()+"&";
  url += "msgid="+readHeader.MessageID;
  webC.sendRequest(url);
  inline = webC.getRequestResponse();
  if (inline.length() > 5) {
  	new StatusFrame(this, "Exemption Error!", inline);
  	return;
  }
  if (readHeader.isExempt())
  	readHeader.setExempt(false);
  else
  	readHeader.setExempt(true);
  setFields();
 }
 /**
  * On success, the node leaves the frame's tree, then LinkageHandler unlinks the header and moves
  * the view.
  */
 public void Handle_Delete() {
 String url = "http://"+wgf.host+"/forums/delmsg?";
 url += "forum="+getHashedForumId()+"&";
 url += "msgid="+readHeader.MessageID;
 webC.sendRequest(url);
 inline = webC.getRequestResponse();
 if (inline.length() > 5) {
  	new StatusFrame(this, "Delete Error!", inline);
  	return;
 }
 wgf.removeNode(readHeader);
 LinkageHandler();
 }
 
 /**
  * Splices the removed header out of its previous/next chain, then shows the previous message if
  * there is one, else the next, else closes. For example, deleting 11 from 10, 11, 12 makes 10's
  * next 12 and 12's previous 10, then shows 10.
  */
 public void LinkageHandler() {
 
 	// Together these branches update every neighbour that exists: both when there are two, one
 	// when there is one.
 	if (readHeader.hasPrev() && readHeader.hasNext()) {
 		updateLink(true);
 		updateLink(false);
 	}
 	else {
 		if (readHeader.hasPrev())
 			updateLink(true);
 		else if (readHeader.hasNext())
 			updateLink(false);
 	}
 	if (isThread) {
 		if (readHeader.hasPrev())
 			Handle_ThreadPrev();
 		else if (readHeader.hasNext())
 			Handle_ThreadNext();
 		else
 			Do_Close();
 	}
    else {
     	if (readHeader.hasPrev())
     		Handle_MessagePrev();
     	else if (readHeader.hasNext())
     		Handle_MessageNext();
     	else
     		Do_Close();
    }
    wgreadtoolbar.setReadToolBarAxes();
 }
 /**
  * true makes the previous neighbour's next skip readHeader; false makes the next neighbour's
  * previous skip it. When readHeader has no neighbour on the far side, that link is cleared with
  * false.
  */
 public void updateLink(boolean what) {
  msgHeaderInfo navigator = null;
  if (what == true) {
  	navigator = getMessageHeader(readHeader.getPrevId());
  	if (readHeader.hasNext())
  		navigator.setNext(readHeader.getNextId());
  	else
  		navigator.setNext(false);
  	return;
  }
  else {
  	navigator = getMessageHeader(readHeader.getNextId());
  	if (readHeader.hasPrev())
  		navigator.setPrev(readHeader.getPrevId());
  	else
  		navigator.setPrev(false);
  	return;
  }    
 }
 /**
  * Forward and copy open the same ForwardFrame with the host and forum id, differing only in
  * title.
  */
 public void Handle_Forward() {
 new ForwardFrame("Forward Message", wgf.host, getHashedForumId(), this);
}
 public void Handle_Copy() {
 new ForwardFrame("Copy Message", wgf.host, getHashedForumId(), this);
}
 /**
  * Called once a forward or copy has finished; the message is then taken out of this list, the
  * same way as a delete, inside the busy pair that applies the new title.
  */
 public void finishForward() {
  setBusyCursor();
  wgf.removeNode(readHeader);
  LinkageHandler();
  setDefaultCursor();
  }  
  public int GetStrWidth(String str) {
  FontMetrics fm = getFontMetrics(getFont());
  return fm.stringWidth(str);
  }
  public int GetFontHeight() {
   FontMetrics fm = getFontMetrics(getFont());
   return fm.getHeight();
  }
  /**
   * Width inside the insets, e.g. 400 wide with left and right insets of 4 gives 392; WinHeight
   * does the same vertically.
   */
  public int WinWidth() {
    Dimension d = size();
    Insets insets = insets();
    return (d.width - (insets.left + insets.right));
  }
  public int WinHeight() {
    Dimension d = size();
    Insets insets = insets();
    return (d.height - (insets.top + insets.bottom));
  }
  /**
   * Does nothing while a send frame is open. Undocked, it disposes the read window; docked, it
   * puts the forum frame back in the parent's center. Both paths end in done().
   */
  public void Do_Close() 
  {
    
    if (isSendLoaded() == true)
  	 return;
    if (isdocked == false) {
  	 	wgf.wparent.readwindow.dispose();  	
  	 	done();
  	}
  	else {
  	 	wgf.wparent.remove(this);
     	wgf.wparent.add("Center", wgf);
     	wgf.wparent.repaint();
     	wgf.wparent.layout();
     	done();     	
  	}    
  }
  /**
   * Unlike Do_Close, this first closes any open send frame and always disposes the read window,
   * whether docked or not.
   */
  public void forceClose() {
  if (isSendLoaded() == true)
  	sf.Do_Close();
  wgf.wparent.readwindow.dispose();
  done();
  }  
  /**
   * Undocked, the busy state goes to the read window's cursor; docked, it starts the bar's
   * spinner. setDefaultCursor undoes the same choice.
   */
  public void setBusyCursor() {
    if (isdocked == false)
      wgf.wparent.readwindow.setBusyCursor();
    else
  	  readdbar.activateSpinner();
  }
  public void setDefaultCursor() {
    if (isdocked == false)
      wgf.wparent.readwindow.setDefaultCursor();
    else
      readdbar.killSpinner();
  }
  public boolean isSendLoaded() {
  return sendLoaded;
  }
  public void setSendLoaded(boolean state) {
   sendLoaded = state;
  }
  /**
   * Tells the frame no reader is loaded, hands focus back through resolveFocus, then repaints it.
   */
  public void done() {
	wgf.setReadLoaded(false);
	wgf.resolveFocus();
	wgf.repaint();  	
  }  
}
