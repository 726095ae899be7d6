/*
 * Base for translators, with static helpers for walking MathBox trees and building output.
 * embellishedCore follows first children down to a leaf, and scriptLeaf follows last children.
 * leadingNode unwraps Rows whose only child is a Row, so Row(Row(x)) yields the inner Row.
 * createApply appends a ContentBox to the output and links it and the source node both ways.
 */
package VelbeLix.mathml2;

import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.Row;
import VelbeLix.operators.AttributeTable;

public abstract class Translator implements AttributeTable,MathMLHandler,ParseOptions
{

  protected static MathBox embellishedCore(MathBox node)
  {
    while (node.getChildCount() > 0)
      node = node.childAt(0);
    return node;
  } 

  protected static MathBox scriptLeaf(MathBox node)
  {
    // Unlike embellishedCore, this also stops when children is null, not only when it is empty.
    while ((node.children != null) && (node.children.size() > 0))
      node = (MathBox)node.children.lastElement();
    return node;
  } 

  protected static MathBox leadingNode(MathBox target)
  {
    if (!(target instanceof Row))
      return target;
    if (target.getChildCount() == 1)
    {
      if (target.childAt(0) instanceof Row)
        return leadingNode(target.childAt(0));
      else
        return target;
    } else
    {
      return target;
    }   
  } 

  protected static ContentBox createApply(ContentBox current, MathBox target)
  {
    ContentBox node = new ContentBox(current, (short)171, 0);
    current.addChild(node);
    node.hostNode = target;
    target.core = node;
    return node;
  } 

  public static void error(String message, MathBox node)
      throws CompileException
  {
    throw new CompileException(message, node);
  } 
}
