package com.welmerel.tree;

import java.awt.Image;
import java.util.Vector;

/**
 * Representation of a node in a scrolling tree list.
 */


class TreeNode {

  /** Children of this node. */
  private Vector	m_children;

  /** The parent of this node. */
  private TreeNode	m_parent;

  /** The text associated with this node. */
  private String	m_text;

  /** User-defined object associated with this node. */
  private Object	m_data;

  /** Index of next child to return. */
  private int	    m_iterNext;

  /** The position of this node in its parent. */
  private int	    m_index;

  /** true iff this node is open. */
  private boolean	m_open;

  /** Image to display in tree if the node is open. */
  private Image     m_openImage;

  /** Image to display in tree if the node is closed. */
  private Image     m_closeImage;

  /** The tree this node belongs to. */
  private Tree m_tree;

  /**
   * Create a node with given parent, text and user-data.
   */
  public TreeNode(TreeNode parent, String text, Object data,
                  Image closeImage, Image openImage, Tree tree) {
    m_index = -1;
    m_open = false;
    m_children = new Vector();
    m_parent = parent;
    m_text = text;
    m_data = data;
    // Each node starts open, since this overrides the earlier false.
    m_open = true;
    m_tree = tree;
    m_openImage = openImage;
    m_closeImage = closeImage;
  }

  //used for deleting nodes
  boolean removeChildAt(int i) {
    if (i >= 0 && i < nChildren()) {
      m_children.removeElementAt(i);
      // Each later child moves down one slot, so its index is renumbered to keep m_index matching.
      for (int c = i; c < nChildren(); c++) {
        ((TreeNode)m_children.elementAt(c)).setIdx(c);
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Calculate descendants of this node that are visible.
   */
  int visibleDescendants() {
    int	n = 0;

    // Counts children, and their own visible descendants, only when this node is open.
    if ((nChildren() >= 1) && isOpen()) {
      n = nChildren();
      for (int i = 0; i < nChildren(); i++) {
        n += childAt(i).visibleDescendants();
      }
    }
    return n;
  }

  /**
   * Close this tree node, so that its children are no longer visible.
   */
  void close() {
    m_open = false;
  }

  /**
   * Open this tree node, so that its children are visible.
   */
  void open() {
    m_open = true;
  }

  /**
   * Return true iff this node is open.
   */
  boolean isOpen() {
    return m_open;
  }

  /**
   * Return the previous sibling node of this node, or null if there
   * is none.
   */
  TreeNode prevSibling() {
    TreeNode node = null;

    if (m_parent != null) {
      int	i = m_index - 1;

      if (i >= 0 && i < m_parent.nChildren()) {
        node = m_parent.childAt(i);
      }
    }
    return node;
  }

  /**
   * Return the next sibling node of this node, or null if there is none.
   */
  TreeNode nextSibling() {
    TreeNode	node = null;

    if (m_parent != null) {
      int		i = m_index + 1;

      if (i < m_parent.nChildren()) {
        node = m_parent.childAt(i);
      }
    }
    return node;
  }

  /**
   * return imagefor this node when open
   */
  Image getOpenImage() {
    return m_openImage;
  }

  /**
   * return image for this node when closed
   */
  Image getCloseImage() {
    return m_closeImage;
  }

  /**
   * Return a textual representation of this node,
   * including text and the value of the user object.
   */
  public String toString() {
    // A null data object shows as "null".
    return m_text + "(" + m_data + ")";
  }


  /**
   * Add a child to this node.
   */
  void addChild(TreeNode child) {
    m_children.addElement(child);
    // The new child's index is the slot it was appended at.
    child.setIdx(nChildren() - 1);
  }

  /**
   * Return the number of children that have been added to this node.
   */
  int nChildren() {
    return m_children.size();
  }

  /**
   * Return the index'th child of this node.
   */
  TreeNode childAt(int index) {

    return (TreeNode)m_children.elementAt(index);
  }

  /**
   * Return the first child of this node, or null if there is none.
   */
  TreeNode firstChild() {
    // Resets the one shared iterator; nested loops over the same node with nextChild interfere
    // with each other.
    m_iterNext = 0;

    return nextChild();
  }

  /**
   * Return the next child of this node, or null if there is none.
   */
  TreeNode nextChild() {
    if (m_iterNext >= nChildren()) {
      return null;
    }
    return childAt(m_iterNext++);
  }

  /**
   * Return the parent of this node, or null if there is none.
   */
  TreeNode getParent() {
    return m_parent;
  }

  /**
   * Return the user data attached to this node.
   */
  Object getData() {
    return m_data;
  }

  /**
   * Return the text belonging to this node.
   */
  String getText() {
    return m_text;
  }

  /**
   * Return the number of indents for this node, i.e. the number
   * of its ancestors.
   */
  int nestLevel() {
    if (m_parent == null) {
      return 0;
    } else {
      return m_parent.nestLevel() + 1;
    }
  }

  void setIdx(int idx) {
      m_index = idx;
  }
  int getIdx() {
      return m_index;
  }

  /**
   * Takes the position from the child's stored index, so that index must be current; the object is
   * not searched for.
   */
  void deleteChild(Object o) {
      //remove element
      int idx = ((TreeNode)o).getIdx();

      m_children.removeElementAt(idx);
      for (int c = idx; c < nChildren(); c++) {
        ((TreeNode)m_children.elementAt(c)).setIdx(c);
      }
  }

  public void setCloseImage(Image image) {
    m_closeImage = image;
  }

  public void setOpenImage(Image image) {
    m_openImage = image;
  }

  public void removeOpenImage() {
    m_openImage = null;
  }

  public void removeCloseImage() {
    m_closeImage = null;
  }

  Image getImage() {
    Image image;

    // see how we show the node
    // if the node is open, show the open arrow image (if there is one)
    if (m_open && (nChildren() > 0)) {
      image = m_openImage;
    }
    // if the node is closed, show the close arrow image (if there is one)
    else {
      image = m_closeImage;
    }
    return image;
  }

  Tree getTree() {
      return m_tree;
  }
}
