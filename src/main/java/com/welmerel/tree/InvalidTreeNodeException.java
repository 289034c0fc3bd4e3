package com.welmerel.tree;

/**
 * Exception used by tree methods when asked to do something
 * invalid.
 *
 */
public class InvalidTreeNodeException extends Exception {


  /**
   * Reason string for the exception.
   */
  private String m_reason;

  public InvalidTreeNodeException( String reason ) {
    m_reason = reason;
  }

  /**
   * The reason passed in is appended after the class name.
   */
  public String toString() {
    return "InvalidTreeNodeException: " + m_reason;
  }
}
