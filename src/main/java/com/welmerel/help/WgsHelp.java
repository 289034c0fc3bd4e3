/*
 * Asks the applet's browser context to show a help page under /help/ in one named window, so
 * repeated calls reuse that window.
 */
package com.welmerel.help;

import java.applet.Applet;
import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens help pages in a named browser window.
 */
public class WgsHelp {

    private final static String helpWinName = "_wgshelp";

	public static void loadHelpWin(Applet app, String pageName) {
		AppletContext ac = app.getAppletContext();
		try {
			// The leading slash makes the path resolve from the root of the code base's host, not
			// from the code base directory.
			ac.showDocument(new URL(app.getCodeBase(),
				new StringBuffer().append("/help/").append(pageName).toString()), helpWinName);
		}
		catch (MalformedURLException e) {
			System.out.println(e);
		}
	}
}
