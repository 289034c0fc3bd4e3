/*
 * Dialog for viewing and editing a user's QuickScan settings on a forum server. The constructor
 * first loads the current settings line and the forum list over HTTP through webC. It then builds
 * the keyword and start-message fields, four flag checkboxes and a multi-select forum list from
 * that state. Pressing Save sends the text fields and flags in one GET request and, only if that
 * reply is accepted, posts the ids of the selected forums. Save and window close both dispose the
 * frame and clear the owner's scanframe reference. List rows and qforvec share positions, so a
 * selected row index maps straight to its ForumListInfo.
 */
import com.welmerel.webComm.webComm;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.List;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

class ScanFrame extends Frame {

    String host;
    webComm webC;
    /**
     * Number of forum lines parsed into qforvec; Populate_QSFList uses it as the row count.
     */
    int numqscanfors;
    /**
     * Row indexes selected in Forums2Scan, refreshed by GetSelInd just before they index into
     * qforvec on save.
     */
    int [] selfarr;
    /**
     * ForumListInfo entries in the order the server sent them, which is also the order of the
     * Forums2Scan rows.
     */
    Vector qforvec;
    String cfid;
    /**
     * Scratch holder for the latest response line or reply body, reused by both loading and
     * saving.
     */
    String inline;
    String keywrds;
    /**
     * Raw fields from the five-field settings line; curfor is sent back unchanged on save, numfor
     * is not sent back (the selected count is sent instead), and flags is decoded only by
     * Det_Flags.
     */
    String curfor;
    String numfor;
    String flags;
    String startmsg;
    String TTL_Keywrd = "   Keywords:";
    String TTL_Start = "Start Msg #:";

    String TTL_Forums = "QuickScan Forums";

    HeaderField KeyWrdTxt;
    HeaderField StartMsgTxt;
    Checkbox NewMsgChk;
    Checkbox MsgswAttChk;
    Checkbox Msgs2UChk;
    Checkbox MsgsFromUChk;
    Button SavButton;
    List Forums2Scan;

    TextBar m_listTitle;

    WGForumsFrame wgf;

    ScanFrame (String nhost, String ncfid, WGForumsFrame nwgf) {
        super("Scan Setup");
        addWindowListener(new windowCloser());
        webC = new webComm( nwgf );
        setLayout(new ScanLayout());
        setFont(new Font("Courier",Font.BOLD,12));
        wgf=nwgf;
        host=nhost;
        cfid=ncfid;
        qforvec=new Vector();
        // Must run before the HeaderFields are built, because they take keywrds and startmsg as
        // their initial text; if no five-field settings line arrived, both are still null.
        Handle_ScanInfo(host);
        setBackground(Color.lightGray);
        show();hide();
        SavButton = new Button("Save");
        KeyWrdTxt = new HeaderField("Keywords", keywrds, true);
        KeyWrdTxt.setEditBackground(Color.white);
        KeyWrdTxt.setForeground(this.getForeground());
        StartMsgTxt = new HeaderField("Start Msg #", startmsg, true);
        StartMsgTxt.setEditBackground(Color.white);
        StartMsgTxt.setForeground(this.getForeground());
        NewMsgChk = new Checkbox("New Messages");
        MsgswAttChk = new Checkbox("Messages w/ attachments");
        Msgs2UChk = new Checkbox("Messages to you");
        MsgsFromUChk = new Checkbox("Messages from you");
        Forums2Scan = new List();
        Forums2Scan.setBackground(Color.white);
        Forums2Scan.setMultipleSelections(true);

        m_listTitle = new TextBar();
        m_listTitle.addPart(TTL_Forums);

        add(KeyWrdTxt);
        add(StartMsgTxt);
        add(NewMsgChk);
        add(MsgswAttChk);
        add(Msgs2UChk);
        add(MsgsFromUChk);
        add(Forums2Scan);
        add(SavButton);
        // The title is added after the list because ScanLayout places a TextBar relative to a List
        // it has already met in component order, which puts the title directly above the list.
        add(m_listTitle);
        // Frame.minimumSize asks ScanLayout.minimumLayoutSize, so the window starts at the
        // smallest size that fits every widget.
        this.resize(this.minimumSize());
        setResizable(true);
        show();
        toFront();
        // Flags must be applied after the checkboxes exist; a flags value that was never received
        // or is not numeric leaves every checkbox clear.
        Det_Flags();
        Populate_QSFList();
        validate();show();
    }

    /**
     * Clears inside a one-pixel border and revalidates before the normal paint, so ScanLayout
     * reruns whenever the layout has been invalidated.
     */
    public void paint(Graphics g) {
      g.clearRect(1,1,this.size().width,this.size().height);
      validate();
      super.paint(g);
    }
    public void  Handle_SaveQscanInfo(){
        String kwds=URLEncoder.encode(KeyWrdTxt.getText());
        // An empty keyword field is sent as the literal 0 rather than as an empty parameter.
        if( ! (kwds.length() > 0) )
      kwds = "0";
        String startm=URLEncoder.encode(StartMsgTxt.getText());
        int selnum,added;
        StringBuffer forli=new StringBuffer();
        forli.setLength(0);
        // selnum is the selected-row count; it is sent as numfor and also bounds the loop over
        // selfarr below.
        selnum=this.GetNumFor();
        webC.sendRequest( 
          "http://" + host
          + "/forums/qscansave?"
          + "kwds=" + kwds + "&"
          + "curfor=" + curfor + "&"
          + "numfor=" + selnum + "&"
          + "flagnu=" + GetFlag(0) + "&"
          + "flagmwat=" + GetFlag(1) + "&"
          + "flagm2u=" + GetFlag(2) + "&"
          + "flagmfu=" + GetFlag(3) + "&"
          + "startm=" + startm );

        inline = webC.getRequestResponse();
        // Any reply longer than five characters is treated as an error message: it is shown in a
        // StatusFrame and the forum list is not posted, while a two-character reply carries on.
        if (inline.length() > 5) {
            new StatusFrame(this,"Save Error",inline);
            return;
        }
        // If selfarr holds fewer entries than selnum, the catch below stops the loop and keeps the
        // ids gathered so far.
        this.GetSelInd();
        added=0;
        for (int i = 0; i < selnum; ++i) {
            try {
                ForumListInfo fli = (ForumListInfo)qforvec.elementAt(selfarr[i]);
                // Ids get a trailing comma; rows 0 and 2 holding ids 7 and 9 give 7,9,
                forli.append("" + fli.ForumId + ",");
                ++added;
            }
            catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("Array out of bounds on qscan forums.");
                break;
            }
        }
        // no forums selected: send "0" as the list
        if ( ! (added > 0) )
            forli.append("0");
        // The forum list goes in a POST body as qfors, and its reply is judged by the same
        // five-character rule.
        webC.postRequest("http://" + host + "/forums/qscanfsave?",
                       "qfors=" + forli.toString());
        inline = webC.getRequestResponse();
        if (inline.length() > 5) {
            new StatusFrame(this,"Error!",inline);
        }
    }
    /**
     * Reads two server replies line by line, splitting each on tabs and skipping lines with the
     * wrong field count. If several settings lines match, the last one wins. The counter and
     * vector are reset first so a repeated call does not append duplicate forums.
     */
    public void  Handle_ScanInfo(String nhost){
        numqscanfors=0;
        if ( qforvec.isEmpty() == false )
       qforvec.removeAllElements();
   if ( webC.sendRequestMultiResponse("http://" + nhost + "/forums/qscaninfo/") ) {
            while ( (inline = webC.getNextMulti()) != null ) {
                StringTokenizer st;
                st = new StringTokenizer(inline,"\t");
                if ((st.countTokens()) == 5) {
                    keywrds=st.nextToken();
                    // The literal (none) is shown as an empty keyword field.
                    if (keywrds.compareTo("(none)")==0)
                  keywrds="";
                    curfor=st.nextToken();
                    numfor=st.nextToken();
                    flags=st.nextToken();
                    startmsg=st.nextToken();
                }
            }
        }
        // Forum lines need exactly three tab fields, passed in order to ForumListInfo with the
        // third converted by new Integer.
        if (webC.sendRequestMultiResponse("http://" + nhost + "/forums/qscanforums/")) {
            while ( (inline = webC.getNextMulti()) != null ) {
                StringTokenizer st;
                st = new StringTokenizer(inline,"\t");
                if ((st.countTokens()) == 3) {
                    qforvec.ensureCapacity(numqscanfors+1);
                    qforvec.addElement(new ForumListInfo(st.nextToken(),st.nextToken(),
                                                         new Integer(st.nextToken())));
                    ++numqscanfors;
                }
            }
        }
    }
    /**
     * Counts selected rows by asking isSelected for each index from 0 through countItems.
     */
    public int GetNumFor(){
        int cntselfor=0;
   int count = Forums2Scan.countItems();
        for (int i=0;i<=count;++i){
            if (Forums2Scan.isSelected(i))
          ++cntselfor;
        }
   return(cntselfor);
    }
    public void GetSelInd(){
        selfarr=Forums2Scan.getSelectedIndexes();
    }

    /**
     * Index 0 to 3 maps to New Messages, attachments, to you and from you, returning 1 when
     * checked and 0 otherwise; any other index gives 0.
     */
    public String GetFlag(int index){
        switch(index){
        case 0:
            if (NewMsgChk.getState()){
                return("1");
            } else {
                return("0");
            }
        case 1:
            if (MsgswAttChk.getState()){
                return("1");
            } else {
                return("0");
            }
        case 2:
            if (Msgs2UChk.getState()){
                return("1");
            } else {
                return("0");
            }
        case 3:
            if (MsgsFromUChk.getState()){
                return("1");
            } else {
                return("0");
            }
        }
        return("0");
    }
    /**
     * Rows are added in qforvec order, so row i is element i, which the save relies on; rows whose
     * Selected is set start out selected.
     */
    public void Populate_QSFList(){
        int i;
        Forums2Scan.clear();
        for (i=0;i<numqscanfors; ++i){
            ForumListInfo fl = (ForumListInfo) qforvec.elementAt(i);
            Forums2Scan.addItem(fl.ForumName);
            if (fl.Selected)
          Forums2Scan.select(i);
        }
    }
    /**
     * Sets each checkbox from one bit of the numeric flags string: 0x200 New Messages, 0x400
     * attachments, 0x800 to you, 0x1000 from you. For example, 1536 is 0x600, which checks the
     * first two boxes and clears the other two.
     */
    public void Det_Flags(){
        int bits;
        try {
            bits = Integer.parseInt(flags);
        } catch (NumberFormatException e) {
            bits = 0;
        }
        if ((bits & 0x200) != 0)
            NewMsgChk.setState(true);
        else
            NewMsgChk.setState(false);
        if ((bits & 0x400) != 0)
            MsgswAttChk.setState(true);
        else
            MsgswAttChk.setState(false);
        if ((bits & 0x800) != 0)
            Msgs2UChk.setState(true);
        else
            Msgs2UChk.setState(false);
        if ((bits & 0x1000) != 0)
            MsgsFromUChk.setState(true);
        else
            MsgsFromUChk.setState(false);
    }

    public boolean handleEvent(Event evt) {
        switch(evt.id){
        case Event.WINDOW_DESTROY:
            dispose();
            // Clears the owner's reference to this frame, the same cleanup Save does.
            wgf.scanframe = null;
            return(true);

        default:
      return(super.handleEvent(evt));
        }
    }

    public boolean action(Event evt, Object whatAction) {
        String command="";
        // A null argument is reported as unhandled.
        if ( ! (whatAction != null) )
            return(false);
        switch(evt.id){
        case Event.ACTION_EVENT:
      command=whatAction.toString();
            // Only an action whose argument reads exactly Save is handled; the frame closes
            // afterwards whether or not the save showed an error.
            if (command.compareTo("Save")==0){
                Handle_SaveQscanInfo();
                dispose();
                wgf.scanframe  = null;
                return true;
            } else {
                return false;
            }
      default:
      return false;
        }
    }
}
