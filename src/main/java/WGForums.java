import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

public class WGForums extends Applet{
	WGForumsFrame wf;
	workFrame mainwindow;
	sendWorkFrame sendwindow; 
	readWorkFrame readwindow;
	String initState;
	private Color bgcolor;

	public WGForums()
	{
		setLayout(new BorderLayout());
	}
	public String getAppletInfo()
	{
		return "Name: WGForums\r\n" +
			   "Author: EXAMPLE SOFTWARE CO.\r\n" +
			   "Created with Microsoft Visual J++ Version 1.1";
	}

	public void init()
	{
		wf = null;
		initState = getParameter("initState");
		bgcolor = getColorParam("bgcolor",Color.white);
		// getColorParam returns null only when the parameter is six hex digits that fail to parse;
		// a missing or wrongly sized value yields the white default instead.
		if (bgcolor == null)
			bgcolor = Color.lightGray;

        /**  
        *** We check to see if we are running as a docked component, 
        *** then since we also need to set the default cursor we use
        *** the frame work anyway however we add it to the applet container instead
        *** of a new frame
        */
		if (initState != null && initState.equalsIgnoreCase("DOCKED")) 
		{
			wf = new WGForumsFrame(this);
			// The frame is sized to the applet before being added, so the docked panel fills the
			// applet area.
			wf.resize(size().width,size().height);
			add("Center",wf);
			show();
			wf.isdocked = true;
		}
		else
		{
			// The WGForumsFrame is created inline and kept in wf, since the work frame, the menu
			// bar and the later setup all need the same instance.
			mainwindow = new workFrame("Worldgroup Forums",wf = new WGForumsFrame(this),this);
			mainwindow.add("Center",wf);
			mainwindow.setMenuBar(wf.m_MenuBar);
			mainwindow.requestFocus();
			mainwindow.resize(640,480);
			mainwindow.show();
			wf.isdocked = false;
		}
		wf.setBackground(Color.lightGray);
		/**
		**	Disable Post Button if user does not have post access
		*/
		if (wf.PostAccess() == true){
			wf.post.enable();
		}else{
			wf.post.disable();
		}

		wf.init();
		wf.Do_Forum_List();
		wf.drawFrameTitle();
		wf.forumTree.requestFocus();
	}
	public void paint(Graphics g) {
		// Only the undocked applet paints its own background; when docked, wf covers the area.
		if (wf != null && wf.isdocked == false){
			g.setColor(bgcolor);
			g.fillRect(0,0,size().width,size().height);
		}
	}

	private Color getColorParam(String key, Color def) 
	{
		Color retColor = def;
		String s = getParameter(key);
		try
		{
			if (s != null) 
			{
				// A seven-character value that starts with "#" loses the "#", so "#FF8000" becomes
				// "FF8000" and parses to 0xFF8000.
				if (s.length() == 7 )
					if (s.substring(0,1).equals("#"))
						s = s.substring(1);
				// Any length other than six leaves the default colour in place.
				if (s.length() == 6 )
					retColor = new Color(Integer.parseInt(s,16));
			}
		}
		catch(NumberFormatException e)
		{
			return null;
		}
		return retColor;
	}


	public void stop()
	{
		// Only the free-standing window and its children are torn down here; a docked frame lives
		// inside the applet and goes with it.
		if ( wf != null && wf.isdocked == false && mainwindow != null)
		{
			mainwindow.closeChildren();
			mainwindow.dispose();
		}
		super.stop();
	}
}
