/*
 * Callbacks through which webComm hands each reply line and caught exception messages to its
 * owner.
 */
package com.welmerel.webComm;

public interface webCommiFace {
	
	public boolean requestResponseHandler(String response);
	public boolean postResponseHandler(String response);
	public void onFatalError(String response);
}
