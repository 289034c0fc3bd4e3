package com.welmerel.tree;

import java.awt.Event;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helper: reads what a tree shows, its row texts, arrows and column titles. */
public class TreeRows {

    /** The texts of the rows under parent (null: the top rows). */
    public static List<String> children(Tree tree, Object parent) throws InvalidTreeNodeException {
        List<String> rows = new ArrayList<>();
        TreeNode p = (TreeNode) parent;
        if (p == null) {
            try {
                // The root is private to Tree and is read by reflection; its children are the top
                // rows.
                Field root = Tree.class.getDeclaredField("m_root");
                root.setAccessible(true);
                p = (TreeNode) root.get(tree);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = 0; i < p.nChildren(); i++) rows.add(p.childAt(i).getText());
        return rows;
    }

    public static boolean hasArrow(Object node) {
        return ((TreeNode) node).getOpenImage() != null;
    }

    /** A click released at x on the row'th line of the tree, as the mouse gives it. */
    public static void clickAt(Tree tree, int row, int x) {
        // y is the middle of the row's line, so the release lands on that row whatever the line
        // height.
        tree.handleEvent(new Event(tree, 0, Event.MOUSE_UP, x, tree.nodeTop(row) + tree.m_lineHeight / 2, 1, 0));
    }

    public static List<String> titles(TreeGrid grid) throws ReflectiveOperationException {
        // Column titles are private to TreeGrid and are read by reflection.
        Field f = TreeGrid.class.getDeclaredField("m_titles");
        f.setAccessible(true);
        return Arrays.asList((String[]) f.get(grid));
    }
}
