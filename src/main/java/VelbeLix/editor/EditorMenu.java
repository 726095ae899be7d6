/*
 * Builds a popup menu of six submenus (File, Edit, Insert, Properties, Preferences, Help) and
 * turns each item click into a call on the MathEditorPanel given to the constructor, either a
 * named method or insertKey with a fixed code. buildMenus must run once before the menu is used.
 * The build methods record item positions in the index fields, applyFontToMenu registers this
 * object as the listener on each item, and collectSelectionItems then gathers the insert items
 * that updateItemsForNodeType switches as a group. actionPerformed routes by action command, and
 * the enable, disable and update methods change item states in place through the recorded
 * positions.
 */
package VelbeLix.editor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import VelbeLix.color.AppInfo;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.MathOperator;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.MenuListener;

public class EditorMenu extends JPopupMenu implements ActionListener, MenuListener, ContextMenu {

    /**
     * The menus are created empty in the constructor. buildMenus fills them and adds them to this
     * popup.
     */
    protected JMenu fileMenu, editMenu, insertMenu, propertiesMenu, helpMenu, preferencesMenu;
    /**
     * Receives every command that actionPerformed dispatches.
     */
    protected MathEditorPanel controller;

    /**
     * Item positions recorded while the menus are built. They stay -1 until buildMenus runs, and
     * JMenu.getItem throws on a negative position, so the enable and disable methods must not be
     * called before buildMenus. Positions count separators too.
     */
    protected int undoIndex = -1,
            cutIndex = -1, copyIndex = -1, pasteIndex = -1, saveIndex = -1,
            layoutsMenuIndex = -1, scriptsMenuIndex = -1,
            layoutFirstIndex = -1,
            layoutSecondIndex = -1,
            layoutThirdIndex = -1,
            layoutFourthIndex = -1,
            scriptsFirstIndex = -1,
            scriptsSecondIndex = -1,
            scriptsThirdIndex = -1, scriptsSixthIndex = -1,
            scriptsFifthIndex = -1, scriptsSeventhIndex = -1,
            scriptsFourthIndex = -1, tableInsertIndex = -1,
            extraInsertIndex=-1,
            layoutFifthIndex = -1,
            layoutSixthIndex = -1, layoutSeventhIndex = -1,
            layoutEighthIndex = -1, layoutNinthIndex = -1,
            layoutTenthIndex = -1, layoutEleventhIndex = -1,
            actionsMenuIndex = -1;

    /**
     * Insert-menu items whose enabled state updateItemsForNodeType switches together. Filled once
     * by collectSelectionItems.
     */
    protected Vector selectionItems;

    public EditorMenu(MathEditorPanel controller) {

        super();
        // Created here so that collectSelectionItems can append to it straight away.
        this.selectionItems = new Vector();
        this.fileMenu = new JMenu("File");
        this.editMenu = new JMenu("Edit");
        this.insertMenu = new JMenu("Insert");
        this.propertiesMenu = new JMenu("Properties");
        this.preferencesMenu = new JMenu("Preferences");
        this.helpMenu = new JMenu("Help");

        // Makes Swing show the popup in a heavyweight window, which it needs to appear above
        // heavyweight AWT components.
        setLightWeightPopupEnabled(false);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        // The command is the item's label text, because no item sets its own command except the
        // parenthesized layout item. The first branch that matches wins, so a longer prefix must
        // stay ahead of a shorter one it begins with: the three Save As checks come before plain
        // Save, and Table Properties comes before Table. A command that matches no branch is
        // ignored.
        String command = e.getActionCommand();
        if (command.startsWith("New")) {
            controller.newEquation();
        } else if (command.startsWith("Open MathML")) {
            controller.openEquation();
        } else if (command.equals("Quit")) {
            controller.quitEditor();
        } else if (command.startsWith("Undo")) {
            controller.undo();
        } else if (command.startsWith("Cut")) {
            controller.cutSelection();
        } else if (command.equals("Copy")) {
            controller.copySelection();
        } else if (command.startsWith("Paste")) {
            controller.pasteFromClipboard();
        } else if (command.startsWith("Select")) {
            controller.insertKey(212);
        } else if (command.startsWith("Save As HTML Applet")) {
            controller.insertKey(129);
        } else if (command.startsWith("Save As Image")) {
            controller.insertKey(130);
        } else if (command.startsWith("Save As MathML")) {
            controller.insertKey(131);
        } else if (command.startsWith("Save")) {
            controller.saveEquation();
        } else if (command.startsWith("Font Properties")) {
            controller.insertKey(132);
        } else if (command.startsWith("Operator Properties")) {
            controller.insertKey(133);
        } else if (command.startsWith("Table Properties")) {
            controller.insertKey(134);
        } else if (command.startsWith("Layout Properties")) {
            controller.insertKey(135);
        } else if (command.startsWith("Action Properties")) {
            controller.insertKey(136);
        } else if (command.startsWith("Copy As MathML")) {
            controller.insertKey(126);
        } else if (command.startsWith("Copy As HTML Image")) {
            controller.insertKey(127);
        } else if (command.startsWith("Copy As HTML Applet")) {
            controller.insertKey(125);
        } else if (command.startsWith("Copy MathPlayer Declaration")) {
            controller.insertKey(209);
        } else if (command.startsWith("Copy Math Stylesheet Declaration")) {
            controller.insertKey(210);
        } else if (command.startsWith("Copy Mozilla Declaration")) {
            controller.insertKey(211);
        } else if (command.startsWith("Show System Clipboard")) {
            controller.insertKey(128);
        } else if (command.startsWith("Image Export")) {
            controller.insertKey(123);
        } else if (command.startsWith("MathML Export")) {
            controller.insertKey(124);
        } else if (command.startsWith("Applet Export")) {
            controller.insertKey(121);
        } else if (command.startsWith("General")) {
            controller.insertKey(137);
        } else if (command.startsWith("About")) {
            controller.insertKey(120);
        } else if (command.endsWith("Help")) {
            controller.insertKey(99);
        } else if (command.startsWith(LocaleStrings.getExpressionGroupLabel())) {
            controller.insertKey(10);
        } else if (command.startsWith(LocaleStrings.getFractionLabel())) {
            controller.insertKey(7);
        } else if (command.startsWith(LocaleStrings.getSquareRootLabel())) {
            controller.insertKey(8);
        } else if (command.startsWith(LocaleStrings.getRadicalLabel())) {
            controller.insertKey(9);
        } else if (command.startsWith(LocaleStrings.getSubscriptLabel())) {
            controller.insertKey(1);
        } else if (command.startsWith(LocaleStrings.getSuperscriptLabel())) {
            controller.insertKey(2);
        } else if (command.startsWith(LocaleStrings.getSubSuperscriptLabel())) {
            controller.insertKey(3);
        } else if (command.startsWith(LocaleStrings.getMultiscriptsLabel())) {
            controller.insertKey(140);
        } else if (command.startsWith(LocaleStrings.getUnderscriptLabel())) {
            controller.insertKey(4);
        } else if (command.startsWith(LocaleStrings.getOverscriptLabel())) {
            controller.insertKey(5);
        } else if (command.startsWith(LocaleStrings.getUnderOverscriptLabel())) {
            controller.insertKey(6);
        } else if (command.startsWith("Table")) {
            controller.insertKey(47);
        } else if (command.startsWith(LocaleStrings.getStyleChangeLabel())) {
            controller.insertKey(11);
        } else if (command.startsWith(LocaleStrings.getTextLabel())) {
            controller.insertKey(12);
        } else if (command.startsWith(LocaleStrings.getParenthesizedLabel())) {
            controller.insertKey(14);
        } else if (command.startsWith(LocaleStrings.getToggleLabel())) {
            controller.insertKey(202);
        } else if (command.startsWith(LocaleStrings.getStatuslineLabel())) {
            controller.insertKey(213);
        } else if (command.startsWith(LocaleStrings.getHighlightLabel())) {
            controller.insertKey(214);
        } else if (command.startsWith(LocaleStrings.getLinkLabel())) {
            controller.insertKey(203);
        } else if (command.startsWith(LocaleStrings.getMouseoverLabel())) {
            controller.insertKey(204);
        } else if (command.startsWith(LocaleStrings.getNestedActionsLabel())) {
            controller.insertKey(215);
        } else if (command.startsWith(LocaleStrings.getSymbolLabel())) {
            controller.insertKey(138);
        }


    }

    /**
     * All of these toggles use positions recorded by the build methods, so they only work after
     * buildMenus.
     */
    public void disableEditPaste() {
        editMenu.getItem(pasteIndex).setEnabled(false);
    }

    public void enableEditPaste() {
        editMenu.getItem(pasteIndex).setEnabled(true);
    }

    public void disableFileSave() {
        this.fileMenu.getItem(saveIndex).setEnabled(false);
    }

    public void enableFileSave() {
        this.fileMenu.getItem(saveIndex).setEnabled(true);
    }

    /**
     * The item's text changes, for example to "Save Equation1" when name is "Equation1". Because
     * no command was set, the command changes with it and still begins with Save, so it reaches
     * saveEquation unless name makes it begin with one of the Save As prefixes tested earlier.
     */
    public void setFileSaveLabel(String name) {
        this.fileMenu.getItem(saveIndex).setLabel("Save " + name);
    }

    public void disableEditUndo() {
        editMenu.getItem(undoIndex).setEnabled(false);
    }

    public void enableEditUndo() {
        editMenu.getItem(undoIndex).setEnabled(true);
    }

    public void disableEditCut() {
        editMenu.getItem(cutIndex).setEnabled(false);
    }

    public void enableEditCut() {
        editMenu.getItem(cutIndex).setEnabled(true);
    }

    public void disableEditCopy() {
        editMenu.getItem(copyIndex).setEnabled(false);
    }

    public void enableEditCopy() {
        editMenu.getItem(copyIndex).setEnabled(true);
    }

    /**
     * Call this once. Calling it again would add a second copy of every item and register this
     * object as listener a second time.
     */
    public void buildMenus(java.awt.Font menuFont) {

        buildFileMenu(menuFont);
        buildEditMenu(menuFont);
        buildInsertMenu(menuFont);
        buildPropertiesMenu(menuFont);
        buildPreferencesMenu(menuFont);
        buildHelpMenu(menuFont);

        add(fileMenu);
        add(editMenu);
        add(insertMenu);
        add(propertiesMenu);
        add(preferencesMenu);
        add(helpMenu);

        // This must follow buildInsertMenu, because it reads the Insert positions that method
        // records.
        collectSelectionItems();

    }

    /**
     * The File menu positions run New 0, separator 1, Open MathML 2, Save 3, separator 4, then the
     * three Save As items and Quit.
     */
    protected void buildFileMenu(java.awt.Font menuFont) {

        fileMenu.setFont(menuFont);
        //--------------------------------file menu--------------
        JMenuItem item = new JMenuItem("New", KeyEvent.VK_N);
        fileMenu.add(item);
        fileMenu.addSeparator();
        item = new JMenuItem("Open MathML", KeyEvent.VK_O);
        fileMenu.add(item);
        item = new JMenuItem("Save", KeyEvent.VK_S);
        fileMenu.add(item);
        // Because of the separator before Open MathML, this gives 3.
        saveIndex = fileMenu.getItemCount() - 1;
        fileMenu.addSeparator();
        item = new JMenuItem("Save As HTML Applet");
        fileMenu.add(item);
        item = new JMenuItem("Save As Image");
        fileMenu.add(item);
        item = new JMenuItem("Save As MathML");
        fileMenu.add(item);
        fileMenu.addSeparator();
        item = new JMenuItem("Quit", KeyEvent.VK_Q);
        fileMenu.add(item);

        // Save starts disabled. enableFileSave turns it on.
        disableFileSave();
        // The full count is passed so that separators are visited too. applyFontToMenu skips them,
        // because getItem returns null for them.
        applyFontToMenu(fileMenu, menuFont, fileMenu.getItemCount());

    }

    /**
     * The Edit menu positions run Undo 0, separator 1, Cut 2, Copy 3, Paste 4. These are the
     * values stored in undoIndex, cutIndex, copyIndex and pasteIndex.
     */
    protected void buildEditMenu(java.awt.Font menuFont) {

        editMenu.setFont(menuFont);
        //------------------------------edit menu---------------------------

        JMenuItem item = new JMenuItem("Undo", KeyEvent.VK_U);
        editMenu.add(item);
        undoIndex = editMenu.getItemCount() - 1;
        editMenu.addSeparator();

        item = new JMenuItem("Cut", KeyEvent.VK_X);
        editMenu.add(item);
        cutIndex = editMenu.getItemCount() - 1;

        item = new JMenuItem("Copy", KeyEvent.VK_C);
        editMenu.add(item);
        copyIndex = editMenu.getItemCount() - 1;

        item = new JMenuItem("Paste", KeyEvent.VK_V);
        editMenu.add(item);
        pasteIndex = editMenu.getItemCount() - 1;

        item = new JMenuItem(LocaleStrings.getSelectAllLabel(), KeyEvent.VK_A);
        editMenu.add(item);

        JMenu subMenu = new JMenu("Copy Special");
        item = new JMenuItem("Copy As HTML Applet Tag");
        subMenu.add(item);
        item = new JMenuItem("Copy As HTML Image Tag");
        subMenu.add(item);
        item = new JMenuItem("Copy As MathML");
        subMenu.add(item);
        subMenu.addSeparator();
        item = new JMenuItem("Copy MathPlayer Declaration");
        subMenu.add(item);
        item = new JMenuItem("Copy Math Stylesheet Declaration");
        subMenu.add(item);
        item = new JMenuItem("Copy Mozilla Declaration");
        subMenu.add(item);
        // A submenu needs its own pass. The parent's pass reaches only the submenu entry itself
        // and none of the items inside it.
        applyFontToMenu(subMenu, menuFont, subMenu.getItemCount());
        editMenu.add(subMenu);
        editMenu.addSeparator();

        item = new JMenuItem("Show System Clipboard");
        editMenu.add(item);

        // Undo, Cut and Copy start disabled. Paste stays enabled until disableEditPaste is called.
        disableEditUndo();
        disableEditCut();
        disableEditCopy();
        applyFontToMenu(editMenu, menuFont, editMenu.getItemCount());

    }

    /**
     * The Insert menu positions run Layouts 0, Scripts 1, Symbol 2, Table 3, separator 4, Actions
     * 5.
     */
    protected void buildInsertMenu(java.awt.Font menuFont) {

        insertMenu.setFont(menuFont);
        //-----------------------------insert menu-------------------------

        JMenu subMenu = new JMenu("Layouts");
        JMenuItem item = new JMenuItem(LocaleStrings.getFractionLabel(), KeyEvent.VK_F);
        subMenu.add(item);
        // Each index field takes the position of the item just added, whatever its name says. Here
        // layoutSecondIndex is 0, and layoutFirstIndex, set after the expression group item, ends
        // as 5.
        layoutSecondIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getSquareRootLabel(), KeyEvent.VK_Q);
        subMenu.add(item);
        layoutThirdIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getRadicalLabel(), KeyEvent.VK_R);
        subMenu.add(item);
        layoutFourthIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getStyleChangeLabel(), KeyEvent.VK_Y);
        subMenu.add(item);
        layoutFifthIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getTextLabel(), KeyEvent.VK_T);
        subMenu.add(item);
        layoutSixthIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getExpressionGroupLabel(), KeyEvent.VK_R);
        subMenu.add(item);
        layoutFirstIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getParenthesizedLabel() + " ", KeyEvent.VK_P);
        item.setActionCommand(LocaleStrings.getParenthesizedLabel());
        subMenu.add(item);
        layoutSeventhIndex = subMenu.getItemCount() - 1;
        
        applyFontToMenu(subMenu, menuFont, subMenu.getItemCount());
        insertMenu.add(subMenu);
        // Set only after the add, so it holds the Layouts submenu's own position, 0, which
        // collectSelectionItems casts back to JMenu.
        layoutsMenuIndex = insertMenu.getItemCount() - 1;
        
        subMenu = new JMenu("Scripts");
        item = new JMenuItem(LocaleStrings.getSubscriptLabel(), KeyEvent.VK_B);
        subMenu.add(item);
        scriptsFirstIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getSuperscriptLabel(), KeyEvent.VK_P);
        subMenu.add(item);
        scriptsSecondIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getSubSuperscriptLabel());
        subMenu.add(item);
        scriptsThirdIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getMultiscriptsLabel());
        subMenu.add(item);
        scriptsFourthIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getUnderscriptLabel());
        subMenu.add(item);
        // The underscript item sits at 4 and the overscript item at 5, so scriptsSixthIndex is 4
        // and scriptsFifthIndex is 5.
        scriptsSixthIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getOverscriptLabel());
        subMenu.add(item);
        scriptsFifthIndex = subMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getUnderOverscriptLabel());
        subMenu.add(item);
        scriptsSeventhIndex = subMenu.getItemCount() - 1;
        applyFontToMenu(subMenu, menuFont, subMenu.getItemCount());
        insertMenu.add(subMenu);
        scriptsMenuIndex = insertMenu.getItemCount() - 1;

        item = new JMenuItem(LocaleStrings.getSymbolLabel());
        insertMenu.add(item);
        // The Symbol item is at 2 and the Table item is at 3. Both go into selectionItems as plain
        // items.
        extraInsertIndex = insertMenu.getItemCount() - 1;

        item = new JMenuItem("Table");
        insertMenu.add(item);
        tableInsertIndex = insertMenu.getItemCount() - 1;

        insertMenu.addSeparator();

        subMenu = new JMenu("Actions");
        actionsMenuIndex = insertMenu.getItemCount() - 1;
        item = new JMenuItem(LocaleStrings.getToggleLabel());
        subMenu.add(item);
        item = new JMenuItem(LocaleStrings.getStatuslineLabel());
        subMenu.add(item);
        item = new JMenuItem(LocaleStrings.getHighlightLabel());
        subMenu.add(item);
        item = new JMenuItem(LocaleStrings.getLinkLabel());
        subMenu.add(item);
        subMenu.addSeparator();
        item = new JMenuItem(LocaleStrings.getMouseoverLabel());
        subMenu.add(item);
        item = new JMenuItem(LocaleStrings.getNestedActionsLabel());
        subMenu.add(item);
        // The Actions items get listeners here but are not added to selectionItems, so
        // updateItemsForNodeType leaves them alone.
        applyFontToMenu(subMenu, menuFont, subMenu.getItemCount());
        insertMenu.add(subMenu);

        // Runs last, so that each top-level Insert entry, including the three submenus, gets the
        // font and this listener.
        applyFontToMenu(insertMenu, menuFont, insertMenu.getItemCount());
    }

    /**
     * The order here is fixed: Font 0, Operator 1, Layout 2, Table 3, Action 4.
     * updateMenuState addresses items by these positions.
     */
    protected void buildPropertiesMenu(java.awt.Font menuFont) {

        // The Properties menu has no separators, so each getItem position used by updateMenuState
        // and disableCopyMenuItems returns a real item.
        propertiesMenu.setFont(menuFont);
        //-------------------------properties menu-------------------------
        JMenuItem item = new JMenuItem("Font Properties");
        propertiesMenu.add(item);

        item = new JMenuItem("Operator Properties");
        propertiesMenu.add(item);

        item = new JMenuItem("Layout Properties");
        propertiesMenu.add(item);

        item = new JMenuItem("Table Properties");
        propertiesMenu.add(item);

        item = new JMenuItem("Action Properties");
        propertiesMenu.add(item);


        applyFontToMenu(propertiesMenu, menuFont, propertiesMenu.getItemCount());
    }

    protected void buildPreferencesMenu(java.awt.Font menuFont) {

        // Each label here begins with the prefix actionPerformed tests for it: Applet Export,
        // Image Export, MathML Export or General.
        preferencesMenu.setFont(menuFont);
        //--------------------Preferences Menu---------------------
        JMenuItem item = new JMenuItem("Applet Export Preferences...");
        preferencesMenu.add(item);

        item = new JMenuItem("Image Export Preferences...");
        preferencesMenu.add(item);

        item = new JMenuItem("MathML Export Preferences...");
        preferencesMenu.add(item);

        preferencesMenu.addSeparator();
        item = new JMenuItem("General Editing Preferences...");
        preferencesMenu.add(item);

        applyFontToMenu(preferencesMenu, menuFont, preferencesMenu.getItemCount());
    }

    protected void buildHelpMenu(java.awt.Font menuFont) {

        // Both labels include AppInfo.getAppName(). The first ends in Help, and the second begins
        // with About, which is how actionPerformed tells them apart.
        helpMenu.setFont(menuFont);
        //--------------------Help Menu---------------------
        JMenuItem item = new JMenuItem(AppInfo.getAppName() + " Editor Help");
        helpMenu.add(item);
        helpMenu.addSeparator();

        item = new JMenuItem("About " + AppInfo.getAppName() + " Editor");
        helpMenu.add(item);

        applyFontToMenu(helpMenu, menuFont, helpMenu.getItemCount());
    }

    /**
     * Sets the font on, and adds this object as action listener to, the first numItems entries of
     * theMenu. addActionListener does not skip listeners already added, so each menu must pass
     * through here only once, or every click would be dispatched twice.
     */
    public void applyFontToMenu(JMenu theMenu, java.awt.Font menuFont, int numItems) {

        for (int i = 0; i < numItems; i++) {
            // getItem returns null for separators, which are skipped.
            if (theMenu.getItem(i) != null) {
                theMenu.getItem(i).setFont(menuFont);
                theMenu.getItem(i).addActionListener(this);
            }
        }
    }

    /**
     * Adds 16 items in a fixed order: the seven Layouts items, the seven Scripts items, Table,
     * then Symbol. Each is added only if its recorded position is not -1.
     */
    protected void collectSelectionItems() {

        if (insertMenu == null) {
            System.out.println("Can't be!");
        } else {
            if (layoutsMenuIndex > -1) {
                // This local hides the field within the if block. The cast relies on the recorded
                // position holding the submenu.
                JMenu insertMenu = (JMenu) this.insertMenu.getItem(layoutsMenuIndex);
                if (layoutFirstIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutFirstIndex));
                }
                if (layoutSecondIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutSecondIndex));
                }
                if (layoutThirdIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutThirdIndex));
                }
                if (layoutFourthIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutFourthIndex));
                }
                if (layoutFifthIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutFifthIndex));
                }
                if (layoutSixthIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutSixthIndex));
                }
                if (layoutSeventhIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutSeventhIndex));
                }
                // The eighth to eleventh layout positions are never set by buildInsertMenu, so
                // they stay -1 and these items are skipped.
                if (layoutEighthIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutEighthIndex));
                }
                if (layoutNinthIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutNinthIndex));
                }
                if (layoutTenthIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutTenthIndex));
                }
                if (layoutEleventhIndex > -1) {
                    selectionItems.add(insertMenu.getItem(layoutEleventhIndex));
                }
            }
            if (scriptsMenuIndex > -1) {
                JMenu insertMenu = (JMenu) this.insertMenu.getItem(scriptsMenuIndex);
                if (scriptsFirstIndex > -1) {
                    selectionItems.add(insertMenu.getItem(scriptsFirstIndex));
                }
                if (scriptsSecondIndex > -1) {
                    selectionItems.add(insertMenu.getItem(scriptsSecondIndex));
                }
                if (scriptsThirdIndex > -1) {
                    selectionItems.add(insertMenu.getItem(scriptsThirdIndex));
                }
                if (scriptsFourthIndex > -1) {
                    selectionItems.add(insertMenu.getItem(scriptsFourthIndex));
                }
                if (scriptsFifthIndex > -1) {
                    selectionItems.add(insertMenu.getItem(scriptsFifthIndex));
                }
                if (scriptsSixthIndex > -1) {
                    selectionItems.add(insertMenu.getItem(scriptsSixthIndex));
                }
                if (scriptsSeventhIndex > -1) {
                    selectionItems.add(insertMenu.getItem(scriptsSeventhIndex));
                }
            }
            if (tableInsertIndex > -1) {
                // The locals are scoped to their if blocks, so insertMenu here is the field again,
                // the top-level Insert menu.
                selectionItems.add(insertMenu.getItem(tableInsertIndex));
            }
            if (extraInsertIndex > -1) {
                selectionItems.add(insertMenu.getItem(extraInsertIndex));
            }
        }


    }

    /**
     * The names are compared with fully qualified class names. A null name throws
     * NullPointerException. If neither name matches, the items keep their current state.
     */
    public void updateItemsForNodeType(boolean isRoot, String topLSName, String bottomRSName) {

        // First, disable the group when the bottom name is one of the four container classes.
        if (bottomRSName.equals("VelbeLix.schema.MRow") || bottomRSName.equals("VelbeLix.schema.MStyle") ||
                bottomRSName.equals("VelbeLix.schema.Box") || bottomRSName.equals("VelbeLix.schema.MTd")) {
            for (int i = 0; i < selectionItems.size(); i++) {
                ((JMenuItem) selectionItems.elementAt(i)).setEnabled(false);
            }
        }
        // This runs second, so it wins when both names match. For example, a top name of MRow and
        // a bottom name of MTd ends with every item enabled.
        if (topLSName.equals("VelbeLix.schema.MRow") || topLSName.equals("VelbeLix.schema.MStyle") || topLSName.equals("VelbeLix.schema.Box") || topLSName.equals("VelbeLix.schema.MTd")) {
            for (int i = 0; i < selectionItems.size(); i++) {
                ((JMenuItem) selectionItems.elementAt(i)).setEnabled(true);
            }
        }
    }

    /**
     * Sets each of the five Properties items from the SelectionState flags, in the order fixed by
     * buildPropertiesMenu.
     */
    public void updateMenuState(SelectionState sstate) {

        // Font properties are available when the selection has text or an operator.
        if (!sstate.hasText && !sstate.hasOp) {
            propertiesMenu.getItem(0).setEnabled(false);
        } else {
            propertiesMenu.getItem(0).setEnabled(true);
        }

        // Operator properties need an operator whose top node is also a MathOperator. hasOp alone
        // is not enough.
        if (sstate.hasOp && (sstate.top instanceof MathOperator)) {
            propertiesMenu.getItem(1).setEnabled(true);
        } else {
            propertiesMenu.getItem(1).setEnabled(false);
        }

        // Layout properties are available if any of the row, fraction, under or over flags is set.
        if (!sstate.hasRow && !sstate.hasFrac && !sstate.hasUnder && !sstate.hasOver) {
            propertiesMenu.getItem(2).setEnabled(false);
        } else {
            propertiesMenu.getItem(2).setEnabled(true);
        }

        // Table properties are available for a matrix or a link.
        if (!sstate.hasMatrix && !sstate.hasLink) {
            propertiesMenu.getItem(3).setEnabled(false);
        } else {
            propertiesMenu.getItem(3).setEnabled(true);
        }


        // Action properties are available when the top node is an ActionLayout or a first box
        // exists. Both conditions must fail before the item is disabled.
        if (!(sstate.top instanceof ActionLayout) && sstate.firstBox == null) {
            propertiesMenu.getItem(4).setEnabled(false);
        } else {
            propertiesMenu.getItem(4).setEnabled(true);
        }


    }

    /**
     * Disables every properties item. updateMenuState turns them on again one by one.
     */
    public void disableCopyMenuItems() {

        // The loop bound is the live item count, so all five Properties items are covered.
        for (int i = 0; i < propertiesMenu.getItemCount(); i++) {
            propertiesMenu.getItem(i).setEnabled(false);
        }
    }
}
