/*
 * A panel that shows one labelled text field. Paint draws the label, followed by a colon, in blue
 * at the left, and stretches the text field from a column offset to the right edge. The offset
 * starts at 25. The enclosing layout sets it to the widest label, and paint pushes it past this
 * label if the label is wider. Mouse entry and exit switch the cursor of the nearest enclosing
 * frame between text and default.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextField;

//Represents one edit field in the header.
public class HeaderField extends Panel{
    String m_name;
    TextField m_field;
    int m_fieldPos;
    public HeaderField(String name, String fieldText, boolean editable){
	m_name = name;
	m_field = new TextField(fieldText);
	// Starting label column in pixels; the layout and paint may move it.
	m_fieldPos = 25;
	m_field.setEditable(editable);
	add(m_field);
    }

// Support double-bufferes animation in the program
    private Image   offscreenImage;
    private Dimension offsize;
    private Graphics  offg;
    public void update( Graphics g ){
	Dimension d = size();
	// A fresh offscreen image the size of the panel is made on every update, so the panel is drawn
	// once to it and copied to the screen in one step.
	offscreenImage = createImage(d.width,d.height);	
	offg = offscreenImage.getGraphics();
	paint(offg);
	offg.dispose();
	g.drawImage(offscreenImage, 0, 0, null);
    }  

    public void paint(Graphics g){
	Font	font = getFont();
	FontMetrics fm = getFontMetrics(font);
	// Keeps the text field from covering the label: a label 40 pixels wide with the column at 25
	// moves the column to 41.
	if( nameWidth() > m_fieldPos ) {
	    m_fieldPos = nameWidth() + 1;
	}
	g.setFont( font );
	g.setColor(getBackground());
	g.fillRect( 0, 0, size().width, size().height );

	g.setColor(Color.blue);		// name of the field
	
	int y = fm.getHeight();
	g.drawString( m_name + ": ", 0, y );
	g.setColor( getForeground() );
	m_field.reshape( m_fieldPos, 0, size().width - m_fieldPos, size().height );

	super.paint(g);

    }
    int nameWidth(){
	FontMetrics fm = getFontMetrics(getFont());
	return fm.stringWidth(m_name + ": ");
    }
    public Dimension minimumSize(){

	FontMetrics fm = getFontMetrics(getFont());
	// Wide enough for the label alone, and tall enough for one line plus the deepest descent.
	return new Dimension(nameWidth(),
			     fm.getHeight() + fm.getMaxDescent());
    }
    public void setEditBackground(Color bgcolor){
	if( m_field.isEditable()){
	   m_field.setBackground(bgcolor);
	}
    }
    public String getText(){

	return m_field.getText();
    }
//-------------------- mouse cursor management routines-------------------//    
    private Frame parentFrame(){
	Frame f = null;
	Component c = this;

	// Climbs the parents up to the first Frame; returns null for a panel that is not inside a
	// frame.
	while ((c = c.getParent()) != null)
	    if (c instanceof Frame) {
		f = (Frame)c;
		break;
	    }
	return f;
    }
    public boolean mouseEnter(Event evt, int x, int y){
    
	
	Frame f = parentFrame();
	if (f != null) {
	    f.setCursor( Frame.TEXT_CURSOR);
	    return true;
	}
	
	// Returning false when no frame is found lets the event go on to other handlers.
	return false;
    }
    public boolean mouseExit(Event evt, int x, int y){
    
	
	Frame f = parentFrame();
	if (f != null) {
	    f.setCursor( Frame.DEFAULT_CURSOR);
	    return true;
	}
	
	return false;
    }


}
