import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Vector;

/**
 *
 * A simple widget for displaying 1-line of text 
 * with the option to justify the text to different parts
 * of the line
 *
 */

public class TextBar extends Panel
{
    private Vector m_strings = new Vector();
    // The surround is 3 pixes on either end of the widget
    // Purely for esthetics.
    private static final int surround = 3;
    // Simple off screen buffer to cut down on Flickers
    private Image offscreenImage;
    private Dimension offsize;
    private Graphics offg;

    public TextBar()
    {
	super();
    }
    /** Add a new piece to the panel.  It will be placed
     * at the next available position based on how long the current
     * string list is. 
     */

    public void addPart(String x)
    {
	setPart(x,nparts());
    }
    /**
     * Set's a specific piece of the panel.  If the piece is 
     * beyond the size of the current string list, then new pieces will
     * be created until the index is a valid spot. 
     *
     */

    public void setPart(String x, int p)
    {
	while(p>=nparts())
	{
	    m_strings.addElement(new String(""));
	}
	m_strings.setElementAt(x,p);
	repaint();
    }
    /**
     * Returns the number of parts that exist in the current panel
     *
     */

    public  int nparts()
    {
	return(m_strings.size());
    }

    /**
     * Returns the optimal size of the panel
     *
     */

    public Dimension minimumSize()
    {
	FontMetrics fm = getFontMetrics(getFont());
	int h,w;

	// Height adds the maximum descent on top of the font height. Width adds one space between
	// parts; paint spreads the leftover width instead.
	h = fm.getHeight() + fm.getMaxDescent();
	w = 0;
	if(nparts()>0)
	    w = fm.stringWidth(part(0));
	if(nparts()>1)
	{
	    for(int cnt=1 ; cnt<nparts() ; cnt++)
	    {
		// Add pad and the next string width
		w += fm.stringWidth(" ") + 
		     fm.stringWidth(part(cnt));
	    }
	}
	return(new Dimension(w,h));
    }

    // Grab the preferred size.  If, it's optimal size 
    // (i.e. the minimum size for the phrase) is LARGER than the default size
    // than we SHOULD do something Invalidate the whole panel...though
    // I'm not changing size at this time.
	public Dimension preferredSize()
    {
	Dimension currentSize = size();
	Dimension optimalSize = minimumSize();
	// When the text needs more room than the current size, the panel is invalidated so the layout
	// asks again, and the larger size is reported.
	if(optimalSize.height>currentSize.height ||
	   optimalSize.width>currentSize.width)
	{
	    invalidate();
	    currentSize = optimalSize;
	}
	return(currentSize);
    }
    /**
     * Updates the panel
     *
     */

    public final void update(Graphics g)
    {
	// Painting into an image and copying it in one draw avoids the clear-then-paint flicker of the
	// default update.
	Dimension currentSize = size();
	offscreenImage = createImage(currentSize.width, currentSize.height);
	offg = offscreenImage.getGraphics();
	paint(offg);
	offg.dispose();
	g.drawImage(offscreenImage, 0, 0, null);
    }
    /**
     * Draw the components
     *
     */

    public void paint(Graphics g)
    {
	FontMetrics fm = getFontMetrics(getFont());
	int h,w;

	h = fm.getHeight();
	w = 0;
	// Calculate the actual optimal size
	// I guess i could cache it, since this WONT change during around.
	if(nparts()>0)
	    w = fm.stringWidth(part(0));
	
	// We now have w=the width of the first string..
	if(nparts()>1)
	{
	    // OK, first, lets get the optimal size of 
	    // all the strings.  to save time.
	    for(int cnt=1 ; cnt<nparts() ; cnt++)
	    {
		// And the next string width
		w += fm.stringWidth(part(cnt));
	    }
	}
	// Lets calculate how much leftover pad we have
	int pad = (size().width - (surround*2)) - w;
	
	int cp = surround;
	int inc = (nparts()>1)?pad/(nparts()-1):0;
	// Draw a simple raised border around ourselves
	g.setColor(getBackground());
	g.fill3DRect(0,0,size().width,size().height,true);
	g.setColor(getForeground());
	for(int cnt=0 ; cnt<nparts() ; cnt++)
	{
	    // The baseline is placed one pixel above the font height.
	    g.drawString(part(cnt),cp,h-1);
	    cp += fm.stringWidth(part(cnt)) + inc;
	}
    }
    /**
     *
     * Retrieve a specific string part from the list.
     */

    public String part(int r)
    {
	// Returns null for an index past the end; negative indexes are not checked.
	String s = null;
    if(r<nparts())
        s = (String)m_strings.elementAt(r);
	return(s);
    }
    
}
