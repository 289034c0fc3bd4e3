/*
 * A search window that looks up user names matching a partial name on the forum host and lets the
 * user pick one to fill in a recipient. It is built from either a send dialog or a forward dialog,
 * and whichever of sframe or fframe is non-null decides where the chosen name goes.
 * CommonConstruct lays out the widgets and runs a first search on the prefilled text, and the Find
 * button reruns it on the edited text. Each line of the server's reply becomes one list entry, and
 * picking an entry writes it back and closes the window.
 */
import com.welmerel.webComm.webComm;
import com.welmerel.webComm.webCommiFace;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.TextField;
import java.net.URLEncoder;

class FindFrame extends Frame implements webCommiFace {

    List FindLst;
    SendFrame sframe;
    ForwardFrame fframe;
    String searchStr;
    String searchHost;
    TextField findText;
    Button findButton;

    protected GridBagConstraints listConstraints;
    protected GridBagLayout glayout;
    boolean statusLoaded=false; //only one fatal-error frame at a time

    StatusFrame m_fatal;

    String inline;
    webComm webC;

    public FindFrame(SendFrame s){
	super("Find users");
	sframe=s;
	searchHost=sframe.wgf.host;
	searchStr=s.getHeaderField("To");
	CommonConstruct();
    }
    public FindFrame(ForwardFrame f){
	super("Find users");
	fframe=f;
	searchHost=fframe.rframe.wgf.host;
	searchStr=fframe.Fwdtxt.getText();
	CommonConstruct();
    }
    /**
     * Placeholder row for an empty result; disabling the list keeps the message from being picked
     * as a name.
     */
    public void IfNoneFound(){
	if (FindLst.countItems()==0){
	    FindLst.addItem("Sorry, no users were found!");
	    FindLst.disable();
	}
    }
    public boolean requestResponseHandler(String response){
	return(false);
    }
    public boolean postResponseHandler(String response){
	return(false);
    }
    /**
     * Only the first fatal error opens a StatusFrame; later ones are ignored until
     * setStatusLoaded(false) clears the flag.
     */
    public void onFatalError(String message){
	if (statusLoaded==false){
	    statusLoaded=true;
	    m_fatal=new StatusFrame(this,"Could not complete action",message);
	}
    }
    public void setStatusLoaded(boolean newVal){
	statusLoaded=newVal;
    }
    public void CommonConstruct(){
	webC=new webComm(this);
	addWindowListener(new windowCloser());
	setBackground(Color.lightGray);
	resize(320, 300);
	show();
	setLayout(glayout=new GridBagLayout());
	findText=new TextField(searchStr,16);
	findButton=new Button("Find");
	FindLst=new List();
	GridBagConstraints c =new GridBagConstraints();
	GridBagConstraints lcs=new GridBagConstraints();
	GridBagConstraints bcs=new GridBagConstraints();

	c.fill = GridBagConstraints.NONE;
	lcs.fill=GridBagConstraints.HORIZONTAL;
	lcs.weightx=2;
	// The text field ends one short of the row (RELATIVE) so the button can close it with
	// REMAINDER, and the list then takes the next row.
	lcs.gridwidth=GridBagConstraints.RELATIVE;
	lcs.anchor=GridBagConstraints.NORTHWEST;
	bcs.gridwidth=GridBagConstraints.REMAINDER;
	bcs.gridheight = GridBagConstraints.RELATIVE;

	bcs.fill=GridBagConstraints.BOTH;
	bcs.weighty=1;
	bcs.weightx=1;
	bcs.anchor=GridBagConstraints.SOUTHWEST;


	glayout.setConstraints(findText,lcs);
	add(findText);
	c.anchor=GridBagConstraints.NORTHEAST;
	c.gridwidth=GridBagConstraints.REMAINDER;
	glayout.setConstraints(findButton,c);
	add(findButton);

	// The list is the only component with weighty, so it takes the spare vertical space.
	glayout.setConstraints(FindLst,bcs);
	add(FindLst);
	show();

	FindLst.setBackground(Color.white);

	doSearch(searchStr);
    }
    /**
     * Clears and re-enables the list first, since a previous empty or failed search may have
     * disabled it.
     */
    private void doSearch(String str){
	FindLst.clear();
	FindLst.enable();

	// An empty string sends no request and only shows a prompt.
	if (str.length()<=0){
	    FindLst.addItem("You must enter a partial user name");
	    FindLst.disable();
	    return;
	}
	// The partial name is URL-encoded into the partid query; if the request fails nothing is
	// added, and IfNoneFound then shows its placeholder.
	if (webC.sendRequestMultiResponse("http://"+searchHost+"/forums/xrf?"+"partid="+URLEncoder.encode(str))){
	    while ((inline=webC.getNextMulti())!=null){
		FindLst.addItem(inline);
	    }
	}
	IfNoneFound();
	repaint();
    }
    /**
     * A forward dialog opens one Find window at a time; once this one goes it may open another.
     */
    public void dispose(){
	if (fframe!=null) fframe.rframe.wgf.findframe=null;
	super.dispose();
    }
    /**
     * Redoes the layout on every repaint, so the components follow resizes.
     */
    public void paint(Graphics g){
	layout();
    }
    public boolean handleEvent(Event evt){
	// Each constructor sets only one owner, so just one of these two branches writes the
	// selection.
	if (evt.target==FindLst &&evt.id==Event.ACTION_EVENT){
	    if (sframe!=null)
		sframe.setHeaderField("To",FindLst.getSelectedItem());
	    if (fframe!=null)
		fframe.Fwdtxt.setText(FindLst.getSelectedItem());
	    dispose();
	    return true;
	}
	else if (evt.target==findButton &&evt.id==Event.ACTION_EVENT){
	    // Searches on whatever is in the field now, not on the original searchStr.
	    doSearch(findText.getText());
	    repaint();
	    return true;
	}
	else switch(evt.id){
	    case Event.WINDOW_DESTROY: //click on window's close box
	    dispose();          //close the window
	    return true;
	    default:
	    return super.handleEvent(evt); //let parent handle
	}
    }
}
