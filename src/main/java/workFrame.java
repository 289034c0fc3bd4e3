import com.welmerel.help.WgsHelp;

import java.applet.Applet;
import java.awt.Event;

/**
 * During the close method in each of these frames
 * we have to check each of these frames 
 * to see if they are loaded & if so dispose parent() frames
 * since a call to dispose() on this will not act as a propagation
 * mechanism.
 */

class workFrame extends extendedFrame
{
	WGForumsFrame wf;
	Applet app;

	public workFrame(String caption,WGForumsFrame wf, Applet app)
	{
		super(caption);
		this.wf  = wf;
		this.app = app;
	}

	public boolean action(Event evt, Object arg)
	{
		if ( arg != null )  
		{
			super.setBusyCursor();
			// When we go about doing any set up we need to set the cursor.
			String command = arg.toString();
		
			if (command.compareTo("List Forums") == 0) 
			{ 	
				// As the toolbar's List Forums: the rebuilt tree lists messages again.
				wf.treeGridMode = wf.MESSAGEMODE;
				wf.Do_Forum_List();
			}
			else if (command.compareTo("Post in Forum") == 0) 
			{
				// Only one send window at a time: if one is already open it is brought forward
				// instead, and a send opened from the read window also blocks a new post.
				if (!wf.isSendLoaded())
				{
					if (wf.rf == null || !wf.rf.isSendLoaded()){
						wf.setSendLoaded(true);
						wf.Do_Forum_Post();
					}	
				} 
				else
				{
					wf.sf.show();
				}
			}
			else if (command.compareTo("Scan Setup") == 0) 
			{ 
				if (wf.scanframe == null)
					wf.scanframe = new ScanFrame(wf.host, wf.uinf.CurrentForumID,wf);
			}
			else if (command.compareTo("Scan") == 0)
			{ 	
				wf.handleScanTreeSetup();
				wf.setScanForums();
				wf.addScanNodes();
				// Switches the tree to scan mode once the scan nodes are in place.
				wf.treeGridMode = wf.MESSAGEMODE;
			}
			else if (command.compareTo("Dock") == 0)
			{
				wf.dock();
			}
			else if (command.compareTo("Close") == 0) 
			{
				// Children are closed first because disposing this frame does not dispose them.
				closeChildren();
				dispose();
				// Stopping the applet after disposal; stop() runs closeChildren and dispose again,
				// since mainwindow is still set.
				app.stop();
			}
			else if (command.compareTo("Help") == 0)
			{
				WgsHelp.loadHelpWin(app,"Forums");
			}
			super.setDefaultCursor();
			return true;		
	   	}
	    return super.action(evt, arg); 
	}
	
	public void closeChildren()
	{
		if (wf.isSendLoaded())
			wf.sf.Do_Close();
		if (wf.isReadLoaded())
			wf.rf.forceClose();
	}
	
	public boolean handleEvent(Event evt)  
	{ 
		if (evt.id == Event.WINDOW_DESTROY) 
		{ 
			closeChildren();
			dispose(); 
			app.stop();
		} 
		return super.handleEvent(evt); 
	}
}
