import com.welmerel.spinner.spinClient;
import com.welmerel.spinner.spinner;

import java.awt.Frame;

/**
 * Provides a means of setting the default cursor when a process is done
 */
public abstract class extendedFrame extends Frame implements spinClient
{
	spinner m_spin;
	/**
	 * When set, the title is replaced with updstring the next time the spinner is stopped, so a
	 * title change made while busy is not overwritten by the spinner.
	 */
	boolean needsUpdate=false;
	String updstring;
	
	public extendedFrame(String title) {
		super(title);                     
		m_spin = new spinner(this);
		addWindowListener(new windowCloser());
	}

	public void needsUpdate(String updstring)
	{
		this.updstring = updstring;
		this.needsUpdate = true;
	}

    /**
	**  Shows the busy state by starting the title spinner.
	**/
	public void setBusyCursor() 
	{
		activateSpinner();
	}

	public void activateSpinner()
	{
		// The spinner starts from the current title, so a second call while it is active is
		// ignored.
		if (!m_spin.active())
			m_spin.start(this.getTitle());
	}

	public void killSpinner()
	{
		if (m_spin.active())
			m_spin.stop();
		if(needsUpdate){
			this.setTitle(updstring); 
			needsUpdate = false;
		}
	}

	/**
		the method that is called by spinner
	*/
	synchronized public void spinCallBack(String caption) {
		this.setTitle(caption);
	}
	/**
		This method will be called to set the default cursor      
	*/
	public void setDefaultCursor() {
	 	killSpinner();
	 }
}
