/*
 * Top-level window for a ReadFrame that maps command labels to ReadFrame handlers, with the title
 * spinner running while each one works. Close and window-destroy share one teardown: dispose the
 * window, call rf.done(), then clear the reader references kept elsewhere.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;

/**  
 * The read frame refuses to close while a send frame
 * opened from it is still loaded.
**/
class readWorkFrame extends extendedFrame
{
	ReadFrame rf;
	Applet app;

	public readWorkFrame(String caption, ReadFrame rf, Applet app)
	{
		super(caption);
		this.rf = rf;
		this.app = app;  
	}
	
	public void setComponent(ReadFrame rf)
	{
		this.rf = rf;
	}

	/**
	 * Painting is left entirely to the wrapped ReadFrame.
	 */
	public void paint(Graphics g)
	{
		rf.paint(g);
	}

	public boolean action(Event evt, Object arg)
	{
	   if ( arg != null )  {
			super.setBusyCursor();
			String command = arg.toString();
			if (command.compareTo("Reply") == 0) 
			{ 	 
				// A reply opens only if neither the forums frame nor this reader already has a
				// send frame. The flag is set first, so a second Reply is ignored.
				if (!rf.wgf.isSendLoaded() && !rf.isSendLoaded()) {
					rf.setSendLoaded(true);   
					rf.Do_Message_Reply(); 
				}
			} else if (command.compareTo("Forward") == 0) { 
				rf.Handle_Forward();
			} else if (command.compareTo("Copy") == 0) { 
				rf.Handle_Copy(); 
			} else if (command.compareTo("Modify") == 0) { 
				rf.Do_Message_Modify();
			} else if (command.compareTo("Delete") == 0) { 
				rf.Handle_Delete();	 
			} else if (command.compareTo("Close") == 0) { 
				if (rf.isSendLoaded()) return true;
				this.dispose();
				rf.done();
				// Both references are cleared, so the forums frame and its parent stop pointing at
				// this closed reader.
				rf.wgf.wparent.readwindow = null;
				rf.wgf.rf = null;
			} else if (command.compareTo("Exempt") == 0) { 
				rf.Handle_Exempt();	
			} else if (command.compareTo("Approve") == 0) {  
				rf.Handle_Approve(); 
			} else if (command.compareTo("Download") == 0) { 
				rf.Handle_DownLoad(); 
			} else if (command.compareTo("Thread Previous") == 0) {
				rf.Handle_ThreadPrev();
			} else if (command.compareTo("Thread Next") == 0) { 
				rf.Handle_ThreadNext();
			} else if (command.compareTo("Next Message") == 0) { 
				rf.Handle_MessageNext();
			} else if (command.compareTo("Previous Message") == 0) { 
				rf.Handle_MessagePrev();
			}
			// Stopping the spinner also applies any title queued through needsUpdate.
			super.setDefaultCursor();
			return true;
		}
	    return super.action(evt, arg); 
	}
	
	 public boolean handleEvent(Event evt) 
	 {
		// Same teardown as the Close command, but the event is still passed on to super.
		if (evt.id == Event.WINDOW_DESTROY) 
		 {
			 if (rf.isSendLoaded()) return true;
			 this.dispose();
			 rf.done();
			 rf.wgf.wparent.readwindow = null;
			 rf.wgf.rf = null;
		 }
	     return super.handleEvent(evt);
	 }
}
