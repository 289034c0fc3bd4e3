package com.welmerel.tree;

/**
 * The Tree client.
 *
 */
 
public interface TreeClient
{
		/**
		 * Called with the tree that produced the event, a button value and the user data.
		 */
		public void TreeCallback(Tree tree, int button, Object data);
}
