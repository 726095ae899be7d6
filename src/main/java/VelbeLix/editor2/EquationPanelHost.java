package VelbeLix.editor2;

/**
 * Marks a panel that hosts an equation editor (MathEditorPanel); it declares no methods.
 */
public interface EquationPanelHost {
}
