/*
 * Stacks the container's children top to bottom as equal rows, three pixels in from each edge,
 * with no gap between rows. Each row is as wide as the container allows and as tall as the larger
 * of a font-based height and the tallest field's minimum height. It also sets each field's label
 * column to the widest label, so all text fields line up. Every child is cast to HeaderField.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.LayoutManager;

//The layout for the message header panel.
class MessageHeaderLayout implements LayoutManager{
    public void addLayoutComponent(String name, Component c){
    }
    public void removeLayoutComponent(Component c){
    }
    public void layoutContainer(Container target){
	
	Component comp[] = target.getComponents();
	
	int ncomponents = comp.length;
	
	int namewidth = 0;
	int fieldheight = 0;
	int fieldwidth = target.size().width - 2 * surround;
	Font f = target.getFont();
	if( f != null){
	    FontMetrics fm = target.getFontMetrics(f);
	    // Line height plus the deepest descent plus four pixels of padding; stays zero if the
	    // container has no font.
	    fieldheight = fm.getHeight() + fm.getMaxDescent() + 4;
	}
	

	for( int i = 0; i < ncomponents; i++ ){
	    HeaderField hf = (HeaderField)comp[i];
	    namewidth = Math.max(namewidth,
				 hf.nameWidth());
	    fieldheight = Math.max(fieldheight,
				   hf.minimumSize().height);
	}
	int y = surround;
	for( int i = 0; i < ncomponents; i++ ){
	    HeaderField hf = (HeaderField)comp[i];
	    hf.reshape( surround, y, fieldwidth, fieldheight);
	    hf.m_fieldPos = namewidth;
	    // With rows 20 pixels high, three rows start at y 3, 23 and 43.
	    y += fieldheight + lgap;
	}
	
	
    }
    public Dimension minimumLayoutSize(Container target){
	
	Component parts[] = target.getComponents();
	int ncomponents = parts.length;
	int namewidth = 0;
	int fieldheight = 0;
	int fieldwidth = target.size().width - 2 * surround;
	Font f = target.getFont();

	if( f != null){
	    FontMetrics fm = target.getFontMetrics(f);
	    fieldheight = fm.getHeight() + fm.getMaxDescent() + 4;
	}
	for( int i = 0; i < ncomponents; i++ ){
	    HeaderField hf = (HeaderField)parts[i];
	    namewidth = Math.max(namewidth,
				 hf.nameWidth());
	    fieldheight = Math.max(fieldheight,
				   hf.minimumSize().height);
	}

	// Width keeps the container's current width; height for three rows of 20 is 3*20 + 0 + 3 + 3 =
	// 66.
	return new Dimension(fieldwidth + surround + surround,
			     ncomponents * fieldheight + lgap * (ncomponents -1)
			     + surround + surround);
    }
    public Dimension preferredLayoutSize(Container target){
	return minimumLayoutSize(target);
    }
    private static final int lgap = 0;
    private static final int surround = 3;
}
