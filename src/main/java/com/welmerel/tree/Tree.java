/*
 * Draws an AWT panel that shows a hierarchy of nodes as an indented outline, with dotted connector
 * lines, plus and minus boxes, optional per-node images, a single selection and two scrollbars,
 * and reports user actions to a TreeClient through TreeCallback codes. Callers hold nodes only as
 * Object handles, which most public methods check with validateNode, and new nodes hang under an
 * internal root node. Display state is shared across methods: m_topNode is the node drawn on row
 * 0, m_top is its index among visible lines and m_vislines counts visible lines. Every add,
 * delete, open and close adjusts these before updateScrollBars and a repaint of the affected rows.
 * A node is visible when all its ancestors are open, and row positions are found by walking
 * nextVisibleNode and previousVisibleNode from m_topNode. Font metrics are set lazily by
 * recalibrate, and m_lineHeight holds -1 until it finds a font.
 */
package com.welmerel.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.util.Vector;

//
// Tree
// 
// hierarchical tree of selectable entities
//
public class Tree extends Panel {

    // parameters

    // select action
    private boolean m_autoOpenMode = true;
    /**
     * When true, addNode opens each new node as it is added, so children added under it later
     * count as visible rows at once; otherwise new nodes start closed.
     */
    private boolean m_expandOnAdd = false;

    /**
     * Receives every callback; on a delete request the tree itself removes nothing, and on open or
     * close requests it changes the outline only when auto-open mode is on.
     */
    private TreeClient client;

    // callback event codes
    public static final int SELECTED = 1;
    /**
     * Codes passed as the second argument of TreeCallback; an ACTION_EVENT is forwarded with code
     * -1 instead, with the event itself as the third argument.
     */
    public static final int DELETEREQUEST = 2;
    public static final int OPENED = 3;
    public static final int CLOSED = 4;
    public static final int FIRED = 5;
    /**
     * Internal only: classify returns it for clicks on the image column, and handleEvent turns it
     * into SELECTED, OPENED or CLOSED before any callback is sent.
     */
    private static final int IMAGE = 6;

    // the tree
    private TreeNode m_root;
    // node most recently added to tree
    private TreeNode m_lastAdded;
    // selected entity
    private TreeNode m_selected;
    private boolean m_hasFocus = false; // true if this tree has focus

    /**
     * Pixels reserved above the first row; nodeTop adds it to every row, trackDown subtracts it,
     * and mouse releases at or above it are consumed without effect.
     */
    private int m_topoffset;

    // visual parameters
    private int m_top; // number of topmost item
    /**
     * Node drawn on row 0; paintRange, trackDown, inView and the scroll code all count rows from
     * it, so it must stay in step with m_top.
     */
    private TreeNode m_topNode; // topmost NODE
    /**
     * Subtracted from every x position; handleEvent copies it from the horizontal scrollbar and
     * updateScrollBars resets it to 0 when the longest line fits.
     */
    protected int m_hshift; // scroll shift (pixels)
    /**
     * Widest lineLen seen; addNode only raises it and empty resets it to 0, so deleting nodes
     * leaves the horizontal scroll range as it was.
     */
    private int m_longestLine; // used for scrolling bars

    /**
     * Side of the plus/minus box in pixels and also the minimum line height; connectors are
     * centred on half of it, so with 9 the centre is 4 pixels in.
     */
    private static final int m_boxHeight = 9;

    // double-click timing

    private static final long m_doubleClickTime = 200;
    /**
     * Double-click state: two releases on the same node less than m_doubleClickTime (200 ms)
     * apart, the first classified as SELECTED, turn the second into FIRED or an open/close toggle;
     * all three are saved after each release that hits a node.
     */
    private int m_lastHappened = -1; // last action performed
    private TreeNode m_lastSelected; // last node operated
    private long m_lastTime; // time last measured

    // colors
    private Color m_selectBackground = Color.blue;
    private Color m_selectForeground = Color.white;
    private Color m_outlineColor = Color.gray;

    // working variables
    private int m_descent;

    /**
     * Largest image height and width recorded by noteImage or imageUpdate; they only grow, and
     * imageHeight and imageWidth add a small margin to them for layout.
     */
    private int m_maxImageHeight;
    private int m_maxImageWidth; // dimensions of standard image
    /**
     * Set by noteImage when an image enlarges the maxima; addNode then recalibrates, repaints
     * everything and clears it.
     */
    private boolean m_needRepaint = false;

    /**
     * Reused by getOpenNodes: each call clears and refills this same Vector and returns it, so a
     * result held by a caller changes when that method runs again.
     */
    public Vector m_open; // keep track of what is open at each level

    private Scrollbar m_vscroll, m_hscroll; // scrollbars

    // work variables
    protected Font m_font;
    /**
     * Stays -1 until recalibrate finds a font; row positions, scroll amounts and hit testing all
     * divide or multiply by it.
     */
    protected int m_lineHeight = -1;
    /**
     * Number of nodes whose ancestors are all open, i.e. the rows the whole outline needs; it sets
     * the vertical scrollbar range and clamps scrollTo.
     */
    private int m_vislines; // visible lines
    /**
     * Off-screen buffer used by update, created anew at the panel's full size on every call.
     */
    private Graphics offg;
    private Image offscreenImage;
    private Dimension offsize;

    /*** PUBLIC INTERFACE ***/

    public void empty() {
        // Removes every node under the root and resets the view; m_hshift is not touched here, but
        // updateScrollBars sets it to 0 because m_longestLine is now 0.
        removeChildren(m_root);
        m_topNode = null;
        m_lastSelected = null;
        m_selected = null;
        m_lastAdded = null;
        m_vislines = 0;
        m_top = 0;
        m_longestLine = 0;
        updateScrollBars();
        repaint();
    }

    // extra interface
    public void setExpandOnAdd(boolean expand) {
        m_expandOnAdd = expand;
    }

    /**
     * constructor
     */
    public Tree(TreeClient c) {
        // defaults
        setBackground(Color.white);
        setForeground(Color.black);
        setSelectForeground(Color.white);
        setSelectBackground(Color.blue);
        setOutlineColor(Color.gray);

        client = c;

        // The root is owned by this tree, so validateNode accepts it; nextVisibleNode never
        // returns it, so it never occupies a row.
        m_root = new TreeNode(null, "(root)", "", null, null, this);
        // Both scrollbars start with a range of 0 to 100 and stay disabled until updateScrollBars
        // finds content larger than usesize reports.
        m_vscroll = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, 100);
        m_hscroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 100);
        m_vscroll.setBackground(Color.gray);
        m_hscroll.setBackground(Color.gray);

        // usesize measures the drawing area from where this layout places the scrollbars, so the
        // East and South positions are part of the geometry.
        setLayout(new BorderLayout());
        add("East", m_vscroll);
        add("South", m_hscroll);
        m_vscroll.disable();
        m_hscroll.disable();
        m_open = new Vector();
    }

    /**
     * ADD A NODE TO THE TREE
     * 
     * @param parent parent node (if null, add child to root)
     * @param text displayed text
     * @param data data associated with node
     * @param open image shown if node is open (if null, text only)
     * @param close image shown if node is closed
     * @return node
     */
    public Object addNode(Object parent, String text, Object data,
            Image open, Image close)
            throws InvalidTreeNodeException {
        // A null parent skips validation and means the root; any other parent must be a node of
        // this tree.
        if (parent != null) {
            validateNode(parent);
        }

        // lazy instantiation
        if (m_font == null) {
            // Sets m_lineHeight before it is used below as a divisor for the rows in view.
            recalibrate();
        }

        TreeNode q;
        if (parent == null) {
            q = m_root; // add to itself == add to root
        } else {
            q = (TreeNode) parent;
        }

        // TreeNode receives this tree as owner, which is what later validateNode calls compare
        // against.
        TreeNode newnode = new TreeNode(q, text, data, open, close, this);
        // The first node added to an empty view becomes the top row.
        if (m_topNode == null) {
            m_topNode = newnode;
        }
        q.addChild(newnode);
        m_lastAdded = newnode;
        if (m_expandOnAdd) {
            newnode.open();
        } else {
            newnode.close();
        }

        // now update display

        if (isVisible(newnode)) {
            // Only a node under open ancestors adds a row to the outline.
            m_vislines++;
        }

        // A larger image may raise the line height, which moves every row, hence the recalibrate
        // here and the full repaint below.
        noteImage(close);
        noteImage(open);
        // could do something more intelligent here
        if (m_needRepaint) {
            recalibrate();
        }

        // For example, text 60 pixels wide at nesting level 2 with 20-pixel lines gives 60 + 3 *
        // 20 = 120.
        int len = lineLen(newnode);
        if (len > m_longestLine) {
            m_longestLine = len;
        }
        updateScrollBars();
        boolean lineInView = false;

        // The upper bound is inclusive, so a row just below the last full row also counts as in
        // view and triggers the partial repaint.
        if (isVisible(newnode) // line visible in outline
                // line is visible on screen
                && distance(m_topNode, newnode) >= 0
                && distance(m_topNode, newnode)
                        <= usesize().height / m_lineHeight) {
            lineInView = true;
        }

        // if parent isn't visible, nothing is added

        if (m_needRepaint) {
            // repaint everything
            repaint();
            m_needRepaint = false;
        } else if (lineInView) {
            // line is within view, so repaint from when it happens

            TreeNode tmp;
            // Repainting starts at the row above the new node, its parent when it is the first
            // child and its previous sibling otherwise, because that row's box or connector dots
            // change too; e.g. a first child makes the parent's plus box appear.
            if (newnode.getIdx() == 0) {
                tmp = newnode.getParent();
            } else {
                tmp = newnode.getParent().childAt(newnode.getIdx() - 1);
            }

            int lowrange;
            // When that row is above the screen, the repaint starts at row 0.
            if (before(m_topNode, tmp)) {
                lowrange = distance(m_topNode, tmp);
            } else {
                lowrange = 0;
            }

            Graphics g = getGraphics();
            if (g != null) {
                // Rows below the new node shift down one line, so everything down to the bottom is
                // redrawn.
                paintRange(lowrange, usesize().height / m_lineHeight, g);
            }
        } else if (!isVisible(newnode)) {
            // line is not within view. Parent visible?
            TreeNode tmp = newnode.getParent();
            // A hidden child changes only its parent's row, which may gain a plus box, so just
            // that one row is repainted when it is on screen.
            if (isVisible(tmp) && inView(tmp)) {
                // parent visible but node not
                int loc = distance(m_topNode, tmp);
                Graphics g = getGraphics();
                if (g != null) {
                    // repaint from where line would have been if it was there
                    paintRange(loc, loc + 1, g);
                }
            }
        }
        // nothing to do, nothing changed

        return newnode;
    }

    public Object addNode(Object parent, String text, Object data, Image i)
            throws InvalidTreeNodeException {
        return addNode(parent, text, data, i, i);
    }

    public Object addNode(Object parent, String text, Object data)
            throws InvalidTreeNodeException {
        return addNode(parent, text, data, null, null);
    }

    /**
     * Adds a sibling of the most recently added node, under the same parent; returns null when
     * nothing has been added since construction or empty.
     */
    public Object addNode(String text, Object data, Image o, Image c)
            throws InvalidTreeNodeException {
        if (m_lastAdded == null) {
            return null;
        }

        return addNode(getParent(m_lastAdded), text, data, o, c);
    }

    public Object addNode(String text, Object data, Image i)
            throws InvalidTreeNodeException {
        return addNode(text, data, i, i);
    }

    public Object addNode(String text, Object data)
            throws InvalidTreeNodeException {
        return addNode(text, data, null, null);
    }

    public Color getOutlineColor() {
        return m_outlineColor;
    }

    public void setOutlineColor(Color c) {
        m_outlineColor = c;
    }

    /**
     * EXTERNAL OPERATIONS ON TREE
     * 
     * there are several ways to select an object in the tree. The concept of
     * SELECTed is one of these, and can be traversed as a linked list.
     */
    public Object firstTaggedNode() {
        // Selection is single, so this list holds at most m_selected and nextTaggedNode ends it at
        // once.
        return m_selected;
    }

    // there are never multiple nodes
    public Object nextTaggedNode() {
        return null;
    }

    public Object selected() {
        return m_selected;
    }

    public boolean getAutoOpenMode() {
        return m_autoOpenMode;
    }

    public void setAutoOpenMode(boolean mode) {
        m_autoOpenMode = mode;
    }

    public void select(Object o) throws InvalidTreeNodeException {
        // Changes the selection without a client callback; only rows currently on screen are
        // repainted, so the old row loses and the new row gains the highlight.
        validateNode(o);

        TreeNode a = (TreeNode) o;
        TreeNode was = m_selected;
        m_selected = a;
        if (a != was) {
            if (was != null && inView(was)) {
                paintNode(was);
            }
            if (inView(a)) {
                paintNode(a);
            }
        }
    }

    // should we change name to isVisible?
    private boolean inView(TreeNode q) {
        // True when q lies on one of the fully shown rows: not before m_topNode and at a row index
        // below the row count; with 10 rows, a node 10 steps below the top is out of view.
        boolean ans = false;
        if (before(q, m_topNode)) {
            // no
        }

        else if (distance(m_topNode, q) >= 0
                && distance(m_topNode, q) < usesize().height / m_lineHeight) {
            ans = true;
        }

        return ans;
    }

    public Object getNodeData(Object o) throws InvalidTreeNodeException {
        validateNode(o);

        Object ans = null;

        // After validateNode this test always passes.
        if (o instanceof TreeNode) {
            ans = ((TreeNode) o).getData();
        }
        return ans;
    }

    private void noteImage(Image i) {
        // Sizes are -1 while an image is still loading; that never exceeds the maxima, and
        // imageUpdate records the real size later.
        if (i != null) {
            int h = i.getHeight(this);
            int w = i.getWidth(this);

            if (h > m_maxImageHeight) {
                m_maxImageHeight = h;
                m_needRepaint = true;
            }

            if (w > m_maxImageWidth) {
                m_maxImageWidth = w;
                m_needRepaint = true;
            }
        }
    }

    // constraint: all Images are m_maxImageHeight
    private int imageHeight() {
        // Adds one pixel below images once any image is known; with no images the result is 0, so
        // text-only rows are unaffected.
        int h = m_maxImageHeight;
        if (h > 0) {
            h++;
        }
        // leave room for cursor at bottom

        return h;
    }

    private int imageWidth() {
        // Two extra pixels separate the image from the text; 0 when no image has been seen.
        int w = m_maxImageWidth;
        if (w > 0) {
            w += 2;
        }
        return w;
    }

    public void reshape(int x, int y, int w, int h) {
        // validate lays out the scrollbars again, which moves the area usesize reports, so a full
        // repaint follows.
        super.reshape(x, y, w, h);
        validate();
        repaint();
    }

    protected void recalibrate() {
        // With no font yet, the client's font is adopted when the client is a Container, and the
        // overridden setFont stores it in m_font; otherwise m_font stays null and m_lineHeight
        // keeps its earlier value.
        if (m_font == null) {
            if (client instanceof Container) {
                setFont(((Container) client).getFont());
            }
        } else {
            m_font = getFont();
        }

        if (m_font != null) {
            FontMetrics fm = getFontMetrics(m_font);

            m_descent = fm.getMaxDescent();
            // round to even
            if ((m_descent & 1) == 1) {
                m_descent++;
            }

            // Line height is the font height, at least m_boxHeight, plus the even descent, then at
            // least imageHeight, rounded up to even; e.g. height 15 and descent 3 give 15 + 4 =
            // 19, rounded to 20, while a 24-pixel image makes it 25 and then 26.
            int h = fm.getHeight();
            if (h < m_boxHeight) {
                h = m_boxHeight;
            }
            m_lineHeight = h + m_descent;

            if (m_lineHeight < m_boxHeight) {
                m_lineHeight = m_boxHeight;
            }

            if (m_lineHeight < imageHeight()) {
                m_lineHeight = imageHeight();
            }

            // round to even
            if ((m_lineHeight & 1) == 1) {
                m_lineHeight++;
            }
        }
    }

    private void validateNode(Object o) throws InvalidTreeNodeException {
        // Rejects null, objects of other types and nodes owned by another Tree, each with its own
        // message.
        if (o == null) {
            throw new InvalidTreeNodeException("Invalid tree node: null");
        }
        if (!(o instanceof TreeNode)) {
            throw new InvalidTreeNodeException(o.toString() + " is not a Tree node");
        }

        TreeNode q = (TreeNode) o;
        if (q.getTree() != this) {
            throw new InvalidTreeNodeException(o.toString() +
                    " comes from a different tree");
        }
    }

    // descendant:
    // return true if descendant is a descendant of ancestor
    private boolean descendant(TreeNode descendant, TreeNode ancestor) {
        // Strict test: the walk starts at the parent, so a node is not its own descendant, and a
        // null descendant gives false.
        boolean ans = false;
        TreeNode q;

        if (descendant == null) {
            q = null;
        } else {
            q = descendant.getParent();
        }
        while (q != null) {
            if (q == ancestor) {
                ans = true;
                break;
            }
            q = q.getParent();
        }
        return ans;
    }

    /**
     * return the distance between two nodes, e.g. for scroll bar
     * positioning
     */
    private int distance(TreeNode a, TreeNode b) {
        // Counts nextVisibleNode steps from the earlier node to the later one and negates the
        // count when b comes first; e.g. with open A showing A1 and A2, distance(A, A2) is 2 and
        // distance(A2, A) is -2.
        int ans = 0;
        TreeNode tmp;
        TreeNode target;
        boolean neg = false;

        try {

            // if "before" node has not been found, backtrack
            if (before(a, b)) {
                tmp = a;
                target = b;
            } else {
                tmp = b;
                target = a;
                neg = true;
            }

            // If the target is never reached, as for a hidden node, the walk stops at the end of
            // the outline and the steps taken are returned; a null argument raises
            // NullPointerException inside before and yields 0.
            while (tmp != target && tmp != null) {
                // could be "faster"
                // presumably the tree will not get too large
                ans++;
                tmp = (TreeNode) nextVisibleNode(tmp);
            }

            if (neg) {
                ans = 0 - ans;
            }
        } catch (InvalidTreeNodeException e) {
            System.out.println(e);
            ans = 0;
        } catch (NullPointerException e) {
            System.out.println(e);
            ans = 0;
        }

        return ans;
    }

    // before: return true if node A comes before node B

    private boolean before(TreeNode lhs, TreeNode rhs) {
        // look for common ancestor

        int l1, l2;
        // True only when lhs comes strictly earlier than rhs in pre-order: the deeper node is
        // lifted to the other's level, then both climb until they are siblings, and their indexes
        // decide.
        l1 = lhs.nestLevel();
        l2 = rhs.nestLevel();
        while (lhs.nestLevel() > rhs.nestLevel()) {
            lhs = lhs.getParent();
        }

        while (rhs.nestLevel() > lhs.nestLevel()) {
            rhs = rhs.getParent();
        }

        while (lhs.getParent() != rhs.getParent()) {
            lhs = lhs.getParent();
            rhs = rhs.getParent();
        }

        // Equal indexes mean the lifted nodes coincide, so one original node is an ancestor of the
        // other or both are the same node; the ancestor, with the smaller level, comes first, and
        // a node is not before itself.
        if (lhs.getIdx() == rhs.getIdx()) {
            // same node
            if (l1 >= l2) {
                return false;
            } else {
                return true;
            }
        }

        if (lhs.getIdx() >= rhs.getIdx()) {
            return false;
        }
        return true;
    }

    // (requires keeping track of nesting level)
    int boxPosition(TreeNode q) {
        // Each nesting level indents by one line height; a node's box sits one level left of its
        // image or text column, shifted by the horizontal scroll, plus 2 pixels of border.
        return (q.nestLevel() - 1) * m_lineHeight - m_hshift + 2;
    }

    // return pixel position of node given its idx
    protected int textPosition(TreeNode q) {
        int p1;

        // Text starts at the node's level column plus 1 pixel, or after the image when the node
        // has one; with 20-pixel lines, level 2, no scroll and imageWidth 18, it starts at 40 + 1
        // + 1 + 18 = 60.
        if (q.getImage() == null) {
            // room for cursor
            p1 = (q.nestLevel()) * m_lineHeight - m_hshift + 1;
        } else {
            p1 = (q.nestLevel()) * m_lineHeight - m_hshift + 1 + 1
                    + imageWidth();
        }
        return p1;
    }

    private int imagePosition(TreeNode q) {
        return q.nestLevel() * m_lineHeight - m_hshift + 1;
    }

    /**
     * Width used for the horizontal scroll range and for hit testing in classify: text width plus
     * one more line height than the indent, without any image width.
     */
    protected int lineLen(TreeNode q) {
        if (m_font == null) {
            recalibrate();
        }

        // will eventually have to incl. (open) image width
        return (getFontMetrics(m_font).stringWidth(q.getText()))
                + (q.nestLevel() + 1) * m_lineHeight;
    }

    /**
     * screen motion: there may be a more elegant way but this will work for now
     */
    private void scrollUp(int n, TreeNode newtop) {
        // check: if big scroll, don't refresh
        if (n >= usesize().height / m_lineHeight) {
            // Scrolling a full screen or more leaves no row to reuse, so the state is updated and
            // everything repainted.
            m_top = m_top - n;
            m_topNode = newtop;
            repaint();
            return;
        }

        // move the lines that stay in view by bit-block transfer
        Graphics g = getGraphics();
        // The rows that stay are copied n rows down: with 10 rows and n = 3, rows 0 to 6 move to
        // rows 3 to 9, and only rows 0 to 2 are painted afresh.
        int fromy = nodeTop(0);
        int fromh = (usesize().height / m_lineHeight - n) * m_lineHeight;
        g.copyArea(2, fromy, usesize().width, fromh, 0, n * m_lineHeight);

        // m_topNode must change before paintRange, which counts rows from it.
        m_top = m_top - n;
        m_topNode = newtop;
        if (g != null) {
            paintRange(0, n, g);
        }
    }

    private void scrollDown(int n, TreeNode newtop) {
        // check: if big scroll, don't refresh
        if (n >= usesize().height / m_lineHeight) {
            m_top = m_top + n;
            m_topNode = newtop;
            repaint();
            return;
        }

        // move the lines that stay in view by bit-block transfer
        Graphics g = getGraphics();
        // Rows n and below move up n rows; with 10 rows and n = 3, rows 3 to 9 become rows 0 to 6
        // and rows 7 to 9 are painted afresh.
        int fromy = nodeTop(n);
        int fromh = (usesize().height / m_lineHeight - n) * m_lineHeight;
        g.copyArea(2, fromy, usesize().width, fromh, 0, 0 - n * m_lineHeight);

        m_top = m_top + n;
        m_topNode = newtop;
        if (g != null) {
            paintRange(usesize().height / m_lineHeight - n,
                    usesize().height / m_lineHeight, g);
        }
    }

    private void scrollTo(int n) {
        try {
            // Clamps n to a line index inside the outline, then moves the top node one visible
            // node per line of difference; e.g. from m_top 5 to n 8 it takes three nextVisibleNode
            // steps and calls scrollDown(3).
            TreeNode newtop = m_topNode;
            boolean refresh = true;

            if (n < 0) {
                n = 0;
            } else if (n >= m_vislines) {
                n = m_vislines - 1;
            }

            // figure out new topnode
            if (n > m_top) {
                // scroll down
                for (int i = m_top; i < n; i++) {
                    newtop = (TreeNode) nextVisibleNode(newtop);
                }
            } else if (n < m_top) {
                // scroll up
                for (int i = m_top; i > n; i--) {
                    newtop = previousVisibleNode(newtop);
                }
            } else {
                // no change; ignore event
                refresh = false;
            }

            if (refresh) {
                if (n < m_top) {
                    scrollUp(m_top - n, newtop);
                } else {
                    scrollDown(n - m_top, newtop);
                }
            }
        } // try

        catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }

        return;
    }

    private int linesInView() {
        // Number of whole rows that fit; a row cut off at the bottom is not counted.
        return usesize().height / m_lineHeight;
    }

    private void updateScrollBars() {
        // The vertical range runs 0 to m_vislines - 1 with a visible amount one less than the rows
        // in view; for 30 visible lines and 10 rows the bar goes 0 to 29 with a thumb of 9.
        int inview = usesize().height / m_lineHeight;
        int geometry;

        geometry = m_vislines - 1;
        if (geometry < 0) {
            geometry = 0;
        }
        // need to reset top???

        if (inview < m_vislines) {
            m_vscroll.setValues(m_top, inview - 1, 0, geometry);
            m_vscroll.setPageIncrement(inview - 1);
            m_vscroll.setLineIncrement(1);
            m_vscroll.enable();
        } else {
            try {
                m_topNode = (TreeNode) nextVisibleNode(m_root);
                m_top = 0;
            } catch (InvalidTreeNodeException e) {
                // unreachable
            }

            if (m_vscroll.isEnabled()) {
                m_vscroll.disable();
                repaint();
            }
        }

        // The horizontal range is in pixels from 0 to m_longestLine - 1, moving 5 pixels per line
        // step and one pixel less than the width per page.
        int tmp = usesize().width;
        if (m_longestLine > tmp) {
            m_hscroll.setValues(m_hshift, tmp, 0, m_longestLine - 1);
            m_hscroll.setPageIncrement(tmp - 1);
            m_hscroll.setLineIncrement(5);
            m_hscroll.enable();
        } else {
            m_hshift = 0;
            if (m_hscroll.isEnabled()) {
                m_hscroll.disable();
                repaint();
            }
        }
    }

    protected Dimension usesize() {
        // The drawing area ends 2 pixels before the vertical scrollbar's left edge and the
        // horizontal scrollbar's top edge, so it is correct only after layout has placed the
        // scrollbars.
        Point p1 = m_hscroll.location();
        Point p2 = m_vscroll.location();

        return new Dimension(p2.x - 2, p1.y - 2);
    }

    /**
     * return child of parent with specified name if there are duplicate names,
     * return first one match is uninclusive (not performed on nested nodes)
     */
    public Object getChild(Object parent, String name)
            throws InvalidTreeNodeException {
        // No validateNode here: a null parent means the root and any other object is cast
        // directly; only direct children are compared, by exact text, the first match wins, and
        // null means none matched.
        TreeNode myParent = (TreeNode) parent;
        if (myParent == null) {
            myParent = m_root;
        }

        TreeNode q = myParent.firstChild();
        TreeNode ans = null;
        while (ans == null && q != null) {
            if (q.getText().compareTo(name) == 0) {
                ans = q;
            } else {
                q = myParent.nextChild();
            }
        }
        return ans;
    }

    /**
     * return a node with specified name given a starting place NESTED! ??? should
     * probably deal with deletion events
     */
    public Object findNode(String name, Object startAt)
            throws InvalidTreeNodeException {
        // nothing to do here???
        if (startAt == null) {
            // With no start the search begins at the first top-level node; in an empty tree that
            // is null and validateNode throws.
            startAt = m_root.firstChild();
        }

        validateNode(startAt);

        // nextNode walks in pre-order through all nodes, open or closed, so the search covers
        // startAt, its subtree and everything after it, returning the first exact text match or
        // null.
        TreeNode q = (TreeNode) startAt;
        boolean found = false;
        TreeNode ans = null;

        while (q != null && (!found)) {
            if (name.compareTo(q.getText()) == 0) {
                found = true;
                ans = q;
            } else {
                q = (TreeNode) nextNode(q);
            }
        }
        return ans;
    }

    /**
     * minSize/preferredSize Just choose something reasonable
     */
    public Dimension minimumSize() {
        return new Dimension(25, 25);
    }

    public Dimension preferredSize() {
        // Reports the current size, so the panel asks for whatever size it already has.
        return size();
    }

    /**
     * RETURN THE PARENT OF THE SPECIFIED NODE
     * 
     * @param a a valid node in the tree
     * 
     */
    public Object getParent(Object a) throws InvalidTreeNodeException {
        // A top-level node returns the internal root, which the Object-taking methods accept
        // because it belongs to this tree.
        if (a == null) {
            return null;
        }
        validateNode(a);
        return ((TreeNode) a).getParent();
    }

    /**
     * RETURN THE NESTING LEVEL OF THE SPECIFIED NODE
     * 
     * @param a a valid node in the tree
     * 
     */
    public int nestLevel(Object a) throws InvalidTreeNodeException {
        // -1 for null; otherwise the level the node reports.
        if (a == null) {
            return -1;
        }
        validateNode(a);
        return ((TreeNode) a).nestLevel();
    }

    private void removeNode(TreeNode q) {
        // Removes the subtree bottom-up and detaches q by its index; it does not touch m_vislines,
        // m_top or the selection, which the public delete methods adjust.
        removeChildren(q);
        q.getParent().removeChildAt(q.getIdx());
    }

    /**
     * HAS CHILDREN: return true if the node passed as argument has at least 1
     * child
     */
    public boolean hasChildren(Object a) {
        // No validation: a non-node argument fails on the cast.
        if (((TreeNode) a).nChildren() > 0) {
            return true;
        }
        return false;
    }

    private void removeChildren(TreeNode q) {
        // Children are removed from the highest index down to 0, each with its whole subtree
        // first.
        int top = q.nChildren() - 1;
        // is numbering from zero
        for (int i = top; i >= 0; i--) {
            removeNode(q.childAt(i));
        }
    }

    /**
     * DELETE A NODE FROM THE TREE
     */
    public void deleteNode(Object a) throws InvalidTreeNodeException {
        validateNode(a);
        TreeNode q = (TreeNode) a;

        // modify outline

        // update selected
        if (m_selected == q || descendant(m_selected, q)) {
            m_selected = null;
        }

        // select new topnode
        int prepaint = 0;
        // prepaint is the first row to repaint: it stays 0, a repaint of the whole view, when the
        // top row changes, and -1 means the node was below the screen so nothing is redrawn.
        if (q == m_topNode) {
            // If the top node itself is deleted, the node just above it becomes the top and m_top
            // drops by one; that node may be the root, which is replaced further down.
            TreeNode tmp = previousVisibleNode(q);
            m_top--;
            if (m_top < 0) {
                m_top = 0;
            }
            m_topNode = tmp;
        } else if (descendant(m_topNode, q)) {
            // descendant of topnode - must have something above
            TreeNode p = previousVisibleNode(q);
            m_top -= distance(p, m_topNode);
            m_topNode = p;
        } else if (before(q, m_topNode)) {
            // q and its visible descendants are above the screen, so the top keeps its node but
            // its line index falls by that many rows; e.g. an open node with 3 visible children
            // lowers m_top by 4.
            m_top -= q.visibleDescendants() + 1;
        } else if (inView(q)) {
            prepaint = distance(m_topNode, q);
        } else {
            // no redraw
            prepaint = -1;
        }

        // The line count is adjusted before removeNode, while the subtree can still be counted.
        m_vislines -= q.visibleDescendants();
        if (isVisible(q)) {
            m_vislines--;
        }

        removeNode(q);

        // Deleting the first top-level node while it is on top leaves the root as top, so the next
        // visible node takes its place.
        if (m_topNode == m_root) {
            m_topNode = (TreeNode) nextVisibleNode(m_topNode);
        }

        updateScrollBars();

        // Rows below the deleted node move up, so everything from its row to the bottom is
        // redrawn.
        if (prepaint >= 0) {
            Graphics g = getGraphics();
            if (g != null) {
                paintRange(prepaint, usesize().height / m_lineHeight, g);
            }
        }
    }

    /**
     * DELETE SUBTREE FROM THE TREE
     */
    public void deleteChildren(Object a) throws InvalidTreeNodeException {
        validateNode(a);
        TreeNode q = (TreeNode) a;

        // modify outline

        // update selected
        if (descendant(m_selected, q)) {
            m_selected = null;
        }

        int prepaint = 0;
        // The open state is captured before removal: if q was open its children filled rows, so
        // everything below q's row moves up and is repainted; if closed, only q's own row changes
        // as its box disappears.
        boolean was = q.isOpen();

        // If the top row was one of q's descendants, q itself becomes the top row.
        if (descendant(m_topNode, q)) {
            m_top -= distance(q, m_topNode);
            m_topNode = q;
        } else if (before(q, m_topNode)) {
            // q stays, so only its visible descendants leave the lines above the screen.
            m_top = m_top - q.visibleDescendants();
        } else if (inView(q)) {
            prepaint = distance(m_topNode, q);
        } else {
            prepaint = -1;
        }

        m_vislines -= q.visibleDescendants();
        removeChildren(q);
        if (m_topNode == m_root) {
            m_topNode = (TreeNode) nextVisibleNode(m_topNode);
        }

        updateScrollBars();

        if (prepaint >= 0) {
            if (was) {
                // another node slides by
                Graphics g = getGraphics();
                if (g != null) {
                    paintRange(prepaint, usesize().height / m_lineHeight, g);
                }
            } else {
                paintNode(q);
            }
        }
    }

    /**
     * OPEN subtree of the tree
     */
    public void openTreeNode(Object a) throws InvalidTreeNodeException {
        validateNode(a);

        // Acts only when the node is closed and has children, and sends no client callback.
        if (!((TreeNode) a).isOpen() && ((TreeNode) a).nChildren() > 0) {
            openNode((TreeNode) a);
        }
    }

    /**
     * CLOSE A subtree OF THE TREE
     */
    public void closeTreeNode(Object a) throws InvalidTreeNodeException {
        validateNode(a);

        // Acts only when the node is open and has children, and sends no client callback.
        if (((TreeNode) a).isOpen() && ((TreeNode) a).nChildren() > 0) {
            closeNode((TreeNode) a);
        }
    }

    public Font getFont() {
        return m_font;
    }

    public void setFont(Font font) {
        // Stores the font in m_font, which getFont returns, but does not recompute m_lineHeight;
        // that waits for the next recalibrate call.
        m_font = font;
        super.setFont(m_font);
    }

    // modify outline
    private void closeNode(TreeNode q) {
        // update selected
        if (m_selected != null && descendant(m_selected, q)) {
            // hide nested
            m_selected = null;
        }

        // select new topnode
        int loc;
        // A selection strictly inside q has just been dropped, while q itself stays visible; if
        // the top row is inside q, q becomes the top, and if q is above the screen, m_top drops by
        // the rows about to be hidden.
        if (descendant(m_topNode, q)) {
            m_top -= distance(q, m_topNode);
            m_topNode = q;
        } else if (before(q, m_topNode)) {
            m_top -= q.visibleDescendants();
        }

        // Counted while q is still open, so visibleDescendants still includes the rows being
        // hidden.
        m_vislines -= q.visibleDescendants();

        q.close();
        updateScrollBars();

        Graphics g;
        // before is false when q is the top node itself, so that case and q above the screen take
        // a full repaint; otherwise rows from q's down are redrawn when q is on screen.
        if (before(m_topNode, q)) {
            loc = distance(m_topNode, q);
            g = getGraphics();
            if (loc < usesize().height / m_lineHeight && g != null) {
                // another node slides by
                paintRange(loc, usesize().height / m_lineHeight, g);
            }
        } else {
            repaint();
        }
    }

    // open a branch of the tree

    private void openNode(TreeNode q) {
        // Opened first so that visibleDescendants counts the newly shown rows.
        q.open();
        m_vislines += q.visibleDescendants();

        int nextline;

        // Opening above the screen pushes the top node down by the shown rows, so m_top grows and
        // everything repaints; when q is the top node itself before is false, rows from 0 down are
        // redrawn, and paintRange then refreshes the scrollbars.
        if (before(q, m_topNode)) {
            m_top += q.visibleDescendants();
            updateScrollBars();
            repaint();
        } else {
            nextline = distance(m_topNode, q);
            // repaint down from new open
            // probably should scroll from loc 0, but AWT...
            if (nextline < usesize().height / m_lineHeight) {
                Graphics g = getGraphics();
                if (g != null) {
                    paintRange(nextline, usesize().height / m_lineHeight, g);
                }
            }
        }
    }

    /**
     * RESPOND TO AN EVENT
     * 
     * @param evt an event described by a Java AWT Event
     */
    public boolean handleEvent(Event evt) {
        // Scrollbar, key-release and mouse-release events are consumed here, and anything else
        // goes to Panel.handleEvent; an InvalidTreeNodeException from any step is printed and the
        // event still counts as handled.
        boolean done = false;

        try {
            // Vertical bar values are line indexes, passed straight to scrollTo.
            if (evt.target == m_vscroll) {
                // vertical scroll bar
                scrollTo(m_vscroll.getValue());
                done = true; // eat it completely
            } // scrollbar

            else if (evt.target == m_hscroll) {
                // Horizontal bar values are pixel shifts; a full repaint redraws every row at the
                // new offset.
                int i = m_hscroll.getValue();
                if (i != m_hshift) {
                    m_hshift = i;
                    repaint();
                }
                done = true; // eat it completely
            } // scrollbar

            else {
                // we don't eat up anything that is not handled

                // must also check for selected row off bottom

                switch (evt.id) {

                    // Arrow and paging keys arrive as action-key releases. When no selection is on
                    // screen, the top row is selected first and forced records it, so UP and DOWN
                    // can treat that forced selection as the move itself.
                    case Event.KEY_ACTION_RELEASE: {
                        // keyboard navigation
                        boolean forced = false;
                        if (m_selected == null || !inView(m_selected)) {
                            // nothing selected on screen: start at the top line
                            select(m_topNode);
                            forced = true;
                        }
                        TreeNode current = m_selected;
                        boolean toEnd = false;

                        switch (evt.key) {

                            // Jumps to the first visible node, makes it both the top row and the
                            // selection, repaints and reports the new selection.
                            case Event.HOME:
                                m_topNode = (TreeNode) nextVisibleNode(m_root);
                                m_top = 0;
                                m_selected = m_topNode;
                                repaint();
                                client.TreeCallback(this, SELECTED, m_selected);
                                break;

                            case Event.END:
                                toEnd = true;
                                break;

                            // Moves the selection and, separately, the top row up by one less than
                            // the rows in view, each stopping at the first node; with 10 rows that
                            // is up to 9 nodes. If the selection then lies outside the view, it
                            // becomes the top row.
                            case Event.PGUP:
                                if (m_selected != null) {
                                    for (int i = 1; i < usesize().height / m_lineHeight; i++) {
                                        TreeNode prev = previousVisibleNode(m_selected);
                                        if (prev == null || prev == m_root) {
                                            break;
                                        }
                                        m_selected = prev;
                                    }
                                    for (int i = 1; i < usesize().height / m_lineHeight; i++) {
                                        TreeNode prev = previousVisibleNode(m_topNode);
                                        if (prev == null || prev == m_root) {
                                            break;
                                        }
                                        m_topNode = prev;
                                        m_top--;
                                    }
                                    int dist = distance(m_topNode, m_selected);
                                    if (dist < 0 || dist >= usesize().height / m_lineHeight) {
                                        m_top -= dist;
                                        m_topNode = m_selected;
                                    }
                                    repaint();
                                }
                                client.TreeCallback(this, SELECTED, m_selected);
                                break;

                            // When the vertical bar is disabled the whole outline fits, so the key
                            // acts like END; otherwise the selection and top row each move down up
                            // to rows - 1 nodes, stopping at the last visible node, and with no
                            // selection it also acts like END.
                            case Event.PGDN:
                                if (!m_vscroll.isEnabled()) {
                                    // everything fits: behave like END
                                    evt.key = Event.END;
                                    toEnd = true;
                                } else if (m_selected != null) {
                                    for (int i = 1; i < usesize().height / m_lineHeight; i++) {
                                        TreeNode next = (TreeNode) nextVisibleNode(m_selected);
                                        if (next == null) {
                                            break;
                                        }
                                        m_selected = next;
                                    }
                                    for (int i = 1; i < usesize().height / m_lineHeight; i++) {
                                        TreeNode next = (TreeNode) nextVisibleNode(m_topNode);
                                        if (next == null) {
                                            break;
                                        }
                                        m_topNode = next;
                                        m_top++;
                                    }
                                    int dist = distance(m_topNode, m_selected);
                                    if (dist < 0 || dist >= usesize().height / m_lineHeight) {
                                        m_top -= dist;
                                        m_topNode = m_selected;
                                    }
                                    repaint();
                                    client.TreeCallback(this, SELECTED, m_selected);
                                } else {
                                    toEnd = true;
                                }
                                break;

                            // Selects the previous visible node but never the root; if the old
                            // selection was the top row, the view scrolls up one line, otherwise
                            // only the two affected rows are repainted.
                            case Event.UP: {
                                // selection was just placed on the last line: leave it there
                                if (m_selected == lastVisibleChild(m_root) && forced) {
                                    break;
                                }
                                TreeNode prev = previousVisibleNode(current);
                                if (prev != null && prev != m_root) {
                                    TreeNode was = m_selected;
                                    m_selected = prev;
                                    if (current == m_topNode) {
                                        m_top--;
                                        m_topNode = prev;
                                        repaint();
                                    } else if (before(m_selected, m_topNode)) {
                                        m_top -= distance(m_selected, m_topNode);
                                        m_topNode = m_selected;
                                        repaint();
                                    } else {
                                        if (was != null) {
                                            paintNode(was);
                                        }
                                        paintNode(m_selected);
                                    }
                                }
                                client.TreeCallback(this, SELECTED, m_selected);
                                break;
                            }

                            case Event.DOWN: {
                                // selection was just placed on the first line: leave it there
                                if (m_selected == m_root.firstChild() && forced) {
                                    break;
                                }
                                // Walks back from the current node up to rows - 1 nodes looking
                                // for the top row; if found, the next node still fits, if not,
                                // newTop ends rows - 2 nodes above the current one so the new
                                // selection lands on the last row, e.g. with 3 rows the previous
                                // node becomes row 0.
                                TreeNode next = (TreeNode) nextVisibleNode(current);
                                if (next != null) {
                                    TreeNode oldTop = m_topNode;
                                    int lines = usesize().height / m_lineHeight;
                                    int count = 1;
                                    boolean topInRange = false;
                                    TreeNode newTop = next;
                                    for (TreeNode p = current; p != null && count < lines; p = previousVisibleNode(p), count++) {
                                        if (p == m_topNode) {
                                            topInRange = true;
                                            break;
                                        }
                                        newTop = p;
                                    }
                                    if (!topInRange) {
                                        // scroll so the new selection stays in view
                                        m_topNode = newTop;
                                        // m_top is recounted from scratch; the walk starts at the
                                        // root, which is not a row, hence -1.
                                        m_top = -1;
                                        for (TreeNode p = m_root; p != newTop; p = (TreeNode) nextVisibleNode(p)) {
                                            m_top++;
                                        }
                                    }
                                    TreeNode was = m_selected;
                                    m_selected = next;
                                    // Everything is repainted when the view moved, otherwise only
                                    // the old and new selection rows.
                                    if (m_topNode != oldTop) {
                                        repaint();
                                    } else {
                                        if (was != null) {
                                            paintNode(was);
                                        }
                                        paintNode(m_selected);
                                    }
                                }
                                client.TreeCallback(this, SELECTED, m_selected);
                                break;
                            }

                            default:
                                break;
                        }

                        // Reached from END, or from PGDN when everything fits or nothing is
                        // selected: the last visible node is selected and made top, then the top
                        // walks back up to rows - 1 nodes, stopping at the first node, so the last
                        // node sits on the bottom row when enough rows lie above it.
                        if (toEnd) {
                            // select the last visible node and show it on the last line
                            m_selected = lastVisibleChild(m_root);
                            m_top += distance(m_topNode, m_selected);
                            m_topNode = m_selected;
                            int lines = usesize().height / m_lineHeight;
                            TreeNode prev = previousVisibleNode(m_topNode);
                            for (int i = 1; prev != null && prev != m_root && i < lines; i++, prev = previousVisibleNode(m_topNode)) {
                                m_topNode = prev;
                                m_top--;
                            }
                            repaint();
                            client.TreeCallback(this, SELECTED, m_selected);
                        }

                        // Every action-key release is consumed, including keys not handled above.
                        done = true;
                        break;
                    }

                    // Character keys act on the current selection; with no selection nothing
                    // happens, but the event is still consumed.
                    case Event.KEY_RELEASE:
                        TreeNode tmp = (TreeNode) selected();

                        if (tmp != null) // not sure why we get these
                        {
                            switch (evt.key) {

                                // In auto-open mode the tree opens the node itself; the OPENED
                                // callback is sent in both modes, and with the mode off the
                                // outline is left unchanged.
                                case '+': // open descendants
                                    if (tmp.nChildren() > 0 && !(tmp.isOpen())) {
                                        if (getAutoOpenMode()) {
                                            openNode(tmp);
                                        }
                                        client.TreeCallback(this, OPENED, tmp);
                                    }
                                    break;

                                // As with '+', the tree closes the node itself only in auto-open
                                // mode, while the CLOSED callback is always sent.
                                case '-': // close descendants
                                    if (tmp.isOpen()) {
                                        if (getAutoOpenMode()) {
                                            closeNode(tmp);
                                        }
                                        client.TreeCallback(this, CLOSED,
                                                tmp);
                                    }
                                    break;

                                // Shift+D asks the client to delete the selection; the tree
                                // removes nothing on this key.
                                case 'd':
                                case 'D':
                                    // why upper case?? we should be in lower case!
                                    if ((evt.modifiers & Event.SHIFT_MASK) != 0 &&
                                            firstTaggedNode() != null) {
                                        // there can be only one
                                        client.TreeCallback(this, DELETEREQUEST, m_selected);
                                    }
                                    break;

                                // Enter selects the node again, repainting its row if needed, and
                                // sends FIRED.
                                case Event.ENTER: // do upper-level stuff
                                case 0xd: // why is this sometimes passed?
                                    select(tmp);
                                    client.TreeCallback(this, FIRED, tmp);
                                    break;

                                // 0x7f also requests deletion of the selection, without needing
                                // Shift.
                                case 0x7f: // weird "delete" character
                                    if (firstTaggedNode() != null) {
                                        client.TreeCallback(this, DELETEREQUEST, firstTaggedNode());
                                    }
                                    break; // there can be only one

                            }
                        }

                        done = true;
                        break;

                    // Clicks act on release: trackDown finds the row's node, and classify maps the
                    // x position to SELECTED, IMAGE, OPENED, CLOSED, or -1 for no meaning.
                    case Event.MOUSE_UP:
                        if (evt.y <= m_topoffset) {
                            return true;
                        }

                        TreeNode q = trackDown(evt.y);
                        if (q != null) {
                            // pass to upper levels!!!

                            long now = System.currentTimeMillis();
                            long dt = now - m_lastTime;

                            int happened = classify(q, evt.x);

                            // no select if double click
                            if (happened == SELECTED &&
                                    m_lastHappened == SELECTED &&
                                    m_lastSelected == q &&
                                    dt < m_doubleClickTime) {
                                // A second SELECTED release on the same node within 200 ms becomes
                                // FIRED; e.g. releases at 1000 ms and 1150 ms give dt 150. Because
                                // FIRED is then saved as the last action, a third quick click
                                // selects instead of firing again.
                                happened = FIRED;
                            }

                            // mapping image into semantics
                            if (happened == IMAGE) {
                                // check double click
                                if (m_lastHappened == SELECTED &&
                                        m_lastSelected == q &&
                                        dt < m_doubleClickTime &&
                                        q.nChildren() > 0) {
                                    // An image click toggles the node only as the second half of a
                                    // quick double click on a node with children; any other image
                                    // click is a plain selection.
                                    if (q.isOpen()) {
                                        // this is a little iffy
                                        // for now we will let callback handle open/close
                                        happened = CLOSED;
                                    } else {
                                        happened = OPENED;
                                    }
                                }

                                else {
                                    happened = SELECTED;
                                }
                            }

                            // save state
                            m_lastHappened = happened;
                            // State is saved even for -1 results, so a click on empty space breaks
                            // a double-click pair.
                            m_lastSelected = q;
                            m_lastTime = now;

                            // no repaints will be done (e.g. up/down)
                            if (happened == SELECTED) {
                                select(q);
                                client.TreeCallback(this, SELECTED, q);
                            } else if (happened == FIRED) {
                                select(q);
                                client.TreeCallback(this, FIRED, q);
                            } else if (happened == CLOSED) {
                                // Box clicks and image double clicks change the outline only in
                                // auto-open mode; the callback is always sent.
                                if (getAutoOpenMode()) {
                                    closeNode(q);
                                }

                                client.TreeCallback(this, CLOSED, q);
                            } else if (happened == OPENED) {
                                if (getAutoOpenMode()) {
                                    openNode(q);
                                }

                                client.TreeCallback(this, OPENED, q);
                            } else {
                                // no meaning
                            }
                        }

                        // we eat up all mouse "clicks"
                        done = true;
                        break;

                    // Forwarded unchanged with code -1, the event itself as the third argument.
                    case Event.ACTION_EVENT:
                        // pass to parent...
                        client.TreeCallback(this, -1, evt);
                        done = true; // eat it completely
                        break;

                    // everything else goes to the superclass
                    default:
                        break;
                } // switch
            } // else
        } // try

        catch (InvalidTreeNodeException e) {
            System.out.println(e);
            return true;
        }

        if (done) {
            return true;
        } else {
            return super.handleEvent(evt);
        }
    }

    private void requestCloseNode(TreeNode q) {
        // Same policy as the mouse handler: the outline changes only in auto-open mode, and the
        // client is always notified.
        if (getAutoOpenMode()) {
            closeNode(q);
        }

        client.TreeCallback(this, CLOSED, q);
    }

    private void requestOpenNode(TreeNode q) {
        if (getAutoOpenMode()) {
            openNode(q);
        }

        client.TreeCallback(this, OPENED, q);
    }

    // Image updater (images are scalable)

    public boolean imageUpdate(Image img, int flags,
            int x, int y, int w, int h) {
        // AWT calls this as images load, and the super call decides whether more updates are
        // wanted; a height or width larger than recorded raises the maximum, and recalibrate then
        // grows the line height before a full repaint.
        boolean again = super.imageUpdate(img, flags, x, y, w, h);

        boolean needstretch = false;
        if ((flags & HEIGHT) != 0) {
            if (h > m_maxImageHeight) {
                m_maxImageHeight = h;
                needstretch = true;
            }
        } else if ((flags & WIDTH) != 0) {
            if (w > m_maxImageWidth) {
                m_maxImageWidth = w;
                needstretch = true;
            }
        }

        if (needstretch) {
            recalibrate();
            repaint();
        }

        return again;
    }

    private boolean isVisible(TreeNode q) {
        // True when every ancestor up to and including the root is open; the node's own open state
        // does not matter.
        boolean ans = true;

        TreeNode iter = q;
        while (iter.getParent() != null) {
            iter = iter.getParent();
            if (!iter.isOpen()) {
                ans = false;
                break;
            }
        }
        return ans;
    }

    public Object nextVisibleNode(Object a) throws InvalidTreeNodeException {
        // Next row of the outline in display order, or null after the last row. A hidden start is
        // replaced by its nearest visible ancestor, which is then closed, so the walk resumes
        // after the collapsed branch; null starts at the first top-level node.
        if (a != null) {
            validateNode(a);
        }

        TreeNode q = (TreeNode) a;
        TreeNode ans = null;

        // backtrack to find topmost visible parent

        while (q != null) {
            if (isVisible(q)) {
                break;
            }
            q = q.getParent();
        }

        if (q == null) {
            ans = m_root.firstChild();
        } else {
            if (q.nChildren() > 0 && q.isOpen()) {
                ans = q.firstChild();
            } else {
                // With no open children, the answer is the next sibling of q or of its nearest
                // ancestor that has one; reaching the root without one ends the outline.
                while (ans == null) {
                    if (q.nextSibling() != null) {
                        ans = q.nextSibling();
                    } else if (q.getParent() != null) {
                        q = q.getParent();
                    } else {
                        break;
                    }
                }
            }
        }

        return ans;
    }

    // vertical scroll in outline
    private void drawDots(Graphics g, int p, int top, TreeNode t) {
        // Draws the dotted connectors for one row at x p: a horizontal run from the box centre
        // across the indent column, a vertical run up to the row top when something lies above,
        // and one down to the row bottom when a later sibling follows; dots fall on every second
        // pixel.
        boolean above = false;
        boolean nextsib = false;

        TreeNode q = t.getParent();
        g.setColor(getOutlineColor());

        if (q != null) {
            above = true;
        }

        if (q != null && t.getIdx() < q.nChildren() - 1) {
            nextsib = true;
        }

        // special case at top
        if (above && q == m_root && t.getIdx() == 0) {
            // The very first top-level node has nothing above it, so no line goes up.
            above = false;
        }

        // presumably m_boxHeight will be even for proper effect
        int hberth = m_lineHeight - (m_boxHeight / 2) - 1 - m_descent;

        // hberth is the box centre's offset from the row top: with 20-pixel lines and descent 4 it
        // is 20 - 4 - 1 - 4 = 11, matching boxIn's box top at 7 plus 4.
        for (int i = m_boxHeight / 2; i < m_lineHeight; i += 2) {
            g.drawLine(p + i, top + hberth, p + i, top + hberth);
        }

        if (above) {
            for (int i = hberth - 2; i > 0; i -= 2) {
                g.drawLine(p + m_boxHeight / 2, top + i, p + m_boxHeight / 2,
                        top + i);
            }
        }

        if (nextsib) {
            for (int i = hberth + 2; i < m_lineHeight; i += 2) {
                g.drawLine(p + m_boxHeight / 2, top + i, p + m_boxHeight / 2,
                        top + i);
            }
        }
    }

    // write in the parent line
    private void drawParentDots(Graphics g, int p, int top, TreeNode t) {
        // Draws, in an ancestor's box column on a descendant's row, the vertical line that links
        // that ancestor to its next sibling; an ancestor that is last among its siblings draws
        // nothing.
        boolean nextsib = false;

        TreeNode q = t.getParent();
        g.setColor(getOutlineColor());

        if (q != null && t.getIdx() < q.nChildren() - 1) {
            nextsib = true;
        }

        if (!nextsib) {
            return;
        }

        // presumably m_boxHeight will be even for proper effect
        int hberth = m_lineHeight - (m_boxHeight / 2) - 1 - m_descent;

        // withparent is always true, so a qualifying ancestor's line runs the full row height.
        boolean withparent = true;

        if (withparent) {
            // parent is above (or root)...draw to top of line
            for (int i = hberth; i > 0; i -= 2) {
                g.drawLine(p + m_boxHeight / 2, top + i, p + m_boxHeight / 2,
                        top + i);
            }
        }

        // draw to bottom of following line
        if (nextsib) {
            for (int i = hberth + 2; i < m_lineHeight; i += 2) {
                g.drawLine(p + m_boxHeight / 2, top + i, p + m_boxHeight / 2,
                        top + i);
            }
        }
    }

    // p=absolute position of left edge
    private void drawPlus(Graphics g, int p, int top) {
        // With a 9-pixel box the strokes run from 2 pixels inside each edge, e.g. the horizontal
        // one from p + 2 to p + 6 on the box's centre row; drawMinus draws only that stroke.
        boxIn(g, p, top);

        g.setColor(getForeground());

        // draw the plus
        int vberth = top + m_lineHeight - m_boxHeight - m_descent;
        g.drawLine(p + 2, vberth + (m_boxHeight / 2),
                p + m_boxHeight - 3, vberth + (m_boxHeight / 2));
        g.drawLine(p + (m_boxHeight / 2), vberth + 2,
                p + (m_boxHeight / 2), vberth + m_boxHeight - 3);
    }

    private void drawMinus(Graphics g, int p, int top) {
        boxIn(g, p, top);

        g.setColor(getForeground());

        // draw the minus
        int vberth = top + m_lineHeight - m_boxHeight - m_descent;
        g.drawLine(p + 2, vberth + (m_boxHeight / 2),
                p + m_boxHeight - 3, vberth + (m_boxHeight / 2));
    }

    private void boxIn(Graphics g, int p, int top) {
        // The box top sits m_boxHeight + m_descent above the row bottom; filling with the
        // background first erases the connector dots drawn through the box.
        int vberth = top + m_lineHeight - m_boxHeight - m_descent;

        g.setColor(getBackground());

        g.fillRect(p, vberth, m_boxHeight - 1, m_boxHeight - 1);

        g.setColor(getOutlineColor());
        g.drawRect(p, vberth, m_boxHeight - 1, m_boxHeight - 1);
    }

    protected int nodeTop(int i) {
        // Rows start 2 pixels below the top offset for the border.
        return i * m_lineHeight + 2 + topOffset(); // extra border (could eliminate)
    }

    protected int nodeBaseline(int i) {
        // The text baseline sits descent + 1 pixels above the next row's top, so descenders stay
        // within the row.
        return nodeTop(i + 1) - m_descent - 1;
    }

    // iterator
    // beginning at a (inclusive) for iteration
    // you should be able to pass "null" for a.
    // nested - done in pre-order
    public Object nextNode(Object a) throws InvalidTreeNodeException {
        // Pre-order over all nodes regardless of open state: the first child, else the next
        // sibling of the node or of its nearest ancestor that has one; null at the end, and a null
        // argument starts at the root, giving the first top-level node.
        if (a == null) {
            a = m_root;
        }

        validateNode(a);
        TreeNode q = (TreeNode) a;
        TreeNode ans = null;

        if (q.nChildren() > 0) {
            ans = q.firstChild();
        } else {
            while (ans == null) {
                if (q.nextSibling() != null) {
                    ans = q.nextSibling();
                } else if (q.getParent() != null) {
                    q = q.getParent();
                } else {
                    break;
                }
            }
        }

        return ans;
    }

    public Object prevNode(Object a) throws InvalidTreeNodeException {
        // Returns the previous sibling or, when there is none, the previous sibling of the nearest
        // ancestor that has one; null means none was found.
        if (a == null) {
            return null;
        }

        validateNode(a);
        TreeNode q = (TreeNode) a;
        TreeNode ans = null;

        while (ans == null) {
            if (q.prevSibling() != null) {
                ans = q.prevSibling();
            } else if (q.getParent() != null) {
                q = q.getParent();
            } else {
                break;
            }
        }

        return ans;
    }

    /**
     * Draws one node on screen row i: connectors, the plus or minus box for nodes with children,
     * the selection highlight, image and text, then the continuation lines of every ancestor below
     * the root.
     */
    private void paintNode(TreeNode q, int i, Graphics g) {
        Color f, b;

        g.setColor(getForeground());
        drawDots(g, boxPosition(q), nodeTop(i), q);

        // draw the box
        if (q.nChildren() > 0) {
            if (q.isOpen()) {
                drawMinus(g, boxPosition(q), nodeTop(i));
            } else {
                drawPlus(g, boxPosition(q), nodeTop(i));
            }
        }

        // handle selection
        if (q == m_selected) {
            b = getSelectBackground();
            f = getSelectForeground();

            // The highlight covers the text width plus one pixel on each side and the full row
            // height.
            g.setColor(b);
            int a = getFontMetrics(m_font).stringWidth(q.getText());
            g.fillRect(textPosition(q) - 1, nodeTop(i), a + 2, m_lineHeight);
            g.setColor(f);
        } else {
            f = getForeground();
            b = getBackground();
            g.setColor(f);
        }

        // now paint image and text

        Image img = q.getImage();

        if (img != null) {
            // get on with life if image has not been properly
            // initialized???
            int h = img.getHeight(this);
            int w = img.getWidth(this);
            // Images whose size is not yet known report non-positive values and are skipped on
            // this pass.
            if (h > 0 && w > 0) {
                // we will let text of overly tall images float off top
                int voff = (m_lineHeight - h);

                // voff aligns the image bottom with the row bottom; e.g. a 16-pixel image on a
                // 20-pixel row is drawn 4 pixels down.
                g.drawImage(img, (q.nestLevel()) * m_lineHeight -
                        m_hshift + 1, nodeTop(i) + voff,
                        getBackground(), this);

                // size wise, these images can only get larger
                if (h > m_maxImageHeight || w > m_maxImageWidth) {
                    noteImage(img); // may force a repaint
                    repaint(); // but force it for now
                }
            }
        }

        drawNodeText(q, i, g, f, b);

        // check dots up! (no drawing from root)

        TreeNode x = q.getParent();
        // Ancestors' lines are drawn on this row too, so a row repainted alone keeps the vertical
        // lines that pass through it.
        while (x != null && x != m_root) {
            drawParentDots(g, boxPosition(x), nodeTop(i), x);
            x = x.getParent();
        }
    }

    // subclassers should separate text string from line rendering
    // (font, color)
    protected void drawNodeText(TreeNode q, int i, Graphics g, Color f,
            Color b) {
        // Subclasses can override this to style the text; f is the colour already chosen for the
        // selected or normal state.
        g.setColor(f);

        int p = textPosition(q);

        g.drawString(q.getText(), p, nodeBaseline(i));
    }

    // paint single node
    private void paintNode(TreeNode q) {
        // Repaints only q's row, and only when it lies on a full row of the view; the Graphics is
        // obtained here and disposed after use.
        int lowrange = distance(m_topNode, q);
        int highrange = lowrange;
        if (lowrange >= 0 && lowrange < usesize().height / m_lineHeight) {
            Graphics g = getGraphics();
            if (g != null) {
                paintRange(lowrange, highrange + 1, g);
                g.dispose();
            }
        }
    }

    private void paintFrom(int ystart, Graphics g) {
        paintRange(ystart, usesize().height / m_lineHeight, g);
        // ??? can only draw to number of lines in view
    }

    private void paintRange(int start, int end, Graphics g) {
        try {
            // Clears rows start to end - 1, then walks from the node above the top row so that
            // after start steps q is the node on row start - 1 and each later step paints one row;
            // the walk stops early at the end of the outline.
            if (m_font == null) { // lazy instantiation
                recalibrate();
            }

            // this should be optimized!!!

            // erase whole drawing figure

            int h = m_lineHeight * (end - start);

            g.setFont(m_font);
            g.setColor(getBackground());
            g.fillRect(1, nodeTop(start), usesize().width + 1, h);
            g.setColor(getForeground());

            // When m_topNode is the first top-level node this yields the root, and when it is null
            // this yields null, which nextVisibleNode also treats as the start of the outline.
            TreeNode q = previousVisibleNode(m_topNode);
            TreeNode tmp;

            for (int i = 0; i < start; i++) {
                tmp = (TreeNode) nextVisibleNode(q);
                if (tmp == null) {
                    break;
                }
                q = tmp;
            }

            for (int i = start; i < end; i++) {
                tmp = (TreeNode) nextVisibleNode(q);
                if (tmp == null) {
                    break;
                }
                paintNode(tmp, i, g);
                q = tmp;
            }
            // Scrollbars are refreshed on every paint, which also resets the view when the outline
            // now fits.
            updateScrollBars();
        } // try

        catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }
    }

    public void update(Graphics g) {
        // Paints into a fresh off-screen image the size of the panel and copies it in one step, so
        // the screen is not cleared first as the default update would.
        if (g == null) {
            return;
        }

        // dimension of the canvas
        Dimension d = size();

        offscreenImage = createImage(d.width, d.height);

        offg = offscreenImage.getGraphics();

        paint(offg);
        offg.dispose();

        g.drawImage(offscreenImage, 0, 0, null);

    }

    public void paint(Graphics g) {
        // Draws the light grey frame around the drawing area, fills its interior and paints every
        // row from row 0.
        g.setColor(java.awt.Color.lightGray);
        g.drawRect(0, topOffset(), usesize().width + 1, usesize().height + 1);
        // after preliminary 3-D paint, need to do background
        // paint background
        g.setColor(getBackground());
        g.fillRect(1, topOffset() + 1, usesize().width + 1, usesize().height + 1);

        paintFrom(0, g);
    }

    /**
     * return the last visible descendant of a node (the node itself if it is
     * closed or has no children)
     */
    private TreeNode lastVisibleChild(TreeNode q) {
        // Recurses into the last child while nodes are open; for the root this gives the last row
        // of the whole outline.
        if (q.isOpen() && q.nChildren() > 0) {
            q = lastVisibleChild(q.childAt(q.nChildren() - 1));
        }

        return q;
    }

    // may be null if m_top starts at root
    private TreeNode previousVisibleNode(TreeNode q) {
        // Returns the row above q: its parent when q is a first child, which is the root for the
        // first top-level node, else the last visible descendant of the previous sibling; a null q
        // gives null.
        TreeNode p = (q == null) ? null : q.getParent();
        // make cvt to node operation featuring "IsRoot"

        TreeNode ans;
        if (p == null || q.getIdx() <= 0) {
            ans = p; // previous visible is simply parent
        } else {
            // take the last visible node beneath the previous sibling

            p = p.childAt(q.getIdx() - 1);
            if (p.isOpen() && p.nChildren() > 0) {
                ans = lastVisibleChild(p.childAt(p.nChildren() - 1));
            } else {
                ans = p;
            }
        }

        return ans;
    }

    private TreeNode trackDown(int ypos) {
        // get cooordinates of node below mouse click

        TreeNode ans = null;
        // Row index from the pointer y; e.g. y 65 with offset 0 and 20-pixel lines is row 3. The
        // loop walks at most the rows in view from the top node, so clicks below the last full row
        // or past the end of the outline give null.
        int npos = (ypos - topOffset()) / m_lineHeight;
        // right now, m_vislines = npos+1 if ypos == bottom of last node

        // get start of iterator - m_top and topline may not be the same
        // e.g. if size has been deleted...

        int linesleft = usesize().height / m_lineHeight;
        TreeNode tmp, q;
        q = previousVisibleNode(m_topNode); // pretty expensive, but will suffice

        for (int i = 0; i < linesleft; i++) {
            tmp = null;
            try {
                tmp = (TreeNode) nextVisibleNode(q);
            } catch (InvalidTreeNodeException e) {
                System.out.println(e);
            }

            if (tmp == null) {
                break;
            }

            if (i == npos) {
                ans = tmp;
                break;
            } else {
                q = tmp;
            }
        }

        return ans;
    }

    private int classify(TreeNode q, int hitX) {
        // Splits the row horizontally: from a to imgcut is the box area, giving OPENED for a
        // closed node with children or CLOSED for an open one, imgcut to start is the image area,
        // and start to lineLen - m_hshift is the text; anything else is -1.
        int ans = -1;

        int a;
        int start = textPosition(q);
        int imgcut = imagePosition(q);

        // line position; like start and imgcut, it is shifted by the horizontal scroll
        a = (q.nestLevel() - 1) * m_lineHeight - m_hshift;

        // With 20-pixel lines, level 2, no scroll and no image, a is 20 while imgcut and start are
        // both 41, so such rows have no image area.
        if (hitX >= start) {
            // should subdivide array here (or add line stuff...)
            if (hitX < lineLen(q) - m_hshift) {
                ans = SELECTED;
            }
        } else if (hitX >= imgcut && hitX < start) {
            ans = IMAGE;
        } else if (hitX >= a && hitX < imgcut) {
            if (q.nChildren() > 0) {
                // more room for extra safety margins???

                if (q.isOpen()) {
                    ans = CLOSED;
                } else {
                    ans = OPENED;
                }
            }
        }
        return ans;
    }

    public void setSelectForeground(Color c) {
        m_selectForeground = (c);
    }

    public void setSelectBackground(Color c) {
        m_selectBackground = (c);
    }

    public Color getSelectForeground() {
        return m_selectForeground;
    }

    public Color getSelectBackground() {
        return m_selectBackground;
    }

    protected int topOffset() {
        return m_topoffset;
    }

    public void setTopOffset(int offset) {
        m_topoffset = offset;
    }

    public Vector getOpenNodes(int level) {
        // Collects the data of open nodes at one nesting level in pre-order, including nodes
        // hidden under closed ancestors; the first node is tested separately because nextNode
        // returns the node after its argument.
        try {
            // clean vector
            m_open.removeAllElements();

            Object obj = m_root.firstChild();
            if (obj == null) {
                return m_open;
            }

            // first node, and if open, add
            if (((TreeNode) obj).isOpen() && nestLevel(obj) == level) {
                m_open.addElement(getNodeData(obj));
            }
            while ((obj = nextNode(obj)) != null) {
                if (((TreeNode) obj).isOpen() && nestLevel(obj) == level) {
                    m_open.addElement(getNodeData(obj));
                }
            }
        } catch (InvalidTreeNodeException e) {
            System.out.println(e);
        }
        return m_open;
    }

    public void removeImages(Object node) throws InvalidTreeNodeException {
        // Clears both images of the node and repaints; the recorded maximum image size and the
        // line height stay as they were.
        validateNode(node);

        ((TreeNode) node).removeCloseImage();
        ((TreeNode) node).removeOpenImage();
        repaint();
    }

    public void addImages(Image open, Image close, Object node)
            throws InvalidTreeNodeException {
        // Image sizes are not recorded here; paintNode records a larger image when it next draws
        // this node.
        validateNode(node);

        ((TreeNode) node).setOpenImage(open);
        ((TreeNode) node).setCloseImage(close);
        repaint();
    }

    public int howManyChildren(Object node) throws InvalidTreeNodeException {
        validateNode(node);

        return ((TreeNode) node).nChildren();
    }

    // return the ylocation in the tree

    public int getNodePosition(Object o) throws InvalidTreeNodeException {
        // Absolute line index: the top row's index plus the signed distance from it, so a node
        // above the screen gives a smaller value than m_top.
        validateNode(o);

        int dist = distance(m_topNode, (TreeNode) o);
        return m_top + dist;
    }

    public int getScrollPosition() {
        // Line index of the top row, the same value given to the vertical scrollbar.
        return m_top;
    }

    public boolean setScrollPosition(int ypos) {
        // Accepts only indexes below m_vislines, scrollTo clamps negatives to 0, and true is
        // returned even when the view did not move.
        if (ypos < m_vislines) {
            // scroll to position and look like it
            // should check if changed???
            scrollTo(ypos);
            return true;
        }

        return false;
    }

    public boolean isNodeOpen(Object node) throws InvalidTreeNodeException {
        validateNode(node);
        return ((TreeNode) node).isOpen();
    }
}
