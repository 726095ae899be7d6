/*
 * Lets the user type a character as an entity name or as a decimal or hexadecimal code, preview
 * it, and insert it into the editor panel. Both constructors create the same components and call
 * buildUi, which lays them out and routes Enter in the field and the Preview button to
 * previewChar, OK to insertChar, Cancel and window closing to cancel, and Help to showHelp.
 * EntityTable resolves the text on both paths; a failed lookup clears the field and makes the
 * Preview canvas paint a red crossed box once. A good preview renders the character as MathML into
 * renderedSymbol, which the canvas reads back through its dialog reference.
 */
package VelbeLix.editor;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import VelbeLix.color.HelpViewer;
import VelbeLix.editor2.EquationFactory;
import VelbeLix.editor2.MathEditor;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.editor2.MathDocument;
import VelbeLix.editor2.RootCauseException;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.operators.Fonts;

/**
 * 一个允许用户插入由名称、十六进制或十进制数值标识的字符的类.
 */
public class InsertCharDialog extends Dialog implements ActionListener {

    /**
     * 许多类，包括此类，都需要一个权力机构，
     * 在本例中为MathEditorPanel对象，以调用任何重新格式化方法
     */
    private MathEditorPanel document  = null;
    private Panel           inputPanel;
    private Panel           fieldPanel;
    private Label           hintLabel;
    private TextField       charField;
    private Panel           previewPanel;
    /**
     * The canvas reads renderedSymbol and has its invalid flag set by this dialog, so the two
     * share state in both directions.
     */
    private Preview         preview;

    /**
     * 预览中呈现的符号
     */
    private MathDocument   renderedSymbol;
    private Panel          buttonPanel;
    private Button         okButton;
    private Button         cancelButton;
    /**
     * Labelled with the localized preview text; both its click and Enter on it run previewChar.
     */
    private Button         insertButton;
    private Button         helpButton;

    private ToolbarHost listener;

    /**
     * 实例化插入字符对话框的新实例
     *
     * @param mathEditorPanel 编辑面板
     * @param frame 父框架
     */
    public InsertCharDialog(MathEditorPanel mathEditorPanel, Frame frame) {
        // Modal, so showing it blocks the caller until hide; the title and hint are fixed strings,
        // not localized ones.
        super(frame, "插入字符", true);
        inputPanel = new Panel();
        fieldPanel = new Panel();
        hintLabel = new Label("名称, #xNNNN (16进制) or #NNNN (10进制)");
        charField = new TextField(6);
        previewPanel = new Panel();
        preview = new Preview(this);
        buttonPanel = new Panel();
        okButton = new Button(LocaleStrings.getOkLabel());
        cancelButton = new Button(LocaleStrings.getCancelLabel());
        insertButton = new Button(LocaleStrings.getPreviewLabel());
        helpButton = new Button(LocaleStrings.getHelpLabel());
        document = mathEditorPanel;
        // Must come after every component field and the panel are assigned, since buildUi reads
        // document.background and adds and wires all of them.
        buildUi();
    }

    /**
     * 实例化插入字符对话框的新实例
     *
     * @param mathEditorPanel 编辑面板
     * @param dialog dialog parent
     */
    public InsertCharDialog(MathEditorPanel mathEditorPanel, Dialog dialog) {
        super(dialog, "插入字符", true);
        inputPanel = new Panel();
        fieldPanel = new Panel();
        hintLabel = new Label("名称, #xNNNN (16进制) or #NNNN (10进制)");
        charField = new TextField(6);
        previewPanel = new Panel();
        preview = new Preview(this);
        buttonPanel = new Panel();
        okButton = new Button(LocaleStrings.getOkLabel());
        cancelButton = new Button(LocaleStrings.getCancelLabel());
        insertButton = new Button(LocaleStrings.getPreviewLabel());
        helpButton = new Button(LocaleStrings.getHelpLabel());
        document = mathEditorPanel;
        buildUi();
    }

    /**
     * 构建用户界面元素
     */
    private void buildUi() {
        setBackground(document.background);
        setFont(Fonts.defaultFont);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // A single constraints object is reused for every add, and each field keeps its value into
        // later adds until it is reset, so the order of the assignments below matters.
        inputPanel.setLayout(new GridBagLayout());

        fieldPanel.setLayout(new GridBagLayout());
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        fieldPanel.add(charField, gridBagConstraints);
        charField.setFont(new Font("Monospaced", Font.PLAIN, 12));
        charField.addTextListener(new TextListener() {
            public void textValueChanged(TextEvent textevent) {
            }
        });
        // Enter in the field fires an action with the field as source, which actionPerformed sends
        // to previewChar.
        charField.addActionListener(this);
        // The hint goes in row 1 under the field, keeping the top inset of 10 and anchored at the
        // bottom-left of its cell.
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.gridy = 1;
        hintLabel.setFont(Fonts.defaultFont);
        fieldPanel.add(hintLabel, gridBagConstraints);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // fieldPanel takes cell (0,0) and the preview panel cell (1,0), so the field and the
        // preview sit side by side with no inset.
        inputPanel.add(fieldPanel, gridBagConstraints);
        previewPanel.add(preview);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridx = 1;
        // fill 0 is NONE, which keeps the preview panel at its preferred size.
        gridBagConstraints.fill = 0;
        inputPanel.add(previewPanel, gridBagConstraints);
        buttonPanel.setBackground(document.background);
        buttonPanel.setLayout(new GridBagLayout());
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridx = 0;
        buttonPanel.add(okButton, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        buttonPanel.add(cancelButton, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        buttonPanel.add(insertButton, gridBagConstraints);
        // gridwidth 0 is REMAINDER, so Help ends the row; with weightx 1 and anchor EAST it takes
        // the spare width and sits at the right edge.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.gridx = 3;
        buttonPanel.add(helpButton, gridBagConstraints);
        // Enter on a focused button runs the same method that clicking it runs through
        // actionPerformed.
        okButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent keyevent) {
                if (keyevent.getKeyCode() == '\n')
                {
                    insertChar();
                }
            }
        });
        cancelButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent keyevent) {
                if (keyevent.getKeyCode() == '\n')
                {
                    cancel();
                }
            }
        });
        insertButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent keyevent) {
                if (keyevent.getKeyCode() == '\n')
                {
                    previewChar();
                }
            }
        });
        helpButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent keyevent) {
                if (keyevent.getKeyCode() == '\n')
                {
                    showHelp();
                }
            }
        });
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        insertButton.addActionListener(this);
        helpButton.addActionListener(this);
        // inputPanel fills horizontally (fill 2 is HORIZONTAL) and takes all the weight, while
        // buttonPanel below gets no weight and hugs the left.
        setLayout(new GridBagLayout());
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.fill = 2;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(inputPanel, gridBagConstraints);
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(buttonPanel, gridBagConstraints);
        // Sizes the dialog to its preferred size once every component is added; resizing is then
        // turned off.
        pack();
        setResizable(false);
        // Closing the window clears the field and hides the dialog, exactly as Cancel does.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windoweevent) {
                cancel();
            }
        });
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (source == okButton) {
            insertChar();
        } else if (source == cancelButton) {
            cancel();
        } else if (source == helpButton) {
            showHelp();
        } else if ((source == insertButton) || (source == charField)) {
            previewChar();
        }
    }

    /**
     * 将输入的字符作为新节点插入编辑器
     */
    final void insertChar() {
        String text = charField.getText();
        char c =VelbeLix.operators.EntityTable.resolveChar(text);
        
        // 无法识别的输入：清空并标记为无效
        if (c == '\uEFFE') {
            charField.setText("");
            preview.invalid = true;
            // The field is emptied and the dialog stays open; the red cross appears only on the
            // next paint.
            preview.repaint();

            return;
        } 

        // Names and numeric forms are wrapped as an entity reference, so "alpha" becomes
        // "&alpha;". A single literal character is inserted as typed.
        if (text.length() > 1) {
            text = "&" + text + ";";
        } 

        MathEditor mathEditor = (MathEditor)document.getEditorModel();
        // The resolved character decides the node type: one found in OperatorTable becomes a
        // MathOperator, any other an IdentifierNode; either way the node receives the typed or
        // entity text, not c.
        boolean flag = VelbeLix.operators.OperatorTable.isOperator(c + "");
        MathBox   mathBox    = null;
        if (flag) {
        	mathBox = new MathOperator(mathEditor);
        } else {
        	mathBox = new IdentifierNode(mathEditor);
        }

        mathBox.appendText(text);
        // Insertion goes through the panel; resetInput then clears the field and hides, so the
        // dialog opens empty the next time.
        document.insertBox(mathBox);
        resetInput();
    }

    /**
     * Dropping renderedSymbol makes the canvas paint blank until a new preview is rendered.
     */
    private void resetInput() {
        charField.setText("");
        renderedSymbol = null;
        this.hide();
    }

    final void cancel() {
        resetInput();
    }

    /**
     * 呈现预览
     */
    final void previewChar() {
        char c =VelbeLix.operators.EntityTable.resolveChar(charField.getText());
        
        // Same failure handling as insertChar; on success the field keeps its text and takes focus
        // again so the user can edit and preview once more.
        if (c == '\uEFFE') {
            charField.setText("");
            preview.invalid = true;
            preview.repaint();

            return;
        } 
       
        renderPreview(c);
        charField.requestFocus();
    }

    final void showHelp() {
        // Same applet test and help split as the property dialogs, for the single InsertSymbol
        // topic.
        if (isInApplet()) {
            document.openLink("InsertSymbol");
        } else {
            new HelpViewer(document.getOwnerWindow(), this, "InsertSymbol");
        }
    }

    protected boolean isInApplet() {
        Component component;

        // Walks up from the panel; the result is true only if the panel or one of its ancestors is
        // an Applet.
        for (component = document;
                (!(component instanceof Applet) && (component != null));
                component = component.getParent()) {
        }

        if (component != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 呈现
     *
     * @参数   c 要预览的字符
     */
    private void renderPreview(char c) {
        // Wraps the resolved character in a one-element MathML document and renders it for the
        // preview canvas.
        String mathml = "<math><mi>" + c + "</mi></math>";

        try {
            renderedSymbol = EquationFactory.createFromStrings(mathml,
                                                                          "24",
                                                                          "white",
                                                                          "black",
                                                                          preview);
        } catch (RootCauseException rootcauseexception) {
            System.out.println("Exception: " + rootcauseexception.toString());
        }

        preview.repaint();
    }

    /**
     * 在预览窗格中显示符号
     */
    private static class Preview extends Canvas {
        /**
         * 在预览窗格中绘制预览时留出边距
         */
        final static int      MARGIN = 5;

        /**
         * 预览宽度
         */
        final static int      WIDTH = 50;

        /**
         * 预览高度
         */
        final static int      HEIGHT = 50;

        /**
         * 为真时绘制表示无效输入的红叉
         */
        public boolean        invalid;
        /**
         * Back reference used only to read renderedSymbol at paint time.
         */
        private final InsertCharDialog dialog;

        public Preview(InsertCharDialog dialog) {
            this.dialog = dialog;
            invalid = false;
            setBackground(Color.white);
            // Fixed 50 by 50 size, which paint relies on instead of asking for its current size.
            setSize(WIDTH, HEIGHT);
        }

        public void paint(Graphics graphics) {
            if (!invalid) {
                if (this.dialog.renderedSymbol != null) {
                    Image image = this.dialog.renderedSymbol.renderToImage(32, 0, "black", "white",
                                                            0, false,
                                                            "center",
                                                            "center",
                                                            0, 0, 0, 0);
                    float fWidth = image.getWidth(this);
                    float fHeight = image.getHeight(this);

                    // figure out a scaling factor automatically
                    float scaleFactor = Math.min(Math.min((HEIGHT - (2 * MARGIN)) / fWidth ,
                    		(WIDTH - (2 * MARGIN)) / fHeight) , 1);
                   
                    // The scale fits the image into the 40-pixel area left inside the margins and
                    // never enlarges it: an 80 by 40 image gives min(40/80, 40/40, 1) = 0.5, so it
                    // is drawn 40 by 20 at (5, 15), centred in the canvas.
                    int iWidth = Math.round(fWidth * scaleFactor);
                    int iHeight = Math.round(fHeight* scaleFactor);
                    graphics.drawImage(image,
                                       (int) Math.round((WIDTH - iWidth) / 2.0D),
                                       (int) Math.round((HEIGHT - iHeight) / 2.0D),
                                       iWidth,  // new width in pixels
                                       iHeight, // new height in pixels
                                       this);
                } else {
                    // There is no symbol yet, or resetInput dropped it, so the canvas is blanked.
                    graphics.clearRect(0, 0, WIDTH, HEIGHT);
                }
            } else {
                Color color = graphics.getColor();
                graphics.setColor(Color.red);
                // The first four lines draw a box inset by MARGIN and the last two draw its
                // diagonals.
                graphics.drawLine(MARGIN, MARGIN, WIDTH - MARGIN, MARGIN);
                graphics.drawLine(MARGIN, HEIGHT - MARGIN,
                                  WIDTH - MARGIN, HEIGHT - MARGIN);
                graphics.drawLine(WIDTH - MARGIN, HEIGHT - MARGIN,
                                  WIDTH - MARGIN, MARGIN);
                graphics.drawLine(MARGIN, HEIGHT - MARGIN, MARGIN, MARGIN);
                graphics.drawLine(MARGIN, MARGIN, WIDTH - MARGIN, HEIGHT - MARGIN);
                graphics.drawLine(MARGIN, HEIGHT - MARGIN, WIDTH - MARGIN, MARGIN);
                graphics.setColor(color);
                // Cleared after drawing, so the cross shows for one paint only and the next
                // repaint shows the symbol or a blank canvas.
                invalid = false;
            }
        }
    }

}
