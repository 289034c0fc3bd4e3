/*
 * Top-level window for a SendFrame that maps command labels to SendFrame actions while the title
 * spinner runs. Close and window-destroy both call finish(false), dispose the window and then
 * done(), which lets Post or Reply open a new send frame.
 */
import java.applet.Applet;
import java.awt.Event;

class sendWorkFrame extends extendedFrame
{
	SendFrame sf;
	Applet app;

	public sendWorkFrame(String caption,SendFrame sf, Applet app)
	{
		super(caption);
		this.sf  = sf;
		this.app = app;
	}
	
	public void setComponent(SendFrame sf)
	{
		this.sf = sf;
	}
	
	public boolean action(Event evt, Object arg)
	{
		if ( arg != null )  {

			super.setBusyCursor();

			String command = arg.toString();
		 
			if (command.compareTo("Send") == 0) 
			{ 	 
				sf.Do_Send_Message();
			}
			else if (command.compareTo("Close") == 0) 
			{ 
				sf.finish(false);
				this.dispose();
				done(); 
			} 
			else if (command.compareTo("Find User") == 0) 
			{ 
				sf.Do_Find_User();
			} 
			else if (command.compareTo("Upload File Attachment") == 0) 
			{ 
				sf.Do_Upload();
			}
			super.setDefaultCursor();
			return true;
		}
		return super.action(evt, arg); 
	}

	public boolean handleEvent(Event evt)  
	{ 
		if (evt.id == Event.WINDOW_DESTROY) 
		{ 
			sf.finish(false);
			this.dispose(); 
			done(); 
		} 
		return super.handleEvent(evt);
	}

	public void done()
	{
		// Either opener may be null; each one present has its send-loaded flag cleared.
		if (sf.wgf != null)
			sf.wgf.setSendLoaded(false);
		if (sf.rf != null)
			sf.rf.setSendLoaded(false);
		sf.wparent.sendwindow = null;
	}
}
