/*
 * Lays out the scan dialog by component type. The List fills the right two-fifths of the inner
 * panel at half its height, HeaderFields stack down the left, and checkboxes follow after one
 * blank checkbox-height gap. A TextBar sits just above the list, and any other component is
 * centred along the bottom. minimumLayoutSize adds up the same stacked heights, and
 * preferredLayoutSize never asks for less than the current size.
 */
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.List;

/* Custom layout manager for the ScanFrame */

class ScanLayout implements LayoutManager {
  /**
   * surround is the margin kept inside the insets on every side, hgap the space between the left
   * column and the list, and vgap the space after each header field.
   */
  private static final int hgap=3, vgap=5, surround=3;
  public ScanLayout() {
  }
  public void addLayoutComponent(String name, Component comp) {
  }
  public void layoutContainer(Container target) {
    Component[] comp=target.getComponents();
    int num=comp.length;
    Insets insets=target.insets();
    Component ptmp;
    int x=0,y=0,w=0,h=0;   /* panel x,y before widgets are inserted &etc */
    boolean firstCheckbox=true;
    List p_list=null;

    // For panelW 500, listW is 2*500/5=200 and fieldW is 500-200-3=297.
    int panelW=target.size().width-insets.left-insets.right-2*surround;
    int panelH=target.size().height-insets.top-insets.bottom-2*surround;
    int listW=2*panelW/5;
    int fieldW=panelW-listW-hgap;
    int fieldH=panelH/2;
    y=insets.top+surround;x=insets.left+surround;
    for(int i=0; i<num; i++){
      ptmp = comp[i];
      if(ptmp instanceof List){
        // The list is right-aligned and vertically centred: with panelH 400, fieldH is 200, and
        // its top is 100 plus the margin and top inset.
        ptmp.reshape(panelW-listW+x,(panelH-fieldH)/2+surround+insets.top,listW,fieldH);
        p_list = (List) ptmp;
      } else if(ptmp instanceof HeaderField){
    ptmp.reshape(x,y,fieldW,ptmp.minimumSize().height);
        y += ptmp.minimumSize().height+vgap;
      } else if(ptmp instanceof Checkbox){
  // The first checkbox adds one empty row, matching the extra height minimumLayoutSize reserves.
  if(firstCheckbox){
    y += ptmp.minimumSize().height;
    firstCheckbox=false;
        }
  ptmp.reshape(x,y,fieldW,ptmp.minimumSize().height);
        y += ptmp.minimumSize().height+1;
      } else if(ptmp instanceof TextBar){
        Dimension d = ptmp.minimumSize();
        int h_t = d.height;
        int reg_x, reg_y, w_t;
        // With no List earlier in component order, the title keeps its own width at the top of the
        // list column; otherwise it spans the list's width directly above it.
        if(p_list == null){
    w_t = d.width;
    reg_y = insets.top+surround;
    reg_x = panelW-listW+x;
        } else{
    w_t = p_list.size().width;
    reg_y = p_list.bounds().y - h_t;
    reg_x = p_list.bounds().x;
        }
  ptmp.reshape(reg_x,reg_y,w_t,h_t);
      } else{
  // Remaining components, such as the Save button, get their preferred size, centred horizontally
  // at the bottom of the panel.
  w=ptmp.preferredSize().width; h=ptmp.preferredSize().height;
        ptmp.reshape((panelW-w)/2+surround+insets.left,
                panelH-h+surround+insets.top,
                w,h);
      }
    }
  }

  /**
   * The left-column height fh and the list height lh are summed separately, and the taller one
   * wins. The list height includes room for one line of title text, and its width is at least the
   * title's string width.
   */
  public Dimension minimumLayoutSize(Container target) {
    FontMetrics metrics=target.getFontMetrics(target.getFont());
    Insets insets=target.insets();
    Component comp [] = target.getComponents();
    int lh=0,  /* required list height */
      fh=0,    /* total height for widgets but list */
      fw=0,    /* total width for widgets but list */
      lw=0;    /* list width */
    boolean firstCheckbox = true;
    String TTL_Forums = "QuickScan Forums";

    for (int i = 0 ; i < comp.length ; i++) {
      if(comp[i] instanceof List){
  lh=comp[i].minimumSize().height+metrics.getHeight()+metrics.getMaxDescent();
  lw=Math.max(comp[i].minimumSize().width,metrics.stringWidth(TTL_Forums));
      } else if(comp[i] instanceof HeaderField){
  if(fh>0) fh += vgap;
  fh += comp[i].minimumSize().height;
  fw = Math.max(fw,comp[i].minimumSize().width); 
      } else if(comp[i] instanceof Checkbox){
  if(firstCheckbox){
    fh += comp[i].minimumSize().height;
    firstCheckbox=false;
        }
  fh += comp[i].minimumSize().height+vgap;
  fw = Math.max(fw,comp[i].minimumSize().width);
      } else{
  // TextBar and any other component land here, adding preferred height plus vgap to the left
  // column.
  fh += comp[i].preferredSize().height + vgap;
  fw = Math.max(fw,comp[i].minimumSize().width);
      }
    }
    return new Dimension(2*surround+hgap+fw+lw+insets.left+insets.right,
                         2*surround+Math.max(fh,lh)+insets.top+insets.bottom);
  }

  /**
   * Keeps the container's own size whenever it already covers the minimum in that dimension.
   */
  public Dimension preferredLayoutSize(Container target) {
    Dimension dim = minimumLayoutSize(target);
    Dimension ctr_size = target.size();
    return new Dimension(Math.max(dim.width,ctr_size.width),Math.max(dim.height,ctr_size.height));
  }
  public void removeLayoutComponent(Component comp) {
  }
}
