/*
 * Shows one status message in a small window that cannot be resized, 20 pixels wider than the
 * message and 100 pixels tall. The font is set before the sizing calls because GetStrWidth and
 * GetFontHeight measure with the current font. Closing the window clears the parent's
 * status-loaded flag when the parent is a WGForumsFrame or FindFrame, then disposes it.
 */
import com.welmerel.text.TextPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class StatusFrame extends Frame
{
	String statusmsg;
	TextPanel statuspanel;
	GridBagConstraints con;
	GridBagLayout gridbag;
	Component m_parent;

	public StatusFrame(Component parent, String title, String statusmsg) {

	    super(title);
	    setLayout(gridbag = new GridBagLayout());
	    setBackground(Color.lightGray);
	    show();
	    hide();
	    m_parent = parent;
	    setFont(new Font("MS Sans Serif",Font.PLAIN,12));
	    resize(GetStrWidth(statusmsg)+20,100);
	    setResizable(false);
		this.statusmsg = statusmsg;
	    statuspanel = new TextPanel(this.statusmsg);
	    statuspanel.resize(GetStrWidth(this.statusmsg),GetFontHeight()+10);
		con = new GridBagConstraints();
		con.anchor=con.CENTER;
		con.fill=con.HORIZONTAL;
        gridbag.setConstraints(statuspanel,con);
        add(statuspanel);
        show();
    }

	public boolean handleEvent(Event evt) {
	    switch(evt.id) {
	        case Event.WINDOW_DESTROY:
	            // Only these two parent types track an open status window; for any other parent
	            // the window is simply disposed.
	            if(m_parent instanceof WGForumsFrame) {
	                WGForumsFrame p=(WGForumsFrame)m_parent;
	                p.setStatusLoaded(false);
	            }
	            else if(m_parent instanceof FindFrame) {
	                FindFrame p=(FindFrame)m_parent;
	                p.setStatusLoaded(false);
	            }
	            dispose();
	            return true;
	                    
	    }
	    return(super.handleEvent(evt));	
	}

	public int GetStrWidth(String text) {
	    
		FontMetrics f=getFontMetrics(getFont());
		return(f.stringWidth(text));
	}

	public int GetFontHeight() {
		
		FontMetrics f=getFontMetrics(getFont());
		return(f.getHeight());
	}
}
