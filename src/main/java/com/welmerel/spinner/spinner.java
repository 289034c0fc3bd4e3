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
    Thread spin;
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
        while(true) {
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
                System.out.println(ie);
            }
        }
    }
    public void stop() { 
		if(spinActive) {
            spin.stop();  
			// The empty callback clears the display before the plain saved text is shown again
			// without a spin character.
			client.spinCallBack("");
            client.spinCallBack(savstring);
            spin = null;
            spinActive = false;
        }
    }
}
