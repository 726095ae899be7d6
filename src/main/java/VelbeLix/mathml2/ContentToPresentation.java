/*
 * Rewrites a tree of content-markup boxes into presentation layout boxes, one content node at a
 * time. writeNode switches on a node's kind and does one of three things: it emits a symbol or
 * operator leaf, builds a fixed layout for a container, or hands an application to writeApply.
 * writeApply switches again, on the kind of the application's first child, and delegates to
 * writeBigOperator, writeDerivative, writeQuantifier, writeTuple and the list helpers. Nearly
 * every branch follows the same order: create the new box under the node's parent, call
 * copyChildrenInto so it takes over the children and the shared core, add the children in display
 * order, then call replaceChildAt at the node's childIndex. Some branches inspect shapes that
 * other branches produce, such as the five-box interval row.
 */
package VelbeLix.mathml2;

import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.BoundedNode;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.OverLayout;
import VelbeLix.layout2.RootLayout;
import VelbeLix.layout2.Row;
import VelbeLix.layout2.ScriptsLayout;
import VelbeLix.layout2.SqrtNode;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.SupBox;
import VelbeLix.layout2.Sub;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.layout2.TextNode;
import VelbeLix.layout2.UnderoverBox;
import VelbeLix.operators.AttributeTable;

/**
 * Holds only static methods and no fields. All data passes through the box tree and the core
 * objects attached to its boxes.
 */
public class ContentToPresentation
   implements MathMLHandler, AttributeTable {

   /**
    * Replaces the children of node with one angle-bracketed, comma-separated row; for example,
    * children a, b, c give ⟨a, b, c⟩. When inner is given, each element becomes a SupBox with
    * inner as its exponent. When outer is given, the whole row is subscripted with it. Node must
    * have at least one child, because the first is removed unconditionally.
    */
   final static void writeTuple(MathBox node, MathBox inner, MathBox outer)
   {
      MathBox row = new Row(node);
      // The count is taken before the loops because each removeChildAt(0) shrinks node; the loops
      // then remove exactly that many children, front to back.
      int initialChildren = node.getChildCount();

      MathBox op = new MathOperator(row);
      // Both angle brackets get attribute 7 set to false; the comma separators leave it unset.
      op.setAttributeValue((short) 7, "false");
      op.appendText("&langle;");
      row.addChild(op);

      MathBox sup = null;

      if (inner==null) {
	 row.addChild(node.removeChildAt(0));
	 for (int i=1; i<initialChildren; i++) {
	    op = new MathOperator(row);
	    op.appendText(",");
	    row.addChild(op);
	    row.addChild(node.removeChildAt(0));
	 }
      } else {
	 // With an exponent, the same inner box is added to every SupBox, one per element.
	 sup = new SupBox(row);
	 sup.addChild(node.removeChildAt(0));
	 sup.addChild(inner);
	 row.addChild(sup);
	 for (int i=1; i<initialChildren; i++) {
	    op = new MathOperator(row);
	    op.appendText(",");
	    row.addChild(op);
	    sup = new SupBox(row);
	    sup.addChild(node.removeChildAt(0));
	    sup.addChild(inner);
	    row.addChild(sup);
	 }
      }

      op = new MathOperator(row);
      op.setAttributeValue((short) 7, "false");
      op.appendText("&rangle;");
      row.addChild(op);

      // The subscript form is what case 152 of writeApply uses when a momentabout child is
      // present.
      if (outer != null) {
	 Sub node2 = new Sub(node);
	 node2.addChild(row);
	 node2.addChild(outer);
	 node.addChild(node2);
      } else
	 node.addChild(row);
   }

   /**
    * Lays out a derivative application in place of node in its parent. Two children give the prime
    * form f′. Kind 132 with a list as child 1 gives a subscripted capital differential. Otherwise
    * the bvar children are gathered, and buildBvarSeries makes the d…/d… fraction, which is
    * followed by a thin space and the function expression.
    */
   final static void writeDerivative(ContentBox node, int type)
   {
      MathBox work = null;
      MathBox degreeNode = null;
      int cc = node.getChildCount();
      // Each bvar uses slot 2k for its variable and slot 2k+1 for its own degree box, so 2*cc
      // slots are always enough.
      MathBox[] children = new MathBox[2*cc];
      MathBox parent = node.getParent();

      MathBox pres = new Row(parent);
      // This only reparents the children; they are added to pres below, in the order the chosen
      // form needs.
      copyChildrenInto(node, pres);

      // With only the operator and one argument, for example f, the result is a SupBox of f with a
      // prime operator as its exponent.
      if (cc == 2) {
	 MathBox superNode = new SupBox(pres);
	 superNode.addChild(node.childAt(1));
	 MathOperator prime = new MathOperator(superNode);
	 prime.appendText("&prime;");
	 superNode.addChild(prime);
	 pres.addChild(superNode);
	 parent.replaceChildAt(pres, node.childIndex);
	 return;
      }

      // For kind 132 with a list as the first argument, the list's inner children become the
      // subscript of the capital differential; the loop skips the list's first and last box. The
      // last child of node then follows as the operand.
      if (type == 132 && node.childAt(1).core.tagName.equals("list")) {
	 Sub sub = new Sub(pres);
	 MathOperator op = new MathOperator(sub);
	 op.appendText("&CapitalDifferentialD;");
	 sub.addChild(op);
	 MathBox list = new Row(sub);
	 for (int i=1; i<node.childAt(1).getChildCount()-1; i++)
	    list.addChild(node.childAt(1).childAt(i));
	 sub.addChild(list);
	 pres.addChild(sub);
	 MathBox s2 = new TextNode(pres);
	 s2.appendText("&ThinSpace;");
	 pres.addChild(s2);
	 pres.addChild(node.childAt(cc-1));
	 parent.replaceChildAt(pres, node.childIndex);
	 return;
      }

      int initialChild = 1;
      int degreeCount = 0;

      // Scans the children from index 1. The do-while advances to the next bvar or to the last
      // child, records the bvar's variable and any degree it carries, then takes a directly
      // following degree sibling as the overall degree. Example: children d, bvar(x), bvar(y,
      // degree 2), f fill the slots x, null, y, degree and leave degreeCount at 2.
      for (; initialChild<cc; ) {
	 do {
	    work = node.childAt(initialChild++);
	 } while (!((work.core.tagName.equals("bvar")) || (initialChild >= cc)));

	 if (work.core.tagName.equals("bvar")) {
	    children[2*degreeCount] = work.childAt(0);
	    degreeCount++;

	    // A bvar whose second child is a degree stores that degree in the odd slot right after its
	    // variable.
	    if (work.getChildCount() > 1
	     && work.childAt(1).core.tagName.equals("degree"))
	       children[2*degreeCount - 1] = work.childAt(1);
	 }

	 if (initialChild < cc) {
	    work = node.childAt(initialChild);
	    // A degree standing as a sibling after a bvar is kept separately. buildBvarSeries uses it
	    // as the top exponent in preference to the summed orders.
	    if (work.core.tagName.equals("degree")) {
	       degreeNode = work; 
	       initialChild++;
	    }
	 }
      }

      pres.addChild(buildBvarSeries(pres, children, degreeNode, degreeCount, type));

      MathBox spacer = new TextNode(pres);
      spacer.appendText("&ThinSpace;");
      pres.addChild(spacer);

      // The function expression is child 1 when it comes before the bvars; otherwise it is the
      // last child.
      if (!node.childAt(1).core.tagName.equals("bvar") 
       && !node.childAt(1).core.tagName.equals("list")) {
	 pres.addChild(node.childAt(1));
	 node.childAt(1).setParent(pres);
      } else {
	 pres.addChild(node.childAt(cc-1));
	 node.childAt(cc-1).setParent(pres);
      }

      parent.replaceChildAt(pres, node.childIndex);
   }


   /**
    * Lays out a quantifier application as a row of the form prefix, connecting word, assertion.
    * The connecting word is "for which" for exists and "then" otherwise. The prefix holds the
    * quantifier symbol, the merged bound variables and an optional ∣ condition. Throws
    * MathmlException when the last child is a bvar or a condition, or has no core. isInCapApply
    * wraps the result in parentheses.
    */
   final static void writeQuantifier(MathBox node, ContentBox quantifier,
      String name, boolean isInCapApply)
      throws MathmlException
   {
      MathBox row = new Row(node);

      // All of the quantifier's children are moved into row, including the symbol at index 0, so
      // the bvars start at index 1.
      copyChildrenInto(quantifier, row);
      appendChildren(quantifier, row, 0, -1);

      // Merge all consecutive bvars into one

      int cc = 1;
      MathBox bvars = new Row(row);

      // Each pass removes the box at index 1, so cc never changes. A comma follows every bvar that
      // is followed by another bvar; for example, bvar x, bvar y, condition gives one row x , y. A
      // bvar given as a Row contributes only its first child.
      while (cc < row.getChildCount()
	 && row.childAt(cc).core.tagName.equals("bvar"))
      {
	 if (cc<row.getChildCount()-1
	    && row.childAt(cc+1).core.tagName.equals("bvar"))
	 {
	    MathBox bvar = row.removeChildAt(cc);
	    if (bvar instanceof Row)
	       bvar = bvar.childAt(0);
	    bvars.addChild(bvar);
	    MathOperator comma = new MathOperator(bvars);
	    comma.appendText(",");
	    bvars.addChild(comma);
	 }
	 else
	 {
	    MathBox bvar = row.removeChildAt(cc);
	    if (bvar instanceof Row)
	       bvar = bvar.childAt(0);
	    bvars.addChild(bvar);
	 }
      }

      // The row is reinserted at index 1 even when no bvar was found, in which case it is empty.
      row.insertChild(bvars,1);

      // Add the condition if there is any

      ContentBox child = row.childAt(row.getChildCount()-2).core;

      // The condition is expected second to last, just before the assertion, and ∣ is inserted
      // directly in front of it.
      if (child != null) {
	 if (child.tagName.equals("condition")) {
	    MathOperator mid = new MathOperator(row);
	    mid.appendText("&mid;");
	    row.insertChild(mid, row.getChildCount()-2);
	 }
      }

      // If there is an assertion, turn in into a row

      child = row.childAt(row.getChildCount()-1).core;

      if (child != null) {
	 if (!child.tagName.equals("bvar") && !child.tagName.equals("condition")) {
	    // Every box except the last, the assertion, is moved into one prefix row, and the word is
	    // then inserted between the two. Example: ∀ x , y ∣ c followed by P becomes [∀ x , y ∣ c],
	    // then the word, then P.
	    MathBox assertion = new Row(row);

	    while (row.getChildCount() > 1) {
	       assertion.addChild(row.removeChildAt(0));
	    }

	    row.insertChild(assertion, 0);

	    MathBox word = new TextNode(row);

	    if (name.equals("exists"))
	       word.appendText(" , for which ");
	    else
	       word.appendText(" , then ");

	    row.insertChild(word, row.getChildCount()-1);

	    if (isInCapApply)
	       wrapParens(row);

	    // The finished row takes the quantifier's old position in node.
	    node.replaceChildAt(row, quantifier.childIndex);
	    return;
	 }
	 else
	    throw new MathmlException(
	       "The assertion is missing in "+name.toUpperCase());
      }
      else
	 throw new MathmlException(
	    "The assertion is missing in "+name.toUpperCase());
   }

   /**
    * Lays out a sum, product or integral-style application. Limits are sorted into three slots.
    * The lower slot takes a lowlimit, a condition, a domainofapplication or an interval's first
    * end; the upper slot takes an uplimit or the interval's second end; the third slot takes the
    * bound variable. Kind 130 uses sub- and superscripts and writes the bound variable after the
    * body as d x. Other kinds put the limits under and over the operator and show the bound
    * variable as "bvar = lower" underneath.
    */
   final static void writeBigOperator(ContentBox apply, int type)
   {
      MathBox work;
      MathBox[] limits = new MathBox[3];
      MathBox node = apply.getParent();
      MathBox pres = new Row(node);
      copyChildrenInto(apply, pres);

      for (int i=1; i<apply.getChildCount(); i++) {
	 MathBox child = apply.childAt(i);

	 if (child.core != null) {
	    // A one-child interval gives only a lower limit. A five-box interval is read at positions
	    // 1 and 3, which is where case 174 of writeNode places the two endpoints between the
	    // bracket and comma boxes.
	    if (child.core.tagName.equals("interval")) {
	       if (child.getChildCount() == 1)
		  limits[0] = child.childAt(0);
	       else if (child.getChildCount() == 5) {
		  limits[0] = child.childAt(1);
		  limits[1] = child.childAt(3);
	       }
	    }

	    if (child.core.tagName.equals("lowlimit"))
	       limits[0] = child;
	    else if (child.core.tagName.equals("condition"))
	       limits[0] = child;
	    else if (child.core.tagName.equals("domainofapplication"))
	       limits[0] = child;
	    else if (child.core.tagName.equals("uplimit"))
	       limits[1] = child;
	    else if (child.core.tagName.equals("bvar"))
	       limits[2] = child;
	 }
      }

      // A Row with a single child is unwrapped, so the script holds the inner box directly.
      for (int i=0; i<limits.length; i++)
	 if (limits[i] instanceof Row && limits[i].getChildCount()==1)
	    limits[i] = limits[i].childAt(0);

      // With no limits at all, the bare operator box is used. For kind 130 this also holds when
      // only a bound variable is present, because that kind writes it after the body instead.
      if (limits[0] == null && limits[1] == null 
	 && (limits[2] == null || type == 130))
      {
	 pres.addChild(apply.childAt(0));
      }
      else
      {
	 ScriptsLayout node2;

	 // Kind 130 chooses the layout as follows: only an upper limit gives a superscript, only a
	 // lower limit gives a subscript, and both give a sub-superscript. For example, lowlimit a
	 // with uplimit b gives SubSupLayout(∫, a, b).
	 if (type == 130) {
	    if (limits[0] == null)
	       node2 = new SupBox(pres);
	    else if (limits[1] == null)
	       node2 = new Sub(pres);
	    else
	       node2 = new SubSupLayout(pres);
	 }
	 else {
	    // Other kinds choose as follows: only an upper limit gives an OverLayout; no upper limit
	    // gives a BoundedNode under the operator; both give an UnderoverBox. Here the bound
	    // variable counts as a lower entry.
	    if (limits[0] == null && limits[2] == null)
	       node2 = new OverLayout(pres);
	    else if (limits[1] == null)
	       node2 = new BoundedNode(pres);
	    else
	       node2 = new UnderoverBox(pres);
	 }

	 MathBox func = apply.childAt(0);
	 node2.addChild(func);

	 if (limits[0] != null) {
	    // For kinds other than 130, a real lowlimit combined with a bvar is shown as "i = 1";
	    // conditions and domains are shown as given. Example: bvar i, lowlimit 1 and uplimit n
	    // under ∑ give UnderoverBox(∑, i = 1, n).
	    if ((type != 130 && limits[2]!=null
	       && !limits[0].core.tagName.equals("condition") 
	       && !limits[0].core.tagName.equals("domainofapplication")))
	    {
	       MathBox limit = new Row(node2);
	       limit.addChild(limits[2]);
	       MathOperator equals = new MathOperator(limit);
	       equals.appendText("=");
	       limit.addChild(equals);
	       limit.addChild(limits[0]);
	       node2.addChild(limit);
	    } else
	       node2.addChild(limits[0]);
	 }
	 else if (limits[2] != null && type != 130) {
	    node2.addChild(limits[2]);
	 }

	 if (limits[1]!=null)
	    node2.addChild(limits[1]);

	 pres.addChild(node2);
      }

      // work is last child of the apply

      work = apply.childAt(apply.getChildCount()-1);

      // Children without a core get an empty tag, so the checks below treat them as the body.
      String workTag = work.core != null? work.core.tagName: "";

      // The last child is appended as the body, after a very thin space, only when it is not one
      // of the limit qualifiers. An operator given only limits therefore gets no body.
      if (apply.getChildCount() > 1
       && !workTag.equals("bvar")
       && !workTag.equals("lowlimit")
       && !workTag.equals("uplimit")
       && !workTag.equals("interval") && !workTag.equals("condition") 
       && !workTag.equals("domainofapplication"))
      {
	 MathBox s2 = new TextNode(pres);
	 s2.appendText("&VeryThinSpace;");
	 pres.addChild(s2);
	 pres.addChild(work);
      }

      // For kind 130 the differential follows the body, giving ∫ … f d x.
      if (limits[2]!=null && type == 130) {
	 MathOperator d = new MathOperator(pres);
	 d.appendText("&DifferentialD;");
	 pres.addChild(d);
	 pres.addChild(limits[2]);
      }

      // When the parent is the document root, the result is wrapped in one more Row before it
      // replaces the apply.
      if (node == node.document.root) {
	 MathBox row = new Row(node);
	 row.addChild(pres);
	 pres = row;
      }

      node.replaceChildAt(pres, apply.childIndex);
   }

   /**
    * Replaces apply in its parent with an identifier leaf showing text. The leaf takes over the
    * node's core, so the core's hostNode points at it. Any children are only reparented, not
    * displayed.
    */
   final static void writeSymbol(ContentBox apply, String text) {
      MathBox parent = apply.getParent();
      MathBox pres = new IdentifierNode(parent);
      copyChildrenInto(apply, pres);
      pres.core = apply.core;
      pres.core.hostNode = pres;
      pres.appendText(text);
      parent.replaceChildAt(pres, apply.childIndex);
   }

   /**
    * Same as writeSymbol, but the leaf is an operator box.
    */
   final static void writeOperator(ContentBox apply, String text) {
      MathBox parent = apply.getParent();
      MathBox pres = new MathOperator(parent);
      copyChildrenInto(apply, pres);
      pres.core = apply.core;
      pres.core.hostNode = pres;
      pres.appendText(text);
      parent.replaceChildAt(pres, apply.childIndex);
   }

   /**
    * A childless node becomes a leaf holding its markup: a NumberNode for kind 170, otherwise an
    * IdentifierNode, with formatted attribute 50 as the tag override. A node with children becomes
    * a Row holding all of them. Afterwards selfClosing2 is cleared on the shared core.
    */
   final static void writeElement(ContentBox apply) {
      MathBox parent = apply.getParent();
      MathBox pres;

      if (apply.getChildCount() == 0) {
	 if (apply.kind == 170) {
	    pres = new NumberNode(parent);
	 } else {
	    pres = new IdentifierNode(parent);
	 }

	 String tagName = apply.getFormattedAttribute((short) 50);
	 pres.setTagOverride(tagName);
	 pres.appendText(apply.markup);
      } else {
	 pres = new Row(parent);
	 appendChildren(apply, pres, 0, -1);
      }

      copyChildrenInto(apply, pres);
      // This must come after copyChildrenInto, because that call is what sets pres.core to the
      // node's core.
      pres.core.selfClosing2 = false;
      parent.replaceChildAt(pres, apply.childIndex);
   }


   /**
    * Converts one content node according to its kind. Relation and function symbols become
    * operator leaves, constants become identifier leaves, applications go to writeApply, and
    * container kinds get their own layouts. Kinds not listed are left untouched. Throws
    * MathmlException when a container has the wrong number or kind of children.
    */
   final static void writeNode(ContentBox apply)
     throws MathmlException 
   {
      MathBox parent;
      MathBox pres;
      MathBox op;
      int cc;

      switch (apply.kind) {
       case 101:
	 writeOperator(apply, "=");
	 break;
       case 102:
	 writeOperator(apply, "&lt;");
	 break;
       case 103:
	 writeOperator(apply, "&leq;");
	 break;
       case 104:
	 writeOperator(apply, "&gt;");
	 break;
       case 105:
	 writeOperator(apply, "&geq;");
	 break;
       case 106:
	 writeOperator(apply, "&notin;");
	 break;
       case 107:
	 writeOperator(apply, "&nsubseteq;");
	 break;
       case 108:
	 writeOperator(apply, "&nsubset;");
	 break;
       case 109:
	 writeOperator(apply, "&in;");
	 break;
       case 110:
	 writeOperator(apply, "&subseteq;");
	 break;
       case 111:
	 writeOperator(apply, "&subset;");
	 break;
       case 112:
	 {
	    // Formatted attribute 50 selects the arrow: "above" gives ↘, "below" gives ↗, and any
	    // other value gives →. Matching ignores case.
	    String direction = apply.getFormattedAttribute((short) 50);

	    if (direction.toLowerCase().equals("above")) {
	       writeOperator(apply, "&searrow;");
	       break;
	    }

	    if (direction.toLowerCase().equals("below")) {
	       writeOperator(apply, "&nearrow;");
	       break;
	    }

	    writeOperator(apply, "&to;");
	    break;
	 }
       case 117:
	 writeOperator(apply, "&div;");
	 break;
       case 119:
	 writeOperator(apply, "-");
	 break;
       case 121:
	 writeOperator(apply, "mod");
	 break;
       case 122:
	 writeOperator(apply, "+");
	 break;
       case 123:
	 writeOperator(apply, "&InvisibleTimes;");
	 break;
       case 124:
       case 125:
       case 126:
       case 128:
       case 129:
       case 137:
       case 138:
       case 139:
       case 140:
       case 141:
       case 142:
       case 143:
       case 144:
       case 145:
       case 146:
       case 147:
       case 148:
       case 149:
       case 150:
       case 151:
       case 156:
       case 157:
       case 273:
       case 274:
       case 290:
       case 291:
       case 292:
       case 293:
       case 294:
       case 295:
       case 296:
       case 297:
       case 298:
       case 333:
       case 334:
       case 335:
	 // Function names are written as identifiers carrying the tag name
	 parent = apply.getParent();
	 pres = new IdentifierNode(parent);
	 pres.appendText(apply.tagName);
	 copyChildrenInto(apply, pres);
	 parent.replaceChildAt(pres, apply.childIndex);
	 break;
       case 130:
	 writeOperator(apply, "&int;");
	 break;
       case 134:
	 writeOperator(apply, "&sum;");
	 break;
       case 135:
	 writeOperator(apply, "&prod;");
	 break;
       case 136:
	 writeOperator(apply, "lim");
	 break;
       case 154:
	 writeOperator(apply, "&sigma;");
	 break;
       case 155:
	 {
	    // Written as σ with a superscript 2 rather than as a single operator leaf.
	    pres = new SupBox(apply.getParent());
	    MathOperator sigma = new MathOperator(pres);
	    sigma.appendText("&sigma;");
	    pres.addChild(sigma);

	    NumberNode exp = new NumberNode(pres);
	    exp.appendText("2");
	    pres.addChild(exp);

	    copyChildrenInto(apply, pres);
	    apply.getParent().replaceChildAt(pres, apply.childIndex);
	    break;
	 }
       case 159:
	 writeOperator(apply, "det");
	 break;
       case 161:
	 writeOperator(apply, "&neg;");
	 break;
       case 162:
	 writeOperator(apply, "&implies;");
	 break;
       case 163:
	 writeOperator(apply, "&and;");
	 break;
       case 164:
	 writeOperator(apply, "&or;");
	 break;
       case 165:
	 writeOperator(apply, "xor");
	 break;
       case 166:
	 writeOperator(apply, "&setmn;");
	 break;
       case 167:
	 writeOperator(apply, "&cup;");
	 break;
       case 168:
	 writeOperator(apply, "&cap;");
	 break;
       case 169:
       case 250:
	 writeElement(apply);
	 break;
       case 170:
	 {
	    // Attributes 50 and 51 are read as the number type and the base. The types real, integer
	    // and constant, and an absent type, all fall through to the base check.
	    String numberType = apply.getOwnAttribute((short) 50);
	    String base = apply.getOwnAttribute((short) 51);

	    if (numberType != null && !numberType.equals("real")
	     && !numberType.equals("integer") && !numberType.equals("constant")) {
	       // Markup holding two numbers joined by the separator, for example 3 and 4, gives the
	       // fraction 3/4. Markup without the separator throws.
	       if (numberType.equals("rational")) {
		  pres = new FracBox(apply.getParent());
		  copyChildrenInto(apply, pres);
		  String[] parts = splitAtSeparator(apply.markup);

		  if (parts != null && parts.length == 2) {
		     MathBox num = new NumberNode(pres);
		     num.appendText(parts[0]);
		     pres.addChild(num);
		     MathBox den = new NumberNode(pres);
		     den.appendText(parts[1]);
		     pres.addChild(den);
		     apply.getParent().replaceChildAt(pres, apply.childIndex);
		     break;
		  }

		  throw new MathmlException("A <CN> of type " + numberType
		     + " must have exactly two children.");
	       }

	       // Two parts 2 and 5 are written as 2 + 5 i.
	       if (numberType.equals("complex-cartesian")) {
		  pres = new Row(apply.getParent());
		  copyChildrenInto(apply, pres);
		  String[] parts = splitAtSeparator(apply.markup);

		  if (parts != null && parts.length == 2) {
		     NumberNode re = new NumberNode(pres);
		     re.appendText(parts[0]);
		     pres.addChild(re);
		     MathOperator plus = new MathOperator(pres);
		     plus.appendText("+");
		     pres.addChild(plus);
		     NumberNode im = new NumberNode(pres);
		     im.appendText(parts[1]);
		     pres.addChild(im);
		     IdentifierNode unit = new IdentifierNode(pres);
		     unit.appendText("i");
		     pres.addChild(unit);
		     apply.getParent().replaceChildAt(pres, apply.childIndex);
		     break;
		  }

		  throw new MathmlException("A <CN> of type " + numberType
		     + " must have exactly two children.");
	       }

	       // Two parts r and θ are written as r e^(i θ); the exponent is a row of i followed by
	       // the angle.
	       if (numberType.equals("complex-polar")) {
		  pres = new Row(apply.getParent());
		  copyChildrenInto(apply, pres);
		  String[] parts = splitAtSeparator(apply.markup);

		  if (parts != null && parts.length == 2) {
		     NumberNode modulus = new NumberNode(pres);
		     modulus.appendText(parts[0]);
		     pres.addChild(modulus);
		     MathBox sup = new SupBox(pres);
		     IdentifierNode e = new IdentifierNode(sup);
		     e.appendText("e");
		     sup.addChild(e);
		     MathBox exponent = new Row(sup);
		     IdentifierNode unit = new IdentifierNode(exponent);
		     unit.appendText("i");
		     exponent.addChild(unit);
		     NumberNode angle = new NumberNode(exponent);
		     angle.appendText(parts[1]);
		     exponent.addChild(angle);
		     sup.addChild(exponent);
		     pres.addChild(sup);
		     apply.getParent().replaceChildAt(pres, apply.childIndex);
		     break;
		  }

		  throw new MathmlException("A <CN> of type " + numberType
		     + " must have exactly two children.");
	       }

	       // Any other non-null type is rejected.
	       throw new MathmlException("Invalid type value for <cn>: " + numberType);
	    }

	    // A base from 2 to 36 subscripts the digits with the base; for example, markup FF with
	    // base 16 gives FF₁₆. The digits keep the number type as their tag override when one was
	    // given. A base outside the range, and a base that is not an integer, each throw their own
	    // message.
	    if (base != null && !base.equals("")) {
	       try {
		  int radix = Integer.parseInt(base);

		  if (radix >= 2 && radix <= 36) {
		     pres = new Sub(apply.getParent());
		     copyChildrenInto(apply, pres);
		     NumberNode digits = new NumberNode(pres);
		     digits.appendText(apply.markup);

		     if (numberType != null)
			digits.setTagOverride(numberType);

		     pres.addChild(digits);
		     MathBox baseNode = new NumberNode(pres);
		     baseNode.appendText(base);
		     pres.addChild(baseNode);
		     apply.getParent().replaceChildAt(pres, apply.childIndex);
		     break;
		  }

		  throw new MathmlException(
		     "The base value for <cn> must be between 2 and 36");
	       } catch (NumberFormatException e) {
		  throw new MathmlException("Invalid base value for <cn>: " + base);
	       }
	    }

	    // Plain numbers, with neither a type nor a base, become a single NumberNode.
	    writeElement(apply);
	    break;
	 }
       case 171:
	 writeApply(apply);
	 break;
       case 172:
	 if (apply.getChildCount() != 1)
	    throw new MathmlException("An <FN> has exactly one child element.");

	 writeElement(apply);
	 break;
       case 173:
	 {
	    // Every child except the last must be a bvar; the last child is the body.
	    for (int i=0; i<apply.getChildCount()-1; i++) {
	       ContentBox np = apply.childAt(i).core;
	       if (np == null || !np.tagName.equals("bvar"))
		  throw new MathmlException(
		     "All but last child of <LAMBDA> must be <BVAR>'s.");
	    }

	    // The result is x , y ↦ body, built from the first child of each bvar.
	    pres = new Row(apply.getParent());
	    copyChildrenInto(apply, pres);
	    MathBox bvar = new Row(pres);
	    bvar.addChild(apply.childAt(0).childAt(0));
	    cc = apply.getChildCount();

	    for (int i=1; i<cc-1; i++) {
	       MathOperator comma = new MathOperator(pres);
	       comma.appendText(",");
	       bvar.addChild(comma);
	       bvar.addChild(apply.childAt(i).childAt(0));
	    }

	    pres.addChild(bvar);
	    bvar = new MathOperator(pres);
	    bvar.appendText("&mapsto;");
	    pres.addChild(bvar);
	    pres.addChild(apply.childAt(cc-1));
	    apply.getParent().replaceChildAt(pres, apply.childIndex);
	    break;
	 }
       case 174:
	 {
	    if (apply.getChildCount() != 2)
	       throw new MathmlException(
		  "An <INTERVAL> must have exactly two children.");

	    pres = new Row(apply.getParent());
	    copyChildrenInto(apply, pres);
	    // Formatted attribute 47 picks the brackets. Closed [a, b] is the default; "open",
	    // "open-closed" and "closed-open" give (a, b), (a, b] and [a, b), matched without regard
	    // to case.
	    String value = apply.getFormattedAttribute((short) 47);
	    String[] brackets = new String[2];
	    brackets[0] = "[";
	    brackets[1] = "]";

	    if (value != null) {
	       if (value.toLowerCase().equals("open")) {
		  brackets[0] = "(";
		  brackets[1] = ")";
	       } else if (value.toLowerCase().equals("open-closed")) {
		  brackets[0] = "(";
	       } else if (value.toLowerCase().equals("closed-open")) {
		  brackets[1] = ")";
	       }
	    }

	    // The output row always has five boxes: bracket, start, comma, end, bracket.
	    // writeBigOperator relies on the endpoints being at positions 1 and 3.
	    op = new MathOperator(pres);
	    op.appendText(brackets[0]);
	    pres.addChild(op);
	    pres.addChild(apply.childAt(0));
	    op = new MathOperator(pres);
	    op.appendText(",");
	    pres.addChild(op);
	    pres.addChild(apply.childAt(1));
	    op = new MathOperator(pres);
	    op.appendText(brackets[1]);
	    pres.addChild(op);

	    apply.getParent().replaceChildAt(pres, apply.childIndex);
	    break;
	 }
       case 175:
       case 178:
	 {
	    // Kind 178 is enclosed in braces and kind 175 in square brackets, around one inner row.
	    MathBox row = new Row(apply.getParent());
	    copyChildrenInto(apply, row);

	    MathOperator open = new MathOperator(row);

	    if (apply.kind == 178)
	       open.appendText("{");
	    else
	       open.appendText("[");

	    row.addChild(open);

	    MathBox inner = new Row(row);
	    cc = apply.getChildCount();

	    if (cc > 0) {
	       MathBox work = apply.childAt(0);
	       MathBox mid = new MathOperator(inner);
	       mid.appendText("&mid;");

	       // A leading condition followed by one more child gives element ∣ condition. With no
	       // other child the condition stands alone; with more than one, the input is rejected.
	       if (work.core.tagName.toLowerCase().equals("condition")) {
		  if (cc==1)
		     inner.addChild(work);
		  else if (cc == 2) {
		     inner.addChild(apply.childAt(1));
		     inner.addChild(mid);
		     inner.addChild(work);
		  } else {
		     throw new MathmlException("Within "
		      + "<SET> or <LIST>, a <CONDITION> can only be "
		      + "followed by either none or one element.");
		  }
	       } else if (work.core.tagName.toLowerCase().equals("bvar")) {
		  work = apply.childAt(cc-1);
		  if (!work.core.tagName.toLowerCase().equals("condition")) {
		     inner.addChild(work);
		     inner.addChild(mid);
		     inner.addChild(apply.childAt(cc-2));
		  } else {
		     inner.addChild(apply.childAt(0));

		     for (int i=1; i<cc-1; i++) {
			MathOperator comma = new MathOperator(inner);
			comma.appendText(",");
			inner.addChild(comma);
			inner.addChild(apply.childAt(i));
		     }

		     inner.addChild(mid);
		     inner.addChild(apply.childAt(cc-1));
		  }
	       } else {
		  inner.addChild(apply.childAt(0));

		  for (int i=1; i<cc; i++) {
		     MathOperator comma = new MathOperator(inner);
		     comma.appendText(",");
		     inner.addChild(comma);
		     inner.addChild(apply.childAt(i));
		  }
	       }
	    }

	    row.addChild(inner);

	    MathOperator close = new MathOperator(row);

	    if (apply.kind == 178)
	       close.appendText("}");
	    else
	       close.appendText("]");

	    row.addChild(close);
	    apply.getParent().replaceChildAt(row, apply.childIndex);
	    break;
	 }
       case 176:
	 {
	    // Every child must have a core tagged matrixrow.
	    for (int i=0; i<apply.getChildCount(); i++) {
	       ContentBox c = apply.childAt(i).core;
	       if (c == null || !c.tagName.equals("matrixrow"))
		  throw new MathmlException(
		     "All children of <MATRIX> must be <MATRIXROW>'s.");
	    }

	    MathBox row = new Row(apply.getParent());
	    copyChildrenInto(apply, row);

	    MathOperator open = new MathOperator(row);
	    open.appendText("(");
	    row.addChild(open);

	    // The matrix rows are placed in one ActionNode between parentheses.
	    ActionNode base = new ActionNode(row);
	    appendChildren(apply, base, 0, -1);
	    row.addChild(base);

	    MathOperator close2 = new MathOperator(row);
	    close2.appendText(")");
	    row.addChild(close2);

	    apply.getParent().replaceChildAt(row, apply.childIndex);
	    break;
	 }
       case 177:
	 {
	    // Each child is moved into its own TableCell, so a row of n entries yields n cells.
	    TableRow table = new TableRow(apply.getParent());
	    copyChildrenInto(apply, table);

	    for (int i=0; i<apply.getChildCount(); i++) {
	       TableCell cell = new TableCell(table);
	       appendChildren(apply, cell, i, i+1);
	       table.addChild(cell);
	    }

	    apply.getParent().replaceChildAt(table, apply.childIndex);
	    break;
	 }
       case 179:
	 {
	    // The children are written as (a, b, c). At least one child is needed, because child 0 is
	    // taken unconditionally.
	    pres = new Row(apply.getParent());
	    copyChildrenInto(apply, pres);

	    op = new MathOperator(pres);
	    op.appendText("(");
	    pres.addChild(op);
	    pres.addChild(apply.childAt(0));

	    for (int i=1; i<apply.getChildCount(); i++) {
	       op = new MathOperator(pres);
	       op.appendText(",");
	       pres.addChild(op);
	       pres.addChild(apply.childAt(i));
	    }

	    op = new MathOperator(pres);
	    op.appendText(")");
	    pres.addChild(op);
	    apply.getParent().replaceChildAt(pres, apply.childIndex);
	    break;
	 }
       case 180:
	 {
	    pres = new Row(apply.getParent());
	    copyChildrenInto(apply, pres);

	    // The accepted first children are reln, apply or ci. Anything else, including an empty
	    // condition, throws.
	    if (apply.getChildCount() != 0
	     && apply.childAt(0).core != null
	     && (apply.childAt(0).core.tagName.equals("reln")
	      || apply.childAt(0).core.tagName.equals("apply")
	      || apply.childAt(0).core.tagName.equals("ci") )) {
	       // A sole child of type MRow is spliced in child by child, so no extra row level
	       // remains.
	       if (apply.getChildCount() == 1 
		&& apply.childAt(0).getTypeName().equals(
			 "VelbeLix.schema.MRow"))
	       {
		  MathBox child = apply.childAt(0);

		  for (int i=0; i<child.getChildCount(); i++)
		     pres.addChild(child.childAt(i));
	       }
	       else
		  pres.addChild(apply.childAt(0));

	       // With a ci first, the remaining children must be further ci's followed by e's. Commas
	       // separate them, except that ∣ replaces the comma before the first e or the first child
	       // without a core. Example: ci x, ci y, e p, e q gives x , y ∣ p , q.
	       if (apply.childAt(0).core.tagName.equals("ci"))
	       {
		  boolean first = true;

		  for (int i=1; i<apply.getChildCount(); i++)
		  {
		     if (first && (apply.childAt(i).core == null
		      || apply.childAt(i).core.tagName.equals("e")))
		     {
			MathBox nop = new MathOperator(pres);
			nop.appendText("&mid;");
			pres.addChild(nop);
			first = false;
		     }
		     else
		     {
			MathBox nop = new MathOperator(pres);
			nop.appendText(",");
			pres.addChild(nop);
		     }

		     if ((first && !apply.childAt(i).core.tagName.equals("ci"))
			|| (!first && !apply.childAt(i).core.tagName.equals("e")))
		     {
			throw new MathmlException("Children of <CONDITION> "
			   + "must be <CI>'s followed by <E>'s.");
		     }
		     pres.addChild(apply.childAt(i));
		  }
	       }

	       apply.getParent().replaceChildAt(pres, apply.childIndex);
	       break;
	    }

	    throw new MathmlException(
	       "<CONDITION> contains either a single <apply> or <reln> element.");
	 }
       case 181:
	 {
            Row rn = new Row(apply.getParent());
            copyChildrenInto(apply, rn);
            apply.getParent().replaceChildAt(rn, apply.childIndex);
	    break;
	 }
       case 182:
	 // The first child's core must have variant2 200 or 201. The relation symbol is then repeated
	 // between the remaining children by chainOperator.
	 if (apply.childAt(0).core != null
	  && (apply.childAt(0).core.variant2 == 200
	  || apply.childAt(0).core.variant2 == 201))
	 {
	    pres = new Row(apply.getParent());
	    copyChildrenInto(apply, pres);
	    appendChildren(apply, pres, 1, -1);
	    chainOperator(pres, apply.childAt(0));
	    apply.getParent().replaceChildAt(pres, apply.childIndex);
	    break;
	 }

	 throw new MathmlException(
	    "The first child of <RELN> must be a relation.");
       case 183:
       case 184:
       case 186:
       case 194:
       case 337:
	 // These kinds need exactly one child and become a row holding it, with selfClosing2 cleared
	 // on the core.
	 if (apply.getChildCount() != 1)
	    throw new MathmlException("<" + apply.tagName
	       + "/> must have exactly one child.");

	 parent = apply.getParent();
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
         pres.core.selfClosing2 = false;
	 appendChildren(apply, pres, 0, -1);
	 parent.replaceChildAt(pres, apply.childIndex);
	 break;
       // Same row layout as the single-child kinds, but any number of children is accepted.
       case 185:
	 parent = apply.getParent();
         pres = new Row(parent);
	 copyChildrenInto(apply, pres);
         pres.core.selfClosing2 = false;
	 appendChildren(apply, pres, 0, -1);
	 parent.replaceChildAt(pres, apply.childIndex);
	 break;
       // The children are shown unchanged, in one row.
       case 187:
	 pres = new Row(apply.getParent());
	 copyChildrenInto(apply, pres);
	 appendChildren(apply, pres, 0, -1);
	 apply.getParent().replaceChildAt(pres, apply.childIndex);
	 break;
       // The node is removed from its parent, and its core no longer points at any box.
       case 188:
         apply.getParent().removeChildAt(apply.childIndex);
         apply.core.hostNode = null;
         break;
       case 189:
	 // Formatted attribute 55 is compared without regard to case. When it equals
	 // "mathml-presentation" the contents are kept as a row; any other value drops the node.
	 if ("mathml-presentation".equals(
	       apply.getFormattedAttribute((short) 55).toLowerCase())) 
	 {
	    pres = new Row(apply.getParent());
	    copyChildrenInto(apply,pres);
	    appendChildren(apply, pres, 0, -1);
	    apply.getParent().replaceChildAt(pres, apply.childIndex);
	    apply.getParent().removeChildAt(0);
	    break;
	 }

	 apply.getParent().removeChildAt(apply.childIndex);
	 break;
       case 191:
	 writeOperator(apply, "&compfn;");
	 break;
       case 195:
	 writeSymbol(apply, "id");
	 break;
       case 196:
	 writeOperator(apply, "&forall;");
	 break;
       case 197:
	 writeOperator(apply, "&exists;");
	 break;
       case 198:
	 writeOperator(apply, "&neq;");
	 break;
       case 251:
	 writeSymbol(apply, "&Zopf;");
	 break;
       case 252:
	 writeSymbol(apply, "&Ropf;");
	 break;
       case 253:
	 writeSymbol(apply, "&Qopf;");
	 break;
       case 254:
	 writeSymbol(apply, "&Nopf;");
	 break;
       case 255:
	 writeSymbol(apply, "&Copf;");
	 break;
       case 256:
	 writeSymbol(apply, "&Popf;");
	 break;
       case 257:
	 writeSymbol(apply, "e");
	 break;
       case 258:
	 writeSymbol(apply, "i");
	 break;
       case 259:
	 writeSymbol(apply, "NaN");
	 break;
       case 260:
	 writeSymbol(apply, "true");
	 break;
       case 261:
	 writeSymbol(apply, "false");
	 break;
       case 262:
	 writeSymbol(apply, "&gamma;");
	 break;
       case 263:
	 writeSymbol(apply, "&pi;");
	 break;
       case 264:
	 writeSymbol(apply, "&empty;");
	 break;
       case 265:
	 writeSymbol(apply, "&infin;");
	 break;
       case 266:
	 writeOperator(apply, "&equiv;");
	 break;
       case 267:
	 writeOperator(apply, "&approx;");
	 break;
       case 268:
	 writeOperator(apply, "&nabla;&sdot;");
	 break;
       case 269:
	 writeOperator(apply, "&nabla;");
	 break;
       case 270:
	 writeOperator(apply, "&nabla;&times;");
	 break;
       case 271:
	 {
	    // Written as ∇ with a superscript 2.
	    pres = new SupBox(apply.getParent());
	    MathOperator nabla = new MathOperator(pres);
	    nabla.appendText("&nabla;");
	    pres.addChild(nabla);

	    NumberNode exp = new NumberNode(pres);
	    exp.appendText("2");
	    pres.addChild(exp);

	    copyChildrenInto(apply, pres);
	    apply.getParent().replaceChildAt(pres, apply.childIndex);
	    break;
	 }
       case 275:
	 writeOperator(apply, "&Re;");
	 break;
       case 276:
	 writeOperator(apply, "&Im;");
	 break;
       case 277:
	 writeOperator(apply, "&Cross;");
	 break;
       case 278:
	 writeOperator(apply, "&sdot;");
	 break;
       case 279:
	 writeOperator(apply, "&otimes;");
	 break;
       case 336:
	 if (apply.getChildCount() != 1)
	    throw new MathmlException("<"+apply.tagName
	       + "/> must have exactly one child.");

	 parent = apply.getParent();
         pres = new Row(parent);
	 copyChildrenInto(apply, pres);
         pres.core.selfClosing2 = false;
	 appendChildren(apply, pres, 0, -1);
	 parent.replaceChildAt(pres, apply.childIndex);
	 break;
       case 338:
	 writeOperator(apply, "&mid;");
	 break;
       case 339:
	 writeOperator(apply, "&Cross;");
	 break;
       case 340:
	 {
	    // Needs at least one child, and each child must be a piece or an otherwise.
	    if (apply.getChildCount() == 0)
	       throw new MathmlException(
		  "<PIECEWISE> must have at least one <PIECE>");

	    for (int i=0; i<apply.getChildCount(); i++) {
	       ContentBox c = apply.childAt(i).core;
	       if (c == null
		|| !c.tagName.equals("piece") && !c.tagName.equals("otherwise"))
		  throw new MathmlException("The children of <PIECEWISE> must be "
		     + "one or more <PIECE>'s and one optional <OTHERWISE>");
	    }

	    MathBox row = new Row(apply.getParent());
	    copyChildrenInto(apply, row);

	    // Only an opening brace is written. The pieces go into an ActionNode with attribute 31 set
	    // to "left".
	    MathOperator open = new MathOperator(row);
	    open.appendText("{");
	    row.addChild(open);

	    ActionNode table = new ActionNode(row);
	    table.setAttributeValue((short) 31, "left");
	    appendChildren(apply, table, 0, -1);
	    row.addChild(table);

	    apply.getParent().replaceChildAt(row, apply.childIndex);
	    break;
	 }
       case 341:
	 {
	    if (apply.getChildCount() != 2)
	       throw new MathmlException(
		  "The <PIECE> element contains exactly two children.");

	    // A piece becomes a table row of two cells: the value, and "if" followed by the condition.
	    pres = new TableRow(apply.getParent());
	    copyChildrenInto(apply, pres);

	    MathBox value = new TableCell(pres);
	    value.addChild(apply.childAt(0));
	    pres.addChild(value);

	    MathBox condition = new TableCell(pres);
	    MathBox conditionRow = new Row(condition);
	    MathBox word = new TextNode(conditionRow);
	    word.appendText("if ");
	    conditionRow.addChild(word);
	    conditionRow.addChild(apply.childAt(1));
	    condition.addChild(conditionRow);
	    pres.addChild(condition);

	    apply.getParent().replaceChildAt(pres, apply.childIndex);
	    break;
	 }
       case 342:
	 {
	    if (apply.getChildCount() != 1)
	       throw new MathmlException(
		  "The <OTHERWISE> element contains exactly one child.");

	    // An otherwise becomes a table row of two cells: the value, and the word "otherwise".
	    pres = new TableRow(apply.getParent());
	    copyChildrenInto(apply, pres);

	    MathBox value = new TableCell(pres);
	    value.addChild(apply.childAt(0));
	    pres.addChild(value);

	    MathBox condition = new TableCell(pres);
	    MathBox word = new TextNode(condition);
	    word.appendText("otherwise");
	    condition.addChild(word);
	    pres.addChild(condition);

	    apply.getParent().replaceChildAt(pres, apply.childIndex);
	    break;
	 }
       default:
	 break;
      }
   }

   /**
    * Lays out an application according to the kind of its first child, the operator. Some kinds
    * have their own layout and return early. Infix kinds break out of the switch and reach the
    * chained row at the end. Unknown heads get a generic function-call layout. needParen is
    * computed only when the parent is itself an apply, and it decides whether the result is
    * wrapped in parentheses.
    */
   final static void writeApply(ContentBox apply)
      throws MathmlException
   {
      boolean needParen = false;
      MathBox pres;
      MathBox work;
      MathBox parent = apply.getParent();
      MathBox op;

      // Check if we are nested in another apply (true or false)

      if (parent.getTypeName().equals("VelbeLix.schema.ContentBox")
       && ((ContentBox)parent).tagName.toLowerCase().equals("apply")) {
	 // The decision compares this apply's operator with the enclosing apply's operator, using
	 // needsParens.
	 needParen = needsParens(parent, apply); 
      }

      // Void apply
      if (apply.getChildCount() == 0) {
	 // An empty apply becomes an empty row.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
	 parent.replaceChildAt(pres, apply.childIndex);
	 return;
      }

      MathBox child = apply.childAt(0);

      switch (child.core.kind) {
       // For these kinds the operator is repeated between every argument after the switch.
       case 101:
       case 102:
       case 103:
       case 104:
       case 105:
       case 106:
       case 107:
       case 108:
       case 109:
       case 110:
       case 111:
       case 112:
       case 122:
       case 123:
       case 163:
       case 164:
       case 165:
       case 167:
       case 168:
       case 191:
       case 198:
       case 266:
       case 267:
       case 277:
       case 278:
       case 279:
       case 338:
       case 339:
	 break;

       case 113:
	 if (apply.getChildCount() != 2)
	     throw new MathmlException("In <APPLY>:  The function <INVERSE/> "
	   + "must be followed by exactly one child.");

	 // Written as f⁻¹, with a literal "-1" NumberNode as the exponent.
	 pres = new SupBox(parent);
	 copyChildrenInto(apply, pres);
	 work = apply.childAt(1);
	 work.setParent(pres);
	 pres.addChild(work);
	 op = new NumberNode(pres);
	 op.appendText("-1");
	 pres.addChild(op);
	 parent.replaceChildAt(pres, apply.childIndex);
	 return;

       case 115:
       case 160:
	 // More than one argument is rejected.
	 if (apply.getChildCount() > 2)
	     throw new MathmlException("In <APPLY>:  The function <"
	       + child.core.tagName + "/> must be followed by one child.");

	// With no argument, the head is written as a call with empty parentheses, "exp()" or "tr()".
	// With one argument, kind 115 gives e^x and kind 160 gives x^t.
	if (apply.getChildCount()==1) {
	   pres = new Row(parent);
	   copyChildrenInto(apply, pres);

	   if (child.core.kind == 115) {
	      MathBox fn = new MathOperator(pres);
	      fn.appendText("exp");
	      pres.addChild(fn);
	   } else {
	      MathBox fn = new MathOperator(pres);
	      fn.appendText("tr");
	      pres.addChild(fn);
	   }

	   writeFunctionCall(pres);
	} else {
	   pres = new SupBox(parent);
	   copyChildrenInto(apply, pres);

	   if (child.core.kind == 115) {
	      op = new IdentifierNode(pres);
	      op.appendText("e");
	      pres.addChild(op);
	      work = apply.childAt(1);
	      work.setParent(pres);
	      pres.addChild(work);
	   } else {
	      work = apply.childAt(1);
	      work.setParent(pres);
	      pres.addChild(work);
	      op = new IdentifierNode(pres);
	      op.appendText("t");
	      pres.addChild(op);
	   }
	}

	parent.replaceChildAt(pres, apply.childIndex);
	return;

       case 116:
	 if (apply.getChildCount() != 2)
	     throw new MathmlException("In <APPLY>:  The function <FACTORIAL/> "
	   + "must be followed by exactly one child.");

	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
	 work = apply.childAt(1);
	 work.setParent(pres);
	 pres.addChild(work);
	 op = new MathOperator(pres);
	 op.appendText("!");
	 pres.addChild(op);
	 parent.replaceChildAt(pres, apply.childIndex);
	 return;

       case 117:
       case 118:
	// Requires exactly a numerator and a denominator. When parentheses are needed, the fraction is
	// placed in a row so that they enclose it.
	if (apply.getChildCount() != 3)
	     throw new MathmlException("In <APPLY>:  The operation <DIVIDE/> "
	   + "must be followed by exactly two children.");

	if (needParen) {
            pres = new Row(parent);
	    copyChildrenInto(apply, pres);
            FracBox frac = new FracBox(pres);
            copyChildrenInto(apply, frac);
            appendChildren(apply, frac, 1, 3);
            pres.addChild(frac);
            wrapParens(pres);
        } else
	{
            pres = new FracBox(parent);
            copyChildrenInto(apply, pres);
            appendChildren(apply, pres, 1, 3);
        }
        
        parent.replaceChildAt(pres, apply.childIndex);
        return;

       case 119:
	// Binary minus gives a − b through chainOperator. Unary minus puts the operator box first and
	// gives it attribute 13 "prefix", producing −a.
	if (apply.getChildCount() == 3) {
	    pres = new Row(parent);
	    copyChildrenInto(apply, pres);
	    appendChildren(apply, pres, 1, -1);
	    chainOperator(pres, child);
	    parent.replaceChildAt(pres, apply.childIndex);

	    if (needParen)
	       wrapParens(pres);

	    return;
	}

	if (apply.getChildCount() == 2) {
            pres = new Row(parent);
	    copyChildrenInto(apply, pres);
	    appendChildren(apply, pres, 1, -1);
	    pres.insertChild(child, 0);
	    child.setAttributeValue((short) 13, "prefix");
            parent.replaceChildAt(pres, apply.childIndex);

            if (needParen)
	       wrapParens(pres);

            return;
	}

	throw new MathmlException("In <APPLY>:  The "
	   + "function <MINUS/> must be followed by "
	   + "one or two children.");

       case 120:
	{
	   if (apply.getChildCount() != 3)
	      throw new MathmlException("In <APPLY>:  The function <"
		 + child.core.tagName + "/> must be followed by exactly two children.");

	   // The base and the exponent, children 1 and 2, go straight into a SupBox.
	   SupBox sup = new SupBox(parent);
	   copyChildrenInto(apply, sup);
	   appendChildren(apply, sup, 1, -1);
	   parent.replaceChildAt(sup, apply.childIndex);
	   return;
	}

       case 121:
          if (apply.getChildCount() != 3)
	     throw new MathmlException("In <APPLY>:  The function <REM/> "
	   + "must be followed by exactly two children.");

          // Reordered to infix: argument 1, the operator box, argument 2, for example a mod b.
          pres = new Row(parent);
	  copyChildrenInto(apply, pres);
	  pres.addChild(apply.childAt(1));
	  pres.addChild(apply.childAt(0));
	  pres.addChild(apply.childAt(2));
	  parent.replaceChildAt(pres, apply.childIndex);
          return;

       case 124:
       case 125:
         pres = new Row(parent);
	 copyChildrenInto(apply, pres);

	 // Set-builder forms. With four children and a condition at index 2, the head is subscripted
	 // by child 1 and followed by {child 3 ∣ condition}. With three children, a condition at index
	 // 2 or at index 1 is placed after ∣ inside braces. Otherwise the arguments become a brace
	 // list {a, b, …}. Every form gets an apply-function marker right after the head.
	 if (apply.getChildCount() == 4
	  && apply.childAt(2).core.kind == 180) {
	    Sub sub = new Sub(pres);
	    sub.addChild(apply.childAt(0));
	    sub.addChild(apply.childAt(1));
	    pres.addChild(sub);
	    Row row = new Row(pres);
	    op = new MathOperator(row);
	    op.appendText("{");
	    row.addChild(op);
	    row.addChild(apply.childAt(3));
	    op = new MathOperator(row);
	    op.appendText("&mid;");
	    row.addChild(op);
	    row.addChild(apply.childAt(2));
	    op = new MathOperator(row);
	    op.appendText("}");
	    row.addChild(op);
	    pres.addChild(row);
	 }
	 else
	 if (apply.getChildCount() == 3
	  && apply.childAt(2).core.kind == 180) {
	    pres.addChild(apply.childAt(0));
	    Row row = new Row(pres);
	    op = new MathOperator(row);
	    op.appendText("{");
	    row.addChild(op);
	    row.addChild(apply.childAt(1));
	    op = new MathOperator(row);
	    op.appendText("&mid;");
	    row.addChild(op);
	    row.addChild(apply.childAt(2));
	    op = new MathOperator(row);
	    op.appendText("}");
	    row.addChild(op);
	    pres.addChild(row);
	 }
	 else
	 if (apply.getChildCount() == 3
	  && apply.childAt(1).core.kind == 180) {
	    pres.addChild(apply.childAt(0));
	    Row row = new Row(pres);
	    op = new MathOperator(row);
	    op.appendText("{");
	    row.addChild(op);
	    row.addChild(apply.childAt(2));
	    op = new MathOperator(row);
	    op.appendText("&mid;");
	    row.addChild(op);
	    row.addChild(apply.childAt(1));
	    op = new MathOperator(row);
	    op.appendText("}");
	    row.addChild(op);
	    pres.addChild(row);
	 } else {
	    appendChildren(apply, pres, 0, -1);
	    writeBraceList(pres);
	 }

	 op = new MathOperator(pres);
	 op.appendText("&ApplyFunction;");
	 pres.insertChild(op, 1);
         parent.replaceChildAt(pres, apply.childIndex);
         return;

       case 126:
       case 154:
       case 155:
       case 156:
       case 157:
       case 250:
       case 274:
	 // A generic call f(a, b). The marker is skipped when the head is an embellished operator.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
	 appendChildren(apply, pres, 0, -1);
	 parent.replaceChildAt(pres, apply.childIndex);
	 writeFunctionCall(pres);

	 // The apply-function marker is skipped when the head box is an embellished operator.
	 if (!pres.childAt(0).isEmbellishedOperator()) {
	    op = new MathOperator(pres);
	    op.appendText("&ApplyFunction;");
	    pres.insertChild(op, 1);
	 }

	 return;

       case 127:
	 if ((apply.getChildCount() < 2) || (apply.getChildCount()>3))
	     throw new MathmlException("In <APPLY>:  The function <ROOT/> "
	   + "must be followed by one or two children.");

	// With no degree child, the result is the square root of child 1. With a degree, RootLayout
	// receives the base first and the degree second, whichever order the two were given in.
	if (findDegreeChild(apply) == null)
	{
	    pres = new SqrtNode(parent);
	    copyChildrenInto(apply, pres);
	    appendChildren(apply, pres, 1, 2);
	}
	else {
	    pres = new RootLayout(parent);
	    copyChildrenInto(apply, pres);

	    if (apply.childAt(1).core.tagName.equals("degree")) {
	       pres.addChild(apply.childAt(2));
	       pres.addChild(apply.childAt(1));
	    } else {
	       appendChildren(apply, pres, 1, 3);
	    }
	}

        parent.replaceChildAt(pres, apply.childIndex);
	return;

       case 128:
       case 137:
       case 138:
       case 139:
       case 140:
       case 141:
       case 142:
       case 143:
       case 144:
       case 145:
       case 146:
       case 147:
       case 148:
       case 149:
       case 150:
       case 151:
       case 268:
       case 269:
       case 270:
       case 273:
       case 275:
       case 276:
       case 290:
       case 291:
       case 292:
       case 293:
       case 294:
       case 295:
       case 296:
       case 297:
       case 298:
         // Exactly one argument is required. The marker follows the head unless the head is
         // already an operator box.
         if (apply.getChildCount() != 2)
            throw new MathmlException(
		   "In <APPLY>:  The unary operator  <" + child.core.tagName
		 + "/> must be followed by exactly one child.");

	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
	 appendChildren(apply, pres, 0, -1);

	 if (!(pres.childAt(0) instanceof MathOperator)) {
	    op = new MathOperator(pres);
	    op.appendText("&ApplyFunction;");
	    pres.insertChild(op, 1);
	 }

	 if (needParen)
	    wrapParens(pres);

	 parent.replaceChildAt(pres, apply.childIndex);
	 return;

       case 129:
	 {
	    pres = new Row(parent);
	    copyChildrenInto(apply, pres);
	    MathBox degree = findDegreeChild(apply);

	    if (degree == null) {
	       appendChildren(apply, pres, 0, 2);
	       op = new MathOperator(pres);
	       op.appendText("&ApplyFunction;");
	       pres.insertChild(op, 1);
	    } else {
	       int argument = 1;

	       try {
		  if (apply.childAt(1).core.tagName.equals("logbase")
		   || apply.childAt(1).core.tagName.equals("degree"))
		     argument = 2;
	       } catch (Exception e) {
	       }

	       MathBox sub = new Sub(pres);
	       sub.addChild(apply.childAt(0));
	       apply.childAt(0).setParent(sub);
	       sub.addChild(degree);
	       degree.setParent(sub);
	       pres.addChild(sub);
	       op = new MathOperator(pres);
	       op.appendText("&ApplyFunction;");
	       pres.addChild(op);
	       pres.addChild(apply.childAt(argument));
	       apply.childAt(argument).setParent(pres);
	    }

	    parent.replaceChildAt(pres, apply.childIndex);
	    return;
	 }

       case 130:
       case 134:
       case 135:
	 writeBigOperator(apply, child.core.kind);
	 return;

       case 131:
       case 132:
	 writeDerivative(apply, child.core.kind);
	 return;

       case 133:
	 {
	    // A capital differential, raised to the degree when there is one, followed by child 1.
	    pres = new Row(parent);
	    copyChildrenInto(apply, pres);
	    MathBox degree = findDegreeChild(apply);

	    if (degree == null) {
	       writeDifferential(pres, child.core.kind);
	    } else {
	       MathBox sup = new SupBox(pres);
	       writeDifferential(sup, child.core.kind);
	       sup.addChild(degree);
	       degree.setParent(sup);
	       pres.addChild(sup);
	    }

	    appendChildren(apply, pres, 1, 2);
	    parent.replaceChildAt(pres, apply.childIndex);
	    return;
	 }

       case 136:
	 {
	    // limits[0]: lowlimit or condition, limits[1]: bvar
	    MathBox[] limits = new MathBox[2];
	    pres = new Row(parent);
	    copyChildrenInto(apply, pres);

	    // The last lowlimit or condition found, and the last bvar found, are the ones used.
	    for (int i=1; i<apply.getChildCount(); i++) {
	       work = apply.childAt(i);

	       if (work.core != null) {
		  if (work.core.tagName.equals("lowlimit"))
		     limits[0] = work;
		  else if (work.core.tagName.equals("condition"))
		     limits[0] = work;
		  else if (work.core.tagName.equals("bvar"))
		     limits[1] = work;
	       }
	    }

	    if (limits[0] == null && limits[1] == null) {
	       appendChildren(apply, pres, 0, 2);
	    } else {
	       // lim gets an under-script: "x → a" for a lowlimit, or the condition alone. The last
	       // child follows as the operand.
	       MathBox under = new BoundedNode(pres);
	       appendChildren(apply, under, 0, 1);
	       MathBox script = new Row(under);

	       if (limits[0].core.tagName.equals("lowlimit")) {
		  script.addChild(limits[1]);
		  limits[1].setParent(script);
		  op = new MathOperator(script);
		  op.appendText("&rightarrow;");
		  script.addChild(op);
	       }

	       script.addChild(limits[0]);
	       limits[0].setParent(script);
	       under.addChild(script);
	       pres.addChild(under);
	       appendChildren(apply, pres, apply.getChildCount()-1, -1);
	    }

	    // The thin space goes before the last box, between lim and its operand.
	    MathBox spacer = new TextNode(pres);
	    spacer.appendText("&ThinSpace;");
	    pres.insertChild(spacer, pres.getChildCount()-1);
	    parent.replaceChildAt(pres, apply.childIndex);
	    return;
	 }

       case 152:
	 {
	    // Written through writeTuple as ⟨x^n⟩, with the momentabout as a subscript. The arguments
	    // skip the degree, and skip a momentabout that sits right after the operator or right
	    // after the degree.
	    pres = new Row(parent);
	    copyChildrenInto(apply, pres);
	    MathBox degree = findDegreeChild(apply);
	    MathBox about = null;

	    if (degree == null) {
	       if (apply.childAt(1).core.tagName.equals("momentabout")) {
		  about = apply.childAt(1);
		  appendChildren(apply, pres, 2, -1);
	       } else {
		  appendChildren(apply, pres, 1, -1);
	       }
	    } else if (apply.childAt(2).core.tagName.equals("momentabout")) {
	       about = apply.childAt(2);
	       appendChildren(apply, pres, 3, -1);
	    } else {
	       appendChildren(apply, pres, 2, -1);
	    }

	    writeTuple(pres, degree, about);
	    parent.replaceChildAt(pres, apply.childIndex);
	    return;
	 }

       case 153:
	 // The arguments are written as ⟨a, b, …⟩.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
	 appendChildren(apply, pres, 1, -1);
	 writeTuple(pres, null, null);
	 parent.replaceChildAt(pres, apply.childIndex);
	 return;

       case 158:
        if ((apply.getChildCount()<2) || (apply.getChildCount()>4))
	     throw new MathmlException("In <APPLY>:  The function <SELECTOR/> "
	   + "must be followed by one, two or three arguments.");

	// One argument yields that argument itself, and two give the subscript a_i. Three give a_{i,
	// j} when the first argument is a matrix, or a ci whose attribute 50 is "matrix"; otherwise
	// the subscript is the first index alone.
	if (apply.getChildCount() == 2) {
	    pres = apply.childAt(1);
	    copyChildrenInto(apply, pres);
	    parent.replaceChildAt(pres, apply.childIndex);
	} else if (apply.getChildCount() == 3) {
	    Sub sub = new Sub(parent);
	    copyChildrenInto(apply, sub);
	    sub.addChild(apply.childAt(1));
	    sub.addChild(apply.childAt(2));
	    pres = sub;
	} else {
	    Sub sub = new Sub(parent);
	    copyChildrenInto(apply, sub);

	    MathBox c = apply.childAt(1);

	    if (!c.core.tagName.equals("matrix")
	     && (!c.core.tagName.equals("ci")
	      || !"matrix".equals(c.core.getOwnAttribute((short) 50))))
	    {
	       sub.addChild(apply.childAt(1));
	       sub.addChild(apply.childAt(2));
	    } else {
	       sub.addChild(apply.childAt(1));
	       Row r = new Row(sub);
	       r.addChild(apply.childAt(2));
	       MathOperator mo = new MathOperator(r);
	       mo.appendText(",");
	       r.addChild(mo);
	       r.addChild(apply.childAt(3));
	       sub.addChild(r);
	    }

	    pres = sub;
	}

	parent.replaceChildAt(pres, apply.childIndex);
	return;

       case 159:
       case 161:
	 // Prefix form: the operator box comes before its arguments.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
	 appendChildren(apply, pres, 1, -1);
	 pres.insertChild(child, 0);
	 parent.replaceChildAt(pres, apply.childIndex);

	 if (needParen)
	    wrapParens(pres);

	 return;

       case 162:
       case 166:
	 // Checked here, then laid out as infix after the switch.
	 if (apply.getChildCount() != 3)
	    throw new MathmlException("In <APPLY>:  The function <"
	       + child.core.tagName + "/> must be followed by exactly two children.");
	 break;

       case 172:
	 // A head given as fn is written as a call, with the marker unless the head is an embellished
	 // operator.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
	 appendChildren(apply, pres, 0, -1);
	 parent.replaceChildAt(pres, apply.childIndex);
	 writeFunctionCall(pres);

	 if (!pres.childAt(0).isEmbellishedOperator()) {
	    op = new MathOperator(pres);
	    op.appendText("&ApplyFunction;");
	    pres.insertChild(op, 1);
	 }

	 return;

       case 190:
	 {
	    if (apply.getChildCount() != 3)
	       throw new MathmlException("In <APPLY>:  The function <QUOTIENT/> "
		  + "must be followed by exactly two children.");

	    // Written as ⌊a/b⌋, a FracBox between floor brackets.
	    pres = new Row(parent);
	    copyChildrenInto(apply, pres);

	    op = new MathOperator(pres);
	    op.appendText("&lfloor;");
	    pres.addChild(op);

	    MathBox frac = new FracBox(pres);
	    frac.addChild(apply.childAt(1));
	    frac.addChild(apply.childAt(2));
	    pres.addChild(frac);

	    op = new MathOperator(pres);
	    op.appendText("&rfloor;");
	    pres.addChild(op);

	    parent.replaceChildAt(pres, apply.childIndex);
	    return;
	 }

       case 192:
       case 272:
         if (apply.getChildCount() != 2)
            throw new MathmlException("In <APPLY>:  The function <ABS/> "
	       + "must be followed by exactly one child.");

	 // The single argument is placed between vertical bars.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);

	 op = new MathOperator(pres);
	 op.appendText("|");
	 pres.addChild(op);

	 work = apply.childAt(1);
	 work.setParent(pres);
	 pres.addChild(work);

	 op = new MathOperator(pres);
	 op.appendText("|");
	 pres.addChild(op);

	 parent.replaceChildAt(pres, apply.childIndex);
	 return;

       case 193:
	 {
	    if (apply.getChildCount() != 2)
	       throw new MathmlException("In <APPLY>:  The function <CONJUGATE/> "
		  + "must be followed by exactly one child.");

	    // The argument is placed under an over-bar operator whose attribute 7 is "true".
	    OverLayout overBar = new OverLayout(parent);
	    copyChildrenInto(apply, overBar);
	    work = apply.childAt(1);
	    work.setParent(overBar);
	    overBar.addChild(work);
	    MathOperator overLine = new MathOperator(overBar);
	    overLine.setAttributeValue((short) 7, "true");
	    overLine.appendText("&bar;");
	    overBar.addChild(overLine);
	    parent.replaceChildAt(overBar, apply.childIndex);
	    return;
	 }

       case 196:
	 // needParen is passed on, so a nested quantifier gets parentheses.
	 writeQuantifier(parent, apply, "forall", needParen);
	 return;

       case 197:
	 writeQuantifier(parent, apply, "exists", needParen);
	 return;

       case 271:
	 if (apply.getChildCount() != 2)
	     throw new MathmlException("In <APPLY>:  The unary operator "
		 + " <" + child.core.tagName
		 + "/> must be followed by exactly one child.");

	 // The operator and its argument are placed in a row with no apply-function marker.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
	 appendChildren(apply, pres, 0, -1);

	 if (needParen)
	    wrapParens(pres);

	 parent.replaceChildAt(pres, apply.childIndex);
	 return;

       case 299:
         if (apply.getChildCount() != 2)
            throw new MathmlException("In <APPLY>:  The function <CEILING/> "
	       + "must be followed by exactly one child.");

	 // The single argument is placed between ceiling brackets.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);

	 op = new MathOperator(pres);
	 op.appendText("&lceil;");
	 pres.addChild(op);

	 work = apply.childAt(1);
	 work.setParent(pres);
	 pres.addChild(work);

	 op = new MathOperator(pres);
	 op.appendText("&rceil;");
	 pres.addChild(op);

	 parent.replaceChildAt(pres, apply.childIndex);
	 return;

       case 300:
         if (apply.getChildCount() != 2)
            throw new MathmlException("In <APPLY>:  The function <FLOOR/> "
	       + "must be followed by exactly one child.");

	 // The single argument is placed between floor brackets.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);

	 op = new MathOperator(pres);
	 op.appendText("&lfloor;");
	 pres.addChild(op);

	 work = apply.childAt(1);
	 work.setParent(pres);
	 pres.addChild(work);

	 op = new MathOperator(pres);
	 op.appendText("&rfloor;");
	 pres.addChild(op);

	 parent.replaceChildAt(pres, apply.childIndex);
	 return;

       case 333:
       case 334:
       case 335:
	 // These heads always get the marker, without checking for an embellished operator.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);
	 appendChildren(apply, pres, 0, -1);
	 parent.replaceChildAt(pres, apply.childIndex);
	 writeFunctionCall(pres);
	 op = new MathOperator(pres);
	 op.appendText("&ApplyFunction;");
	 pres.insertChild(op, 1);
	 return;

       default:
	 // Generic application. When the second box is already a Row opening with "(", the arguments
	 // are left as they are; otherwise writeFunctionCall groups them. A Row head of one box is
	 // unwrapped, and a longer Row head not starting with "(" is parenthesised. The marker follows
	 // unless the head is an embellished operator.
	 pres = new Row(parent);
	 copyChildrenInto(apply, pres);

	 appendChildren(apply, pres, 0, -1);

	 if (pres.getChildCount() > 1) {
	    work = pres.childAt(0);
	    child = pres.childAt(1);

	    if (child instanceof Row
	     && child.getChildCount() > 0) {
	       if (!"(".equals(child.childAt(0).text)) {
		  writeFunctionCall(pres);
	       }
	    } else
	       writeFunctionCall(pres);

	    if (work instanceof Row) {
	       if (work.getChildCount() == 1) {
		  pres.replaceChildAt(work.childAt(0), 0);
	       } else if (work.getChildCount() > 1
		&& !"(".equals(work.childAt(0).text)) {
		  wrapParens(work);
	       }
	    }

	    if (!work.isEmbellishedOperator()) {
	       MathBox dummy = new MathOperator(pres);
	       dummy.appendText("&ApplyFunction;");
	       pres.insertChild(dummy, 1);
	    }
	 }

	 parent.replaceChildAt(pres, apply.childIndex);
	 return;
      }

      // Infix operator: repeated between all arguments

      pres = new Row(parent);
      // Infix fallback: for example, + with a, b, c becomes a + b + c.
      copyChildrenInto(apply, pres); 
      appendChildren(apply, pres, 1, -1);
      chainOperator(pres, child);

      if (needParen)
	 wrapParens(pres);

      parent.replaceChildAt(pres, apply.childIndex);
   }

   /**
    * Kind 133 gives the capital differential ⅅ, kind 132 the partial ∂, and any other kind the
    * differential ⅆ.
    */
   final static void writeDifferential(MathBox node, int type)
   {
      MathOperator op = new MathOperator(node);

      if (type == 133)
	 op.appendText("&CapitalDifferentialD;");
      else if (type == 132)
	 op.appendText("&PartialD;");
      else op.appendText("&DifferentialD;");

      node.addChild(op);
   }

   /**
    * Puts "(" at index 0 and ")" at the end of node's children.
    */
   final static void wrapParens(MathBox node)
   {
      MathOperator op = new MathOperator(node);
      op.appendText("(");
      node.insertChild(op, 0);
      op = new MathOperator(node);
      op.appendText(")");
      node.addChild(op);
   }

   /**
    * Groups node's children after the head into one row "( a , b , c )" appended after the head,
    * so node is left with two children. Example: for f, a, b, c, cc is 3, the loop moves a and b
    * with commas, then c is moved, giving f (a, b, c). With the head alone, cc is 0 and the result
    * is f ( ).
    */
   final static void writeFunctionCall(MathBox node)
   {
      MathBox row = new Row(node);
      MathOperator op = new MathOperator(node);
      op.appendText("(");
      row.addChild(op);
      MathBox child = null;
      // removeChildAt(1) always takes the next argument, because each removal shifts the rest
      // down.
      int cc = node.getChildCount()-1;

      for (int i=1; i<cc; i++) {
	 row.addChild(node.removeChildAt(1));
	 op = new MathOperator(row);
	 op.appendText(",");
	 row.addChild(op);
      }

      if (cc > 0)
	 row.addChild(node.removeChildAt(1));
      op = new MathOperator(row);
      op.appendText(")");
      row.addChild(op);
      node.addChild(row);

      child = node.childAt(0);

      // If the head is an fn whose first child is an apply, the head is replaced by a
      // parenthesised row of the fn's children.
      if (child.core != null
       && child.core.tagName.equals("fn")
       && child.childAt(0).core.tagName.equals("apply"))
      {
	 MathBox child2 = new Row(node);
	 op = new MathOperator(child2);
	 op.appendText("(");
	 child2.addChild(op);
	 appendChildren(node.childAt(0), child2, 0, -1);
	 op = new MathOperator(child2);
	 op.appendText(")");
	 child2.addChild(op);
	 node.replaceChildAt(child2, 0);
      }
   }

   /**
    * Same grouping as writeFunctionCall, but with braces. At least one argument after the head is
    * required, because the final removal is unconditional.
    */
   final static void writeBraceList(MathBox node)
   {
      MathBox row = new Row(node);
      MathOperator op = new MathOperator(node);
      op.appendText("{");
      row.addChild(op);
      int cc = node.getChildCount()-1;

      for (int i=1; i<cc; i++) {
	 row.addChild(node.removeChildAt(1));
	 op = new MathOperator(row);
	 op.appendText(",");
	 row.addChild(op);
      }

      row.addChild(node.removeChildAt(1));
      op = new MathOperator(row);
      op.appendText("}");
      row.addChild(op);
      node.addChild(row);
   }

   /**
    * Wraps all of node's children, head included, in ⟨ … ⟩ with commas. Node must have at least
    * one child.
    */
   final static void writeAngleList(MathBox node) {
      MathBox row = new Row(node);
      MathOperator op = new MathOperator(node);
      op.appendText("&langle;");
      row.addChild(op);
      int cc = node.getChildCount()-1;

      for (int i=0; i<cc; i++) {
	 row.addChild(node.removeChildAt(0));
	 op = new MathOperator(row);
	 op.appendText(",");
	 row.addChild(op);
      }

      row.addChild(node.removeChildAt(0));
      op = new MathOperator(row);
      op.appendText("&rangle;");
      row.addChild(op);
      node.addChild(row);
   }

   /**
    * Inserts "+" between neighbours, walking backwards so that earlier insertion points keep their
    * indices; a, b, c becomes a + b + c.
    */
   final static void writeSumTerms(MathBox node)
   {
      MathOperator op;

      for (int i=node.getChildCount()-1; i>0; i--) {
	 op = new MathOperator(node);
	 op.appendText("+");
	 node.insertChild(op, i);
      }
   } 

   /**
    * Moves n1's children in the range [b, e) into n2, in order. An e of -1 means up to n1's child
    * count at the time of the call.
    */
   final static void appendChildren(MathBox n1, MathBox n2, int b, int e)
   {
      MathBox work;
      int ee = (e!=-1 ? e : n1.getChildCount());

      for (int i=b; i<ee; i++) {
	 work = n1.childAt(i);
	 work.setParent(n2);
	 n2.addChild(work);
      }
   }
   
   /**
    * Places an operator box between each pair of n's children, working from the end. The first
    * inserted box is a copy of m that carries m's core, and each later one is a copy of the
    * previous box, so n children get n−1 operators; a, b, c with + becomes a + b + c.
    */
   final static void chainOperator(MathBox n, MathBox m)
   {
      MathBox work = m.copy();
      work.core = m.core;
      work.core.hostNode = work;

      for (int i = n.getChildCount()-1; i>0; i--) {
	 n.insertChild(work, i);
	 work = work.copy();
      }
   }

   /**
    * Returns the first child at index 1 or beyond whose core is tagged degree or logbase, or null
    * if there is none. Index 0, the operator, is never examined. Setting i to the count ends the
    * loop while work still holds the match; for example, root, degree, x returns the degree box.
    */
   final static MathBox findDegreeChild(MathBox node) {
      ContentBox child = null;
      MathBox work = null;

      for (int i=1; i<node.getChildCount(); i++) {
	 work = node.childAt(i);
	 child = work.core;

	 if (child != null) {
	    if (child.tagName.equals("degree")
	     || (child.tagName.equals("logbase")))
	    {
	       i = node.getChildCount();
	    } else {
	       child = null;
	       work = null;
	    }
         } else {
	    work = null;
        }
      }

      return work;
   }

   /**
    * Builds the derivative fraction from count variables, stored in children as variable/degree
    * pairs. The bottom row gets a differential and each variable, raised to its degree when it has
    * one. The top gets the differential, with the degree as exponent if one is given, otherwise
    * the summed orders. Example: x with no degree and y with degree 2 give a tally of 1 + 2 = 3,
    * so d³/(d x d y²). A single first-order variable gives plain d/d x.
    */
   final static FracBox buildBvarSeries(MathBox node, MathBox[] children, 
       MathBox degree, int count, int type)
   {
      FracBox pres = new FracBox(node);
      MathBox top = new Row(pres);
      MathBox bottom = new Row(pres);
      MathBox work = new SupBox(top);
      MathBox work2 = new Row(work);
      MathBox nterm = null;
      MathBox lterm = null;
      int tally = 0;
      boolean markupFailed = false;

      for (int i=0; i<count; i++) {
	 lterm = children[2*i];
	 nterm = children[2*i + 1];
	 writeDifferential(bottom, type);

	 if (nterm == null) {
	    bottom.addChild(lterm);
	    tally++;
	    // Each variable without a degree adds 1 to the tally and a "1" term to work2, which is
	    // kept in case the sum must be written out symbolically.
	    NumberNode num = new NumberNode(work2);
	    num.appendText("1");
	    work2.addChild(num);
	} else {
	    SupBox sup = new SupBox(bottom);
	    sup.addChild(lterm);
	    // The bottom exponent is a copy, because the degree's first child is moved into work2
	    // below.
	    MathBox beard = nterm.copy();
	    sup.addChild(beard);
	    bottom.addChild(sup);

	    if (!markupFailed) {
	       try {
		  // Orders are summed numerically from the markup of each degree's first child. Once one
		  // fails to parse, summing stops and the exponent becomes the written sum instead; for
		  // example, degrees n and 2 give n + 2.
		  tally += Integer.parseInt(nterm.childAt(0).markup);
	       } catch (NumberFormatException e) {
		  markupFailed = true;
	       }
	    }

	    work2.addChild(nterm.childAt(0));
	 }
      }

      // The top exponent is chosen in this order: an explicit degree, then the symbolic sum, then
      // the numeric tally.
      if (tally == 1 && !markupFailed)
	 writeDifferential(top, type);
      else {
	 writeDifferential(work, type);

	 if (degree != null)
	    work.addChild(degree);
	 else if (markupFailed) {
	    writeSumTerms(work2);
	    work.addChild(work2);
	 } else {
	    NumberNode num = new NumberNode(work);
	    num.appendText("" + tally);
	    work.addChild(num);
	 }

	 top.addChild(work);
      }

      pres.addChild(top);
      pres.addChild(bottom);
      return pres;
   }


   /**
    * Builds d/d x. With a degree n, it builds dⁿ over a SupBox whose base is d, a very thin space
    * and the variable, and whose exponent is a copy of n, so the original degree stays in the top.
    */
   final static FracBox buildSubscripted(MathBox node, MathBox lterm, MathBox nterm, int type)
   {
      FracBox pres = new FracBox(node);
      MathBox bottom;

      if (nterm == null) {
	 writeDifferential(pres, type);
	 bottom = new Row(pres);
	 writeDifferential(bottom, type);
	 bottom.addChild(lterm);
	 lterm.setParent(bottom);
      } else {
	 MathBox top = new SupBox(pres);         
	 bottom = new SupBox(pres);
	 writeDifferential(top, type);
	 top.addChild(nterm);
	 nterm.setParent(top);
	 pres.addChild(top);
 
	 Row bottom2 = new Row(bottom);
	 writeDifferential(bottom2, type);

	 MathBox nt = new TextNode(bottom2);
	 nt.appendText("&VeryThinSpace;");
	 bottom2.addChild(nt);

	 bottom2.addChild(lterm);
	 lterm.setParent(bottom2);
	 bottom.addChild(bottom2);

	 MathBox degreeCopy = nterm.copy();
	 bottom.addChild(degreeCopy);
	 degreeCopy.setParent(bottom);
      }

      pres.addChild(bottom);
      return pres;
   }

   /**
    * Binding strength used by needsParens. Kind 101 (written "=") is 0; kinds 119 and 122 ("-" and
    * "+") are 1; kinds 117, 118 and 123 (division, fraction and invisible times) are 3; kind 120
    * (the SupBox power) is 4; everything else is 2.
    */
   private static final int precedence(int kind)
   {
      switch (kind) {
       case 101:
	 return 0;
       case 117:
       case 118:
       case 123:
	 return 3;
       case 119:
       case 122:
	 return 1;
       case 120:
	 return 4;
       default:
	 return 2;
      }
   }

   /**
    * Splits at the first separator string; the 6 is that string's length. Returns null when the
    * separator is absent. Text after any second separator stays in the second part.
    */
   private static final String[] splitAtSeparator(String s) {
      String[] ret = new String[2];
      int n = s.indexOf("<sep/>");

      if (n < 0)
	 return null;

      ret[0] = s.substring(0, n);
      ret[1] = s.substring(n+6);
      return ret;
   }

   /**
    * Reparents every child of n1 to n2 without adding it, then gives n1's core to n2 and points
    * the core's hostNode back at n2. Callers still add the children they want shown, and must call
    * this before reading n2.core.
    */
   static final void copyChildrenInto(ContentBox n1, MathBox n2) {
      for (int i=0; i<n1.getChildCount(); i++)
	 n1.childAt(i).setParent(n2);

      n2.core = n1.core;
      n2.core.hostNode = n2;
   }

   /**
    * Decides whether the inner apply, laid out inside the outer apply, needs parentheses, by
    * comparing the two operators (each apply's first child). When the outer operator is a minus,
    * parentheses are needed unless the inner precedence is higher, as in a − (b + c). Otherwise an
    * inner unary minus gets them, except as the exponent of a power. An outer variant2 of 203 or
    * 208 always needs them. Failing those, a lower inner precedence needs them, as in a (b + c)
    * under times.
    */
   private final static boolean needsParens(MathBox outer, MathBox inner)
   {
      ContentBox core0;
      ContentBox core;
      MathBox work = outer.childAt(0);
      boolean needed = false;
      // Outer kinds listed here never parenthesise their arguments; the trailing 0 marks the end
      // of the list.
      int[] exceptions = {
	 159, 124, 125, 126, 153, 156, 157, 172, 154, 127, 115, 136,
	 160, 193, 155, 118, 121, 192, 300, 299, 196, 197, 0
      };

      // An inner apply that stands as outer's head, when that head has no core, is always
      // parenthesised.
      if (work.core == null
       && (inner == outer.childAt(0))) {
	 needed = true;
      }

      if (work != null && work.core!=null) {
	 core = work.core;
	 core0 = inner.childAt(0).core;

	 if (core.kind == 119) {
	    if (precedence(core.kind) >= precedence(core0.kind))
	       needed = true;
	 } else {
	if (core0.kind == 119
	  && inner.getChildCount() == 2) {
	    // As the exponent of a power, which is outer child 2, a unary minus stays unparenthesised.
	    if (!(core.kind == 120 && inner == outer.childAt(2))) {
	       needed = true;
	    }
	 } else if (core.variant2 == 203) {
	    needed = true;
	 } else if (core.variant2 == 208) {
	    needed = true;
	 } else if (precedence(core.kind) > precedence(core0.kind))
	    needed = true;
	}

	 if (needed) {
	    int index = 0;

	    // Stops at the 0 sentinel, or as soon as a match has cleared needed.
	    while (exceptions[index] != 0 && needed) {
	       if (core.kind == exceptions[index]) {
		  needed = false;
	       }

	       index++;
	    }
	 }
      }

      return needed;
   }

}
