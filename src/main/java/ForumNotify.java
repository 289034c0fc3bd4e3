import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;

/** a simple Frame/Window that shows a one-line notice */

public class ForumNotify extends Frame{

    String notice;   //text to display
    
    /**
     * Shared by resize, preferredSize and minimumSize, so the window keeps 400x100 as every size
     * it reports.
     */
    private Dimension winSize=new Dimension(400, 100);

    /** public constructor; you can use String notice directly as argument */
    public ForumNotify(String title, String msg) {
	super(title);
	setFont(new Font("Arial", Font.BOLD, 12) );
	notice=msg;
	resize(winSize);
	setBackground(Color.lightGray);
	show();
	// resize is applied again after show(), since the first call comes before the frame is
	// visible.
	resize(winSize);
    }

    /** draws the notice centered in the window */
    public void paint(Graphics g){
	g.setColor(Color.black);
	// The text is centred horizontally by its pixel width in the current font; y is the baseline
	// at mid-height, so the glyphs sit slightly above centre.
	g.drawString(notice, (WinWidth() /2) - (GetStrWidth(notice)/2), WinHeight()/2);
    }

    /** standard event handler, override and call super.handleEvent for others */

    public boolean handleEvent(Event evt){
	switch(evt.id){
	  case Event.WINDOW_DESTROY: //click on window's close box
	      dispose();          //close the window
	      return true;
	  default:
	      return super.handleEvent(evt); //let parent handle
	}
    }

    public int GetStrWidth(String s){
	FontMetrics fm=getFontMetrics(getFont());
	return(fm.stringWidth(s));
    }
    public int WinWidth(){
	Insets myinsets=insets();
	Dimension mywin=size();
	// Width inside the window border; it is only meaningful after show(), once insets are known.
	return(mywin.width-(myinsets.left+myinsets.right));
    }
    public int WinHeight(){
	Insets myinsets=insets();
	Dimension mywin=size();
	return(mywin.height-(myinsets.top+myinsets.bottom));
    }
    public Dimension preferredSize(){
	return(winSize);
    }
    public Dimension minimumSize(){
	return(winSize);
    }
}
