/*
 * Contract for a component that renders MathML: it reports preferred ascent, height and width,
 * gets and replaces its MathML, formats a position range, exposes the MathDocument and refreshes.
 */
package VelbeLix.editor;

import VelbeLix.editor2.MathDocument;

public interface MathMLComponent {

    public int getPreferredAscent();

    public int getPreferredHeight();

    public int getPreferredWidth();

    public String getMathML();

    public String getFormattedMathML(int startPos, int endPos, boolean wrapLines, String wrapPrefix, int wrapLength);

    public String getFormattedMathMLSelection(int startPos, int endPos, boolean wrapLines, String wrapPrefix, int wrapLength);

    public void setMathML(String newMathML);

    public MathDocument getMathMLDocument();

    public void refresh();
}
