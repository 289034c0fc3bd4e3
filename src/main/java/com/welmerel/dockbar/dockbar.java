package com.welmerel.dockbar;

import com.welmerel.spinner.spinClient;
import com.welmerel.spinner.spinner;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * dockbar: A simple text-based message strip that can show
 * a spinner after its text.
 */

public class dockbar extends Panel implements spinClient {

	// parent of dialog.
	Container parent;
	// font used for docking bar.
	Font f;
	// font metrics used to determine width of strings.
	FontMetrics fm;
	String docktext = "";
	String newText = "";
	// previous size.
	int x, y;
	Color backgroundcolor;

    spinner	m_spin;
	boolean needUpdate = false;

	// offscreen image for double buffering
	Image offscreenImage;
	Graphics offg;

	public dockbar(Container parent, String text, int x, int y) {
		super();
		this.parent = parent;
		docktext = text;
		this.x = x;
		this.y = y;
        backgroundcolor = Color.blue.darker().darker();
        // The font is kept in f because paint sets it on the graphics, which may not carry the
        // panel font.
        setFont(f = new Font("MS Sans Serif", Font.BOLD, 12));
        m_spin = new spinner(this);
	}

    /**
     * Called from the spinner thread about every 200 ms; it paints at once rather than queueing a
     * repaint.
     */
    public synchronized void spinCallBack(String text) {
        docktext = text;
		Graphics g = getGraphics();
		if (g != null) {
			update(g);
			g.dispose();
		}
    }
	
	public Dimension minimumSize() {
		return new Dimension(size().width, size().height);
	}

	public Dimension preferredSize() {
		return new Dimension(size().width, size().height);
	}

	/**
	 * When now is false the text is also held in newText so killSpinner can restore it after the
	 * spinner overwrites docktext.
	 */
	public synchronized void setText(String text, boolean now) {
		docktext = text;
		if (now) {
			repaint();
		}
        else {
            newText = docktext;
            needUpdate = true;
        }
	}

	/**
	 * Overridden to keep the colour in backgroundcolor, which paint uses instead of the component
	 * background.
	 */
	public void setBackground(Color color) {
		backgroundcolor = color;
		repaint();
	}

	public void titleResize(int x, int y) {
		this.x = x;
		this.y = y;
		repaint();
	}

	/** double buffered update */
	public void update(Graphics g) {
		Dimension d = size();
		offscreenImage = createImage(d.width, d.height);
		offg = offscreenImage.getGraphics();
		paint(offg);
		offg.dispose();
		g.drawImage(offscreenImage, 0, 0, null);
	}


	public void paint(Graphics g) {
		g.setColor(backgroundcolor);
		// normalize painting area
		g.fillRect(0,0,size().width,size().height);
		g.setColor(Color.white);
		g.setFont(f);
		// draw the text
		g.drawString(docktext, 15, 14);  // some padding inset
	}

    // Calculate how many pixels we need for this panel.
	public int GetFontHeight() {
		FontMetrics fm = getFontMetrics(getFont());
		// Leading plus max ascent plus max descent gives the full height one line of this font can
		// need.
		return fm.getLeading() + fm.getMaxAscent() + fm.getMaxDescent();
	}

    // activate the spinner
    public void activateSpinner() {
        // Starting only when inactive keeps a single spin thread; a second call would otherwise
        // reset the base text.
        if(!m_spin.active()) {
            m_spin.start(docktext);
        }
    }

    // kill the spinner
    public void killSpinner() {
        m_spin.stop();
        if (needUpdate) {
            docktext = newText;
            needUpdate = false;
            repaint();
        }
    }
}
