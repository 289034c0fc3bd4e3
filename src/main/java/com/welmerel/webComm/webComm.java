/*
 * Sends HTTP GET and POST requests to a URL and reads the plain-text reply line by line, where a
 * line holding only "/" ends the reply. Each reply line goes to a callback handler first. A true
 * return from the handler aborts the call as a caller error, while malformed URLs and I/O failures
 * are passed to onFatalError as exception errors. Multi-line replies are queued in two
 * first-in-first-out vectors, one for GET and one for POST, which callers drain with getNextMulti
 * and getNextpMulti. The request methods are synchronized and record their outcome in m_errorType,
 * which the query methods read afterward.
 */
package com.welmerel.webComm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class webComm {
	/**
	 * Outcome codes kept in m_errorType: CALLER_ERROR when the handler rejects a reply line,
	 * EXCEPTION_ERROR when a URL or I/O exception was caught.
	 */
	public static int NO_ERROR = 0;
	public static int CALLER_ERROR = 1;
	public static int EXCEPTION_ERROR = 2;
	
	/**
	 * Receives every reply line before it is stored or returned, and every caught exception
	 * message; it is set once by the constructor.
	 */
	private webCommiFace m_wciface;

	
    /**
     * Starts at NO_ERROR, so wasSuccessfull reports true before any request has been made.
     */
    private int		m_errorType = NO_ERROR;
    /**
     * Written only in the exception branches and never cleared on success, so getErrorMessage can
     * return the message of an earlier failed call.
     */
    private String	m_lastError = "";
    private String	m_requestResponse = "";
    
    /**
     * Shared by the three GET methods as their read buffer; sendRequestExpectResponse returns its
     * final value.
     */
    private String	m_inputLine = "";
    
    /**
     * Lines of GET multi-line replies waiting to be read; m_pmulti below holds the lines of POST
     * replies.
     */
    private Vector	m_multi;
    private Vector	m_pmulti;
    
    public webComm(webCommiFace wciface) {
    	m_wciface = wciface;
    	m_multi = new Vector();
    	m_pmulti = new Vector();
    }

    /**
     * Removes and returns the oldest queued line, or null when the queue is empty; for a reply
     * "a", "b", "/" it yields "a", then "b", then null.
     */
    public synchronized String getNextMulti() {
    	if (m_multi.size() > 0) {
    		Object o = m_multi.elementAt(0);
        	m_multi.removeElementAt(0);
    		return (String) o;
    	}
    	return null;
    }
    
    /**
     * Works like getNextMulti but drains the POST queue filled by postRequestMultiResponse.
     */
    public synchronized String getNextpMulti() {
    	Object o = null;
    	if (m_pmulti.size() > 0) {
    		o = m_pmulti.elementAt(0);
        	m_pmulti.removeElementAt(0);
    		return (String) o;
    	} 
    	return null;
    }
    
    /**
     * Queues the reply lines in order until "/" or the end of the stream and then returns true;
     * the terminator itself is never queued.
     */
    public synchronized boolean sendRequestMultiResponse(String uRequest) {
    	// only one multi-line request may be pending at a time
    	if (m_multi.size() > 0) {
    		return false;
    	}
        try {
            URL webCommURL = new URL(uRequest);
            URLConnection connection = webCommURL.openConnection();
            connection.setUseCaches(false);
            DataInputStream in = new DataInputStream(connection.getInputStream());
            while ((m_inputLine = in.readLine()) != null) {
            	// "/" marks the end of the host's response
            	if (m_inputLine.compareTo("/") == 0) {
            		break;
            	}
            	// A true answer rejects this line, and the lines already queued are discarded so
            	// that a reader never sees a partial reply.
            	if (m_wciface.requestResponseHandler(m_inputLine) == true) {
                    in.close();
                    m_errorType = CALLER_ERROR;
                    m_multi.removeAllElements();
                    return false;
            	}
            	m_multi.addElement(m_inputLine);
            }
            // When the stream ends without "/", readLine has left null here; resetting it to ""
            // keeps the shared field non-null.
            if (m_inputLine == null) {
            	m_inputLine = "";
            }
            in.close();
        } catch (MalformedURLException e) {
            System.out.println(e);
            m_errorType = EXCEPTION_ERROR;
            m_lastError = e.toString();
            m_wciface.onFatalError(e.toString());
            return false;
        } catch (IOException ioe) {
            System.out.println(ioe + "sendRequest: " + uRequest);
            m_errorType = EXCEPTION_ERROR;
            m_lastError = ioe.toString();
            // The lines of a reply cut short are dropped, as a rejected reply's are.
            m_multi.removeAllElements();
            m_wciface.onFatalError(ioe.toString());
        	return false;
        }
        m_errorType = NO_ERROR;
        return true;
    }

    
    /**
     * Reads only the first line. It returns that line, or "" when the reply is empty, starts with
     * "/", is rejected by the handler, or an exception occurs, so callers must check getError to
     * tell an empty answer from a failure.
     */
    public synchronized String sendRequestExpectResponse(String uRequest) {
        try {
            URL webCommURL = new URL(uRequest);
            URLConnection connection = webCommURL.openConnection();
            connection.setUseCaches(false);
            DataInputStream in = new DataInputStream(connection.getInputStream());
            if ((m_inputLine = in.readLine()) != null) {
            	if (m_inputLine.compareTo("/") == 0) {
            		m_inputLine = "";
            	} else if (m_wciface.requestResponseHandler(m_inputLine) == true) {
                    in.close();
                    m_errorType = CALLER_ERROR;
            		return "";
            	}
            } else {
            	m_inputLine = "";
            }
            in.close();
        } catch (MalformedURLException e) {
            System.out.println(e);
            m_errorType = EXCEPTION_ERROR;
            m_lastError = e.toString();
            m_wciface.onFatalError(e.toString());
            return "";
        } catch (IOException ioe) {
            System.out.println(ioe + "sendRequest: " + uRequest);
            m_errorType = EXCEPTION_ERROR;
            m_lastError = ioe.toString();
            m_wciface.onFatalError(ioe.toString());
        	return "";
        }
        m_errorType = NO_ERROR;
        
        return m_inputLine;
    }


    
    /**
     * Returns true only when the reply is empty or its first line is "/". Any other first line is
     * saved for getRequestResponse and returns false. m_errorType becomes CALLER_ERROR only if the
     * handler also answers true; otherwise it keeps the value the previous call left.
     */
    public synchronized boolean sendRequest(String uRequest) {
    	m_requestResponse = "";
        try {
            URL webCommURL = new URL(uRequest);
            URLConnection connection = webCommURL.openConnection();
            connection.setUseCaches(false);
            DataInputStream in = new DataInputStream(connection.getInputStream());
            if ((m_inputLine = in.readLine()) != null) {
            	// any reply other than the terminator "/" is treated as a failure message
            	if (m_inputLine.compareTo("/") != 0) {
            		if (m_wciface.requestResponseHandler(m_inputLine) == true) {
                        m_errorType = CALLER_ERROR;
            		}
                    in.close();
                    m_requestResponse = m_inputLine;
                    return false;
            	}
            }
            in.close();
        } catch (MalformedURLException e) {
            System.out.println(e);
            m_errorType = EXCEPTION_ERROR;
            m_lastError = e.toString();
            m_wciface.onFatalError(e.toString());
            return false;
        } catch (IOException ioe) {
            System.out.println(ioe + "sendRequest: " + uRequest);
            m_errorType = EXCEPTION_ERROR;
            m_lastError = ioe.toString();
            m_wciface.onFatalError(ioe.toString());
        	return false;
        }
        m_errorType = NO_ERROR;
        return true;
    }

    /**
     * Unlike the GET variant, it does not refuse when lines are still queued, so new lines are
     * appended behind unread ones. The malformed-URL branch leaves the queue untouched.
     */
    public synchronized boolean postRequestMultiResponse(String uRequest, String postdata) {
        URL url;
        URLConnection connection;
	    DataInputStream in;
	    PrintStream out;

        try {
            url = new URL(uRequest);
            connection = url.openConnection();
            connection.setUseCaches(false);
            // Output must be enabled before getOutputStream is called; for an HTTP URL this makes
            // the request a POST.
            connection.setDoOutput(true);
            out = new PrintStream(connection.getOutputStream());
            out.print(postdata);
            // Closing the body stream finishes the upload before the reply is requested.
            out.close();
            in = new DataInputStream(connection.getInputStream());
    	    String inputLine;
            while ((inputLine = in.readLine()) != null) {
            	if (inputLine.compareTo("/") == 0) {
            		break;
            	}
            	if (m_wciface.postResponseHandler(inputLine) == true) {
                    in.close();
                    m_errorType = CALLER_ERROR;
                    m_pmulti.removeAllElements();
                    return false;
            	}
            	m_pmulti.addElement(inputLine);
            }
            in.close();
        } catch (MalformedURLException e) {
            System.out.println(e);
            m_errorType = EXCEPTION_ERROR;
            m_lastError = e.toString();
            m_wciface.onFatalError(e.toString());
            return false;
        } catch (IOException ioe) {
            System.out.println(ioe + "post command: " + postdata);
            m_lastError = ioe.toString();
            m_errorType = EXCEPTION_ERROR;
            m_pmulti.removeAllElements();
            m_wciface.onFatalError(ioe.toString());
            return false;
        }
        m_errorType = NO_ERROR;
        return true;
    }

    /**
     * A non-"/" first line that the handler accepts is stored in m_requestResponse and still
     * counts as success; like sendRequest, each call clears the previous response first.
     */
    public synchronized boolean postRequest(String uRequest, String postdata) {
        URL url;
        URLConnection connection;
	    DataInputStream in;
	    PrintStream out;
    	m_requestResponse = "";

        try {
            url = new URL(uRequest);
            connection = url.openConnection();
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            out = new PrintStream(connection.getOutputStream());
            out.print(postdata);
            out.close();
            in = new DataInputStream(connection.getInputStream());
    	    String inputLine;
            if ((inputLine = in.readLine()) != null) {
            	if (inputLine.compareTo("/") != 0) {
               	    if (m_wciface.postResponseHandler(inputLine) == true) {
                        in.close();
                        m_errorType = CALLER_ERROR;
                        return false;
               	    }
                    m_requestResponse = inputLine;
            	}
            }
            in.close();
        } catch (MalformedURLException e) {
            System.out.println(e);
            m_errorType = EXCEPTION_ERROR;
            m_lastError = e.toString();
            m_wciface.onFatalError(e.toString());
            return false;
        } catch (IOException ioe) {
            System.out.println(ioe + "post command: " + postdata);
            m_lastError = ioe.toString();
            m_errorType = EXCEPTION_ERROR;
            m_wciface.onFatalError(ioe.toString());
            return false;
        }
        m_errorType = NO_ERROR;
        return true;
    }

    /**
     * Returns the code stored by the most recent request that set it.
     */
    public int getError() {
    	return m_errorType;
    }
    
    public String getErrorMessage() {
    	return m_lastError;
    }
    
    /**
     * True only for EXCEPTION_ERROR, meaning the request did not complete.
     */
    public boolean wasFatal() {
    	if (m_errorType == EXCEPTION_ERROR) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * True only for CALLER_ERROR, meaning the handler rejected a reply line.
     */
    public boolean wasNonFatal() {
    	if (m_errorType == CALLER_ERROR) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Reset by each sendRequest and postRequest; set when a reply's first line is not "/".
     */
    public String getRequestResponse() {
    	return m_requestResponse;
    }
    
    /**
     * True only when the last recorded outcome is NO_ERROR.
     */
    public boolean wasSuccessfull() {
    	if (m_errorType == NO_ERROR) {
    		return true;
    	}
    	return false;
    }
}
