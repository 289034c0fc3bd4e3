/*
 * Asks for a user or forum name and, on Ok, asks the server to forward or copy the read frame's
 * current message to it. The window title decides which: exactly "Forward Message" uses
 * /forums/forwardmsg, and any other title uses /forums/copymsg, both with the forum id, the
 * message id and the URL-encoded target. A reply longer than five characters opens a StatusFrame
 * with that text. A forward with a shorter reply calls the read frame's finishForward. Find opens
 * a FindFrame tied to this dialog, and both Ok and window close dispose of the frame and clear the
 * main frame's fwdframe.
 */
import com.welmerel.text.TextPanel;
import com.welmerel.webComm.webComm;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.net.URLEncoder;

public class ForwardFrame extends Frame {
    ReadFrame rframe;
    String Title;
    String host;
    String fid;
    TextPanel specPanel,spacePanel;
    TextField Fwdtxt;
    Button fbutton,okbutton;
    String specString="Specify a user or forum:   ";
    int buttonheight=30,buttonwidth=50;
    //
    GridBagLayout gridbag ;
	GridBagConstraints con ;
	Insets gins;
	webComm webC;
    // Upper Constructor

    public ForwardFrame(String title, String host, String fid, ReadFrame rf) {
            // Super
            super(title);
            addWindowListener(new windowCloser());
   			// Requests go through a webComm built from the read frame's main frame.
   			webC=new webComm(rf.wgf);  
            gridbag = new GridBagLayout();
			con = new GridBagConstraints();
			setLayout(gridbag);
            Title = title;
            this.host = host;
            this.fid = fid;
            rframe = rf;
            // Set graphic color
            setBackground(Color.lightGray);
            // Showing and hiding once lets insets() return the real border sizes, which are then
            // added to a 180 by 100 content area.
            show();
            hide();
            resize(
                    insets().left + insets().right + 180,
                    insets().top + insets().bottom + 100);

            setResizable(false);
            
            
	        show();

	        specPanel = new TextPanel(specString);
	        
	        // The label is its text width plus 10 pixels, and one font line high.
	        specPanel.resize(this.GetStrWidth(specString)+10, this.GetFontHeight());
			con.anchor=GridBagConstraints.NORTH;
	        con.fill=GridBagConstraints.HORIZONTAL;
	        con.gridwidth=GridBagConstraints.REMAINDER;
	        gridbag.setConstraints(specPanel, con);
	        add(specPanel);

	        Fwdtxt = new TextField();
	        Fwdtxt.resize(size().width-10,this.GetFontHeight());
			con.anchor=GridBagConstraints.CENTER;
	        con.fill=GridBagConstraints.HORIZONTAL;
	        con.gridwidth=GridBagConstraints.REMAINDER;
	        gridbag.setConstraints(Fwdtxt, con);
	        add(Fwdtxt);
			
			gins=new Insets(10,0,0,0);
	        con.anchor=GridBagConstraints.SOUTHWEST;
	        con.fill=GridBagConstraints.NONE;
	        // RELATIVE makes Ok the next-to-last cell of the row, and REMAINDER below puts Find
	        // last; both get a 10-pixel top gap.
	        con.gridwidth=GridBagConstraints.RELATIVE;
	        con.insets=gins;
	        okbutton=new Button("Ok");
	        okbutton.resize(buttonwidth,buttonheight);
	        gridbag.setConstraints(okbutton,con);
	        add(okbutton);
	        
	        fbutton=new Button("Find");
	        fbutton.resize(buttonwidth,buttonheight);
	        con.insets=gins;
	        con.gridwidth=GridBagConstraints.REMAINDER;
	        con.anchor=GridBagConstraints.SOUTHEAST;
	        con.fill=GridBagConstraints.NONE;
	        gridbag.setConstraints(fbutton,con);
	        add(fbutton);
    }

    // Forward it
    //

    public void Handle_Forward() {

    	
            String success;


            // The title passed to the constructor decides between forwarding and copying.
            if(Title.compareTo("Forward Message")==0){
	        	webC.sendRequest
	        	("http://" + host 
	        	+ "/forums/forwardmsg?" 
	        	+ "forum=" + fid + "&" 
	        	+ "msgid=" + rframe.readHeader.MessageID + "&" 
	        	+ "to=" + URLEncoder.encode(Fwdtxt.getText()));
	        	
	        	success=webC.getRequestResponse();    
	        	
                // Check for success
                
                if (success.length() > 5) {
                	
                	new StatusFrame(this, "Forwarding Error",success);
                	
                } else {	
                	
                	// Only a successful forward notifies the read frame; a successful copy has no
                	// follow-up step.
                	rframe.finishForward();
                	
                }
	        	
            }else{
            	
            	
	        	webC.sendRequest
	        	("http://" + host 
	        	+ "/forums/copymsg?" 
	        	+ "forum=" + fid + "&" 
	        	+ "msgid=" + rframe.readHeader.MessageID + "&" 
	        	+ "to=" + URLEncoder.encode(Fwdtxt.getText()));
	        	
	        	success=webC.getRequestResponse();
	        	
                // Check for success
                
                if (success.length() > 5) 
                	
                	new StatusFrame(this, "Copying Error",success);
            }
            
    }

    // Handle an event

    public boolean handleEvent(Event evt) {
    	
            Object target;


            target = evt.target;

            // Lets see which event was activated

            if ((target instanceof Button)&&(evt.id==Event.ACTION_EVENT)) {
                    // Ok runs the request and closes the dialog whatever the outcome. Any other
                    // button opens a Find window only if the main frame does not already hold one.
                    if (((Button) target).getLabel().compareTo("Ok")==0){
	                    Handle_Forward();
	                    // Lets exit
	                    
	                    dispose();
						
	                    // We really wanna get rid of it, you know?
	                    
	                    this.rframe.wgf.fwdframe=null;
	                    System.gc();
	                    
                    }else 
                    	if ((target instanceof Button)&&(evt.id==Event.ACTION_EVENT)&&(this.rframe.wgf.findframe==null))
    						rframe.wgf.findframe =  new FindFrame(this);
                    return true;
            }
            switch (evt.id) {

            // Closing the window does the same cleanup as Ok but sends no request.
            case Event.WINDOW_DESTROY:
                    // Lets exit

                    dispose();

                    // We really wanna get rid of it, you know?
                    
                    this.rframe.wgf.fwdframe=null;
                    System.gc();
                    return true;
            }

            return super.handleEvent(evt);
    }
        
    /**
     * Both helpers measure with the frame's current font, so they reflect whatever font the frame
     * has when they are called.
     */
    public int GetStrWidth(String str)
	{
		return getFontMetrics(getFont()).stringWidth(str);
	}

	public int GetFontHeight()
	{
		return getFontMetrics(getFont()).getHeight();
	}
  
}
