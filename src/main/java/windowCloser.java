import java.awt.Event;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hands a window's close request to its handleEvent as WINDOW_DESTROY. Once a text field of a
 * window has focus, AWT's input methods give the window a WindowListener, which switches it to
 * the listener event model, and the old WINDOW_DESTROY event would never come.
 */
class windowCloser extends WindowAdapter
{
	public void windowClosing(WindowEvent e)
	{
		// Calls handleEvent directly rather than posting an event, so the window's close path has
		// run before windowClosing returns.
		e.getWindow().handleEvent(new Event(e.getWindow(), Event.WINDOW_DESTROY, null));
	}
}
