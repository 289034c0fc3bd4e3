package com.welmerel.spinner;

/**
 *	spinner: encapsulates spinning text that is driven
 *  from a spinarr[] array.  Helper class.
 *  USAGE:     
 *	spinner spin = new spinner(this);
 *	spin.start("Loading.."); // BEGIN
 *	spin.stop();      // END 
 */
public class spinner implements Runnable {

	spinClient client;
    volatile Thread spin;
    StringBuffer strbuf;

    String savstring = "";

    /**
     * Four frames; cnt wraps at 4 to index this array.
     */
    private final static String[] spinarr = {"--", "\\", "|", "/"};

    int cnt;
    boolean spinActive = false;

    public spinner(spinClient c) {
		client = c;
        strbuf = new StringBuffer();
    }
    public boolean active() { 
        return spinActive;   
    }
    public void start(String str) {
        savstring = str;
        if(!spinActive) {
            spin = new Thread(this);
            spinActive = true;
            spin.start();
        }
    }
    // spin thread
    public void run() {
        // The loop ends when stop() takes the thread away; stopping it with Thread.stop could kill
        // it inside AWT's lock and freeze every window.
        while(spin == Thread.currentThread()) {
			// wrap around the spin characters
            if(++cnt == 4)
                cnt = 0;
            strbuf.setLength(0);
            strbuf.append(savstring);
            strbuf.append(" " + spinarr[cnt]);
			// call back to registered client.
            client.spinCallBack(strbuf.toString());
            try {
                // Sets the spin speed at about five frames a second.
                Thread.sleep(200);
            }
            catch (InterruptedException ie) {
                return;
            }
        }
    }
    public void stop() { 
		if(spinActive) {
            Thread t = spin;
            spin = null;
            t.interrupt();
            try {
                t.join();
            }
            catch (InterruptedException ie) {
            }
			// The empty callback clears the display before the plain saved text is shown again
			// without a spin character.
			client.spinCallBack("");
            client.spinCallBack(savstring);
            spinActive = false;
        }
    }
}
