import com.welmerel.tree.TreeGrid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.List;
import java.awt.TextArea;

/**
 * A modification of java.awt.FlowLayout 
 * sub-components take their minimum height and the full width;
 * lists, text areas and trees take the remaining height
 *
 */

public class ForumLayout implements LayoutManager  {
    public static final int LEFT    = 0;
    public static final int CENTER    = 1;
    public static final int RIGHT    = 2;
    /**
     * This value indicates how to align the layout.  
     * @see ForumLayout#getAlignment
     * @see ForumLayout#setAlignment
     */
    int align;
    /**
     * The horizontal gap between components.  
     * @see ForumLayout#getHgap
     * @see ForumLayout#setHgap
     */
    int hgap;
    /**
     * The vertical gap between components.  
     * @see ForumLayout#getVgap
     * @see ForumLayout#setVgap
     */
    int vgap;
    /**
     * Synchronization object.
     */
    Object mutex;
    /**
     * Constructs a new ForumLayout with a centered alignment and a
     * default 5-unit horizontal and vertical gap.
     */
    public ForumLayout() { this(CENTER, 5, 5); }
    /**
     * Construct a new ForumLayout with the specified alignment and a
     * default 5-unit horizontal and vertical gap.
     * The value of the alignment argument must be either ForumLayout.LEFT, 
     * or ForumLayout.CENTER, or ForumLayout.RIGHT.
     * @param align the alignment value
     */
    public ForumLayout(int align) { this(align, 5, 5); }
    /**
     * Creates a new ForumLayout with the indicated alignment 
     * and the indicated horizontal and vertical gaps.
     * <p>
     * The value of the alignment argument must be either ForumLayout.LEFT, ForumLayout.RIGHT,
     * or ForumLayout.CENTER.
     * @param align the alignment value
     * @param hgap the horizontal gap between components
     * @param vgap the vertical gap between components
     */
    public ForumLayout(int align, int hgap, int vgap) {
	this.align = align;
	this.hgap  = hgap;
	this.vgap  = vgap;
	mutex=new Object();
    }
    /**
     * Gets the alignment for this layout manager.  
     * @return one of ForumLayout.LEFT, ForumLayout.RIGHT, or ForumLayout.CENTER 
     * @see    ForumLayout#setAlignment
     */
    public int getAlignment() {
	return align;
    }
    /**
     * Sets the alignment for this layout.
     * Possible values are
     * <ul>
     * <li>ForumLayout.LEFT
     * <li>ForumLayout.RIGHT
     * <li>ForumLayout.CENTER
     * </ul>
     * @param align one of the alignment values shown above
     * @see    ForumLayout#getAlignment
     */
    public void setAlignment(int align) {
	this.align = align;
    }
    /**
     * Gets the horizontal gap between components
     * @return the horizontal gap between components 
     * @see        ForumLayout#setHgap
     */
    public int getHgap() {
	return hgap;
    }
    /**
     * Sets the horizontal gap between components.
     * @param hgap an integer indicating the horizontal gap between components
     * @see        ForumLayout#getHgap
     */
    public void setHgap(int hgap) {
	this.hgap = hgap;
    }
    /**
     * Gets the vertical gap between components
     * @return the vertical gap between components 
     * @see        ForumLayout#setVgap
     */
    public int getVgap() {
	return vgap;
    }
    /**
     * Sets the vertical gap between components.
     * @param vgap an integer indicating the vertical gap between components
     * @see        ForumLayout#getVgap
     */
    public void setVgap(int vgap) {
	this.vgap = vgap;
    }
    /**
     * Adds the specified component to the layout.
     * Not used by this class.
     * @param name the name of the component
     * @param comp the component to be added
     */
    public void addLayoutComponent(String name, Component comp) {
    }
    /**
     * Removes the specified component from the layout.
     * Not used by this class.
     * @param comp the component to remove
     * @see       java.awt.Container#removeAll
     */
    public void removeLayoutComponent(Component comp) {
    }
    /**
     * Returns the preferred dimensions for this layout given the components
     * in the specified target container.
     * @param target the component which needs to be laid out 
     * @return    the preferred dimensions to lay out the 
     *                        subcomponents of the specified container.
     * @see Container
     * @see #minimumLayoutSize 
     * @see    java.awt.Container#getPreferredSize
     */
    public Dimension preferredLayoutSize(Container target) {
	// Preferred size lays all visible components in one row: widths plus hgap between them, height
	// of the tallest, then insets and a gap on each side.
	Dimension dim = new Dimension(0, 0);
	synchronized (mutex){
	    int nmembers = target.countComponents();
	    for (int i = 0 ; i < nmembers ; i++) {
		Component m = target.getComponent(i);
		if (m.isVisible()){
		    Dimension d = m.preferredSize();
		    dim.height = Math.max(dim.height, d.height);
		    if (i > 0) {
			dim.width += hgap;
		    }
		    dim.width += d.width;
		}
	    }
	    Insets insets = target.insets();
	    dim.width += insets.left + insets.right + hgap*2;
	    dim.height += insets.top + insets.bottom + vgap*2;
	    return dim;
	}
    }
    /**
     * Returns the minimum dimensions needed to lay out the components
     * contained in the specified target container.
     * @param target the component which needs to be laid out 
     * @see #preferredLayoutSize
     * @return    the minimum dimensions to lay out the 
     *                        subcomponents of the specified container.
     */
    public Dimension minimumLayoutSize(Container target) {
	Dimension dim = new Dimension(0, 0);
	synchronized (mutex){
	    int nmembers = target.countComponents();
	    for (int i = 0 ; i < nmembers ; i++) {
		Component m = target.getComponent(i);
		if (m.isVisible()){
		    Dimension d = m.minimumSize();
		    dim.height = Math.max(dim.height, d.height);
		    if (i > 0) {
			dim.width += hgap;
		    }
		    dim.width += d.width;
		}
	    }
	    Insets insets = target.insets();
	    dim.width += insets.left + insets.right + hgap*2;
	    dim.height += insets.top + insets.bottom + vgap*2;
	    return dim;
	}
    }
    /**
     * Aligns the elements in the specified row, if there is any slack.
     * @param target the component which needs to be moved
     * @param x the x coordinate
     * @param y the y coordinate
     * @param slack the unused width of the row
     * @param height the height of the row
     * @param start the beginning of the row
     * @param end the the end of the row
     */
    private void moveComponents(Container target, int x, int y, int slack, int height,
	int start, int end) {
	// Slack is split according to align; for CENTER, a slack of 11 shifts the row right by 5.
	synchronized (mutex) {
	    switch (align) {
	      case LEFT:
		break;
	      case CENTER:
		x += slack / 2;
		break;
	      case RIGHT:
		x += slack;
		break;
	    }
	    for (int i = start ; i < end ; i++) {
		Component m = target.getComponent(i);
		if (m.isVisible()){
		    // Each component is centred vertically within the row height, then x advances by its
		    // width plus hgap.
		    m.move(x, y + (height - m.size().height) / 2);
		    x += hgap + m.size().width;
		}
	    }
	}
    }
    /**
     * Lays out the container. Each component takes its minimum
     * height and the full width of the container; lists, text areas
     * and trees take the height left below the components before them.
     * @param target the specified component being laid out.
     * @see Container
     * @see       java.awt.Container#doLayout
     */
    public void layoutContainer(Container target) {
	synchronized (mutex) {
	    int usedHeight = 0; //height taken by the components so far
	    Insets insets = target.insets();
	    // Usable width excludes the insets and one hgap on each side; a 300-wide container with
	    // 4+4 insets and hgap 5 gives 282.
	    int maxwidth = target.size().width - (insets.left + insets.right + hgap*2);
	    int nmembers = target.countComponents();
	    int x = 0;
	    int y = insets.top + vgap;
	    int rowh = 0;
	    int start = 0;
	    for (int i = 0 ; i < nmembers ; i++) {
		Component m = target.getComponent(i);
		if (m.isVisible()) {
		    Dimension d = m.minimumSize();
		    if (m instanceof List ||
			m instanceof TextArea ||
			m instanceof TreeGrid){ //grab as much space as possible
			    // Lists, text areas and trees get the container height minus what earlier
			    // components used. The margin here is hgap*2, not vgap, so the two gaps are not
			    // interchangeable in this formula.
			    d.height=target.size().height-usedHeight-hgap*2;
			} //if text row, take up all slack
		    // usedHeight adds the component's current height, not the newly computed one, so the
		    // new size only takes effect on the next layout pass.
		    usedHeight+=m.size().height+hgap;
		    //padd its width to meet the column's width
		    d.width=maxwidth;
		    m.resize(d.width, d.height);
		    if (x == 0 || x + d.width <= maxwidth) {
			if (x > 0) {
			    x += hgap;
			}
			x += d.width;
			rowh = Math.max(rowh, d.height);
		    } else {
			moveComponents(target, insets.left + hgap, y, maxwidth - x, rowh, start, i);
			x = d.width;
			y += vgap + rowh;
			rowh = d.height;
			start = i;
		    }
		}
	    }
	    // The last row is placed here because the loop only moves a row when a later component
	    // overflows it.
	    moveComponents(target, insets.left + hgap, y, maxwidth - x, rowh, start, nmembers);
	    //the whole shebang laid out in rows
	}
    }
    /**
     * Returns the vertical space left below the rows when each row uses its minimum height, or 0
     * if they already overflow.
     */
    private int findSlack(Container target) {
	Insets insets = target.insets();
	int maxwidth = target.size().width - (insets.left + insets.right + hgap*2);
	int nmembers = target.countComponents();
	int x = 0;
	int y = vgap;
	int rowh = 0;
	int RemainingExtra = 0;
	int maxheight=target.size().height-(insets.top+insets.bottom)-(vgap*2);
	synchronized (mutex) {
	    int start = 0;
	    for (int i = 0 ; i < nmembers ; i++) {
		Component m = target.getComponent(i);
		if (m.isVisible()) {
		    Dimension d = m.minimumSize();
		    //padd its width to meet the column's width
		    d.width=maxwidth;
		    if (x == 0 || x + d.width <= maxwidth) {
			if (x > 0) {
			    x += hgap;
			}
			x += d.width;
			rowh = Math.max(rowh, d.height);
		    } else {
			x = d.width;
			y += vgap + rowh;
			rowh = d.height;
			start = i;
		    }
		}
	    }
	    // Container height 200 with 0 insets, vgap 5 and rows ending at 150 gives maxheight 190
	    // and 40 extra.
	    int total=(y+rowh);
		if (total<maxheight){
			RemainingExtra=maxheight-total;
		}
	    return (RemainingExtra);
	}

    }
    /**
     * Returns the String representation of this ForumLayout's values.
     * @return    a string representation of this ForumLayout.
     */
    public String toString() {
		String str = "";
		synchronized (mutex) {
		    switch (align) {
		      case LEFT:
			str = ",align=left";
			break;
		      case CENTER:
			str = ",align=center";
			break;
		      case RIGHT:
			str = ",align=right";
			break;
		    }
		}
		return getClass().getName() + "[hgap=" + hgap + ",vgap=" + vgap + str + "]";
    }
}
