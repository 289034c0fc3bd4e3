/*
 * Draws a horizontal row of image buttons on an AWT panel, fetches their images from URLs, reports
 * presses, releases, hovers and mouse exit to a toolbarClient, and shows a tooltip panel beside
 * the hovered button. Callers set image names and tooltips (by index or tab-separated), choose a
 * mode, then call initialize, which runs the load on the caller's thread and repaints when every
 * image has finished. drawToolBar lays out the visible buttons and records each left edge in
 * xlocs, and the mouse handlers hit-test against those positions. The mode decides which image
 * sets are fetched, which image each button shows and what a click redraws, while tooltipdrawn,
 * selectedtooltip and tt_tp track the one tooltip on screen.
 */
package com.welmerel.toolb;

import com.welmerel.text.TextPanel;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class toolbar extends Panel implements Runnable {
    /**
     * Mode values accepted by setToolBarMode; run fetches only up images for TB_STATIC, adds down
     * images for TB_DYNAMIC, and adds down and disabled images for TB_DYNDIS.
     */
    public final int TB_STATIC = 0;
    public final int TB_DYNAMIC = 1;
    public final int TB_DYNDIS = 2;
    Color toolbarbgColor = Color.lightGray;
    Color tooltipbgColor = Color.yellow;
    Color tooltipfgColor = Color.black;
    Font tooltipfont;
    Applet applet;
    /**
     * Non-null while a load is in progress; initialize and start create a load only when it is
     * null.
     */
    Thread tbar_thread;
    toolbarClient tbclient;
    Component parent;
    /**
     * Each button's images are registered under that button's index as the tracker id, and run
     * waits on all of them together.
     */
    MediaTracker tbartracker;

    // toolTip
    TextPanel tt_tp;

    Graphics g;
    int numimages;
    String up_image_name[], down_image_name[], dis_image_name[], image_tooltip[];
    Image upImages[], downImages[], disImages[];

    int buttonheight, buttonwidth, buttoninterval;
    int xoffset = 5, yoffset = 5;
    /**
     * xlocs holds each button's left edge from the last drawToolBar and is the basis of every
     * hit-test and direct redraw.
     */
    int tbarheight, tbarwidth, xlocs[];
    /**
     * Allocated only by setToolBarMode(TB_DYNDIS); slot i holds i while button i is disabled and
     * -1 otherwise.
     */
    int disabledImgIdx[];
    boolean hiddenImgIdx[];
    /**
     * Starts true so hovering shows nothing until run finishes loading and clears it.
     */
    boolean tooltipdrawn = true;
    /**
     * Index of the button whose tooltip is shown; mouseMove compares the index its hit-test loop
     * stops at against this value.
     */
    int selectedtooltip;
    boolean drawdisabledtooltip = false;
    /**
     * Resume point for nextHidden, always one past the last hidden index returned.
     */
    private int curhidden;
    private boolean isIniting = true;

    private Image offscreenImage;
    private Graphics offg;
    private Dimension offsize;
    int modetype;
    boolean upDownMode = false;
    /**
     * In static up/down mode, true means the button is up and false means it is down; drawToolBar
     * uses it to choose the image on every repaint.
     */
    boolean currentStateIdx[];
    int lastDownIdx;

    /**
     * Allocates every per-button array at numimg; button size and interval stay 0 until the
     * setters supply them.
     */
    public toolbar(Applet a, Component frm, toolbarClient pr, int numimg) {
        applet = a;
        parent = frm;
        tbclient = pr;
        numimages = numimg;
        up_image_name = new String[numimages];
        down_image_name = new String[numimages];
        dis_image_name = new String[numimages];
        image_tooltip = new String[numimages];
        upImages = new Image[numimages];
        downImages = new Image[numimages];
        disImages = new Image[numimages];
        hiddenImgIdx = new boolean[numimages];
        xlocs = new int[numimages];
        currentStateIdx = new boolean[numimages];
        tbartracker = new MediaTracker(this);
        setBackground(toolbarbgColor);
        tooltipfont = new Font("MS Sans Serif", Font.PLAIN, 10);
        setHiddentoFalse();
    }

    public toolbar(Applet a, Component frm, toolbarClient pr, int bheight, int bwidth, int bintrv, int numimg) {
        applet = a;
        parent = frm;
        tbclient = pr;
        buttonheight = bheight;
        buttonwidth = bwidth;
        buttoninterval = bintrv;
        numimages = numimg;
        up_image_name = new String[numimages];
        down_image_name = new String[numimages];
        dis_image_name = new String[numimages];
        image_tooltip = new String[numimages];
        upImages = new Image[numimages];
        downImages = new Image[numimages];
        disImages = new Image[numimages];
        xlocs = new int[numimages];
        hiddenImgIdx = new boolean[numimages];
        currentStateIdx = new boolean[numimages];
        tbartracker = new MediaTracker(this);
        setBackground(toolbarbgColor);
        tooltipfont = new Font("MS Sans Serif", Font.PLAIN, 10);
        setHiddentoFalse();
    }

    public toolbar(Applet a, Component frm, toolbarClient pr, int bheight, int bwidth, int bintrv, String netloc, String baseurl,
                   String[] upall, String[] downall, String[] disall, String[] alltt) {
        this(a, frm, pr, bheight, bwidth, bintrv, Math.min(upall.length,
                Math.min(downall.length, Math.min(disall.length, alltt.length))));
        for (int i = 0; i < numimages; i++) {
            up_image_name[i] = "http://" + netloc + baseurl + upall[i];
            down_image_name[i] = "http://" + netloc + baseurl + downall[i];
            dis_image_name[i] = "http://" + netloc + baseurl + disall[i];
            image_tooltip[i] = alltt[i];
        }
    }

    /************************************************************************************************
     Method to set the up ImageName for a given index
     *************************************************************************************************/
    public void addUpImages(String str, int index) {
        // Only indexes at or above numimages are ignored here.
        if(index >= numimages)
            return;
        up_image_name[index] = str;
    }

    /**
     * Fills names from index 0 in token order; tokens past numimages are dropped and missing ones
     * leave later entries unchanged. StringTokenizer skips empty tokens, so "a\t\tb" sets index 0
     * to "a" and index 1 to "b".
     */
    public void addUpImages(String allstr) {
        int i = 0;
        StringTokenizer st = new StringTokenizer(allstr, "\t");
        while (st.hasMoreTokens() && i < numimages) {
            up_image_name[i] = st.nextToken();
            i++;
        }
    }

    public void addDownImages(String str, int index) {
        if(index >= numimages)
             return;
        down_image_name[index] = str;
    }

    /**
     * Same splitting and bounds as addUpImages(String).
     */
    public void addDownImages(String allstr) {
        int i = 0;
        StringTokenizer st = new StringTokenizer(allstr, "\t");
        while (st.hasMoreTokens() && i < numimages) {
            down_image_name[i] = st.nextToken();
            i++;
        }
    }

    public void addDisImages(String str, int index) {
        if(index >= numimages) return;
        dis_image_name[index] = str;
    }

    public void addDisImages(String allstr) {
        int i = 0;
        StringTokenizer st = new StringTokenizer(allstr, "\t");
        while (st.hasMoreTokens() && i < numimages) {
            dis_image_name[i] = st.nextToken();
            i++;
        }
    }

    public void setDrawDisabledToolTip(boolean newVal) {
        drawdisabledtooltip = newVal;
    }

    public boolean getDrawDisabledToolTip() {
        return drawdisabledtooltip;
    }
    
    // update a tooltip
    public void updateToolTip(String newtt, int inx) {
        // Both ends of the range are checked here; the new text is used the next time drawToolTip
        // runs for this button.
        if(inx < 0 || inx >= numimages)
           return;
        image_tooltip[inx] = newtt;
    }
        
    /**
     * Same tab splitting as the image lists, so a tooltip cannot itself contain a tab.
     */
    public void addToolTips(String alltt) {
        int i = 0;
        StringTokenizer st = new StringTokenizer(alltt, "\t");
        while (st.hasMoreTokens() && i < numimages) {
            image_tooltip[i] = st.nextToken();
            i++;
        }
    }

    /**
     * Calling run directly executes the load on the caller's thread, so this blocks until every
     * image has finished. Image names and the mode must be set first, because run reads them to
     * decide what to fetch.
     */
    public void initialize() {
        if (tbar_thread == null) {
            tbar_thread = new Thread(this);
            tbar_thread.run();
        }
    }
    /**
     * Stays true if run ends on a malformed URL or an interrupted wait, since the flag is cleared
     * only after a full load.
     */
    public boolean isInitializing() {
        return isIniting;
    }

    public void setWidth(int w) {
        buttonwidth = w;
    }

    public int lastDown() {
        return lastDownIdx;
    }

    /**
     * Returns the lowest index whose state is false. Before setStaticUpDownMode(true) every state
     * holds the array default false, so this returns 0 on any non-empty toolbar.
     */
    public int whichIsDown() {
        for (int i = 0; i < numimages; i++)
            if(!getUDState(i))
                return i;
        return -1;
    }

    public void setStaticUpDownMode(boolean yes) {
        // Switching on puts every button up; switching off leaves the states as they were.
        upDownMode = yes;
        if(upDownMode) {
            for (int i = 0; i < numimages; i++)
                currentStateIdx[i] = true;
        }
    }

    public boolean getStaticUpDownMode() {
        return upDownMode;
    }

    public boolean getUDState(int buttonIdx) {
        return currentStateIdx[buttonIdx];
    }

    public void setUDState(boolean newVal, int buttonIdx) {
        currentStateIdx[buttonIdx] = newVal;
    }

    public void setHeight(int h) {
        buttonheight = h;
    }

    public void setInterval(int i) {
        buttoninterval = i;
    }

    public void setXOffset(int i) {
        xoffset = i;
    }

    public void setYOffset(int i) {
        yoffset = i;
    }

    /**
     * Overrides Component.getHeight and getWidth, so callers get the button size rather than the
     * panel size.
     */
    public int getHeight() {
        return buttonheight;
    }

    public int getWidth() {
        return buttonwidth;
    }

    public int getInterval() {
        return buttoninterval;
    }

    public int getYOffset() {
        return yoffset;
    }

    public int getXOffset() {
        return xoffset;
    }

    public void setToolBarMode(int mode) {
        // Values outside 0..2 are ignored. Choosing TB_DYNDIS allocates a new disabledImgIdx
        // filled with -1, which forgets any earlier disables; the other modes leave the array
        // unallocated, yet isDisabled and setDisableImage index it.
        if(mode < 0 || mode > TB_DYNDIS)
            return;
        modetype = mode;
        if(modetype == TB_DYNDIS) {
            disabledImgIdx = new int[numimages];
            for (int i = 0; i < numimages; i++)
                disabledImgIdx[i] = -1;
        }
    }

    public int getToolBarMode() {
        return modetype;
    }

    /**
     * Hiding parks xlocs at -999, left of the panel, so its last drawn position is not reused;
     * drawToolBar skips hidden buttons, which moves the later buttons left.
     */
    public void setHiddenImage(int index, boolean yes) {
        hiddenImgIdx[index] = yes;
        if(yes)
            xlocs[index] = -999;    // something < 0
        if(tbartracker == null)
             repaint();
    }

    public synchronized boolean isHidden(int index) {
        return hiddenImgIdx[index] ? true : false;
    }

    /**
     * firstHidden and nextHidden walk the hidden indexes in order. With buttons 1 and 3 hidden,
     * firstHidden gives 1 and sets curhidden to 2, nextHidden gives 3 and sets it to 4, and the
     * next call gives -1.
     */
    private int firstHidden() {
        for(int i = 0; i < numimages; i++)
            if(hiddenImgIdx[i]) {
                curhidden = i+1;
                return i;
            }
        return -1;
    }

    private int nextHidden(int backupind) {
        for(int i = curhidden; i < numimages; i++) {
            if(hiddenImgIdx[i]) {
                curhidden = i+1;
                return i;
            }
        }
        return -1;
    }

    /**
     * Only valid in TB_DYNDIS mode; the disabled image is drawn at once only if it has already
     * been loaded, otherwise the next repaint shows it.
     */
    public synchronized void setDisableImage(int index) {
        disabledImgIdx[index] = index;
        if(disImages[index] != null) disableImage(index);
    }

    public synchronized void setEnableImage(int index) {
        // Clears every slot holding index, then redraws the up image if it is loaded.
        for (int i = 0; i < numimages; i++)
            if (index == disabledImgIdx[i])
                disabledImgIdx[i] = -1;
        if (upImages[index] != null) enableImage(index);
    }

    public boolean isDisabled(int index) {
        for(int i = 0; i < numimages; i++)
            if (disabledImgIdx[i] == index)
                 return true;
        return false;
    }

    public void setToolBarBackColor(Color clr) {
        toolbarbgColor = clr;
        setBackground(toolbarbgColor);
    }

    public Color getToolBarBackColor() {
        return toolbarbgColor;
    }

    public void setToolTipBackColor(Color clr) {
        tooltipbgColor = clr;
    }

    public Color getToolTipBackColor() {
        return tooltipbgColor;
    }

    public void setToolTipForeColor(Color clr) {
        tooltipfgColor = clr;
    }

    public Color getToolTipForeColor() {
        return tooltipfgColor;
    }

    public void setToolTipFont(Font fnt) {
        tooltipfont = fnt;
    }

    public Font getToolTipFont() {
        return tooltipfont;
    }

    /**
     * Finds the first button whose rectangle, edges included, contains the point. With xoffset 5,
     * width 20 and interval 4, button 0 spans 5..25 and button 1 spans 29..49, so x 25 hits button
     * 0 and x 27 hits nothing. The tooltip is removed before anything is drawn.
     */
    private boolean mouseDown(int x, int y) {
        Graphics g = getGraphics();
        int i;
        removeToolTip();
        switch (getToolBarMode()) {
            case TB_STATIC:
                for (i = 0; i < numimages; i++)
                    if (x >= xlocs[i] && x <= xlocs[i] + buttonwidth
                            && y >= yoffset && y <= yoffset + buttonheight) {
                        tbclient.toolbarDownCallBack(parent, i);
                        break;
                    }
                break;

            case TB_DYNAMIC:
                for (i = 0; i < numimages; i++)
                    if (x >= xlocs[i] && x <= xlocs[i] + buttonwidth
                            && y >= yoffset && y <= yoffset + buttonheight) {
                        // The index sent to the client here is i + 1, one more than the button's
                        // array index. A false return leaves the button drawn as it was.
                        if (tbclient.toolbarDownCallBack(parent, i + 1)) {
                            if(!getStaticUpDownMode()) {
                                g.drawImage(downImages[i],
                                        xlocs[i], yoffset, buttonwidth, buttonheight, null);
                            } else if(getUDState(i)){
                                int downImageIdx;
                                if((downImageIdx = whichIsDown()) != -1) {
                                    g.drawImage(upImages[downImageIdx],
                                            xlocs[downImageIdx], yoffset, buttonwidth, buttonheight, null);
                                    setUDState(true, downImageIdx);
                                }
                                g.drawImage(downImages[i],
                                        xlocs[i], yoffset, buttonwidth, buttonheight, null);
                                setUDState(false, i);
                                lastDownIdx = i;
                            }
                        }
                        break;
                    }
                break;
            case TB_DYNDIS:
                for (i = 0; i < numimages; i++)
                    if (x >= xlocs[i] && x <= xlocs[i] + buttonwidth
                            && y >= yoffset && y <= yoffset + buttonheight) {
                        // A disabled button still reports the press to the client but is never
                        // redrawn.
                        if (isDisabled(i)) {
                            tbclient.toolbarDownCallBack(parent, i);
                            break;
                        }
                        if (tbclient.toolbarDownCallBack(parent, i)) {
                            if(!getStaticUpDownMode()) {
                                g.drawImage(downImages[i],
                                        xlocs[i], yoffset, buttonwidth, buttonheight, null);
                            } else if(getUDState(i)){
                                int downImageIdx;
                                if ((downImageIdx = whichIsDown()) != -1) {
                                    g.drawImage(upImages[downImageIdx],
                                            xlocs[downImageIdx], yoffset, buttonwidth, buttonheight, null);
                                    setUDState(true, downImageIdx);
                                }
                                g.drawImage(downImages[i],
                                        xlocs[i], yoffset, buttonwidth, buttonheight, null);
                                setUDState(false, i);
                                lastDownIdx = i;
                            }
                        }
                        break;
                    }
                break;
            default:
                break;
        }
        // getGraphics yields null when the panel is not displayable, so disposal is guarded.
        if (g != null) g.dispose();
        return true;
    }

    /**
     * In up/down mode a release changes nothing, because a button stays down until another one is
     * pressed. handleEvent routes releases here only in the two dynamic modes.
     */
    private boolean mouseUp(int x, int y) {
        if(getStaticUpDownMode())
            return true;
        Graphics g = getGraphics();
        int i;
        removeToolTip();
        switch (getToolBarMode()) {
            case TB_STATIC:
                for (i = 0; i < numimages; i++)
                    if (x >= xlocs[i] && x <= xlocs[i] + buttonwidth
                            && y >= yoffset && y <= yoffset + buttonheight) {
                        tbclient.toolbarUpCallBack(parent, i);
                        break;
                    }
                break;

            case TB_DYNAMIC:
                for (i = 0; i < numimages; i++)
                    if (x >= xlocs[i] && x <= xlocs[i] + buttonwidth
                            && y >= yoffset && y <= yoffset + buttonheight) {
                        // The up image is drawn before the client callback, so the button looks
                        // released when the client acts.
                        g.drawImage(upImages[i],
                                xlocs[i], yoffset, buttonwidth, buttonheight, this);
                        tbclient.toolbarUpCallBack(parent, i);
                        break;
                    }
                break;

            case TB_DYNDIS:
                for (i = 0; i < numimages; i++)
                    if (x >= xlocs[i] && x <= xlocs[i] + buttonwidth
                            && y >= yoffset && y <= yoffset + buttonheight) {
                        if (isDisabled(i)) {
                            tbclient.toolbarUpCallBack(parent, i);
                            break;
                        }
                        g.drawImage(upImages[i],
                                xlocs[i], yoffset, buttonwidth, buttonheight, this);
                        tbclient.toolbarUpCallBack(parent, i);
                        break;
                    }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The loop leaves i at the hovered button, or at numimages when none is hit. Moving from the
     * tooltip's button 2 into a gap gives i == numimages, which differs from 2, so the tooltip
     * goes; moving straight from 2 onto 3 removes it with nothing drawn, since tooltipdrawn was
     * still true, and the next move over 3 draws 3's tooltip.
     */
    private synchronized boolean mouseMove(int x, int y) {
        int i;
        try {
            switch (getToolBarMode()) {
                case TB_STATIC:
                    for (i = 0; i < numimages; i++) {
                        if (x >= xlocs[i] && x <= xlocs[i] + buttonwidth
                                && y >= yoffset && y <= yoffset + buttonheight) {
                            // mouse cursor in on a hidden image, ignore it
                            if (isHidden(i)) {
                                // An early return leaves any current tooltip in place.
                                return true;
                            }
                            // now find out if tooltip already drawn, if not draw it to here
                            tbclient.toolbarOverCallBack(parent, i);
                            if (!tooltipdrawn) {
                                tooltipdrawn = true;
                                selectedtooltip = i;
                                drawToolTip(i);
                            }
                            break;
                        }
                    }
                    if (selectedtooltip != i) {
                        removeToolTip();
                    }
                    break;

                case TB_DYNAMIC:
                    for (i = 0; i < numimages; i++) {
                        if (x >= xlocs[i] && x <= xlocs[i] + buttonwidth
                                && y >= yoffset && y <= yoffset + buttonheight) {
                            // mouse cursor in on a hidden image, ignore it
                            if (isHidden(i)) {
                                return true;
                            }
                            // now find out if tooltip already drawn, if not draw it to here
                            tbclient.toolbarOverCallBack(parent, i);
                            if (!tooltipdrawn) {
                                tooltipdrawn = true;
                                selectedtooltip = i;
                                drawToolTip(i);
                            }
                            break;
                        }
                    }
                    if (selectedtooltip != i) {
                        removeToolTip();
                    }
                    break;

                case TB_DYNDIS:
                    for (i = 0; i < numimages; i++) {
                        if (x >= xlocs[i] && x <= xlocs[i] + buttonwidth
                                && y >= yoffset && y <= yoffset + buttonheight) {
                            if (isHidden(i))
                                return true;
                            // In TB_DYNDIS the client is told only when a tooltip is newly drawn,
                            // and over a disabled button only if drawdisabledtooltip is set.
                            if (isDisabled(i)) {
                                if (!tooltipdrawn && getDrawDisabledToolTip()) {
                                    tooltipdrawn = true;
                                    selectedtooltip = i;
                                    drawToolTip(i);
                                    tbclient.toolbarOverCallBack(parent, i);
                                }
                            } else if (!tooltipdrawn) {
                                tooltipdrawn = true;
                                selectedtooltip = i;
                                drawToolTip(i);
                                tbclient.toolbarOverCallBack(parent, i);
                            }
                            break;
                        }
                    }
                    if (selectedtooltip != i) {
                        removeToolTip();
                    }
                    break;

                default:
                    removeToolTip();
                    break;
            }
        }
        catch (NullPointerException npe) {
            // ignored
        }
        return true;
    }

    /**
     * Uses the AWT 1.0 event model: presses and moves are handled in every mode, releases only in
     * the dynamic modes, and exit clears the tooltip and passes this toolbar, not parent, to the
     * client.
     */
    public boolean handleEvent(Event evt) {
        if (evt.id == Event.MOUSE_DOWN) {
            return mouseDown(evt.x, evt.y);
        } else if (evt.id == Event.MOUSE_UP && (getToolBarMode() == TB_DYNAMIC ||
                getToolBarMode() == TB_DYNDIS)) {
            return mouseUp(evt.x, evt.y);
        } else if (evt.id == Event.MOUSE_MOVE) {
            return mouseMove(evt.x, evt.y);
        } else if (evt.id == Event.MOUSE_EXIT) {
            removeToolTip();
            tbclient.toolbarLostFocusCallBack(this);
            return true;
        }
        return super.handleEvent(evt);
    }

    /**
     * tooltipdrawn is reset only when a panel existed; when drawToolTip found no text it has
     * already reset the flag itself.
     */
    private synchronized void removeToolTip() {
        if (tt_tp != null) {
            remove(tt_tp);
            tooltipdrawn = false;
            tt_tp = null;
        }
    }

    /**
     * These three draw straight onto the screen at the last recorded xlocs and store no state, so
     * the next repaint redraws each button from its mode, disabled and up/down state.
     */
    public synchronized void disableImage(int index) {
        if (!isHidden(index)) {
            Graphics g = getGraphics();
            if (g != null) {
                g.drawImage(disImages[index], xlocs[index], yoffset, buttonwidth, buttonheight, this);
            }
        }
    }

    public synchronized void downImage(int index) {
        if (!isHidden(index)) {
            Graphics g = getGraphics();
            if (g != null) {
                g.drawImage(downImages[index], xlocs[index], yoffset, buttonwidth, buttonheight, this);
            }
        }
    }

    public synchronized void enableImage(int index) {
        if (!isHidden(index)) {
            Graphics g = getGraphics();
            if (g != null) {
                g.drawImage(upImages[index], xlocs[index], yoffset, buttonwidth, buttonheight, null);
            }
        }
    }
    /**
     * Callers set selectedtooltip to i before calling, so the text measured on the left-side
     * fallback is the same one.
     */
    private synchronized void drawToolTip(int i) {
        int t_y, t_x;
        try {
            // Empty or unset tooltip text means no tooltip panel is created, and the next hover
            // may draw one.
            if (image_tooltip[i] == null || image_tooltip[i].length() <= 0) {
                tooltipdrawn = false;
                return;
            }
            tt_tp = new TextPanel(image_tooltip[i], 1, true);
            tt_tp.setBorder(true);
            tt_tp.setBGColor(tooltipbgColor);
            tt_tp.setFGColor(tooltipfgColor);
            tt_tp.setFont(tooltipfont);
            t_y = yoffset;
            // The tooltip goes half an interval right of the button; if it would pass tbarwidth
            // less the text width and 10, it flips to the left side. With xlocs 5, width 20,
            // interval 4, a 100-pixel bar and 80-pixel text, 27 >= 10 flips it to 5 - 2 - 80 =
            // -77, so the method returns without adding the panel.
            t_x = xlocs[i] + buttonwidth + buttoninterval / 2;
            if (t_x >= (tbarwidth - (GetStrWidth(image_tooltip[i]) + 10))) {
                t_x = xlocs[i] - buttoninterval / 2 - GetStrWidth(image_tooltip[selectedtooltip]);
                if (t_x < 0) {
                    return;
                }
            }
            tt_tp.move(t_x, t_y);
            // Size is the text width in the tooltip's own font plus 5, and the font height plus
            // one seventh of it, so a height of 14 gives 16.
            tt_tp.resize(tt_tp.GetStrWidth(image_tooltip[i]) + 5,
                    tt_tp.GetFontHeight() + (tt_tp.GetFontHeight() / 7));
            add(tt_tp);

            // Until the tooltip panel is displayable there is no Graphics, and it paints itself
            // later.
            Graphics g = tt_tp.getGraphics();
            if (g == null) {
                return;
            }
            tt_tp.update(g);
        }
        catch (NullPointerException npe) {
            return;
        }
    }

    /**
     * Repeats drawToolTip's placement for the shown tooltip after a repaint may have moved its
     * button; if neither side fits, the previous position is kept.
     */
    private void updToolTipLoc() {
        int t_y, t_x;
        if (tt_tp != null) {
            t_y = yoffset;
            t_x = xlocs[selectedtooltip] + buttonwidth + buttoninterval / 2;
            if (t_x >= (tbarwidth - (GetStrWidth(image_tooltip[selectedtooltip]) + 10))) {
                t_x = xlocs[selectedtooltip] - buttoninterval / 2 - GetStrWidth(image_tooltip[selectedtooltip]);
                if (t_x < 0) {
                    return;
                }
            }
            tt_tp.move(t_x, t_y);
            tt_tp.resize(tt_tp.GetStrWidth(image_tooltip[selectedtooltip]) + 5,
                    tt_tp.GetFontHeight() + (tt_tp.GetFontHeight() / 7));
            tt_tp.repaint();
        }
        
    }

    /**
     * Same guarded load as initialize.
     */
    private void start() {
        if (tbar_thread == null) {
            tbar_thread = new Thread(this);
            tbar_thread.run();
        }
    }

    /**
     * Each button's images are queued under its own tracker id before a single waitForAll. A
     * malformed name ends the loop at that button, prints the exception, skips the wait and
     * repaint, and leaves isIniting true.
     */
    public void run() {

        int i = 0;
        URL tempurl;
        
        try {
            for (i = 0; i < numimages; i++) {
                tempurl = new URL(up_image_name[i]);
                upImages[i] = applet.getImage(tempurl);
                tbartracker.addImage(upImages[i], i);
                if (getToolBarMode() == TB_DYNAMIC || getToolBarMode() == TB_DYNDIS) {
                    tempurl = new URL(down_image_name[i]);
                    downImages[i] = applet.getImage(tempurl);
                    tbartracker.addImage(downImages[i], i);
                } if (getToolBarMode() == TB_DYNDIS) {
                    tempurl = new URL(dis_image_name[i]);
                    disImages[i] = applet.getImage(tempurl);
                    tbartracker.addImage(disImages[i], i);
                }

            }
            tbartracker.waitForAll();
            if(tbartracker.isErrorAny())
                 new TbarErrorFrame("Image Load Error", "Failed to load toolbar image(s) from Server");
            repaint();

            if (tbar_thread != null) {
                tbar_thread.stop();
                 tbar_thread = null;
            }
            isIniting = false;
            tooltipdrawn = false;
        }
        catch (InterruptedException e) {
            System.out.println(e);
        } catch (MalformedURLException mue) {
            System.out.println(mue);
        }
        return;
    }

    private void stop() {
        if (tbar_thread != null) {
            tbar_thread.stop();
            tbar_thread = null;
        }

        return;
    }

    /**
     * Double-buffers: paints into a new off-screen image of the current size, then copies it in
     * one call, replacing Component.update's background clear.
     */
    public void update(Graphics g) {
        Dimension d = size();
        offscreenImage = createImage(d.width, d.height);
        offg = offscreenImage.getGraphics();
        offg.setFont(getFont());
        paint(offg);
        offg.dispose();
        g.drawImage(offscreenImage, 0, 0, null);
    }

    /**
     * The tooltip is repositioned after the bar because drawToolBar refreshes xlocs and tbarwidth,
     * which the placement reads.
     */
    public synchronized void paint(Graphics g) {
        drawToolBar(g);
        updToolTipLoc();
        return;
    }

    /**
     * Fills a raised 3D background, then places visible buttons from xoffset in steps of width
     * plus interval: with xoffset 5, width 20 and interval 4 they start at 5, 29 and 53, and
     * hiding button 1 moves button 2 to 29. Buttons past the point where x reaches tbarwidth are
     * not drawn and keep their old xlocs.
     */
    private synchronized void drawToolBar(Graphics g) {

        int i = 0, j = xoffset;
        tbarheight = size().height;
        tbarwidth = size().width;
        g.setColor(toolbarbgColor);
        g.fill3DRect(0, 0, tbarwidth, tbarheight, true);
        // The loop body always runs once, so at least button 0 is considered even with no width,
        // and it stops when the next position passes the toolbar width; a bar of no buttons draws
        // none.
        if (numimages == 0) return;
        do {
            switch (modetype) {
                case TB_STATIC:
                    {
                        if (!isHidden(i)) {
                            g.drawImage(upImages[i], j, yoffset, buttonwidth, buttonheight, this);
                            xlocs[i] = j;
                            j += buttoninterval + buttonwidth;
                        }
                        break;
                    }

                case TB_DYNAMIC:
                    if (!isHidden(i)) {
                        if(getStaticUpDownMode()) {
                            if(getUDState(i)) {
                                g.drawImage(upImages[i], j, yoffset, buttonwidth, buttonheight, this);
                            } else {
                                g.drawImage(downImages[i], j, yoffset, buttonwidth, buttonheight, this);
                            }
                        } else {
                            g.drawImage(upImages[i], j, yoffset, buttonwidth, buttonheight, this);
                        }
                        xlocs[i] = j;
                        j += buttoninterval + buttonwidth;
                    }
                    break;
                case TB_DYNDIS:
                    if (!isHidden(i)) {
                        // A disabled button shows its disabled image whatever its up/down state.
                        if (isDisabled(i)) {
                            g.drawImage(disImages[i], j, yoffset, buttonwidth, buttonheight, this);
                            xlocs[i] = j;
                            j += buttoninterval + buttonwidth;
                        } else {
                            if(getStaticUpDownMode()) {
                                if(getUDState(i)) {
                                    g.drawImage(upImages[i], j, yoffset, buttonwidth, buttonheight, this);
                                } else {
                                    g.drawImage(downImages[i], j, yoffset, buttonwidth, buttonheight, this);
                                }
                            } else {
                                g.drawImage(upImages[i], j, yoffset, buttonwidth, buttonheight, this);
                            }
                            xlocs[i] = j;
                            j += buttoninterval + buttonwidth;
                        }
                    }
                    break;
                }
            i++;
        } while (j < tbarwidth && i < numimages);
        return;
    }

    /**
     * Metrics come from the toolbar's own font; the tooltip sizes itself with its own metrics.
     */
    private int GetFontHeight() {
        return (getFontMetrics(getFont())).getHeight();
    }

    private int GetStrWidth(String str) {
        return (getFontMetrics(getFont())).stringWidth(str);
    }

    /**
     * Both sizes report the current size, so layout managers keep the panel at whatever size it
     * already has, 0 by 0 before it is sized.
     */
    public Dimension minimumSize() {
        return (new Dimension(size().width, size().height));
    }

    public Dimension preferredSize() {
        return (new Dimension(size().width, size().height));
    }

    private void setHiddentoFalse() {
        for(int i = 0; i < numimages; i++)
            hiddenImgIdx[i] = false;
    }
}
