/*
 * Translates a document's layout tree into its content tree. run resets the layout and normalizes
 * the root row, then processExpression clears the context, takes a copy of the root, strips text
 * and space nodes from it and walks it. processNode offers each node to LoopTranslator (only in
 * MODE_1), then to MathmlTranslator. A node that neither recognizes is recursed into if it is a
 * container; otherwise a CompileException carrying that node is thrown.
 */
package VelbeLix.mathml2;

import VelbeLix.editor2.MathDocument;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathNormalizer;
import VelbeLix.layout2.Sub;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.SupBox;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.layout2.TextNode;
import VelbeLix.operators.XmlException;

public class Emitter implements ParseOptions
{

  public static void run(MathDocument document)
      throws XmlException, CompileException
  {
    document.root.resetLayout();
    MathNormalizer.normalizeRow(document.root);
    processExpression(document.root, document.context);
  } 

  public static void processExpression(MathBox root, ContentBox context)
      throws CompileException
  {
    // Removes every existing child, last first, so the context holds only what this call produces.
    while (context.children.size() > 0)
      context.removeLastChild();
    // stripWrappers edits the tree it is given by removing and replacing children, so it runs on
    // the value returned by copy rather than on the caller's root.
    root = root.copy();
    stripWrappers(root);
    processChildren(root, context);
  } 

  public static void processChildren(MathBox target, ContentBox workspace)
      throws CompileException
  {
    // Always passes MODE_0, so every node reached through here, container children included, skips
    // the LoopTranslator branch.
    processNode(target, workspace, MODE_0);
  } 

  public static void processNode(MathBox target, ContentBox workspace, int mode)
      throws CompileException
  {
    // kind stays -1 until a translator recognizes target; that value picks the branch below.
    int kind = -1;
    MathBox node = null;
    // Space-like nodes are skipped here and removed by stripWrappers.
    if (target.isSpaceLike())
    {
      return;
    } 
    // If LoopTranslator does not recognize the node, kind stays -1 and MathmlTranslator gets its
    // turn.
    if (mode == MODE_1)
    {
      kind = LoopTranslator.kindOf(target);
      if (kind != -1)
        LoopTranslator.emit(kind, target, workspace);
    } 
    if (kind == -1)
    {
      kind = MathmlTranslator.classify(target);
      if (kind != -1)
        MathmlTranslator.translateByKind(kind, target, workspace);
    } 
    if (kind != -1)
    { // already translated
    } 
    else if (target.getTypeName().equals("VelbeLix.schema.Box") || 
        (target instanceof ArgumentNode) || (target instanceof TableRow) || (target instanceof TableCell))                 
     
    {
      // Container nodes: recurse into the children, except fences, commas and space-like ones.
      for (int i = 0; i < target.getChildCount(); i++)
      {
        node = target.childAt(i);
        if ((!node.isSpaceLike()) && (!node.isLeftFence()) && 
            (!node.isRightFence()) && (!node.isAmbiguousFence()) && 
                (!node.markup.equals(",")))
        
        {
          processChildren(node, workspace);
        } 
      } 
    }
    else if (target instanceof ActionNode)
    {
      // An unclassified ActionNode is reported as an ambiguous matrix, with the node attached so
      // the caller can locate it.
      throw new CompileException("Ambiguous matrix", target);
    } 
    else
    {
      throw new CompileException("Malformed expression", target);
    } 
  } 

  /**
   * Removes non-conditional TextNodes and space-like nodes from their parents, then visits their
   * children.
   */
  public static void stripWrappers(MathBox root)
  {
    if (root instanceof TextNode)
    {
      // Conditional text nodes stay in place, and their children are still visited below.
      if (!((TextNode)root).isConditional())
        root.getParent().removeChildAt(root.getChildIndex());
    } else if (root.isSpaceLike())
    {
      root.getParent().removeChildAt(root.getChildIndex());
    } else if (root.getClass() == SubSupLayout.class && root.getChildCount() == 3
        && (root.childAt(1).isSpaceLike() || root.childAt(2).isSpaceLike()))
    {
      // An empty sub- or superscript slot (webtex's x^2 and x_2) makes this the msup or msub
      // that the rules read; dropping the slot would shift the superscript into the subscript.
      MathBox script = root.childAt(1).isSpaceLike() ? new SupBox(root.getParent()) : new Sub(root.getParent());
      // Copies the three slots in order, with a new empty MathBox where the space-like slot was,
      // so the script keeps three children at the same positions.
      for (int i = 0; i < 3; i++)
        script.addChild(root.childAt(i).isSpaceLike() ? new MathBox(script) : root.childAt(i));
      root.getParent().replaceChildAt(script, root.getChildIndex());
      // Recursion continues on the new script, whose children are the moved slots.
      root = script;
    } 
    // Walks backwards because the recursive call can remove the child at i; walking forwards would
    // skip the sibling after each removal.
    for (int i = root.getChildCount() - 1; i >= 0; i--)
    {
      stripWrappers(root.childAt(i));
    } 
  } 
}
