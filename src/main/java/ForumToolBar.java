/*
 * Builds one of three button bars (the forum main bar, the message read bar or the message send
 * bar) and turns button releases into actions on the frame that owns the bar. The constructor
 * chooses the bar from the first non-null frame argument. It joins the up, down and disabled image
 * URLs and the tooltips into tab-separated strings, passes them to a toolbar stored on that frame,
 * and then initializes it. For the read bar, setReadToolBarAxes shows, hides, enables and disables
 * buttons from ForAccess rights and the message header before initialization. toolbarUpCallBack
 * works out again which frame is set, then dispatches on the button index while a busy cursor is
 * shown.
 */
import com.welmerel.help.WgsHelp;
import com.welmerel.toolb.toolbar;
import com.welmerel.toolb.toolbarClient;
import com.welmerel.tree.Tree;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;

/**
 * Implements toolbarClient so that the toolbar created here reports presses back to this object.
 * Each instance keeps just one of wgf, rf and sf, so it serves a single bar.
 */
public class ForumToolBar implements toolbarClient {

	/**
	 * Main-bar button indices. Each one equals the position of its entry in the maintbar* arrays
	 * and in maintips, and toolbarUpCallBack switches on these values.
	 */
	static final int IMG_FORLIST = 0;
	static final int IMG_LSTMSGS = 1;
	static final int IMG_LSTTHRS = 2;
	static final int IMG_OPENMSG = 3;
	static final int IMG_POSTMSG = 4;
	static final int IMG_QKSETUP = 5;
	static final int IMG_QUIKSCAN = 6;
	static final int IMG_DOCK = 7;
	static final int IMG_MCLOSE = 8;
	static final int IMG_HELP = 9;

	/**
	 * Read-bar indices reuse the numbers 0 to 10, so a constant only has meaning together with the
	 * bar it belongs to.
	 */
	static final int IMG_REPLY = 0;
	static final int IMG_PREV = 1;
	static final int IMG_NEXT = 2;
	static final int IMG_FORWARD = 3;
	static final int IMG_COPY = 4;
	static final int IMG_MODIFY = 5;
	static final int IMG_EXEMPT = 6;
	static final int IMG_DELETE = 7;
	static final int IMG_APPROVE = 8;
	static final int IMG_DOWNLOAD = 9;
	static final int IMG_RCLOSE = 10;

	/**
	 * Send-bar indices 0 to 3, matching the four sendbar* and sendtips entries.
	 */
	static final int IMG_SEND = 0;
	static final int IMG_FIND = 1;
	static final int IMG_UPLOAD = 2;
	static final int IMG_SCLOSE = 3;

	String[] maintbarup = { "lst_up.gif", "lsm_up.gif", "ltr_up.gif", "opn_up.gif", "wrt_up.gif", "qset_up.gif", "qck_up.gif", "doc_up.gif", "clo_up.gif",
			"hlp_up.gif" };

	String[] maintbardwn = { "lst_dwn.gif", "lsm_dwn.gif", "ltr_dwn.gif", "opn_dwn.gif", "wrt_dwn.gif", "qset_dwn.gif", "qck_dwn.gif", "doc_dwn.gif", "clo_dwn.gif",
			"hlp_dwn.gif" };

	String[] maintbardis = { "lst_dis.gif", "lsm_dis.gif", "ltr_dis.gif", "opn_dis.gif", "wrt_dis.gif", "qset_dis.gif", "qck_dis.gif", "doc_dis.gif", "clo_dis.gif",
			"hlp_dis.gif" };

	String[] maintips = { "List Forums", "List by Messages", "List by Threads", "Open Message", "Post in Forum", "Scan Setup", "Scan", "Dock", "Close", "Help" };

	String[] readbarup = { "rep_up.gif", "prv_up.gif", "nxt_up.gif", "for_up.gif", "cop_up.gif", "mod_up.gif", "xmt_up.gif", "del_up.gif", "apv_up.gif", "dwn_up.gif",
			"clo_up.gif" };

	String[] readbardwn = { "rep_dwn.gif", "prv_dwn.gif", "nxt_dwn.gif", "for_dwn.gif", "cop_dwn.gif", "mod_dwn.gif", "xmt_dwn.gif", "del_dwn.gif", "apv_dwn.gif",
			"dwn_dwn.gif", "clo_dwn.gif" };

	String[] readbardis = { "rep_dis.gif", "prv_dis.gif", "nxt_dis.gif", "for_dis.gif", "cop_dis.gif", "mod_dis.gif", "xmt_dis.gif", "del_dis.gif", "apv_dis.gif",
			"dwn_dis.gif", "clo_dis.gif" };
	
	/**
	 * Entries 1 and 2 are blank here and are filled in by the constructor, depending on whether
	 * the read frame shows a thread. Because this is an instance field, the change touches only
	 * this toolbar's copy.
	 */
	String[] readtips = { "Reply", "", "", "Forward", "Copy", "Modify", "Exempt", "Delete", "Approve", "Download", "Close" };

	String[] sendbarup = { "snd_up.gif", "fnd_up.gif", "upl_up.gif", "clo_up.gif" };
	String[] sendbardwn = { "snd_dwn.gif", "fnd_dwn.gif", "upl_dwn.gif", "clo_dwn.gif" };
	String[] sendbardis = { "snd_dis.gif", "fnd_dis.gif", "upl_dis.gif", "clo_dis.gif" };
	String[] sendtips = { "Send", "Find user", "Upload File Attachment", "Close" };

	String URLpfx = "/images/forums/";

	/**
	 * These are tab-joined lists passed to the toolbar's add methods, and every entry, including
	 * the last, is followed by a tab.
	 */
	StringBuffer feedUpImages;
	StringBuffer feedDownImages;
	StringBuffer feedDisImages;
	StringBuffer feedtips;

	/**
	 * Set once here as 0 main, 1 read or 2 send; toolbarUpCallBack does not read it but works out
	 * the same value from which frame field is non-null.
	 */
	int whichbar; // which toolbar am I
	WGForumsFrame wgf;
	ReadFrame rf;
	SendFrame sf;
	/**
	 * Copied from the main or read frame. The send-bar branch never sets it, and the send-bar
	 * actions check no rights.
	 */
	ForAccess fa;

	/**
	 * Only the first non-null argument, in the order main, read, send, is stored, so the other
	 * frame fields stay null; the callback depends on this to tell the bars apart.
	 */
	public ForumToolBar(WGForumsFrame wgf, ReadFrame rf, SendFrame sf) {

		if (wgf != null) {
			this.wgf = wgf;
			whichbar = 0;
			this.fa = this.wgf.fa;
		} else if (rf != null) {
			this.rf = rf;
			whichbar = 1;
			this.fa = this.rf.fa;
		} else if (sf != null) {
			this.sf = sf;
			whichbar = 2;
		}

		feedUpImages = new StringBuffer();
		feedDownImages = new StringBuffer();
		feedDisImages = new StringBuffer();
		feedtips = new StringBuffer();

		int i;
		switch (whichbar) {
		case 0: // forum main toolbar
			for(i=0;i<10;i++){
				feedUpImages.append( "http://" +this.wgf.host + URLpfx + this.maintbarup[i] );
				feedDownImages.append("http://" + this.wgf.host + URLpfx + this.maintbardwn[i]);
				feedDisImages.append("http://" + this.wgf.host + URLpfx + this.maintbardis[i]);
				feedUpImages.append("\t");
				feedDownImages.append("\t");
				feedDisImages.append("\t");
				feedtips.append(this.maintips[i]);
				feedtips.append("\t");
			}
			// The last argument equals the number of entries fed in below: 10 here, 11 for the
			// read bar, 4 for the send bar.
			this.wgf.maintoolbar = new toolbar(this.wgf.m_Applet, this.wgf, this, 20, 20, 5, 10);
			this.wgf.maintoolbar.resize(this.wgf.WinWidth(), 30);
			this.wgf.maintoolbar.setToolBarMode(this.wgf.maintoolbar.TB_DYNDIS);
			this.wgf.maintoolbar.addUpImages(feedUpImages.toString());
			this.wgf.maintoolbar.addDownImages(feedDownImages.toString());
			this.wgf.maintoolbar.addDisImages(feedDisImages.toString());
			this.wgf.maintoolbar.addToolTips(feedtips.toString());
			// Posting is disabled unless WRAXES is held. Open Message always starts disabled.
			if (!this.fa.HasAxs(ForAccess.WRAXES))
				this.wgf.maintoolbar.setDisableImage(IMG_POSTMSG);
			this.wgf.maintoolbar.setDisableImage(IMG_OPENMSG);
			// Called only after the images, the tips and the starting disabled states are in
			// place.
			this.wgf.maintoolbar.initialize();

			break;
		case 1: // read message toolbar
			
			// Labels are chosen before the tip string is built, because a later change to readtips
			// does not reach a bar that is already fed.
			if(rf.isThread){
				readtips[1]="Thread Previous";
				readtips[2]="Thread Next";
			}else{
				readtips[2]="Next Message";
				readtips[1]="Previous Message";
			}
			
			for(i=0;i<11;i++){
				feedUpImages.append("http://" + rf.wgf.host + URLpfx +readbarup[i]);
				feedDownImages.append("http://" + rf.wgf.host + URLpfx +readbardwn[i]);
				feedDisImages.append("http://" + rf.wgf.host + URLpfx +readbardis[i]);
				feedUpImages.append("\t");
				feedDownImages.append("\t");
				feedDisImages.append("\t");
				feedtips.append(readtips[i]);
				feedtips.append("\t");
			}
			// The read frame is the parent, but the applet, like the image host, is taken from the
			// read frame's main frame.
			rf.readtoolbar=new toolbar(rf.wgf.m_Applet,rf,this,20,20,5,11);
			rf.readtoolbar.move(0,0);
			// Width follows the read frame's current width, and height is fixed at 30 like the
			// other bars.
			rf.readtoolbar.resize(rf.size().width,30);
			rf.readtoolbar.setToolBarMode(rf.readtoolbar.TB_DYNDIS);
			rf.readtoolbar.addUpImages(feedUpImages.toString());
			rf.readtoolbar.addDownImages(feedDownImages.toString());
			rf.readtoolbar.addDisImages(feedDisImages.toString());
			rf.readtoolbar.addToolTips(feedtips.toString());
			// Needs rf and fa, both set above, and the images already added, since it marks
			// buttons by index before initialize.
			setReadToolBarAxes();
			rf.readtoolbar.initialize();
			
			break;
		case 2: // Send toolbar
			String tmphost;
			Applet tmpapplet;

			// A send frame without its own main frame reaches host and applet through its read
			// frame's main frame.
			if (sf.wgf == null) {
				tmphost = sf.rf.wgf.host;
				tmpapplet = sf.rf.wgf.m_Applet;
			} else {
				tmphost = sf.wgf.host;
				tmpapplet = sf.wgf.m_Applet;
			}

			for(i=0;i<4;i++){
				feedUpImages.append("http://" + tmphost + URLpfx +sendbarup[i]);
				feedDownImages.append("http://" + tmphost + URLpfx +sendbardwn[i]);
				feedDisImages.append("http://" + tmphost + URLpfx +sendbardis[i]);
				feedUpImages.append("\t");
				feedDownImages.append("\t");
				feedDisImages.append("\t");
				feedtips.append(sendtips[i]);
				feedtips.append("\t");
			}
			// The send bar uses the same feed steps but applies no access-based hiding or
			// disabling.
			sf.sendtoolbar = new toolbar(tmpapplet, sf, this, 20, 20, 5, 4);
			sf.sendtoolbar.move(0, 0);
			sf.sendtoolbar.resize(sf.size().width, 30);
			sf.sendtoolbar.setToolBarMode(sf.sendtoolbar.TB_DYNDIS);
			sf.sendtoolbar.addUpImages(feedUpImages.toString());
			sf.sendtoolbar.addDownImages(feedDownImages.toString());
			sf.sendtoolbar.addDisImages(feedDisImages.toString());
			sf.sendtoolbar.addToolTips(feedtips.toString());
			sf.sendtoolbar.initialize();
			break;
		}

	}

	/**
	 * Shows, hides, enables and disables read-bar buttons from access rights and the current
	 * message header. OPAXES gates forward, copy, modify, exempt and approve.
	 */
	public void setReadToolBarAxes() {
		

		// Each rule sets both outcomes, so the result does not depend on the bar's earlier state.
		// Reply is hidden exactly when WRAXES is missing.
		if (!this.fa.HasAxs(ForAccess.WRAXES))
			this.rf.readtoolbar.setHiddenImage(IMG_REPLY, true);
		else
			this.rf.readtoolbar.setHiddenImage(IMG_REPLY, false);

		// Download is hidden without DLAXES. Its enabled state is set separately further down from
		// the attachment flag.
		if (!this.fa.HasAxs(ForAccess.DLAXES))
			this.rf.readtoolbar.setHiddenImage(IMG_DOWNLOAD, true);
		else
			this.rf.readtoolbar.setHiddenImage(IMG_DOWNLOAD, false);

		// Without OPAXES these buttons are hidden. Modify is set again below, and that later
		// rule decides its final state.
		if (!this.fa.HasAxs(ForAccess.OPAXES)) {
			this.rf.readtoolbar.setHiddenImage(IMG_FORWARD, true);
			this.rf.readtoolbar.setHiddenImage(IMG_COPY, true);
			this.rf.readtoolbar.setHiddenImage(IMG_MODIFY, true);
			this.rf.readtoolbar.setHiddenImage(IMG_EXEMPT, true);
			this.rf.readtoolbar.setHiddenImage(IMG_APPROVE, true);
		} else {
			this.rf.readtoolbar.setHiddenImage(IMG_FORWARD, false);
			this.rf.readtoolbar.setHiddenImage(IMG_COPY, false);
			this.rf.readtoolbar.setHiddenImage(IMG_MODIFY, false);
			this.rf.readtoolbar.setHiddenImage(IMG_EXEMPT, false);
			this.rf.readtoolbar.setHiddenImage(IMG_APPROVE, false);
		}

		// Without OPAXES, Exempt is both hidden and disabled; with OPAXES it is shown and enabled.
		if (!this.fa.HasAxs(ForAccess.OPAXES))
			this.rf.readtoolbar.setDisableImage(IMG_EXEMPT);
		else
			this.rf.readtoolbar.setEnableImage(IMG_EXEMPT);

		// Delete is hidden for the sender when the header forbids sender deletion. For anyone else
		// it is hidden unless OPAXES is held.
		if ((this.rf.fromSame() && this.rf.readHeader.senderNoDel())|| ((!this.rf.fromSame() && !this.fa.HasAxs(ForAccess.OPAXES))))
			this.rf.readtoolbar.setHiddenImage(IMG_DELETE, true);
		else
			this.rf.readtoolbar.setHiddenImage(IMG_DELETE, false);

		// This overrides the Modify setting above. For the sender, only senderNoMod hides it, even
		// without OPAXES.
		if ((this.rf.fromSame() && this.rf.readHeader.senderNoMod()) || (!this.rf.fromSame() && !this.fa.HasAxs(ForAccess.OPAXES)))
			this.rf.readtoolbar.setHiddenImage(IMG_MODIFY, true);
		else
			this.rf.readtoolbar.setHiddenImage(IMG_MODIFY, false);

		// Download is disabled, not hidden, when there is no attachment. A lack of DLAXES hides
		// it instead.
		if (!this.rf.readHeader.hasAttachment())
			this.rf.readtoolbar.setDisableImage(IMG_DOWNLOAD);
		else
			this.rf.readtoolbar.setEnableImage(IMG_DOWNLOAD);
		
		// Approve is greyed whenever the message has no attachment, even for a holder of OPAXES.
		// It is visible only with OPAXES, as set above.
		if (!this.rf.readHeader.hasAttachment())
			this.rf.readtoolbar.setDisableImage(IMG_APPROVE);
		else
			this.rf.readtoolbar.setEnableImage(IMG_APPROVE);

		// need to check that "next" is for me
		if (rf.readHeader.hasNext()) {
			// Next and previous are enabled only when the header reports a following or preceding
			// item.
			this.rf.readtoolbar.setEnableImage(IMG_NEXT);
		} else {
			this.rf.readtoolbar.setDisableImage(IMG_NEXT);
		}
		// need to check that "previous" is for me
		if (rf.readHeader.hasPrev()) {
			this.rf.readtoolbar.setEnableImage(IMG_PREV);
		} else {
			this.rf.readtoolbar.setDisableImage(IMG_PREV);
		}
	}

	/**
	 * Pressing does nothing and returns true; actions run only on release, in toolbarUpCallBack.
	 */
	public boolean toolbarDownCallBack(Component c, int id) {
		return true;
	}

	/**
	 * Hover and loss of focus need no response from this client.
	 */
	public void toolbarOverCallBack(Component c, int id) {
	}

	public void toolbarLostFocusCallBack(Component c) {
	}

	/**
	 * bar is -1 if no frame field is set, and then no case matches and nothing runs. For each bar,
	 * a disabled id returns before the busy cursor is set; otherwise the action runs and the
	 * default cursor is put back.
	 */
	public void toolbarUpCallBack(Component c, int id) {
		int bar = -1;
		if (wgf != null) {
			bar = 0;
		}else if (rf != null) {
			bar = 1;
		}else if (sf != null) {
			bar = 2;
		}
		
		switch (bar) {
			case 0: // main wgforums toolbar

                    // Returning here, before setBusyCursor, leaves the cursor as it was for clicks
                    // on disabled buttons.
                    if (wgf.maintoolbar.isDisabled(id))
                            return;

                    wgf.setBusyCursor();
                    
                    switch (id) {

	                    case IMG_FORLIST :
	
	                            // treeGridMode is MESSAGEMODE for message listing and the forum list, and
	                            // THREADMODE for thread listing.
	                            wgf.treeGridMode = wgf.MESSAGEMODE;
	                            wgf.Do_Forum_List();
	                            break;
	
	                    case IMG_LSTMSGS :
	
	                            if (wgf.maintoolbar.isDisabled(IMG_LSTMSGS))
	                                    return;
	
	                            // A scan listing is removed and cleared so the forum tree can be
	                            // shown again. Open Message later picks a tree by whether scanTree
	                            // is null, so clearing it matters.
	                            if (wgf.scanTree != null) {
	                                    wgf.remove(wgf.scanTree);
	                                    wgf.scanTree = null;
	                            }
	
	                            wgf.forumTree.show();
	
	                            wgf.cullChildren();
	
	                            // Four tab-separated titles, each column given 25 percent; column
	                            // 0 is blue and column 1 is red.
	                            wgf.forumTree.setTitles("Forum/From\tTo\tTopic\tDate");
	                            wgf.forumTree.setColColor(0, Color.blue);
	                            wgf.forumTree.setColColor(1, Color.red);
                            
	                            for (int j = 0; j < 4; j++)
	                                    wgf.forumTree.setColPercent(j, 25);
                            
	                            wgf.treeGridMode = wgf.MESSAGEMODE;
	
	                            // The mode is set before this call, and the result of
	                            // forumSelectHandler is passed in as the argument to the fetch.
	                            wgf.getMessagesinForum(wgf.forumSelectHandler());
	                            wgf.numberOfMsgsNodes();
	                            wgf.openForumNode();
	                            wgf.forumTree.repaint();
	                            break;
	
	                    case IMG_LSTTHRS :
	
	                            if (wgf.maintoolbar.isDisabled(IMG_LSTTHRS))
	                                    return;
	
	                            if (wgf.scanTree != null) {
	                                    wgf.remove(wgf.scanTree);
	                                    wgf.scanTree = null;
	                            }
	
	                            wgf.forumTree.show();
	                            wgf.cullChildren();
	
	                            // Three columns at 33 percent each, 99 percent in total.
	                            wgf.forumTree.setTitles("Forum/Subject/From\tExcerpt\tDate");
	                            wgf.forumTree.setColColor(0, Color.blue);
	                            wgf.forumTree.setColColor(1, Color.red);
	
	                            for (int j = 0; j < 3; j++)
	                                    wgf.forumTree.setColPercent(j, 33);
	                            
	                            wgf.forumTree.repaint();
	                            // Thread mode must be set before the threads are fetched and
	                            // counted; the forum list and message listing both use message
	                            // mode.
	                            wgf.treeGridMode = wgf.THREADMODE;
	                            wgf.getThreadsinForum(wgf.forumSelectHandler());
	                            wgf.numberOfMsgsNodes();
	                            wgf.openForumNode();
	
	                            wgf.forumTree.repaint();
	                            break;
	
	                    case IMG_OPENMSG :
	
	                            // Opens a message by handing the selected row to the tree's fired
	                            // callback, as if it had been activated in the tree. The scan tree
	                            // takes priority when present, and nothing happens with no
	                            // selection.
	                            if (!wgf.maintoolbar.isDisabled(IMG_OPENMSG)) {
	
	                                    boolean isscantree = false;
	                                    Object sel = null;
	
	                                    if (wgf.scanTree != null) {
	                                            sel = wgf.scanTree.selected();
	                                            isscantree = true;
	                                    } else
	                                            sel = wgf.forumTree.selected();
	
	                                    if (sel != null) {
	                                            if (isscantree)
	                                                    wgf.TreeCallback(wgf.scanTree, Tree.FIRED, sel);
	                                            
	                                            else
	                                                    wgf.TreeCallback(wgf.forumTree, Tree.FIRED, sel);
	                                    }
	                            }
	
	                            break;
	
	                    case IMG_POSTMSG :
	
	                            // Stops if PostAccess refuses, or if a send window is already open
	                            // from the main frame or from its read frame. Setting the flag
	                            // before Do_Forum_Post makes a second click fall into the break
	                            // above.
	                            if (!wgf.PostAccess())
	                                    break;
	
	                            if (wgf.isSendLoaded() || ((wgf.rf != null) && (wgf.rf.isSendLoaded())))
	                                    break;
	
	                            wgf.setSendLoaded(true);
	                            wgf.Do_Forum_Post();
	                            break;
	
	                    case IMG_QKSETUP :
	
	                            wgf.Do_Scan_Setup();
	                            break;
	
	                    case IMG_QUIKSCAN :
	
	                            // Sets up the scan tree, chooses the forums to scan and adds their
	                            // nodes, then leaves the main frame in message mode.
	                            wgf.handleScanTreeSetup();
	                            wgf.setScanForums();
	                            wgf.addScanNodes();
	                            wgf.treeGridMode = wgf.MESSAGEMODE;
	                            break;
	                    
	                    case IMG_DOCK :
	                    		
	                            // Toggles between docked and undocked using isdocked.
	                            if (wgf.isdocked)
	                                    wgf.undock();
	                            else
	                                    wgf.dock();
	                            
	                            break;
	
	                    case IMG_MCLOSE :
	                    		
	                            // When docked, the frame is taken out of its parent, which is then
	                            // stopped. When undocked, the parent's main window closes its
	                            // children and is disposed before the parent is stopped.
	                            if (wgf.isdocked) {
	                                    wgf.wparent.remove(wgf);
	                                    wgf.wparent.stop();
	                            } else {
	                                    wgf.wparent.mainwindow.closeChildren();
	                                    wgf.wparent.mainwindow.dispose();
	                                    wgf.wparent.stop();
	                            }
	                            
	                            break;
	
	                    case IMG_HELP :
	                            // Opens the help window on the "forums" topic through the main
	                            // frame's applet.
	                            WgsHelp.loadHelpWin(wgf.m_Applet, "forums");
	
	                            break;
	
                    }
                    
                    // Reached after every main-bar action, so the busy cursor set above is
                    // cleared.
                    wgf.setDefaultCursor();
                    
                    break;
            
			case 1: // read message toolbar

                    // Same disabled-id check as the main bar, made against the read toolbar.
                    if (rf.readtoolbar.isDisabled(id))
                            return;
                    
                    rf.setBusyCursor();
                    
                    switch (id) {
	
	                    case IMG_REPLY :
	                            // Reply needs WRAXES and no send window open on either the read
	                            // frame or the main frame.
	                            if (fa.HasAxs(ForAccess.WRAXES) && !rf.isSendLoaded()&& !rf.wgf.isSendLoaded()){
	                            	// The flag is set before the reply window opens, so a repeated
	                            	// click fails the isSendLoaded test above.
	                            	rf.setSendLoaded(true);
	                                rf.Do_Message_Reply();
	                            }
	                            break;
	
	                    case IMG_PREV :
	                            // Thread mode steps through the thread, and otherwise through the
	                            // message list, matching the tooltips chosen in the constructor.
	                            if(rf.isThread)
	                            		rf.Handle_ThreadPrev();
	                            else
	                            		rf.Handle_MessagePrev();
	                            break;
	
	                    case IMG_NEXT :
	                            if(rf.isThread)
	                            		rf.Handle_ThreadNext();
	                            else
	                            		rf.Handle_MessageNext();
	                            break;
	
	                    case IMG_FORWARD :
	                            // Rights are checked again here, in addition to the button being
	                            // hidden without them.
	                            if (fa.HasAxs(ForAccess.OPAXES))
	                                    rf.Handle_Forward();
	                            break;
	
	                    case IMG_COPY :
	                            if (fa.HasAxs(ForAccess.OPAXES))
	                                    rf.Handle_Copy();
	                            break;
	
	                    case IMG_MODIFY :
	                            // Modify runs with OPAXES, or for the sender when the header
	                            // allows it. This is the same rule that hides the button.
	                            if (fa.HasAxs(ForAccess.OPAXES) || (rf.fromSame() && !rf.readHeader.senderNoMod()))
	                                    rf.Do_Message_Modify();
	                            
	                            break;
	
	                    case IMG_EXEMPT :
	                            if (fa.HasAxs(ForAccess.OPAXES))
	                                    rf.Handle_Exempt();
	                            
	                            break;
	
	                    case IMG_DELETE :
	                            // Same rule as the hiding rule: the sender may delete unless
	                            // senderNoDel is set, and anyone holding OPAXES may delete.
	                            if ((rf.fromSame() && !rf.readHeader.senderNoDel())|| fa.HasAxs(ForAccess.OPAXES))
	                                    rf.Handle_Delete();
	                            
	                            break;
	
	                    case IMG_APPROVE :
	                            // Needs both OPAXES and an attachment, which are the conditions
	                            // that make the button visible and enabled.
	                            if (fa.HasAxs(ForAccess.OPAXES) && rf.readHeader.hasAttachment())
	                                    rf.Handle_Approve();
	                            break;
	
	                    case IMG_DOWNLOAD :
	                            if (rf.readHeader.hasAttachment()) {
	                                    // OPAXES downloads any attachment. DLAXES can
	                                    // download only attachments that do not need approval.
	                                    // Everyone else gets a notice.
	                                    if (fa.HasAxs(ForAccess.OPAXES)|| (fa.HasAxs(ForAccess.DLAXES)&& !rf.readHeader.needsApproval())) {
	                                            rf.Handle_DownLoad();
	                                    } else {
	                                            // Shown when an attachment exists but the rights
	                                            // above do not cover it; with no attachment the
	                                            // click does nothing.
	                                            ForumNotify fn = new ForumNotify("Can't download attachment","Sorry, but that attachment is not available to you.");
	                                            fn.show();
	                                    }
	                            }
	                            
	                            break;
	                    
	                    case IMG_RCLOSE :
	                            // Closes the read frame and ignores the other state.
	                            rf.Do_Close();
	                            
	                            break;
                    }
                    
                    rf.setDefaultCursor();
                    
                    break;
            
			case 2: // Send toolbar

                    // Same disabled-id check as the other bars, made against the send toolbar.
                    if (sf.sendtoolbar.isDisabled(id))
                            return;
                    
                    sf.setBusyCursor();
                    
                    switch (id) {
                    
                            case IMG_SEND :
                                    // Send, Find and Upload call their send-frame handlers
                                    // directly, with no access check.
                                    sf.Do_Send_Message();
                                    
                                    break;
                            case IMG_FIND :
                                    sf.Do_Find_User();
                                    
                                    break;
                            case IMG_UPLOAD :
                                    sf.Do_Upload();
                                    
                                    break;
                            case IMG_SCLOSE :
                                    // As File/Close: an upload in progress is aborted first.
                                    sf.finish(false);
                                    sf.Do_Close();
                                    
                                    break;
                    }
                    
                    sf.setDefaultCursor();
                    
                    break;
            }
	}

}
