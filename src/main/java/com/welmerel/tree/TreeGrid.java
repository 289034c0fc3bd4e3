/*
 * Turns Tree into a multi-column grid in which each node's text is split at tab characters, one
 * field per column, under a ColumnBar of titles placed at the top. Column widths start at zero.
 * checkSizes grows them to at least each title's pixel width once a font is known. getColStart
 * adds up widths and subtracts the horizontal scroll. drawNodeText walks the columns from left to
 * right and clips each field into its column through an offscreen image. setTitles must run first,
 * since most methods read the arrays it builds.
 */
package com.welmerel.tree;

import com.welmerel.columnBar.ColumnBar;
import com.welmerel.columnBar.ColumnBarClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class TreeGrid extends Tree implements ColumnBarClient {

    private boolean		        m_sizing = false;
    private Color[]			    m_colColors;
    private String[]		    m_titles;
    private int[]			    m_colLengths;
    protected boolean		    m_needSizing = true;
    private ColumnBar		    m_titleBar;

	public TreeGrid(TreeClient client, String titles) {
		super(client);
        setTitles(titles);
	}

	public TreeGrid(TreeClient client, String[] titles) {
		super(client);
        setTitles(titles);
	}

	public void setColColor(int col, Color color) {
		m_colColors[col] = color;
	}

	public void setColPercent(int index, int percentage) {
		// This uses a percentage of the current width: width 400 at 25 gives 100. setColWidth
		// ignores a bad index and turns a negative width into 0.
		setColWidth(index, (size().width * percentage) / 100);
	}

	public void setColWidth(int index, int width) {
		if ((index >= 0) && (index < m_colLengths.length)) {
			m_colLengths[index] = Math.max(0, width);
		}
	}

	public void setTitles(String[] titles) {
		// Replacing the titles discards the old bar and every column's width and colour, so all
		// columns restart at width 0 and are sized again.
		if (m_titleBar != null) {
			remove(m_titleBar);
			m_titleBar = null;
			m_colLengths = null;
			m_colColors = null;
		}
		m_titleBar = new ColumnBar(this);

		add("North", m_titleBar);
		layout();
		m_titles = titles;
		m_colLengths = new int[m_titles.length];
		m_colColors = new Color[m_titles.length];
		for (int i = 0; i < m_titles.length; i++) {
			m_titleBar.addPart(m_titles[i]);
			m_colColors[i] = null;
			m_colLengths[i] = 0;
		}
		m_needSizing = true;
		repaint();
	}

	public void setTitles(String titles) {
		Vector v = new Vector();
        String s = titles;
        int i;
        String s1;
        String	titletags[];

		// Splitting "a\t\tb" gives "a", "", "b". A trailing tab adds no empty last field because
		// the loop stops once s is empty, and empty input gives zero columns.
		for (v.removeAllElements(); s.length() > 0; ) {
			i = s.indexOf('\t');
			if (i >= 0) {
				s1 = s.substring(0, i);
				s  = s.substring(i + 1);
			} else {
				s1 = s;
				s = "";
			}
			v.addElement(s1);
		}
		titletags = new String[v.size()];
		for (i = 0; i < v.size(); i++) {
			titletags[i] = (String)v.elementAt(i);
		}
		v = null;
		setTitles(titletags);
	}

	protected void checkSizes() {
		int			    i;
		FontMetrics		fm;

		// m_needSizing stays true until a font is available, so sizing is retried on each call.
		// Widths only ever grow here.
		if (m_needSizing) {
			recalibrate();
			if (m_font != null) {
				fm = getFontMetrics(m_font);
				for (i = 0; i < m_colLengths.length; i++) {
					setColWidth(i, Math.max(m_colLengths[i],
							  fm.stringWidth(m_titles[i])));
				}
				m_needSizing = false;
			}
			invalidate();
		}
	}

	private Color getColColor(int col, Color deflt) {
		Color		c = deflt;

		if ((col >= 0) && (col < m_colColors.length)
			&& (m_colColors[col] != null)) {
			c = m_colColors[col];
		}
		return c;
	}

	public void setColStart(int col, int x) {
		int			    delta;

		// col names a column boundary: moving the start of col changes the width of col - 1, and
		// col equal to the column count moves the right edge of the last column. For example, if
		// col 2 starts at 101 and x is 121, column 1 grows by 20.
		if ((col > 0) && (col <= m_colLengths.length)) {
			delta = x - getColStart(col);
			m_colLengths[col - 1] += delta;
		}
	}

	public int getColStart(int col) {
		// This starts one pixel in from the left edge: widths 100 and 80 give getColStart(2) = 181
		// minus m_hshift.
		int x = 1;

		for (int i = 0; i < col; i++) {
			x += getColWidth(i);
		}
		return x - m_hshift;
	}

	public int getColWidth(int col) {
		int w = 0;

		if ((col >= 0) && (col < m_colLengths.length)) {
			w = m_colLengths[col];
		}
		return w;
	}

	public void paint(Graphics g) {
		checkSizes();
		super.paint(g);
		m_titleBar.repaint();
		// The title bar height becomes the tree's top offset, so rows are laid out below the bar.
		setTopOffset(m_titleBar.size().height);
	}

	/**
	 * Returns the right edge of the last non-empty field before any horizontal scroll, or 0 if
	 * there is no font or no text.
	 */
	protected int lineLen(TreeNode node) {
        String	    text;
        FontMetrics fm;
        int			w;
        String		s;
        int			i;

        i = 0;
		if (m_font == null) {
	    	recalibrate();
	    }
		if (m_font != null)	{
			fm = getFontMetrics(m_font);
            text = node.getText();
			for (int f = 0; f < m_titles.length; f++) {
				s = getField(text, f);
				if (s.length() > 0) {
					w = fm.stringWidth(s);
					// i is overwritten for each non-empty field, so only the last one counts.
					// Adding m_hshift back undoes the scroll that getColStart subtracts.
					i = ((f == 0) ? textPosition(node) : getColStart(f)) + m_hshift;
					i += w;
				}
			}
		}
		return i; 
	}

	protected void drawNodeText(TreeNode node, int row, Graphics g,
		    Color color, Color background) {

        int			    x1, x2;
        int			    xx1;
        String	        s;
        int			    f;
        int		        y1, y2;
        int			    by;
        int			    tw, th;

		checkSizes();
		xx1 = -m_hshift;
		y1 = nodeTop(row);
		y2 = y1 + m_lineHeight;
		by = nodeBaseline(row);
		x1 = 1;
		for (f = 0; f < m_titles.length; f++) {
			// Field 0 starts at the node's text position after indentation. The other fields start
			// one pixel right of the previous column's edge.
			x1 = (f == 0) ? textPosition(node) : (xx1 + 1); 
			x2 = Math.min(xx1 + m_colLengths[f], size().width);
			// A column with no room left is skipped, but its edge still advances.
			if (x2 <= x1) {
				xx1 = x2;
				continue;
			}
			s = f > 0 ? " " : "";
			s = getField(node.getText(), f);
			if (s.length() > 0) {
				tw = x2 - x1;
				th = y2 - y1;
				clipString(s, g, by, x1, y1, tw, th,
						   getColColor(f, color), background);
			} else {
				// An empty field stops drawing for the rest of this row.
				break;
			}
			xx1 = x2;
		}
	}

	private String getField(String text, int f) {
		int		    p1;
        int		    p2;
        int		    f1 = 0;

		// skip past f tab characters
		p1 = 0;
		// Tab has character code 9. For "a\tb" and f 1, p1 ends at 2 and p2 at 3, giving "b".
		// Asking for a field past the last one returns "".
		while ((f1 < f) && (p1 < text.length())) {
			if (text.charAt(p1) == 9) {
				f1++;
			}
			p1++;
		}
		p2 = p1;
		while ((p2 < text.length()) && (text.charAt(p2) != 9)) {
			p2++;
		}
		return text.substring(p1, p2);
	}

	private void clipString(String s, Graphics t, int by, int x, int y,
							int tw, int th, Color fgColor, Color bgColor) {
		Image		    i;
		Graphics	    g;
	
		// Drawing into an image of the column's size cuts off text at the column edge. by - y
		// moves the baseline into the image's coordinates.
		i = createImage(tw, th);
 		g = i.getGraphics();
		g.setColor(bgColor);
		g.fillRect(0, 0, tw, th);
		g.setColor(fgColor);
		g.drawString(s, 0, by - y);
		g.dispose();
		t.drawImage(i, x, y, getBackground(), this);
	}

	protected Dimension usesize() {
		Dimension			d;

		d = super.usesize();
		// The title bar's height is taken out so the tree body only uses the space below it.
		d.height -= topOffset();
		return d;
	}

	protected int topOffset() {
		return m_titleBar.preferredSize().height;
	}
}
