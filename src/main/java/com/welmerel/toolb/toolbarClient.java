/*
 * Declares four callbacks that take the source component; three also take a button number, and
 * only the press callback returns a value.
 */
package com.welmerel.toolb;

import java.awt.Component;

/**
 * The ToolBar client.
 *
 */
 
public interface toolbarClient
{
		public boolean toolbarDownCallBack(Component src, int btn);
     public void toolbarUpCallBack(Component src, int btn);
     public void toolbarOverCallBack(Component src, int btn);
	public void toolbarLostFocusCallBack(Component src);
}
