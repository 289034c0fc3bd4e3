/*
 * A one-line text label panel that fills its area flat, raised or sunken, can draw a one-pixel
 * frame, and can centre the text horizontally. update draws each frame into a new offscreen image
 * through paint and then copies that image to the screen. paint reads only the fields, so colour
 * setters take effect on the next repaint. The preferred and minimum sizes report the current
 * size, so the panel keeps whatever size resize gave it.
 */
package com.welmerel.text;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class TextPanel extends Panel {

	public String text = "";
	
	private int raised = -1; // -1:flat, 0:down, 1:up
	private boolean center = false;
	/**
	 * These fields, not the component's own background and foreground, are the colours paint uses,
	 * so setBGColor and setFGColor change the drawing without calling setBackground.
	 */
	private Color bgColor = Color.lightGray;
	private Color fgColor = Color.black;	
	private Image offscreenImage;
	private Graphics offg;
	private Dimension offsize;
	private boolean border = false;

	public TextPanel(String textMsg) {
		text = textMsg;
		setBackground(bgColor);
		setForeground(fgColor);
        setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
	}

	public TextPanel(
		String textMsg,
		int raise,
		boolean align) {
		text = textMsg;
		setForeground(fgColor);
		setBackground(bgColor);
		raised = raise;
		center = align;
        setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
	}
	
	
	/**
	 * Overriding update replaces AWT's clear-then-paint step, which avoids flicker; a fresh image
	 * sized to the panel is made on every call.
	 */
	public void update(Graphics g) {

		Dimension d = size();
		offscreenImage = createImage(d.width,d.height);
		offg = offscreenImage.getGraphics();
		offg.setFont(getFont());
		paint(offg);
		offg.dispose();
		g.drawImage(offscreenImage,0,0,null);
	}

	public void paint(Graphics g) {
		int x = 0;

		FontMetrics fm = getFontMetrics(getFont());
		int fh = fm.getHeight();

		if (raised == 1) {
			g.setColor(bgColor);
			g.fill3DRect(0,0,size().width,size().height,true);
		} else if ( raised == 0) {
			g.setColor(bgColor);
			g.fill3DRect(0,0,size().width,size().height,false);
		} else {
			g.setColor(bgColor);
			g.fillRect(0,0,size().width,size().height);
		}

		if (border) {
			g.setColor(fgColor);
			g.drawRect(0,0,size().width - 1,size().height - 1);
		}
	
		if (center) {
			// For example, width 100 and text width 40 give x = 50 - 20 = 30; text wider than the
			// panel gives a negative x.
			x = size().width/2 - GetStrWidth(text)/2;
		}

		g.setColor(fgColor);
		// The baseline is fixed from the font height, not from the panel height: fh 15 gives 7 + 5
		// = 12.
		g.drawString(text,x,fh / 2 + ( fh / 3 ));
    }

	public int GetStrWidth(String string) {

         FontMetrics fm = getFontMetrics(getFont());
         return fm.stringWidth(string);
    }

    public void setBGColor(Color color) {
         bgColor = color;
    }

	public void setFGColor(Color color) {
		fgColor = color;
	}

	public int GetFontHeight() {
		FontMetrics fm = getFontMetrics(getFont());
		return fm.getHeight();   
	}

	public void setBorder(boolean b) {
		border = b;
	}

	/**
	 * Both size methods echo the current size, so a layout manager keeps whatever size was set
	 * through resize.
	 */
	public Dimension minimumSize () {
		return new Dimension(size().width,size().height);
	}

	public Dimension preferredSize() {
		return new Dimension(size().width,size().height);
	}
}
