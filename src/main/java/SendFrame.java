/*
 * Composes a new forum post, a quoted reply or an edit of an existing message; the constructor
 * used sets one bit in sendtype, and that bit later picks the server endpoint in Handle_SendMsg.
 * Each constructor fills the dock bar and header fields, then CommonInit builds the menus,
 * toolbar, CC field and layout. On send, othpost builds a form-encoded body from the To, Topic and
 * CC fixers and the rewrapped text from TextFixer, and webComm posts it. While the user types,
 * handleEvent caps the length and uses newLine and LastWord to push the last word onto a new line.
 * m_tmpid links any attachment upload window to this message.
 */
import com.welmerel.dockbar.dockbar;
import com.welmerel.toolb.toolbar;
import com.welmerel.webComm.webComm;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

class SendFrame extends extendedPanel
{
    TextArea SendTxt;
    msgHeaderInfo SendHdr;
    MessageHeader headers;
    MenuBar m_MenuBar;
    /**
     * Default recipient placed in To for new posts, and sent by ToFixer whenever To is left blank.
     */
    private static String m_toAll = "** ALL **";
    /**
     * Wrap width used by TextFixer; it is reset on each newline to QuoteLen for lines check4Quote
     * marks as quoted and to 72 otherwise.
     */
    private int TruncLen=72;
    private static final int QuoteLen=79;
    webComm webC;
    WGForumsFrame wgf;
    ReadFrame rf;
    StringBuffer textbuf;
    int sendtype;
    FileDialog fd;
    ForumToolBar wgsendtoolbar;
    toolbar sendtoolbar;
    String host;
    int len;
    boolean isdocked;
    dockbar senddbar;
    WGForums wparent;
    Applet m_Applet;
    boolean m_haveUploadWin=false;
    /**
     * Set once in CommonInit and sent as tmpid with the post, the upload page and the upload
     * abort, so all three refer to the same message.
     */
    long m_tmpid;

    static final int MAXTEXT = 16384;
	/**
	 * Bit flags ORed into sendtype; each constructor sets only one, and Handle_SendMsg tests POST,
	 * then REPLY, then MODIFY.
	 */
	static final int REPLY=(1<<1);
	static final int POST=(1<<2);
	static final int MODIFY=(1<<3);

	/**
	 * New-post constructor: To starts as m_toAll, Topic starts empty, and the panel docks only
	 * when the forum frame is docked.
	 */
	public SendFrame(WGForumsFrame wparent) {
    
        webC = new webComm(wparent);
        setLayout(new ForumLayout());
	    show();
	    validate();
	    host = wparent.host;
	    this.wparent = wparent.wparent;
	    m_Applet = wparent.m_Applet;
	    senddbar = new dockbar(this,"Posting in " + wparent.uinf.CurrentForum,1,1);
	    sizeSendBar();
	    if(wparent.isdocked) {
		    add(senddbar);
		    isdocked=true;
	    }
	    else isdocked = false;
	    this.wgf = wparent;
	    sendtype |= POST;
	    SendTxt = new TextArea();
	    headers = new MessageHeader();
	    headers.setMaxLimit(256);
	    headers.setEditBackground(Color.white);
	    headers.addField("To",m_toAll);
	    headers.addField("Topic");
	    headers.resize(size().width,headers.size().height);
	    CommonInit();
    }
    public String getHeaderField(String f) {
        return headers.getField("To");
    }
    public void setHeaderField(String k, String v) {
        headers.setField(k, v);
    }
    /**
     * Reply constructor: To is the original sender, the topic is kept, and the body starts as the
     * original text run through QuoteTxt.
     */
    public SendFrame(msgHeaderInfo messageparm, StringBuffer origText, ReadFrame rf) {
        
        webC = new webComm(rf.wgf);
        setLayout(new ForumLayout());
	    show();
	    validate();
	    host = rf.wgf.host;
	    this.rf = rf;
	    wgf = rf.wgf;
	    wparent = rf.wgf.wparent;
	    m_Applet = rf.wgf.m_Applet;
	    senddbar = new dockbar(this,"Replying to Message #" + messageparm.MessageID
	    + " in "  + this.rf.getHashedForum(),5,1); 
	    sizeSendBar();
	    if(this.rf.isdocked) {
		    add(senddbar);
		    isdocked = true;
	    }
	    else isdocked = false;
	    sendtype |= REPLY;
	    // Must be set before QuoteTxt below, which reads SendHdr.From for the quote prefix.
	    SendHdr = messageparm;
	    headers = new MessageHeader();
	    headers.setEditBackground(Color.white);
	    headers.addField("To",messageparm.From);
	    headers.addField("Topic",messageparm.Topic);
	    headers.resize(size().width,headers.size().height);
	    SendTxt = new TextArea(QuoteTxt(origText));
	    CommonInit();
	}
    /**
     * Modify constructor: To is taken from the stored message, and the body starts as the given
     * text without quoting; mod is not read.
     */
    public SendFrame(msgHeaderInfo messageparm, StringBuffer text, int mod, ReadFrame rf) {
        
        webC = new webComm(rf.wgf);
        setLayout(new ForumLayout());
	    show();
	    validate();
	    host = rf.wgf.host;
	    this.rf = rf;
	    wgf = rf.wgf;
	    wparent = rf.wgf.wparent;
	    m_Applet = rf.wgf.m_Applet;
	    senddbar = new dockbar(this,"Modifying Message #" + messageparm.MessageID
	    + " in "  + this.rf.getHashedForum(),5,1); 
	    sizeSendBar();
	    if(this.rf.isdocked) {
		    add(senddbar);
		    isdocked = true;
	    }
	    else isdocked = false;
	    sendtype |= MODIFY;
	    SendHdr = messageparm;
	    headers = new MessageHeader();
	    headers.setEditBackground(Color.white);
	    headers.addField("To",messageparm.To, false);
	    headers.addField("Topic",messageparm.Topic);
	    headers.resize(size().width,headers.size().height);
	    SendTxt = new TextArea(text.toString());
	    CommonInit();
	}

    /**
     * Fits the dock bar to the panel width and to one text line plus 5 pixels.
     */
    public void sizeSendBar() {
        
	    senddbar.resize(size().width,senddbar.GetFontHeight()+5);
	    senddbar.titleResize(size().width, senddbar.GetFontHeight()+5);
	}
    /**
     * Both size hints return the current size, so the layout keeps the 640x480-plus-insets size
     * that CommonInit sets.
     */
    public Dimension minimumSize() {
        return new Dimension(size().width,size().height);
    }
    public Dimension preferredSize() {
        return new Dimension(size().width,size().height);
    }

	/**
	 * Shared tail of every constructor; it needs sendtype, headers and SendTxt set first, since it
	 * reads sendtype and adds headers and SendTxt.
	 */
	public void CommonInit() {

        m_tmpid=System.currentTimeMillis();
	    wgsendtoolbar = new ForumToolBar(null,null,this);
	    if((sendtype & MODIFY)!=0 && sendtoolbar!=null) {
	        sendtoolbar.setHiddenImage(ForumToolBar.IMG_UPLOAD,true);
	    }
	    setFont(new Font("MS Sans Serif",Font.PLAIN,12));
	    m_MenuBar = new MenuBar();
	    Menu m = new Menu("File");
	    m.add(new MenuItem("Send"));
	    ForAccess acs = new ForAccess(wgf);
	    // The upload menu item appears only for users with ULAXES access; for everyone else the
	    // toolbar's upload image is hidden.
	    if(acs.HasAxs(ForAccess.ULAXES)) {
	        m.add(new MenuItem("Upload File Attachment"));
	    }
	    else {
	        sendtoolbar.setHiddenImage(ForumToolBar.IMG_UPLOAD,true);
	    }
	    m.add(new MenuItem("Close"));
	    m_MenuBar.add(m);
	    m = new Menu("Options");
	    m.add(new MenuItem("Find User"));
	    m_MenuBar.add(m);
	    setBackground(Color.lightGray);
	    show();
	    hide();
	    resize(insets().left+insets().right+640,insets().top+insets().bottom+480);
	    show();
	    SendTxt.setBackground(Color.white);
	    add(sendtoolbar);
	    // A CC field is added only for posts and replies, after To and Topic, so it is the third
	    // header row.
	    if((sendtype & MODIFY)==0)headers.addField("CC");
	    add(headers);
	    add(SendTxt);
	    textbuf = new StringBuffer();
	    headers.focusField(0);
	    show();
	    validate();
	    repaint();
	}

	/**
	 * Prefixes each quoted line with up to the first two non-space characters of the sender's
	 * name, uppercased, plus ">". From "john doe" every line, the first included, starts with
	 * "JO>". Characters after column 75 of a source line are dropped, and the line's newline is
	 * kept when that happens. No prefix follows the last newline.
	 */
	public String QuoteTxt(StringBuffer src) {
	
	    StringBuffer sb = new StringBuffer();
	    StringBuffer initials = new StringBuffer();
	    int col=0;
	    int x=0;
	    int y;
	    int cut = 0;
	
	    for(y=0; y<SendHdr.From.length(); y++) {
	        if(SendHdr.From.charAt(y) != ' ') {
	            initials.append(SendHdr.From.charAt(y));
	            if(++x==2)break;
	        }
	    }
	    for(y=0; y<src.length(); y++) {
	        // The prefix goes before the first character of every line, newline included, so blank
	        // lines also become "JO>".
	        if(col==0) sb.append(initials.toString().toUpperCase() + ">");
	        col++;
	        // col counts source characters on the line; only the first 75 are copied, so a newline
	        // at column 76 or later is dropped here and put back below when cut is set.
	        if(col < 76) sb.append(src.charAt(y));
	        else cut = 1;

	        if(src.charAt(y) == '\n') {
	            if(cut!=0)sb.append("\n");
	            col=0;
	            cut=0;
	        }
	    }
	    return(sb.toString());
	}			

	public void paint(Graphics g) {
    
	    // Lays out the children again before each paint, so they follow the current panel size.
	    layout();
	    super.paint(g);
	}

	public int GetStrWidth(String text) {
        
	    FontMetrics f=getFontMetrics(getFont());
	    return(f.stringWidth(text));
	}

	/**
	 * Walks back from the end to the last newline, or to the first character, and returns the last
	 * line (with its leading newline) once its pixel width reaches the text area width minus 60;
	 * otherwise it returns "". On a 400-pixel area, a 350-pixel last line is returned and a
	 * 200-pixel one is not.
	 */
	public String newLine() {
    
	    int x;

	    textbuf.setLength(0);
	    textbuf.append(new String(SendTxt.getText()));
	    for(x=textbuf.length(); x>0; x--) {
	        if(textbuf.charAt(x-1) == '\n' || x==1) {
	            if(GetStrWidth(textbuf.toString().substring(x-1,textbuf.length()))
	                >= SendTxt.size().width - 60) {
	                return(textbuf.toString().substring(x-1,textbuf.length()));
	            }
	            else return("");
	        }
	    }

	    return("");
	}

	/**
	 * Searches at most 80 characters back from the end for a space; on a hit it cuts the text area
	 * at that space and returns the word after it. For "hello world" the area becomes "hello" and
	 * "world" is returned; with no space found the text is left alone and "" comes back.
	 */
	public String LastWord(String text) {
    
	    int x;
	    int h;

	    textbuf.setLength(0);
	    textbuf.append(new String(text));
	    h = textbuf.length();
	    for(x=h; x>h-80 && x>0; x--) {
	        if(textbuf.charAt(x-1) == ' ') {
	            textbuf.setLength(x-1);
	            SendTxt.setText(textbuf.toString());
	            return(text.substring(x,h));
	        }	
	    }

	    return("");
	}

	/**
	 * Grows a string of 'a's until its pixel width reaches the text area width minus 10, and
	 * returns that width; it also stores the area width in len.
	 */
	public int findWrap() {
	
	    StringBuffer gstr;

	    gstr = new StringBuffer("a");
	    for(len=SendTxt.size().width; GetStrWidth(gstr.toString()) < len - 10;
	         gstr.append("a")) {
	     }
	    return(GetStrWidth(gstr.toString()));
	}

	public boolean Handle_SendMsg() {
    
	    String url;
	    String response;

	    // Empty text sends nothing and reports failure.
	    if(SendTxt.getText().length() == 0) return(false);
	    if((sendtype&POST)!=0) {
	        url = "http://" + host + "/forums/sendmsg?";
	        webC.postRequest(url, othpost());
	        // Any reply longer than 5 characters is taken as an error message and shown in a
	        // StatusFrame; the send then fails and the frame stays open.
	        if((response = webC.getRequestResponse()).length() > 5) {
	            new StatusFrame(this,"Post Error",response);
	            return(false);
	        }
	    }
	    else if((sendtype&REPLY)!=0) {
	        url = "http://" + host + "/forums/replymsg?";
	        // Replies and edits name the target message by prefixing msgid to the common body.
	        webC.postRequest(url,"msgid=" + SendHdr.MessageID + "&" +  othpost());
	        if((response = webC.getRequestResponse()).length() > 5) {
	            new StatusFrame(this,"Reply Error",response);
	            return(false);
	        }
	    }
	    else if((sendtype&MODIFY)!=0) {
	        url = "http://" + host + "/forums/modifymsg?";
	        webC.postRequest(url,"msgid=" + SendHdr.MessageID + "&" + othpost());
	        if((response = webC.getRequestResponse()).length() > 5) {
	            new StatusFrame(this,"Modify Error",response);
	            return(false);
	        }
	        // After a successful edit, the new topic and text are copied into the reader so it
	        // shows the edited message without fetching it again.
	        rf.readHeader.Topic = headers.getField("Topic");
	        rf.MsgText.setLength(0);
	        rf.MsgText.append(SendTxt.getText());
	        rf.ReadTxt.setText(SendTxt.getText());
	        rf.setFields();
	    }
	    return(true);
	}
	public String getHashedForumId() {
	    return(wgf.uinf.CurrentForumID);
	}
	/**
	 * New posts (SendHdr null) take the forum id from the forum frame's user info, while replies
	 * and edits take it from the reader. To, Topic and CC encode themselves; only the body text is
	 * encoded here.
	 */
	public String othpost() {
    
	    String post="";
	    if(SendHdr==null) 
	            post = "forum=" + wgf.uinf.CurrentForumID + "&"
	            + ToFixer() + "&" + TopicFixer()
	            + "&" +  CCFixer() + "&" + "text="
	            + URLEncoder.encode(TextFixer());
	    else post = "forum=" + rf.getHashedForumId() + "&"
	            + ToFixer() + "&" + TopicFixer()
	            + "&" +  CCFixer() + "&" + "text="
	            + URLEncoder.encode(TextFixer());
	    post = post + "&tmpid=" + m_tmpid;
	    return(post);
	}

	/**
	 * Checks the three characters after position x for a quote marker; the caller must ensure x+3
	 * is inside the buffer. After a newline followed by "JO>", the '>' at offset 3 returns true.
	 */
	public boolean check4Quote(StringBuffer sb,int x) {
    
	    int y;
	    for(y=1; y<4; y++) {
	        if(sb.charAt(x+y) == '<' ||
	           sb.charAt(x+y)=='>' ||
	           sb.charAt(x+y)=='{' ||
	           sb.charAt(x+y)=='}' ||
	           sb.charAt(x+y)=='[' ||
	           sb.charAt(x+y)==']' ||
	           sb.charAt(x+y)=='|' ||
	           sb.charAt(x+y)==':')
	                return(true);
	    }
	    return(false);
	}

	public String TextFixer() {
		
		// Handle_SendMsg returns before this on empty text, so charAt(0) always has a character to
		// read.
		StringBuffer newstr=new StringBuffer(SendTxt.getText());

		// A leading newline lets the newline branch below apply the quote test to the first line
		// too.
		if(newstr.charAt(0)!='\n') newstr.insert(0,'\n');
		int x=0;
		int y;
		int z=0;
		for(y=0; y<newstr.length(); y++) {
		    x++;
		    z=0;
		    if(newstr.charAt(y)=='\n') {
		        x=0;
		        if(y+3<newstr.length() && check4Quote(newstr,y)) {
		            TruncLen = QuoteLen;
		        }
		        else TruncLen=72;

		        }
		    // When the column count reaches TruncLen, the nearest space in the current line
		    // becomes a newline; with no space, a newline is inserted before the character that
		    // overflowed.
		    if(x==TruncLen) {
		        int a;
		        for(a=y; a>y-x; a--) {
	                if (newstr.charAt(a)==' ') {
	                    newstr.setCharAt(a,'\n');
	                    z=1;
	                    break;
	                }
		        }
		        if(z==0) {
	                newstr.insert(y,'\n');
	                y++;
		        }
		        else y=a;

		        // Joins the next single newline into a space so the cut-off words flow into the
		        // following line; a double newline (a paragraph break) stops the search and stays.
		        for(a=y+1; a<newstr.length()-1; a++) {
	                if(newstr.charAt(a)=='\n' && newstr.charAt(a+1)=='\n') break;
	                if (newstr.charAt(a)=='\n') {
	                    newstr.setCharAt(a,' ');
	                    break;
	                }
		        }
		        x=0;
		    }
		}
		System.out.println("string: " + newstr.toString());
		return(newstr.toString());
	}
	public String ToFixer() {
        
	    String x = headers.getField("To");
		x = x.trim();
		// A blank To is sent as m_toAll.
		if(x==null || x.length()==0) x=m_toAll;
	    return("to=" + URLEncoder.encode(x));
	}

	public String TopicFixer() {
        
	    String x = headers.getField("Topic");
		x = x.trim();
	    if(x==null || x.length()==0) x="<none>";
	    return("topic=" + URLEncoder.encode(x));
	}

	public String CCFixer() {
        
	    String x = headers.getField("CC");
		x = x.trim();
	    // A blank CC list is sent as the literal 0.
	    if(x==null || x.length() == 0) 
	        return("cclist=0");
	    else
	        return("cclist=" +  URLEncoder.encode(x));
	} 

	public void Do_Send_Message() {
    
	    // Only a successful send closes the upload window without aborting it, refreshes the
	    // reader's header and toolbar, and closes this panel.
	    if(Handle_SendMsg()==true) {
	        finish(true);
	        if(rf != null) {
	            rf.readHeader = rf.getMessageHeader(rf.readHeader.MessageID);
	            rf.wgreadtoolbar.setReadToolBarAxes();
	        }
	        Do_Close();
	        System.gc();
	    }
	}

	public void Do_Find_User() {
	    new FindFrame(this);
	}	

	public void Do_Upload() {
    
	    try {
	        // Opens the upload page in the browser window named forumxfer, tagged with this
	        // message's tmpid, and records that it is open so finish will close it.
	        URL u = new URL("http://" + wgf.host + "/forums/pop.htm" + "?tmpid=" + m_tmpid);
	        wgf.m_Applet.getAppletContext().showDocument(u,"forumxfer");
	        m_haveUploadWin = true;
	    }
	    catch(MalformedURLException e) {
	            System.out.println(e);
	    }
	    catch(IOException e) {
	        System.out.println(e);
	    }
	}

	public boolean handleEvent(Event evt) {
    
	    String text;
	    int l;

		if(evt.target.equals(SendTxt)) {
			text=SendTxt.getText();
			// Once the text reaches MAXTEXT characters it is cut to MAXTEXT-1 (16383) and the
			// event is consumed.
			if(text.length()>=MAXTEXT) {
				SendTxt.setText(text.substring(0,MAXTEXT-1));
				return true;
				}
		}
	    if(evt.id==Event.KEY_RELEASE && evt.target.equals(SendTxt)) {
	        String wrapstr;

	        // After each key release, if the last line is nearly as wide as the text area, its
	        // last word moves to a new line followed by a space, and the final character is
	        // selected.
	        if((wrapstr=newLine()).length() > 0) {
	            SendTxt.appendText("\n" + LastWord(SendTxt.getText()) + " ");
	            l=SendTxt.getText().length();
	            SendTxt.select(l-1, l);
	        }
	    }
	    switch(evt.id) {
	        case Event.WINDOW_DESTROY:
	            // Closing the window aborts any pending upload, disposes the separate send window
	            // and shows the parent frame again.
	            finish(false);
	            if(wparent.sendwindow != null) {
	                wparent.sendwindow.dispose();
	                wparent.sendwindow = null;
	            }
	            if(wgf != null) {
	                wgf.setSendLoaded(false);
	                wgf.show();
	            }
	            else if(rf != null) {
	                rf.setSendLoaded(false);
	                rf.show();
	            }
	            System.gc();
	            return(true);
	    }
	    return(super.handleEvent(evt));
	}
	public void finish(boolean blData) {
    
	    try {
	        // Does nothing unless Do_Upload opened the upload window; when the send was abandoned,
	        // it first sends the abort request for this tmpid, then loads closer.htm into that
	        // window.
	        if(m_haveUploadWin==false)return;
	        if(blData==false) {
	            webC.sendRequest("http://" + wgf.host + "/email/ulabort?tmpid=" + m_tmpid);
	        }
	        URL u = new URL("http://" + wgf.host + "/forums/closer.htm");
	        wgf.m_Applet.getAppletContext().showDocument(u,"forumxfer");
	        m_haveUploadWin = false;
	    }
	    catch(MalformedURLException e) {
	            System.out.println(e);
	            Thread.dumpStack();
	    }
	}
	public void Do_Close() {
    
        // An undocked panel disposes its own window; a docked one removes itself and puts back the
        // forum frame for posts, or the reader for replies and edits.
        if(isdocked == false) wgf.wparent.sendwindow.dispose();
        else {
            wparent.remove(this);
            if((sendtype & POST) != 0) wparent.add("Center",wgf);
            else wparent.add("Center",rf);
            wparent.repaint();
            wparent.layout();
        }
        if(wgf != null) {
            wgf.setSendLoaded(false);
            wgf.resolveFocus();
            wgf.repaint();
        }
        if(rf != null) {
            rf.setSendLoaded(false);
            rf.repaint();
        }
    }
    public void setBusyCursor() {
        // An undocked panel switches its window's cursor; a docked one runs the spinner on its
        // dock bar.
        if(isdocked == false) wparent.sendwindow.setBusyCursor();
        else senddbar.activateSpinner();
    }
    public void setDefaultCursor() {
        if(isdocked == false) wparent.sendwindow.setDefaultCursor();
        else senddbar.killSpinner();
    }
}
