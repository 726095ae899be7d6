package VelbeLix.color;

import VelbeLix.editor.MathTemplates;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.Phantom;
import VelbeLix.layout2.PaddedNode;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.LeafNode;
import VelbeLix.layout2.TextNode;
import VelbeLix.layout2.ScriptsLayout;
import VelbeLix.layout2.MultiscriptsLayout;

import java.awt.Toolkit;

/**
 * This class provides some utility methods used by Atom classes.
 */
public class AtomUtil {

    /**
     * Converts an point dimension to pixels.
     * The pixels value varies with the current DPI and real screen resolution.
     *
     * @param pt The point dimension.
     * @return The pixels that has the same point size with the given number.
     */
    public static int toPixels(int pt) {
        return (int)(Toolkit.getDefaultToolkit().getScreenResolution() * pt / 72.0 + 0.5);
    }

    /**
     * Converts a pixel dimension to points.
     * A screen resolution of 0 is treated as 72 DPI.
     *
     * @param pixels The pixel dimension.
     * @return The points that have the same size as the given pixels.
     */
    public static int toPoints(int pixels) {
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        if (dpi == 0) {
            dpi = 72;
        }
        return (int)(72.0 * pixels / dpi + 0.5);
    }

    /**
     * Tests whether the given box must be wrapped, judged by its parent.
     */
    public static boolean needsWrap(MathBox box) {
        MathBox parent = box.getParent();
        if (parent == null) {
            return true;
        }
        else if (!parent.isEmbellishedOperator()) {
            return true;
        }
        else if (!(parent instanceof ArgumentNode
                   || parent instanceof PaddedNode
                   || parent instanceof Phantom
                   || parent instanceof ActionLayout)
                 && box.childIndex != 0) {
            return true;
        }
        else if (parent instanceof ActionLayout) {
            ActionLayout act = (ActionLayout)parent;
            if (act.selectedIndex != box.childIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Descends from the given box while it is an empty target.
     *
     * @return The first box on the way down that is not an empty target;
     *         the given box itself if it is not one.
     */
    public static MathBox findActiveLeaf(MathBox box) {
        MathBox atom = box;
        while (isEmptyTarget(atom)) {
            if (atom instanceof ArgumentNode
                || atom instanceof PaddedNode
                || atom instanceof Phantom
                || atom instanceof ActionLayout) {
                int index = 0;
                if (atom instanceof ActionLayout) {
                    index = ((ActionLayout)atom).selectedIndex;
                    atom = atom.childAt(index);
                }
                else {
                    while ((index < atom.getChildCount())
                           && !atom.childAt(index).isEmbellishedOperator()) {
                        index++;
                    }
                    atom = atom.childAt(index);
                }
            }
            else {
                atom = atom.childAt(0);
            }
        }
        return atom;
    }

    /**
     * Tests whether the given box is a empty slot which can not be selected.
     * The empty slot differs from the invisible operator. The later can be
     * selected and can moved caret to its sibling.
     *
     * @param box The box to be tested.
     * @return True is returned if the given box is empty slot.
     * @see #isEmptySlot
     */
    public static boolean isEmptyTarget(MathBox box) {
        return isEmptySlot(box, false);
    }

    /**
     * Tests whether the given box is a empty slot.
     *
     * @param box The box to be tested.
     * @param target If true, an argument, padded or phantom box counts as
     *               empty when it has exactly one child; if false, when it
     *               is an embellished operator.
     * @return True is returned if the given box is empty. False is returned in
     *         other cases.
     * @see #isEmptyTarget
     */
    public static boolean isEmptySlot(MathBox box, boolean target) {
        if (box == null) {
            return false;
        }
        else if (box instanceof ScriptsLayout ||
                 box instanceof MultiscriptsLayout||
                 box instanceof FracBox
        ) {
            return true;
        }
        else if (box instanceof ActionLayout) {
            ActionLayout act = (ActionLayout)box;
            return isEmptySlot(act.childAt(act.selectedIndex), target);
        }
        else if (box instanceof ArgumentNode
                 || box instanceof PaddedNode
                 || box instanceof Phantom) {
            return target ? (box.getChildCount() == 1) : box.isEmbellishedOperator();
        }
        else {
            return false;
        }
    }

    /**
     * Tests the given box against its parent, using the same rules as
     * isEmptySlot applies to the parent.
     */
    public static boolean isAtEmptyEdge(MathBox editor, boolean edge){
        if(editor == null)
            return false;

        if(editor.getParent() instanceof ScriptsLayout
            || editor.getParent() instanceof MultiscriptsLayout
            || editor.getParent() instanceof FracBox
        )
            return editor.getChildIndex() == 0;
        if(editor.getParent() instanceof ActionLayout)
            return editor.childIndex == ((ActionLayout)editor.getParent()).selectedIndex;
        if(editor.getParent() instanceof ArgumentNode
                   || editor.getParent() instanceof PaddedNode
                   || editor.getParent() instanceof Phantom)
                    return edge ? (editor.getParent().getChildCount() == 1) : editor.getParent().isEmbellishedOperator();
        else
            return false;
    }

    /**
     * Analyzes the details of a box's children.
     *
     * @param box The box to be analyzed.
     * @return If all children are space-like,
     *         then the first value in the returned array is true;
     *         If all but one are space-like and one is an embellished operator,
     *         the second value in the returned array is true;
     *         false is returned in other cases.
     */
    public static boolean[] analyzeChildren(MathBox box) {
        int n = box.getChildCount();
        int k = 0;
        boolean[] b = new boolean[2];
        b[0] = false;
        b[1] = false;
        int m = 0;
        for (int i = 0; i < n; i++) {
            MathBox child = box.childAt(i);
            if (child.isSpaceLike()) {
                k++;
            }
            if (child.isEmbellishedOperator()) {
                m++;
            }
        }
        if (k == n) {
            // All children are converted.
            b[0] = true;
        }
        if ((k == n - 1) && (m == 1)) {
            b[1] = true;
        }
        return b;
    }

    /**
     * Finds items matching a given item from two tree hierachies, and
     * returns it.
     * In two tree hierachies, if the nodes are the same number of children
     * and their siblings are in the same order, the two neighbour nodes
     * are considered to be matching items. It is usuful for searching a box
     * from the original math expression according one of its cached clones.
     *
     * @param source The source tree hierachy to be searched.
     * @param target The tree hierachy containing a cloned box of the given box.
     * @param box The box in the target hierachy.
     * @return The box is returned if the source hierachy contains the cloned
     *         box of the given box in the target hierachy.
     *         The searching method is the matching method.
     */
    public static MathBox findMatchingNode(MathBox source, MathBox target, MathBox box) {
        if (box == source) {
            return target;
        }
        for (int i = 0; i < source.getChildCount(); i++) {
            MathBox child = source.childAt(i);
            MathBox other = null;
            // Finds the node corresponding to the given one.
            try {
                other = target.childAt(i);
            }
            catch (NullPointerException exp) {
                other = null;
            }
            MathBox corres = findMatchingNode(child, other, box);
            if (corres != null) {
                return corres;
            }
        }
        return null;
    }

    /**
     * Tests whether the given box contains one of the sub-box in a
     * tree hierachy.
     *
     * @param tree The root node of the beginning tree hierachy to be traversed.
     * @param box The box to be searched.
     * @return True is returned if the given box is found within the given tree.
     *
     */
    public static boolean containsNode(MathBox tree, MathBox box) {
        if (tree == box) {
            return true;
        }
        else if (tree.getChildCount() > 0) {
            for (int i = 0; i < tree.getChildCount(); i++) {
                if (containsNode(tree.childAt(i), box)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the break character of an atom.
     *
     * @param box The box indicates the atom to be inspected.
     * @return The break character. The null character "\u0000" returned for
     *         atom which has no internal break.
     */
    public static char getBreakChar(MathBox box) {
        // The default value means the box has no breaks.
        char breakc = '\u0000';
        if (box instanceof LeafNode) {
            String linebreak = box.getFormattedAttribute((short) 73);
            if (linebreak != null && linebreak.length() > 0) {
                // Maps each linebreak value to its private-use character.
                if (linebreak.equals("newline"))
                    breakc = '\uf385';
                else if (linebreak.equals("indentingnewline"))
                    breakc = '\uf386';
                else if (linebreak.equals("nobreak"))
                    breakc = '\ufeff';
                else if (linebreak.equals("goodbreak"))
                    breakc = '\uf388';
                else if (linebreak.equals("badbreak"))
                    breakc = '\uf389';
            }
        }
        else if (box instanceof IdentifierNode
                 || box instanceof TextNode
                 ) {
            breakc = box.text.length() > 0 ? box.text.charAt(0) : '\u0000';
        }
        return breakc;
    }

    /**
     * Tests whether an atom has newline break.
     *
     * @param box The box to be checked.
     * @return True is returned if the box has newline break, false for others.
     */
    public static boolean isNewlineBreak(MathBox box) {
        char breakc = getBreakChar(box);
        return (breakc == '\uf385' || breakc == '\uf386');
    }

    /**
     * Clears all box's cached pre-rendered elements.
     *
     * @param box The box to be cleared.
     */
    public static void clearCache(MathBox box) {
        box.core = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            MathBox child = box.childAt(i);
            clearCache(child);
        }
    }

    public static boolean containsMarker(MathBox box){
        if(box instanceof MathTemplates)
            return true;
        for (int i = 0; i < box.getChildCount(); i++) {
            MathBox child = box.childAt(i);
            if(containsMarker(child))
                return true;
        }
        return false;
    }

    /**
     * Calls setSelected(true) on every descendant of the given box.
     *
     * @param box The box whose descendants are selected.
     */
    public static void selectDescendants(MathBox box){
        MathBox child = null;
        for (int i = 0; i < box.countChildren(); i++) {
            child = box.getChild(i);
            child.setSelected(true);
            selectDescendants(child);
        }
    }

}
