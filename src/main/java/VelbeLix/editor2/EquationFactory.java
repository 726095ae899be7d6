/*
 * Builds a MathDocument in steps: a HostContext bound to the caller's component, then a document
 * with a MathBox root and a ContentBox attached, then its font size and colours, then MathMLParser
 * applying the text to the document's context. Any exception during setup or parsing is rethrown
 * as a RootCauseException. createFromStrings first turns a size string and two colour strings into
 * values and then calls create.
 */
package VelbeLix.editor2;

import VelbeLix.color.ErrorReporter;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;
import VelbeLix.mathml2.MathMLParser;
import VelbeLix.operators.ColorParser;

import java.awt.Color;
import java.awt.Component;

/**
 * Builds a stand-alone equation document from MathML text, drawn through the given component.
 */
public class EquationFactory {

   public static MathDocument create(String mathml, int fontSize, Color foreground,
                                     Color background, Component component)
         throws RootCauseException {
      HostContext host = new HostContext();
      host.setComponent(component, null);
      MathDocument equation = new MathDocument(host);
      equation.attachRoot(new MathBox(equation), new ContentBox(equation));
      try {
         equation.setFontSize(fontSize);
         equation.setForeground(foreground);
         equation.setBackground(background);
         equation.initForeground();
         equation.initBackground();
         MathMLParser parser = new MathMLParser();
         parser.bind(host);
         // Parser reports go into a new StringBuffer that this method neither reads nor returns.
         parser.apply(mathml, "", equation.context, new ErrorReporter(new StringBuffer()));
      } catch (Exception e) {
         throw new RootCauseException("can't build the equation", e);
      }
      return equation;
   }

   /**
    * The size is in pixels; the colours are names or #rrggbb.
    */
   public static MathDocument createFromStrings(String mathml, String fontSize,
                                                String foreground, String background,
                                                Component component)
         throws RootCauseException {
      // parseInt accepts only an optional sign and digits, so "14" gives 14, while "14px" throws
      // and is rethrown with the size in the message.
      try {
         return create(mathml, Integer.parseInt(fontSize), ColorParser.parseColor(foreground),
                       ColorParser.parseColor(background), component);
      } catch (NumberFormatException e) {
         throw new RootCauseException("bad font size: " + fontSize, e);
      }
   }
}
