package com.welmerel.columnBar;

/**
 * Implemented by the component that owns column positions; ColumnBar reads and writes them but
 * keeps none itself.
 */
public interface ColumnBarClient {

	/** get the starting x coordindate for a given colum */
	public int getColStart(int col);

	/** set the starting x coordindate for a given column */
	public void setColStart(int col, int start);

	/** get the width of a given column */
	public int getColWidth(int col);

	/** set the width of a given column */
	public void setColWidth(int col, int width);
    
    /** refresh the panel */
    public void repaint();
    
}
