package com.welmerel.columnBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Vector;

/**
* ColumnBar: A UI panel that displays strings in a row of "columns".
* Each string is drawn left justified in its column.
*/
public class ColumnBar extends Panel {
	
	//the last place we displayed the resize bar
	private int m_lastResizePos = -1;
	//index of column being resized (0-n)
	private int m_resizeTarget = -1;
    //true if we are resizing
	private boolean m_resizing = false;
	//vector of column stirngs
    private Vector m_strings;
	//size of the margin around text and of the resize hot zone (pixels)
	private static final int surround = 3;
    // client of this panel
    private ColumnBarClient m_parent;
	//offscreen image for double buffered drawing
	private Image offscreenImage;
	/**
	 * Size the offscreen buffer was made for; update() makes a new image on every call, so this is
	 * not read back.
	 */
	private Dimension offsize;
	private Graphics offg;
	//true if the cursor for this panel is a resize cursor;
	//used to avoid setting the cursor again unless the state changes
	private boolean m_wasResizing = false;
        
	public ColumnBar(ColumnBarClient parent) {
		m_strings = new Vector();
        m_parent = parent;
		setBackground(Color.lightGray);
		setForeground(Color.black);
	}
    
	/** add a part at the end of the panel */
	public void addPart(String s) {
		setPart(s, m_strings.size());
	}

	/** add a part at the given position in the panel */
	public void setPart(String s, int pos) {
        // Pads with empty strings so any pos beyond the end is valid; setPart("x", 3) on an empty
        // bar leaves parts 0-2 as "".
        while (pos >= m_strings.size()) {
            m_strings.addElement(new String(""));
        }
		m_strings.setElementAt(s, pos);
		repaint();
	}
        
	/** return the minimum size we need to display everything */
	public Dimension minimumSize() {
        Font curFont = getFont();
        if (curFont == null) {
            return super.minimumSize();
        }
		FontMetrics fm = getFontMetrics(curFont);
		// Adds the max descent on top of the line height, leaving room below the text for the 3D
		// button edge.
		int h = fm.getHeight() + fm.getMaxDescent();
		int w = 0;
        if (m_strings.size() > 0) {
            w = fm.stringWidth(part(0));
        }
        if (m_strings.size() > 1) {
            for (int i = 1; i < m_strings.size(); i++) {
                // Each part after the first is separated by one space width, so three parts cost
                // two spaces.
                w += fm.stringWidth(" ") + fm.stringWidth(part(i));
            }
        }
		return new Dimension(w, h);
	}
    
	/** return the size we want to be */
	public Dimension preferredSize() {
		Dimension size = size();
		Dimension min = minimumSize();
		// Grows to the minimum if either dimension is too small; the result can then exceed the
		// current size in both.
		if (min.height > size.height || min.width > size.width) {
			size = min;
		}
		return size;
	}

	/** redraws with double buffering to eliminate flicker */
	public void update(Graphics g) {
		Dimension d = size();
		offscreenImage = createImage(d.width, d.height);
		offg = offscreenImage.getGraphics();
		paint(offg);
		offg.dispose();
		g.drawImage(offscreenImage, 0, 0, null);
	}

	/** paints the panel on the given graphics */
	public void paint(Graphics g) {
        // getFont() is used directly here; minimumSize guards against a null font but paint does
        // not.
        FontMetrics fm = getFontMetrics(getFont());
		int height = fm.getHeight();
		int start = m_parent.getColStart(0);
		for (int i = 0; i < m_strings.size() && start < size().width; i++) {
            int prev = start;
			start = m_parent.getColStart(i + 1);
            // A start of 0 is taken as "no further column", so the last drawn column runs to the
            // panel's right edge.
            if (start == 0) {
                start = size().width;
            }
			// draw 3d rect in background color and button type
			g.setColor(getBackground());
			g.fill3DRect(prev, 0, start - prev, size().height, true);
			// draw text for the column
			clipString(part(i), g, height - 1, prev + 2, surround,
                start - prev - 4, height - 4,
                getForeground(), getBackground());
		}
        // Fills whatever lies right of the last column so stale pixels from the previous image do
        // not show.
        if (start < size().width) {
            g.setColor(getBackground());
            g.fillRect(start, 0, size().width - start, size().height);
        }
	}

    /** handles mouse bar resizing */
	public boolean mouseMove(Event evt, int x, int y) {
        // if the cursor is over a resize target, set cursor to resize
        boolean isOverTarget = false;
        // Indexes run 1..size because a column's right edge is the start of the next one; the hot
        // zone is the surround pixels just left of it.
        for (int i = 1; i <= m_strings.size(); i++) {
            int target = m_parent.getColStart(i);
            if (x >= target - surround && x < target) {
                isOverTarget = true;
                break;
            }
        }
		setResizeCursor(isOverTarget, false);
		return true;
	}

    /** handles mouse bar resizing */
	public boolean mouseDown(Event evt, int x, int y) {
		// clear our state just in case
		if (m_resizing) {
			// XOR-erases any bar still on screen from an interrupted drag before starting over.
			updateResizeBar(-1, true);
			m_resizing = false;
		}
		for (int i = 1; i <= m_strings.size(); i++) {
            int target = m_parent.getColStart(i);
            if (x >= target - surround && x < target) {
                m_resizing = true;
                m_resizeTarget = i;
                // -1 means no bar is drawn yet, so the first drag does not XOR-erase a line that
                // was never drawn.
                m_lastResizePos = -1;
                return true;
			}
		}
		return false;
	}

    /** handles mouse bar resizing */
	public boolean mouseDrag(Event evt, int x, int y) {
		// start the resize here if mouseDown did not
		if (!m_resizing) {
			mouseDown(evt, x, y);
			if (!m_resizing) {
				return false;
			}
		}
		// The bar is clamped so a column start can never move left of one pixel past the previous
		// column's start.
		updateResizeBar(Math.max(x, minColStart(m_resizeTarget)), false);
		return true;
	}

    /** handles mouse bar resizing */
	public boolean mouseExit(Event evt, int x, int y) {
		if (m_resizing) {
			// Erases the bar and drops the drag without committing a new column start.
			updateResizeBar(-1, false);
			m_resizing = false;
			return true;
		}
		return false;
	}

    /** handles mouse bar resizing */
	public boolean mouseUp(Event evt, int x, int y) {
		if (m_resizing) {
			updateResizeBar(-1, true);
			m_resizing = false;
            // Commits the same clamped position the bar showed; the client owns the column
            // positions.
            m_parent.setColStart(m_resizeTarget, 
                Math.max(x, minColStart(m_resizeTarget)));
			m_parent.repaint();
            repaint();
		}
		// Returns false even after a resize so the event keeps travelling to the container.
		return false;
	}

    private int minColStart(int colIndex) {
        // Column 0 may go no further left than x = 1; a later column must start at least 1 pixel
        // after the one before it.
        int min = 1;
        if (colIndex > 0) {
            min = m_parent.getColStart(colIndex - 1) + 1;
        }
        return min;
    }
    
	// clip string to the given rect, drawing it through
	// an offscreen image of that size
	private void clipString(String str, Graphics g, int baseline,
		int left, int top, int width, int height, Color c, Color bg) {
		// avoid negative widths
		if (width > 0 && height > 0) {
			Image clip = createImage(width, height);
			Graphics clipg = clip.getGraphics();
			clipg.setColor(bg);
			clipg.fillRect(0, 0, width, height);
			clipg.setColor(c);
			// Baseline is shifted by top because the clip image's origin sits at (left, top) in
			// the panel.
			clipg.drawString(str, 0, baseline - top);
			clipg.dispose();
			g.drawImage(clip, left, top, getBackground(), this);
		}
	}

	private void drawSep(Graphics g, int x, Color bg) {
		g.setColor(bg);
		g.drawLine(x, surround, x, size().height - surround);
	}
	
	private String part(int i) {
		String s = null;
		if (i < m_strings.size()) {
			s = (String) m_strings.elementAt(i);
		}
		return s;
	}

    // update graphical resize bar
	private void updateResizeBar(int x, boolean cancel) {
		Graphics g = getGraphics();
		// XOR mode lets drawing the same line twice erase it, which is how the previous bar is
		// removed.
		g.setXORMode(getBackground());
		if (m_lastResizePos >= 0) {
			g.setColor(Color.black);
			g.drawLine(m_lastResizePos, surround, m_lastResizePos, size().height - surround);
		}
		if (x >= 0) {
			g.setColor(Color.black);
			g.drawLine(x, surround, x, size().height - surround);
		}
		setResizeCursor(x >= 0, cancel);
		g.setPaintMode();
		g.dispose();
		m_lastResizePos = x;
	}

	private int nparts() {
		return m_strings.size();
	}

    //set cursor to resize cursor current we are over a resize target.
    //otherwise switch to arrow
	private void setResizeCursor(boolean wasResizing, boolean update) {
		// The cursor is only set when the state flips, unless update forces it, to avoid resetting
		// it on every move.
		if (m_wasResizing != wasResizing || update) {
			Frame f = getParentFrame();
			if (f != null) {
				if (wasResizing) {
					f.setCursor(Frame.W_RESIZE_CURSOR);
				} else {
					f.setCursor(Frame.DEFAULT_CURSOR);
				}
			}
			m_wasResizing = wasResizing;
		}
	}

	/**
	 * The cursor is set on the nearest enclosing Frame; returns null if the panel is not inside
	 * one.
	 */
	private Frame getParentFrame() {
		Frame ret = null;
		Component c = getParent();
		while (c != null) {
			if (c instanceof Frame) {
				ret = (Frame)c;
				break;
			}
			c = c.getParent();
		}
		return ret;
	}

	public void resize(int w, int h) {
        // initialize all columns to equal width
        for (int i = 0; i < m_strings.size(); i++) {
            // Every column gets the client's width divided evenly, so a 300-pixel client with 3
            // parts gives 100 each; existing user widths are reset.
            m_parent.setColWidth(i, 
                ((Component) m_parent).size().width / m_strings.size());
        }
        super.resize(w, h);
	}
}
