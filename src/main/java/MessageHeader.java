/*
 * Builds a message header as a stack of labelled fields. Each field is a HeaderField kept both in
 * a Vector in insertion order and as a child laid out by MessageHeaderLayout. Fields are found by
 * exact name match, and the first match wins when names repeat. An edit background colour is
 * applied to the current fields and remembered for fields added later. Event handling trims text
 * past a length limit and forwards mouse entry and exit from a text field to the HeaderField
 * holding it, so the frame cursor changes.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

//Represnts message header
public class MessageHeader extends Panel{
    private Color editBgColor;
    Vector m_fields;
    public MessageHeader(){
	m_fields = new Vector();
	setLayout(new MessageHeaderLayout());
    }
    public void setEditBackground( Color c ){
	editBgColor = c;
	for( int i = 0; i < m_fields.size(); i++ )
	    ((HeaderField)m_fields.elementAt(i)).
		setEditBackground(editBgColor);
	repaint();
    }
    public void addField(String name, String fieldText, boolean editable){
	HeaderField hf = new HeaderField(name, fieldText, editable);

	// A null colour means none has been set yet, so the field keeps its default background.
	if( editBgColor != null ){
	    hf.setEditBackground(editBgColor);
	}
	m_fields.addElement(hf);
	// The name is passed as a constraint, but the layout ignores it and places children in the
	// order they were added.
	add(name, hf);
    }    
    public void addField(String name, String fieldText){
	addField( name, fieldText, true);
    }
    public void addField(String name){
	addField(name, "");
    }
    /**
     * Highest text length allowed in any field; 256 unless setMaxLimit changes it.
     */
    private int m_maxLimit = 256;

    public void setMaxLimit(int ml){

	m_maxLimit = ml;
    }
    public String getField(String name){
	// Returned unchanged when no field has the given name.
	String text = "";
	int i;
	
	for( i = 0; i < m_fields.size(); i++ ){
	    HeaderField hf = (HeaderField)m_fields.elementAt(i);
	    if( hf.m_name.compareTo(name) == 0){
		text = hf.m_field.getText();
		break;
	    }
	}
	return text;
    }
    public void removeField(String name){
	int i;
	
	for( i = 0; i < m_fields.size(); i++ ){
	    HeaderField hf = (HeaderField)m_fields.elementAt(i);
	    if( hf.m_name.compareTo(name) == 0){
		// Removes the field from the panel and the Vector together, so both keep the same order,
		// which focusField and the layout rely on.
		remove(((HeaderField)m_fields.elementAt(i)));
		m_fields.removeElementAt(i);
		break;
	    }
	}
    }
    public void setField(String name, String value){
	int i;

	for( i = 0; i < m_fields.size(); i++ ){
	    HeaderField hf = (HeaderField)m_fields.elementAt(i);
	    if( hf.m_name.compareTo(name) == 0){
		hf.m_field.setText(value);
		m_fields.setElementAt(hf,i);
		break;
	    }
	}
    }
//avoid too long fields
    public boolean handleEvent(Event evt){
	
	if (evt.target instanceof TextField){
	    int entry = 0;
	    for (int i = 0; i < m_fields.size(); i ++){
		if (((HeaderField)m_fields.elementAt(i)).m_field == evt.target){
		    entry = i;
		    break;
		}
	    }
	  
	    HeaderField hf = (HeaderField)m_fields.elementAt(entry);
	    String store = hf.getText(); //the stored string.
	    int store_l = store.length(); //the length of stored string.
	    String part; // for the part of the string cut.
	  
	    // A field over the limit is cut to one character less than the limit: with the limit at
	    // 256, a 300 character entry keeps its first 255 characters, and the event is consumed.
	    if(store_l > m_maxLimit){
	
		part = store.substring(0, m_maxLimit - 1);
		(((HeaderField)m_fields.elementAt(entry)).m_field).setText(part);
		(((HeaderField)m_fields.elementAt(entry)).m_field).select(m_maxLimit - 1, m_maxLimit);
		return true;
	    }
	    
	}
       // pass mouse enter and mouse exit events of the text fields
       // on to the header fields holding them
	if( (evt.id == Event.MOUSE_ENTER || evt.id == Event.MOUSE_EXIT )
	    && evt.target instanceof TextField ){
	    Component target = null;
	    for( int i = 0; i < m_fields.size(); i++ ){
		HeaderField hf = (HeaderField)m_fields.elementAt(i);
		if( hf.m_field == evt.target ){
		    target = hf;
		    break;
		}
	    }
	    if( target != null ){
		// The HeaderField's own event dispatch calls its mouseEnter or mouseExit.
		return target.handleEvent(evt);
	    }
	}
	return super.handleEvent(evt);
    }

    //set focus method.
    public void focusField(int order){
	
	//focus is in the field that is specified by 'order'.
	if((order >= 0) && (order < m_fields.size())){
	    ((HeaderField)m_fields.elementAt(order)).m_field.requestFocus();
	}
	
	return;
    }

// Support double-bufferes animation in the program
    private Image   offscreenImage;
    private Dimension offsize;
    private Graphics  offg;
    public void update( Graphics g ){
	final Dimension d = size();
	offscreenImage = createImage(d.width,d.height);	
	offg = offscreenImage.getGraphics();
	paint(offg);
	offg.dispose();
	g.drawImage(offscreenImage, 0, 0, null);
    }  

    public void paint( Graphics g ){
	// Validating first lets the layout place and size the fields before they paint.
	validate();
	g.setColor( getBackground() );
	g.fill3DRect( 0, 0, size().width, size().height, true );
	super.paint(g);
    }
}
