/*
 * Hosts a GraphCanvas that plots up to ten MathML equations or inequalities, configured from
 * applet parameters in init and afterwards through public setters and getters. Each setter passes
 * its string to the canvas, catches failures and records a message through handleError, and most
 * public methods first clear errorText, so getError describes the latest failing call. A separate
 * Frame holds a grid of text fields. refresh pushes the field text into the canvas and repaints,
 * and updateFields copies canvas values back into the fields; both touch the fields only while
 * controlsShown is true. In init the canvas is added before the equations, ymin and ymax are
 * applied after them, and the controls are built last.
 */
package VelbeLix;

import VelbeLix.color.AlertDialog;
import VelbeLix.color.AppInfo;
import VelbeLix.editor2.HostContext;
import VelbeLix.editor2.MathDocument;
import VelbeLix.graph.Annotation;
import VelbeLix.graph.FunctionLeaf;
import VelbeLix.graph.GraphCanvas;
import VelbeLix.graph.Inequality;
import VelbeLix.graph.InequalityLeaf;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.mathml.MathMLExpression;
import VelbeLix.operators.ColorParser;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shared state across the methods is errorText, which is overwritten by almost every call, and
 * controlsShown, which only showControls changes and which gates every access to the text fields.
 */
public class GraphControl extends Applet
{
    /**
     * Separate top-level window holding controlsPanel and buttonPanel; the toggle button, the
     * window's close box and showControls show or hide it.
     */
    Frame controlsFrame = new Frame();
    private static final int COLUMNS = 4;
    private static final String SHOW_LABEL = "Show controls";
    private static final String HIDE_LABEL = "Hide controls";

    Panel controlsPanel = new Panel();

    /**
     * 11 rows by 4 columns; buildControls adds cells strictly in row order, so inserting or
     * dropping one cell shifts every later cell into a different row or column.
     */
    GridLayout controlsLayout = new GridLayout(11, COLUMNS);

    Label plotLabel = new Label();
    /**
     * The text fields mirror canvas settings: refresh reads them into the canvas and updateFields
     * writes canvas values back into them.
     */
    TextField nptsField = new TextField();
    TextField xMinField = new TextField();
    TextField xMaxField = new TextField();
    TextField yMinField = new TextField();
    TextField yMaxField = new TextField();

    Label axesLabel = new Label();
    TextField axesColorField = new TextField();
    TextField xCoordField = new TextField();
    TextField yCoordField = new TextField();
    TextField insetField = new TextField();
        
    Label boxLabel = new Label();
    TextField nxTicsField = new TextField();
    TextField nyTicsField = new TextField();
    TextField labelColorField = new TextField();
    TextField borderColorField = new TextField();
    TextField backgroundField = new TextField();
       
    Panel buttonPanel = new Panel();
    Panel graphButtonPanel = new Panel();
    Panel fieldsButtonPanel = new Panel();
    Button updateGraphButton = new Button();
    Button updateFieldsButton = new Button();

    Panel hideButtonPanel = new Panel();
    Button toggleButton = new Button();

    /**
     * When true, handleError also prints each message to standard output; init sets it false, and
     * only setPrintError changes it afterwards.
     */
    boolean printErrors;
    /**
     * Set only by showControls; while false, refresh and updateFields skip the fields and failed
     * x/y bound setters do not select field text.
     */
    boolean controlsShown;
    /**
     * Last recorded error message, empty after any successful call that clears it first.
     */
    private String errorText;

    GraphCanvas graph = new GraphCanvas();
    /**
     * Created in the constructor with this applet set, so it exists before init parses equations;
     * every MathMLExpression built in setMathMLJ receives it.
     */
    private HostContext binder;

    public GraphControl() {
        super();
        binder = new HostContext();
        binder.setApplet(this);
    }

    public void init() {
        // Constructed for the applet's locale before any other setup step runs.
        new LocaleStrings(getLocale());
        // With AppInfo.isDebug() true and a code base URL not starting with "file", an alert is
        // shown and init returns early, so the canvas is never added and no parameter or control
        // is applied.
        if(AppInfo.isDebug() && !getCodeBase().toString().startsWith("file")) {
            AlertDialog w = new AlertDialog(findFrame(this), "Evaluation not running locally", "This evaluation version " +
                                            "of the browser controls can only be run locally.  " +
                                            "The control will not work.");
            // The dialog sits 100 pixels right and 200 pixels below the applet's bounds origin,
            // with a size of 600 by 125.
            w.setBounds(this.getBounds().x + 100, this.getBounds().y + 200, 600, 125);
            w.show();
            stop();
            return;
        }

        AppInfo.applyGridEditorProfile(0);
        // Errors raised while applying parameters are recorded but not printed, because
        // printErrors starts out false.
        errorText = "";
        printErrors = false;
        // The canvas reports evaluation errors through its parent, so it is added before the
        // equations are set.
        setLayout(new BorderLayout());
        add(graph, BorderLayout.CENTER);

        // Absent parameters arrive as null; each setter catches its own failure and records it, so
        // one bad parameter does not stop the rest from being applied.
        setXMin(getParameter("xmin"));
        setXMax(getParameter("xmax"));
        setNPts(getParameter("npts"));
        setXAxis(getParameter("xaxis"));
        setYAxis(getParameter("yaxis"));
        setNXTics(getParameter("nxtics"));
        setNYTics(getParameter("nytics"));
        setAxesColor(getParameter("axescolor"));
        setLabelColor(getParameter("labelcolor"));
        setGraphBackground(getParameter("graphbackground"));
        setBorderColor(getParameter("bordercolor"));
        setInset(getParameter("inset"));
        // Only records the mode here; buildControls reads controlsShown at its end to decide
        // whether the toggle panel and frame stay visible. A missing parameter leaves
        // controlsShown false.
        showControls(getParameter("showcontrols"));

        // Slots 0 to 9 are scanned independently. An absent or empty eqN skips both the equation
        // and its color, but angledhatchN is still applied; for example, with eq3 missing and
        // angledhatch3 set, setAngledHatching is still called for index 3.
        for (int i = 0; i < 10; i++) {
            String mathml = getParameter("eq" + i);
            if (mathml != null && !mathml.equals("")) {
                // The parameter text is unescaped before it is parsed as MathML.
                mathml = MathDocument.unescapeMarkup(mathml);
                // A bad equation is recorded by setMathMLJ and swallowed by setMathML, so the loop
                // continues with the next slot.
                setMathML(mathml, i);
                String colorStr = getParameter("eqcolor" + i);
                setGraphColor(colorStr, i);
            }
            String str = getParameter("angledhatch" + i);
            if (str != null && !str.equals("")) {
                setAngledHatching(str, i);
            }
        }

        // The y bounds are applied after all equations have been added; a missing value becomes
        // "auto" inside setYMin and setYMax.
        setYMin(getParameter("ymin"));
        setYMax(getParameter("ymax"));

        // add components to the applet layout
        try {
            // Any failure while building the controls is only printed, so the applet still shows
            // the canvas with whatever parameters were applied.
            buildControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Adds the components of the graph controls.
     **/
    private void buildControls() throws Exception {
        setBackground(Color.white);
        controlsPanel.setLayout(controlsLayout);
        // Style 0 is Font.PLAIN; the labels and fields added below inherit this 10-point font from
        // the panel.
        controlsPanel.setFont(new Font("Dialog", 0, 10));

        // row 1
        controlsPanel.add(plotLabel);
        // Empty panels fill grid cells so that each label stays beside its field in the
        // four-column layout.
        controlsPanel.add(new Panel());
        controlsPanel.add(new Label("npts: "));
        controlsPanel.add(nptsField);

        //row 2
        controlsPanel.add(new Label("xmin: "));
        controlsPanel.add(xMinField);
        controlsPanel.add(new Label("xmax: "));
        controlsPanel.add(xMaxField);

        // row 3
        controlsPanel.add(new Label("ymin: "));
        controlsPanel.add(yMinField);
        controlsPanel.add(new Label("ymax: "));
        controlsPanel.add(yMaxField);

        // row 4
        controlsPanel.add(new Panel());
        controlsPanel.add(new Panel());
        controlsPanel.add(new Panel());
        controlsPanel.add(new Panel());

        // row 5
        controlsPanel.add(axesLabel);
        controlsPanel.add(new Panel());
        controlsPanel.add(new Label("axes color: "));
        controlsPanel.add(axesColorField);

        // row 6
        controlsPanel.add(new Label("x-coord: "));
        controlsPanel.add(xCoordField);
        controlsPanel.add(new Label("y-coord: "));
        controlsPanel.add(yCoordField);

        // row 7
        controlsPanel.add(new Panel());
        controlsPanel.add(new Panel());
        controlsPanel.add(new Panel());
        controlsPanel.add(new Panel());

        // row 8
        controlsPanel.add(boxLabel);
        controlsPanel.add(new Panel());
        controlsPanel.add(new Label("inset: "));
        controlsPanel.add(insetField);

        // row 9
        controlsPanel.add(new Label("nxtics: "));
        controlsPanel.add(nxTicsField);
        controlsPanel.add(new Label("nytics: "));
        controlsPanel.add(nyTicsField);

        // row 10
        controlsPanel.add(new Label("labels color: "));
        controlsPanel.add(labelColorField);
        controlsPanel.add(new Label("border color: "));
        controlsPanel.add(borderColorField);

        // row 11
        controlsPanel.add(new Label("background: "));
        controlsPanel.add(backgroundField);
        // These two cells are only placeholders: an AWT component has one parent at a time, so
        // adding the buttons to their own panels below moves them out of this grid.
        controlsPanel.add(updateGraphButton);
        controlsPanel.add(updateFieldsButton);

        // set fields sizes
        yMaxField.setColumns(4);
        xMaxField.setColumns(4);
        axesColorField.setColumns(4);
        yCoordField.setColumns(4);
        insetField.setColumns(4);
        nyTicsField.setColumns(4);
        borderColorField.setColumns(4);
        xCoordField.setColumns(4);
        yMinField.setColumns(4);
        xMinField.setColumns(4);
        nxTicsField.setColumns(4);
        labelColorField.setColumns(4);
        nptsField.setColumns(4);
        backgroundField.setColumns(4);

        // Bold labels
        plotLabel.setText("PLOT");
        axesLabel.setText("AXES");
        boxLabel.setText("BOX");
        // The label reports the font inherited from controlsPanel, so Dialog plain 10 becomes
        // Dialog bold 11; the same is done for the other two headings.
        Font font = plotLabel.getFont();
		plotLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize() + 1));
        font = axesLabel.getFont();
		axesLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize() + 1));
        font = boxLabel.getFont();
		boxLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize() + 1));


        updateGraphButton.setLabel("Update Graph");
        // A mouse click on the button runs refresh, which pushes every field into the canvas and
        // repaints it.
        updateGraphButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                refresh();
            }
        });        
        // This move takes the button out of controlsPanel and places it in the frame's south
        // button area.
        graphButtonPanel.add(updateGraphButton);
        
        updateFieldsButton.setLabel("Update Fields");
        // A click copies the canvas's current values back into the fields, discarding unapplied
        // edits.
        updateFieldsButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                updateFields();
            }
        });        
        fieldsButtonPanel.add(updateFieldsButton);

        buttonPanel.add(graphButtonPanel);
        buttonPanel.add(fieldsButtonPanel);

        // The label starts as the hide text because the frame is visible whenever controls are
        // enabled, and it is flipped on every toggle.
        toggleButton.setLabel(HIDE_LABEL);
        toggleButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // isShowing reports whether the frame is actually on screen, so the button also
                // stays correct after the window was closed with its close box.
                if (!controlsFrame.isShowing()) {
                    toggleButton.setLabel(HIDE_LABEL);
                    controlsFrame.show();
                } else {
                    toggleButton.setLabel(SHOW_LABEL);
                    controlsFrame.hide();
                }
            }
        });
        hideButtonPanel.add(toggleButton);

        add(hideButtonPanel, BorderLayout.SOUTH);

        controlsFrame.setTitle("Controls");
        controlsFrame.setLayout(new BorderLayout());
        controlsFrame.add(controlsPanel, BorderLayout.CENTER);        
        controlsFrame.add(buttonPanel, BorderLayout.SOUTH);
        // pack sizes the frame to the grid's preferred size; the frame is then made non-resizable
        // so the grid keeps that size.
        controlsFrame.pack();

        // Closing the window only hides it and resets the toggle label, so the next toggle click
        // can show it again.
        controlsFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                toggleButton.setLabel(SHOW_LABEL);
                controlsFrame.hide();
            }
        });
        controlsFrame.setResizable(false);

        // When controls were not requested, only the canvas remains visible: the toggle panel and
        // the frame are both hidden.
        if (!controlsShown) {
            hideButtonPanel.setVisible(false);
            controlsFrame.hide();        
        }
        // Fills the fields from the canvas, which by now holds the init parameters; nothing
        // happens when controls are off.
        updateFields();
    }

    /**
     * Get the MathMLDocument object that the browser uses to represent a MathML expression.
     * @param i Is the index of the inequality whose document will be returned.
     **/
    public MathDocument getMathMLDocument(int i) {
        // getEvaluator returns null for an empty or non-Annotation slot, so getDocument throws and
        // null is returned; errorText then keeps the message getEvaluator set, because it was
        // written after the clear here.
        try {
            setError("");
            return getEvaluator(i).getDocument();
        } catch(NullPointerException npex) {
            return null;
        }
    }

    /**
     * Set the MathML associated with the specified inequality
     * @param mathMLStr the MathML string
     * @param i the nth inequality in the inequality list that this graph maintains
     **/
    public void setMathML(String mathMLStr, int i) {
        // setMathMLJ has already recorded the failure with handleError before rethrowing, so the
        // exception is dropped here and callers must check getError instead.
        setError("");
        try {
            setMathMLJ(mathMLStr, i);
        } catch(Exception ex) {
            // error handling should already have occured
        }
    }
    
    /**
     * Get the MathML content of an inequality.
     **/
    public String getMathML(int i) {
        // Returns the label the canvas keeps for slot i; on any failure the message is recorded
        // and null is returned.
        try {
            setError("");
            return graph.getInequalityLabel(i);
        } catch(Exception ex) {
            handleError("Error getting MathML " + i + ": " + ex.getMessage());
            return null;
        }
    }
    
    /**
     * applies fields to the graph
     **/
    public void refresh() {
        // With controls hidden, only a repaint happens. Each setter clears errorText before it
        // runs, so after refresh getError reflects only a failure in the last setter, setInset;
        // earlier failures are visible only when printErrors is on.
        if(controlsShown) {
            setNPts(nptsField.getText());
            setXMin(xMinField.getText());
            setXMax(xMaxField.getText());
            setYMin(yMinField.getText());
            setYMax(yMaxField.getText());
            setXAxis(xCoordField.getText());
            setYAxis(yCoordField.getText());
            setNXTics(nxTicsField.getText());
            setNYTics(nyTicsField.getText());
            setAxesColor(axesColorField.getText());
            setLabelColor(labelColorField.getText());
            setGraphBackground(backgroundField.getText());
            setBorderColor(borderColorField.getText());
            setInset(insetField.getText());
        }

        graph.repaint();
    }

    /**
     * Updates the controlpanel fields with values from the graph
     **/
    public void updateFields() {
        if (controlsShown) {
            // The sample count is converted to text by concatenating it with the empty string.
            nptsField.setText("" + graph.getSampleCount());
            // x bounds pass true and y bounds pass false as formatValue's flag, so the two axes
            // are formatted separately.
            xMinField.setText(graph.formatValue(graph.getXMin(), true));
            xMaxField.setText(graph.formatValue(graph.getXMax(), true));
            yMinField.setText(graph.formatValue(graph.getYMin(), false));
            yMaxField.setText(graph.formatValue(graph.getYMax(), false));
            xCoordField.setText(graph.getXCross());
            yCoordField.setText(graph.getYCross());
            insetField.setText("" + graph.getEffectiveMargin());
            // The label-color field shows the canvas curve color, matching what setLabelColor
            // writes.
            axesColorField.setText(ColorParser.toColorName(graph.getAxisColor()));
            labelColorField.setText(ColorParser.toColorName(graph.getCurveColor()));
            // The border-color field shows the canvas component background, which setBorderColor
            // sets through setBackgroundColor.
            borderColorField.setText(ColorParser.toColorName(graph.getBackground()));
            backgroundField.setText(ColorParser.toColorName(graph.getPlotBackgroundColor()));
            // The tick counts are stored as doubles and truncated for display; for example, 2.5
            // would be shown as "2".
            nxTicsField.setText("" + (int)graph.getXDivisions());
            nyTicsField.setText("" + (int)graph.getYDivisions());
        }
    }

    /**
     * Get the number of equations plotted by the graph applet.
     */
    public int getNumEquations() {
        setError("");
		return graph.getInequalityCount();
	}
    
    /**
     * Get the last error message.
     */
    public String getError() {
        // Reading the error does not clear it.
        return errorText;
    }

    public void setError(String newError) {
        errorText = newError;
    }
    
    /**
     * Set whether errors should be printed to the console
     */
    public void setPrintError(boolean newVal) {
        // Affects only messages passed to handleError afterwards; errors set directly with
        // setError are never printed.
        printErrors = newVal;
    }
    
    /**
     * Sets the graph's minimum x value
     * @param newVal the new minimum x value
     **/
    public void setXMin(java.lang.String newVal) {
        // The canvas parses the text first; if it throws, parseConstant accepts pi, -pi, e or -e
        // in any letter case, so "-E" sets about -2.718. Only when both attempts fail is the
        // canvas's own exception message recorded.
        setError("");
        try {            
            graph.setXMin(newVal);
        } catch(Exception ex) {
            try {
                graph.setXMin(parseConstant(newVal));
            } catch(Exception ex2) {
                handleError("Error setting XMin: " + ex.getMessage());
                // Selects the field text so the rejected value is highlighted for editing.
                if(controlsShown) {
                    xMinField.selectAll();
                }
            }
        }
    }
    
    public double getXMin() {
        setError("");
        return graph.getXMin();
    }

    /**
     * Set the graph's maximum x value
     * @param newVal the new maximum x value
     **/
    public void setXMax(java.lang.String newVal) {
        setError("");
        try {
            graph.setXMax(newVal);
        } catch(Exception ex) {
            try {
                graph.setXMax(parseConstant(newVal));
            } catch(Exception ex2) {
                handleError("Error setting XMax: " + ex.getMessage());
                if(controlsShown) {
                    xMaxField.selectAll();
                }
            }
        }
    }
    
    public double getXMax() {
        setError("");
        return graph.getXMax();
    }
    
    /**
     * Set the graph's minimum y value
     * @param newVal the new minimum y value
     **/
    public void setYMin(java.lang.String newVal) {
        setError("");
        // Unlike the x bounds, a null y bound is replaced by "auto" before it is parsed.
        if(newVal == null) {
            newVal = "auto";
        }
            
        try {
            graph.setYMin(newVal);
        } catch(Exception ex) {
            try {
                graph.setYMin(parseConstant(newVal));
            } catch(Exception ex2) {
                handleError("Error setting YMin: " + ex.getMessage());
                if(controlsShown) {
                    yMinField.selectAll();
                }
            }
        }
    }
    
    public double getYMin() {
        setError("");
        return graph.getYMin();
    }

    /**
     * Set the graph's maximum y value
     * @param newVal the new maximum y value
     **/
    public void setYMax(java.lang.String newVal) {
        setError("");
        // Same null-to-"auto" default as setYMin.
        if(newVal == null) {
            newVal = "auto";
        }
            
        try {
            graph.setYMax(newVal);
        } catch(Exception ex) {
            try {
                graph.setYMax(parseConstant(newVal));
            } catch(Exception ex2) {
                handleError("Error setting YMax: " + ex.getMessage());
                if(controlsShown) {
                    yMaxField.selectAll();
                }
            }
        }
    }
    
    public double getYMax() {
        setError("");
        return graph.getYMax();
    }
    
    /**
     * Set the number of points per curve
     * @param nPtsVal the new number of points
     **/
    public void setNPts(java.lang.String nPtsVal) {
        // Only NumberFormatException is caught here; any other exception from setSampleCount
        // reaches the caller.
        setError("");
        try {
            graph.setSampleCount(nPtsVal);
        } catch(NumberFormatException nfe) {
            handleError("Error setting NPts " + nfe.getMessage());
        }
    }

    public int getNPts() {
        setError("");
        return graph.getSampleCount();
    }

    /**
     * Get the evaluator of the specified inequality, or null if it has none.
     */
    public MathMLExpression getEvaluator(int num) {
        // Returns null for an empty slot or for a leaf that is not an Annotation, with errorText
        // telling the two cases apart; these messages go through setError, so they are never
        // printed.
        setError("");
        Inequality leafObject = graph.getInequality(num);
        if(leafObject == null) {
            setError("Error: no such leafObject " + num);
            return null;
        }
        if(!(leafObject instanceof Annotation)) {
            setError("Error: leafObject " + num + " does not have an Evaluator");
            return null;
        }
        Annotation l = (Annotation)leafObject;
		// This is the expression attached by setMathMLJ when the slot was filled.
		return l.expression;
	}

    /**
     * Set the number of tic marks on the horizontal axis
     * @param nxTics the number of tic marks
     **/
    public void setNXTics(java.lang.String nxTics) {
        setError("");
        try {
            // The text is passed through to the canvas unparsed, so the canvas decides which
            // formats are accepted.
            graph.setXDivisions(nxTics);
        } catch(Exception ex) {
            handleError("Error setting XNTics " + ex.getMessage());
        }
    }
    public double getNXTics() {
        setError("");
        return graph.getXDivisions();
    }
    
    /**
     * Set the number of tic marks on the vertical axis
     * @param nyTics the number of tic marks
     **/
    public void setNYTics(java.lang.String nyTics) {
        setError("");
        try {
            graph.setYDivisions(nyTics);
        } catch(Exception ex) {
            handleError("Error setting YNTics " + ex.getMessage());
        }
    }
    public double getNYTics() {
        setError("");
        return graph.getYDivisions();
    }

    /**
     * Set the color of labels (tic marks) on the axes
     * @param the hex value of the color (e.g. "#FFFFFF")
     **/
    public void setLabelColor(java.lang.String labelColorStr) {
        setError("");
        try {
            // On the canvas, the axis label color is stored as its curve color.
            graph.setCurveColor(labelColorStr);
        } catch(Exception ex) {
            // The message carries the rejected color string rather than the exception text, as in
            // the other color setters.
            handleError("Error setting LabelColor " + labelColorStr);
        }
    }
    public String getLabelColor() {
        setError("");
        return ColorParser.toColorName(graph.getCurveColor());
    }

    /**
     * Set the x-coordinate of the y-axis and the y-coordinate of the x-axis
     **/
    public void setAxesIntersection(java.lang.String xStr, 
                                    java.lang.String yStr) {
        setError("");
        try {
            // Sets both crossings in one call; neither value gets the "auto" default used by
            // setXAxis and setYAxis.
            graph.setAxisCrossings(xStr, yStr);
        } catch(Exception ex) {
            handleError("Error setting AxesIntersection: " + ex.getMessage());
        }
    }

    /**
     * Set the x-coordinate of the y-axis 
     **/
    public void setXAxis(java.lang.String xStr)  {
        setError("");
        // A null value defaults to "auto", as in setYAxis.
        if(xStr == null) {
            xStr = "auto";
        }
        
        try {
            graph.setXCross(xStr);
        } catch(Exception ex) {
            handleError("Error setting XAxis: " + ex.getMessage());
        }
    }
    public String getAxesIntersectionX() {
        setError("");
        return graph.getXCross();
    }

    /**
     * Set the y-coordinate of the x-axis 
     **/
    public void setYAxis(java.lang.String yStr) {
        setError("");
        if(yStr == null) {
            yStr = "auto";
        }
        
        try {
            graph.setYCross(yStr);
        } catch(Exception ex) {
            handleError("Error setting YAxis: " + ex.getMessage());
        }
    }
    public String getAxesIntersectionY() {
        setError("");
        return graph.getYCross();
    }
    
    /**
     * Set the color of the axes
     * @param the hex value of the color (e.g. "#FFFFFF")
     **/
    public void setAxesColor(java.lang.String axesColorStr) {
        setError("");
        try {
            graph.setAxisColor(axesColorStr);
        } catch(Exception ex) {
            handleError("Error setting AxesColor " + axesColorStr);
        }
    }
    public String getAxesColor() {
        setError("");
        return ColorParser.toColorName(graph.getAxisColor());
    }

    /**
     * Set the background color of the graph
     * @param the hex value of the color (e.g. "#FFFFFF")
     **/
    public void setGraphBackground(java.lang.String graphBackgroundStr)  {
        setError("");
        try {
            // The plot-area color is separate from the outer border color set by setBorderColor.
            graph.setPlotBackgroundColor(graphBackgroundStr);
        } catch(Exception ex) {
            handleError("Error setting GraphBackground " + graphBackgroundStr);
        }
    }
    public String getGraphBackground() {
        setError("");
        return ColorParser.toColorName(graph.getPlotBackgroundColor());
    }

    /**
     * Set the color of the applet base (outermost panel)
     * @param the hex value of the color (e.g. "#FFFFFF")
     **/
    public void setBorderColor(java.lang.String borderColorStr) {
        setError("");
        try {
            // The outer border is the canvas's component background, which getBorderColor reads
            // back with getBackground.
            graph.setBackgroundColor(borderColorStr);
        } catch(Exception ex) {
            handleError("Error setting Border Color " + borderColorStr);
        }
    }
    public String getBorderColor() {
        setError("");
        return ColorParser.toColorName(graph.getBackground());
    }

    /**
     * Set the color of a specified graph.
     * @param colorStr the hex value of the color (e.g. "#FFFFFF")
     **/
    public void setGraphColor(java.lang.String colorStr, int index) {
        setError("");
        try {
            // Colors the equation in slot index; init calls this right after setMathML, so a
            // missing eqcolor parameter (null) goes straight to the canvas.
            graph.setInequalityColor(colorStr, index);
        } catch (Exception ex) {
            handleError("Error setting color " + colorStr + " in leafObject " 
                        + index);
        }
    }
    
    public String getGraphColor(int i) {
        setError("");
        String color = "";
        // Returns an empty string, with the error recorded, when the slot's color cannot be read
        // or named.
        try {
            color = ColorParser.toColorName(graph.getInequalityColor(i));
        } catch (Exception ex) {
            handleError("Could not get the color of graph #" + i);
        }
        return color;
    }

    /**
     * Set a particular equation (inequality) to graph with angled hatching.
     */
    public void setAngledHatching(java.lang.String str, int i) {
        setError("");
        try {
            // The string is passed unparsed to the canvas for slot i.
            graph.setInequalityHatching(str, i);
        } catch(Exception ex) {
            handleError("Error requesting angled hatching for leafObject " + i +
                        ": " + ex.getMessage());
        }
    }

    public boolean getAngledHatching(int i) {
        setError("");
        return graph.isInequalityHatched(i);
    }

    /**
     * Set the inset (border widths) for the graph
     **/
    public void setInset(java.lang.String insetStr) {
        setError("");
        try {
            // The text goes to the canvas as given; getInset reports the margin the canvas
            // actually uses.
            graph.setMargin(insetStr);
        } catch(Exception ex) {
            handleError("Error setting Inset: " + ex.getMessage());
        }
    }  
    public int getInset() {
        setError("");
        return graph.getEffectiveMargin();
    }

    /**
     * A null mode is ignored without recording an error. "all" and "none" are matched
     * case-insensitively, and any other value records an error without changing the state. For
     * "all", updateFields runs before the frame is shown, so the fields are current when it
     * appears.
     */
    public void showControls(String mode) {
        setError("");
        if(mode == null) {
            return;
        }
        if(mode.toLowerCase().equals("all")) {
            controlsShown = true;
            updateFields();
            if(hideButtonPanel != null) {
                hideButtonPanel.setVisible(true);
                toggleButton.setLabel(HIDE_LABEL);
            }
            if(controlsFrame != null) {
                controlsFrame.show();
            }
        } else if(mode.toLowerCase().equals("none")) {
            controlsShown = false;
            if(hideButtonPanel != null) {
                hideButtonPanel.setVisible(false);
            }
            if(controlsFrame != null) {
                controlsFrame.hide();
            }
        } else {
            handleError("Error: invalid showControls value: " + mode);
            return;
        }
    }
    
    /**
     * Reports whether controls are enabled, not whether the frame is currently on screen.
     */
    public boolean hasControls() {
        setError("");
        return controlsShown;
    }

    /**
     * Unlike most getters, this does not clear errorText.
     */
    public String getVersion() {
        return AppInfo.getVersion();
    }

    /**
     * Replaces or fills slot graphIndex. Any existing color is kept, the MathML is parsed into a
     * new expression, and the function type decides whether an InequalityLeaf or a FunctionLeaf is
     * built. The leaf is then wired to the expression and the canvas, added, and recomputed.
     * Failures are recorded, printed and rethrown, so refresh runs only on success.
     */
    public void setMathMLJ(String mathMLStr, int graphIndex) 
        throws Exception {
        // Null when the slot is empty; otherwise the old leaf is read only to keep its color.
        Inequality oldObj = (Annotation)graph.getInequality(graphIndex);
        Color savedColor = null;
        if(oldObj != null) {
            savedColor = oldObj.getColor();
        }
        
        try {
            Inequality obj;
            MathMLExpression eval = new MathMLExpression(binder);
            eval.setMathML(mathMLStr);
            int fnType = eval.getFunctionType();
            // 101 marks an inequality
            if(fnType == 101) {
                obj = new InequalityLeaf();
            } else {
                // Any other function type becomes a curve, and the type number itself is passed on
                // as its style.
                obj = new FunctionLeaf();
                ((FunctionLeaf)obj).setStyle(fnType);
            }

            // Keeping the old color means replacing an equation does not reset its color; a new
            // slot keeps the leaf's default.
            if(savedColor != null) {
                obj.setColor(savedColor);
            }
            
            ((Annotation)obj).setExpression(eval);
            obj.setCanvas(graph);
            // now, add to the canvas in the appropriate location
            graph.addInequality(obj, graphIndex);
            obj.recompute();
        } catch(Exception ex) {
            handleError("Error in equation " + graphIndex + ": " + ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }
        
        // Applies the fields if controls are shown and repaints the canvas with the new equation.
        refresh();
    }
    
    public String getMathMLJ(int graphIndex) throws Exception
    {
        // Failures propagate to the caller and errorText is left unchanged.
        return graph.getInequalityLabel(graphIndex);
    }
    
    /**
     * Attempts to remove the specified inequality from the graph.
     * @param i the index of the inequality to remove
     * @return true if successful, false otherwise
     */
    public boolean removeEquation(int i) {
        // An empty slot records an error and returns false. A successful removal does not clear
        // errorText, so an earlier message survives.
        Inequality obj = graph.getInequality(i);
        if(obj == null) {
            handleError("Can't remove equation " + i + ": it does not exist");
            return false;
        }
        
        graph.removeInequality(i);
        // Repaints so the removed curve disappears at once.
        refresh();
        
        return true;
    }

    public String getAppletInfo() {
        return "A MathML-savant multifunction grapher";
    }

    public String[][] getParameterInfo() {
        // Rows of {name, type, description}, the form Applet.getParameterInfo returns.
        String[][] info = {
                {"showcontrols", "boolean",
                 "Wether to show GUI or not"},
                // box data
                {"xmin", "double", "Left endpoint of x-axis"},
                {"xmax", "double", "Right endpoint of x-axis"},
                {"npts", "int", "Number of points per curve"},

                {"xaxis", "double | auto", "x-coordinate of origin"},
                {"yaxis", "double | auto", "y-coordinate of origin"},

                {"nxtics", "int", "number of tics on x-axis"},
                {"nytics", "int", "number of tics on y-axis"},

                // colors
                {"axescolor", "String", "hex value of color for axes"},
                {"labelcolor", "String", "hex value of color for labels"},
                {"graphbackground", "String", "hex value of color for plot area"},
                {"background", "String", "hex value of color for applet face"},

                {"inset", "int", "space sorrounding graph (in pixels)"},

                {"eqcolor0", "String", 
                 "hex value of color for curve"},
                {"eq0", "String", "MathML of function"},
                {"angledhatch0", "boolean", 
                 "do hatching in angle (for inequalities)"},
                {"eqcolor1", "String", 
                 "hex value of color for curve"},
                {"angledhatch1", "boolean", 
                 "do hatching in angle (for inequalities)"},
                {"eq1", "String", "MathML of function"},
                {"eqcolor2", "String", 
                 "hex value of color for curve"},
                {"eq2", "String", "MathML of function"},
                {"angledhatch2", "boolean", 
                 "do hatching in angle (for inequalities)"},
                {"eqcolor3", "String", 
                 "hex value of color for curve"},
                {"eq3", "String", "MathML of function"},
                {"angledhatch3", "boolean", 
                 "do hatching in angle (for inequalities)"},
                {"eqcolor4", "String", 
                 "hex value of color for curve"},
                {"eq4", "String", "MathML of function"},
                {"angledhatch4", "boolean", 
                 "do hatching in angle (for inequalities)"},
                {"eqcolor5", "String", 
                 "hex value of color for curve"},
                {"eq5", "String", "MathML of function"},
                {"angledhatch5", "boolean", 
                 "do hatching in angle (for inequalities)"},
                {"eqcolor6", "String", 
                 "hex value of color for curve"},
                {"eq6", "String", "MathML of function"},
                {"angledhatch6", "boolean", 
                 "do hatching in angle (for inequalities)"},
                {"eqcolor7", "String", 
                 "hex value of color for curve"},
                {"eq7", "String", "MathML of function"},
                {"angledhatch7", "boolean", 
                 "do hatching in angle (for inequalities)"},
                {"eqcolor8", "String", 
                 "hex value of color for curve"},    
                {"eq8", "String", "MathML of function"},
                {"angledhatch8", "boolean", 
                 "do hatching in angle (for inequalities)"},
                {"eqcolor9", "String", 
                 "hex value of color for curve"},
                {"eq9", "String", "MathML of function"},
                {"angledhatch9", "boolean", 
                 "do hatching in angle (for inequalities)"},
        };
        return info;
    }
    
    /**
     * Every recorded error passes through here; the message replaces errorText, and it is printed
     * to standard output only when printErrors is on.
     */
    public void handleError(String msg) {
        setError(msg);
        if(printErrors) {
            System.out.println(errorText);
        }
    }

    /**
     * test if the string value is the value of a numerical constant.
     * if recognized, return the value.
     *
     * @throws NumberFormatException if it can't be recognized
     */
    private double parseConstant(String value) {
        // Lower-cases the text and then matches it exactly, so "Pi" gives Math.PI while "2pi" or "
        // pi" throws NumberFormatException.
        value = value.toLowerCase();
        if(value.equals("-pi")) {
            return -Math.PI;
        }
        if(value.equals("pi")) {
            return Math.PI;
        }
        if(value.equals("-e")) {
            return -Math.E;
        }
        if(value.equals("e")) {
            return Math.E;
        }
        throw new NumberFormatException("Not a number");
    }

    /**
     * Walks up the parent chain from the applet and returns the first Frame it meets, or null if
     * the chain ends first; init uses it as the owner of the alert dialog.
     */
    private static Frame findFrame(Applet applet) {
        Component c = applet;
        Frame f = null;
        while (f == null && c != null) {
            if (c instanceof Frame)
                f = (Frame) c;
            c = c.getParent();
        }
        return f;
    }
}
