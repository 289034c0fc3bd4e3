/*
 * Pops up a fixed-size frame showing one message in a TextPanel, 20 pixels wider than the message
 * text and 100 pixels tall. The frame disposes itself when the window is closed.
 */
package com.welmerel.toolb;

import com.welmerel.text.TextPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class TbarErrorFrame extends Frame {

    String              statusmsg;
    TextPanel           statuspanel;
    GridBagConstraints  con;  
    GridBagLayout        gridbag;

    public TbarErrorFrame (String frametitle, String statustext) {
        super(frametitle);

		setLayout(gridbag = new GridBagLayout());
		setBackground(Color.lightGray);
		// The show and hide calls make the frame displayable before its font is measured below.
		show();
		hide();
        setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
        resize(GetStrWidth (statustext) + 20, 100);
        	setResizable(false);

		statusmsg = statustext;

		statuspanel = new TextPanel(statusmsg);
		// The panel is one text line tall plus 10 pixels; the horizontal fill may widen it to the
		// frame.
		statuspanel.resize(GetStrWidth (statusmsg),GetFontHeight() + 10);
		
		con = new GridBagConstraints();
        con.anchor = GridBagConstraints.CENTER;
        con.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(statuspanel,con);
		add(statuspanel);
		show();
	}

    public boolean handleEvent(Event evt) {
        switch (evt.id) {
            case Event.WINDOW_DESTROY:
                // Closing the window disposes the frame; every other event goes to Frame's
                // handling.
                dispose();
                return true;
            default:
                return super.handleEvent(evt);
        }
    }
    public int GetStrWidth(String string) {
         FontMetrics fm = getFontMetrics(getFont());
         return fm.stringWidth(string);
    }

    public int GetFontHeight() {
		FontMetrics fm = getFontMetrics(getFont());
        return fm.getHeight();   
    }
}
