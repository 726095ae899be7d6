/*
 * Holds the MathML expression behind a plotted item. The formula constructor builds it against a
 * HostContext, while the no-argument one leaves it null until setExpression. setFormula replaces
 * the markup, flags a redraw and then resamples at once.
 */
package VelbeLix.graph;

import VelbeLix.editor2.HostContext;
import VelbeLix.mathml.MathMLExpression;

public abstract class Annotation extends Inequality {
    public MathMLExpression expression;
    
    
    public Annotation(String formula, HostContext editorPage) throws Exception {
        expression = new MathMLExpression(editorPage);
        expression.setMathML(formula);
    }
    
    
    public Annotation() {}
    
    
    public void setFormula(String formula) throws Exception {
        expression.setMathML(formula);
        setRedrawNeeded(true);
        recompute();
    }
    
    
    public void setExpression(MathMLExpression expression) {
        this.expression = expression;
    }    
    
    
    public String getFormula() {
        return expression.getMathML();
    } 
}
