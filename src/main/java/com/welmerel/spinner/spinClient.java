package com.welmerel.spinner;

/**
 * Spinner-type applications would utilize spinClient to know when to call back.
 */
public interface spinClient {
	/**
	 * Called with the full text to show, including the spin character, or with an empty string
	 * when stopped.
	 */
	public abstract void spinCallBack(String s);
}
