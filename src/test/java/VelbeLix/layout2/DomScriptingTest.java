/*
 * Each test renders MathML through LayoutTest.render and works on the root's first child, the
 * mrow. The first test builds and edits that row through the short-named DOM calls and checks the
 * serialized markup. The second checks that refused edits raise the W3C DOM exception codes.
 */
package VelbeLix.layout2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.dom.AttributeNode;
import VelbeLix.editor2.MathDocument;
import a.a.a.DomAttribute;
import a.a.a.DomElement;
import a.a.a.DomException;
import a.a.a.DomNode;
import org.junit.jupiter.api.Test;

/** A page script's calls on the equation: the DOM Document and Element members under their short names. */
class DomScriptingTest {

    private static MathBox row(MathDocument eq) {
        // The root's first child, which is the mrow in both tests.
        return eq.root.childAt(0);
    }

    @Test
    void aScriptBuildsAndEditsTheTree() throws Exception {
        MathDocument eq = LayoutTest.render("<math><mrow><mi>a</mi><mo>+</mo></mrow></math>", 400);
        MathBox row = row(eq);

        DomElement mi = eq.s("mi");                       // createElement
        ((MathBox) mi).k("b");                   // nodeValue
        // The returned box is the attached copy, not the element passed in, and its owner document
        // is eq.
        MathBox added = (MathBox) row.if__2(mi); // appendChild attaches a copy
        assertEquals("b", added.text);
        assertSame(eq, added.r());
        DomElement mn = eq.s("mn");
        ((MathBox) mn).k("7");
        row.a(mn, (DomNode) row.childAt(0));           // insertBefore
        // After insertBefore the children are 7, a, +, b; removing child 1 leaves 7, +, b;
        // replacing child 2 then gives 7, +, and a new empty mi.
        row.a((DomNode) row.childAt(1));               // removeChild: the old "a"
        row.if_(eq.s("mi"), (DomNode) row.childAt(2)); // replaceChild: "b" goes
        assertEquals("7", row.childAt(0).text);
        assertEquals("+", row.childAt(1).text);
        // The new mi has no text, so its type name identifies it.
        assertEquals("VelbeLix.schema.MI", row.childAt(2).getTypeName());

        row.else_("mathcolor", "red");           // setAttribute
        DomAttribute node = row.I("mathcolor");             // getAttributeNode
        assertEquals("mathcolor", node.aY());
        assertEquals("red", node.getValue());
        assertSame(row, node.aV());
        // The attribute map holds exactly the one attribute just set.
        assertEquals(1, ((VelbeLix.dom.NamedNodeMap) row.t()).getLength());
        row.G("mathcolor");                      // removeAttribute
        assertNull(row.K("mathcolor"));
        String markup = eq.serializeMathML(3, 0, false, "", 0, false);
        // Serialization reflects the edits: the inserted "7" is present and the removed "a" is
        // gone.
        assertTrue(markup.contains("<mn>7</mn>") && !markup.contains("<mi>a</mi>"), markup);
    }

    @Test
    void refusedEditsRaiseTheirDomCodes() throws Exception {
        MathDocument eq = LayoutTest.render("<math><mrow><mi>a</mi></mrow></math>", 400);
        MathDocument other = LayoutTest.render("<math><mi>z</mi></math>", 400);
        MathBox row = row(eq);

        // The codes are the DOM ExceptionCode numbers: 4 is WRONG_DOCUMENT_ERR for a node from
        // another equation, and 3 is HIERARCHY_REQUEST_ERR for appending a node's own ancestor.
        assertEquals(4, assertThrows(DomException.class, () -> row.if__2(other.s("mi"))).code);        // other document
        assertEquals(3, assertThrows(DomException.class, () -> row.childAt(0).if__2(row)).code);       // an ancestor
        // 8 is NOT_FOUND_ERR, raised both when the node to remove and when the reference node is
        // not a child of the row.
        assertEquals(8, assertThrows(DomException.class, () -> row.a(eq.s("mi"))).code);               // not a child
        assertEquals(8, assertThrows(DomException.class, () -> row.a(eq.s("mi"), eq.s("mn"))).code);   // reference not a child
        // 9 is NOT_SUPPORTED_ERR, for a tag name with no element type.
        assertEquals(9, assertThrows(DomException.class, () -> eq.s("nosuchtag")).code);

        row.else_("mathcolor", "red");
        // The node is built with the equation's root as its owner, so it is already in use
        // elsewhere: do_ refuses it with 10, INUSE_ATTRIBUTE_ERR, and if__4 with 8, NOT_FOUND_ERR.
        DomAttribute inUse = new AttributeNode(eq.root, "mathsize", "big");
        assertEquals(10, assertThrows(DomException.class, () -> row.do_(inUse)).code);                 // owned elsewhere
        assertEquals(8, assertThrows(DomException.class, () -> row.if__4(inUse)).code);
    }
}
