/*
 * Abstract AWT panel with empty busy, default and event hooks for subclasses, plus a private
 * search for its enclosing frame.
 */
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;

public abstract class extendedPanel extends Panel {
	int lastx,lasty;

	 public void parentBusy()
	 {
	 }    

	public void parentDefault()
	{
	 }
	 
	 private Frame getParentFrame()
	 {
	 	Component p;
	 	p = this.getParent();
	 	Frame parent = null;
	 	// Climbs the parent chain and returns the first Frame ancestor, or null if none is found.
	 	while(p != null)
	 	{
	 		if(p instanceof Frame)
	 		{
	 			parent = (Frame)p;
	 			break;
	 		}
	 		p = p.getParent();
	 	} 	
	 	return parent;
	  }
	
	public void doEvent()
	{
	}
	}
