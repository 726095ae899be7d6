/*
 * Builds an AWT popup menu for the math editor from six submenus and routes each chosen entry to
 * the MathEditorPanel it was given, either through a named controller method or through insertKey
 * with a numeric command code. All construction happens in buildMenus, which fills each submenu,
 * makes this object the listener of every entry through applyFont, records entry positions in the
 * index fields and then gathers the insertion entries into enabledItems. The enable, disable and
 * update methods read those positions and that list, so they only take effect after buildMenus has
 * run. updateItemsForNodeType switches the gathered insertion entries as one group from node class
 * names, while updateMenuState sets each of the five properties entries from a SelectionState.
 */
package VelbeLix.editor;

import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.MathOperator;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.MenuListener;

/**
 * The popup menu of the math editor.
 */
public class EditorPopupMenu
    extends PopupMenu
    implements ActionListener, MenuListener, ContextMenu {
    /**
     * Only stores the controller; the menus stay empty and no entry sends commands until
     * buildMenus is called.
     */
    public EditorPopupMenu(MathEditorPanel controller) {
        this.controller = controller;
    }

    // ---- operation handlers ------------------------------------------------

    // the numbers passed to insertKey are the editor's command codes
    public void actionPerformed(ActionEvent evt) {
        // The command string goes through a chain of tests and only the first match acts, so order
        // matters: the three Save As prefixes are tested before the bare Save prefix, and Table
        // Properties before Table, otherwise Table Properties would insert a table. Most tests are
        // prefix tests, so a label that begins a later label is caught by the earlier branch. A
        // command that matches no test is ignored.
        String command = evt.getActionCommand();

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

            // export menu
        } else if (command.startsWith("Save As HTML Applet")) {
            controller.insertKey(129);
        } else if (command.startsWith("Save As Image")) {
            controller.insertKey(130);
        } else if (command.startsWith("Save As MathML")) {
            controller.insertKey(131);
        } else if (command.startsWith("Save")) {
            controller.saveEquation();

            // properties menu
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

            // copy special menu
        } else if (command.startsWith("Copy As MathML")) {
            controller.insertKey(126);
        } else if (command.startsWith("Copy As HTML Image")) {
            controller.insertKey(127);
        } else if (command.startsWith("Copy As HTML Applet")) {
            // The Copy Special entry is labeled Copy As HTML Applet Tag, which this prefix test
            // matches.
            controller.insertKey(125);
        } else if (command.startsWith("Copy MathPlayer Declaration")) {
            controller.insertKey(209);
        } else if (command.startsWith("Copy Math Stylesheet Declaration")) {
            controller.insertKey(210);
        } else if (command.startsWith("Copy Mozilla Declaration")) {
            controller.insertKey(211);
        } else if (command.startsWith("Show System Clipboard")) {
            controller.insertKey(128);

            // export preferences menu
        } else if (command.startsWith("Image Export")) {
            // The preference entries carry trailing text, for example Applet Export
            // Preferences..., which the prefix tests ignore, so they send 121, 123 and 124.
            controller.insertKey(123);
        } else if (command.startsWith("MathML Export")) {
            controller.insertKey(124);
        } else if (command.startsWith("Applet Export")) {
            controller.insertKey(121);

            // preferences menu
        } else if (command.startsWith("General")) {
            controller.insertKey(137);

            // help menu
        } else if (command.startsWith("About")) {
            controller.insertKey(120);
        } else if (command.endsWith(LocaleStrings.getHelpLabel())) {
            // Matched by the end of the command against the same localized label that
            // buildHelpMenu gives the help entry.
            controller.insertKey(99);

            // insert menu (insert layouts submenu)
        } else if (command.startsWith(LocaleStrings.getExpressionGroupLabel())) {
            controller.insertKey(10);
        } else if (command.startsWith(LocaleStrings.getFractionLabel())) {
            controller.insertKey(7);
        } else if (command.startsWith(LocaleStrings.getSquareRootLabel())) {
            controller.insertKey(8);
        } else if (command.startsWith(LocaleStrings.getRadicalLabel())) {
            controller.insertKey(9);

            // insert menu (insert sub and sup submenu)
        } else if (command.startsWith(LocaleStrings.getSubscriptLabel())) {
            controller.insertKey(1);
        } else if (command.startsWith(LocaleStrings.getSuperscriptLabel())) {
            controller.insertKey(2);
        } else if (command.startsWith(LocaleStrings.getSubSuperscriptLabel())) {
            controller.insertKey(3);
        } else if (command.startsWith(LocaleStrings.getUnderscriptLabel())) {
            controller.insertKey(4);
        } else if (command.startsWith(LocaleStrings.getOverscriptLabel())) {
            controller.insertKey(5);
        } else if (command.startsWith(LocaleStrings.getUnderOverscriptLabel())) {
            controller.insertKey(6);
        } else if (command.startsWith("Multiscript")) {
            controller.insertKey(140);

            // insert submenu
        } else if (command.startsWith("Table")) {
            // Only reached because Table Properties was tested earlier; any other command starting
            // with Table inserts a table with code 47.
            controller.insertKey(47);
        } else if (command.startsWith(LocaleStrings.getStyleChangeLabel())) {
            controller.insertKey(11);
        } else if (command.startsWith(LocaleStrings.getTextLabel())) {
            controller.insertKey(12);
        } else if (command.startsWith(LocaleStrings.getParenthesizedLabel())) {
            // buildInsertMenu sets this entry's action command to the bare localized label, which
            // is the string this prefix test sees.
            controller.insertKey(14);

            // menu insert actions submenu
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
            // The symbol entry is tested last, so any earlier prefix match takes precedence over
            // it.
            controller.insertKey(138);
        }
    }

    // ---- enabling/disabling issues ----------------------------------------

    public void disableEditPaste() {
        // Acts only when the stored position is greater than zero, so a position still at -1
        // leaves the menu untouched, and so does position 0. Paste sits at 4 after buildEditMenu,
        // with Undo, a separator, Cut and Copy at 0 to 3.
        if (pasteIndex > 0)
            editMenu.getItem(pasteIndex).setEnabled(false);
    }

    public void enableEditPaste() {
        if (pasteIndex > 0)
            editMenu.getItem(pasteIndex).setEnabled(true);
    }

    public void disableFileSave() {
        // The save helpers use the same greater-than-zero guard, applied to the file menu through
        // saveIndex.
        if (saveIndex > 0)
            fileMenu.getItem(saveIndex).setEnabled(false);
    }

    public void enableFileSave() {
        if (saveIndex > 0)
            fileMenu.getItem(saveIndex).setEnabled(true);
    }

    public void setFileSaveLabel(String appl) {
        // The new label is Save, one space and the given text, for example Save Equation for an
        // argument of Equation.
        if (saveIndex > 0)
            fileMenu.getItem(saveIndex).setLabel("Save " + appl);
    }

    public void disableEditUndo() {
        // buildEditMenu sets undoIndex to 0 because Undo is the first entry it adds.
        if (undoIndex > 0)
            editMenu.getItem(undoIndex).setEnabled(false);
    }

    public void enableEditUndo() {
        if (undoIndex > 0)
            editMenu.getItem(undoIndex).setEnabled(true);
    }

    public void disableEditCut() {
        // Cut sits at position 2 once buildEditMenu has run.
        if (cutIndex > 0)
            editMenu.getItem(cutIndex).setEnabled(false);
    }

    public void enableEditCut() {
        if (cutIndex > 0)
            editMenu.getItem(cutIndex).setEnabled(true);
    }

    public void disableEditCopy() {
        // Copy sits at position 3 once buildEditMenu has run.
        if (copyIndex > 0)
            editMenu.getItem(copyIndex).setEnabled(false);
    }

    public void enableEditCopy() {
        if (copyIndex > 0)
            editMenu.getItem(copyIndex).setEnabled(true);
    }

    // ---- menu construction -------------------------------------------------

    public void buildMenus(Font font) {
        // Each submenu is filled before it is attached to the popup.
        buildFileMenu(font);
        buildEditMenu(font);
        buildInsertMenu(font);
        buildPropertiesMenu(font);
        buildPreferencesMenu(font);
        buildHelpMenu(font);

        // The submenus appear in the popup in the order they are added here.
        add(fileMenu);
        add(editMenu);
        add(insertMenu);
        add(propertiesMenu);
        add(preferencesMenu);
        add(helpMenu);
        // Must follow buildInsertMenu, since it reads the insert positions recorded there. Calling
        // buildMenus a second time would append a second set of entries to each submenu and
        // register this listener again on the old ones.
        collectMenuItems();
    }

    protected void buildFileMenu(Font font) {
        fileMenu.setFont(font);

        MenuShortcut shortcut = new MenuShortcut(KeyEvent.VK_N);
        MenuItem item = new MenuItem("New", shortcut);
        fileMenu.add(item);
        // Separators count in getItemCount, so each one shifts the positions of later entries and
        // also goes through applyFont.
        fileMenu.addSeparator();
        shortcut = new MenuShortcut(KeyEvent.VK_Q);
        item = new MenuItem("Quit", shortcut);
        fileMenu.add(item);
        disableFileSave();
        // applyFont is the step that makes this object the listener of each entry, so an entry
        // added after this call would send no commands.
        applyFont(fileMenu, font, fileMenu.getItemCount());
    }

    protected void buildEditMenu(Font font) {
        editMenu.setFont(font);

        MenuShortcut shortcut = new MenuShortcut(KeyEvent.VK_U);
        MenuItem item = new MenuItem("Undo", shortcut);
        editMenu.add(item);
        // Each position is read right after its add, as the count minus one: Undo 0, separator 1,
        // Cut 2, Copy 3, Paste 4.
        undoIndex = editMenu.getItemCount() - 1;
        editMenu.addSeparator();
        shortcut = new MenuShortcut(KeyEvent.VK_X);
        item = new MenuItem("Cut", shortcut);
        editMenu.add(item);
        cutIndex = editMenu.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_C);
        item = new MenuItem("Copy", shortcut);
        editMenu.add(item);
        copyIndex = editMenu.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_V);
        item = new MenuItem("Paste", shortcut);
        editMenu.add(item);
        pasteIndex = editMenu.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_A);
        // Select All has a localized label and its position is not recorded.
        item = new MenuItem(LocaleStrings.getSelectAllLabel(), shortcut);
        editMenu.add(item);

        // The Copy Special entries get the listener from the applyFont call on copyMenu; the later
        // call on editMenu only reaches the submenu object itself.
        Menu copyMenu = new Menu("Copy Special");
        MenuItem copyApplet = new MenuItem("Copy As HTML Applet Tag");
        copyMenu.add(copyApplet);

        MenuItem copyMathML = new MenuItem("Copy As MathML");
        copyMenu.add(copyMathML);
        copyMenu.addSeparator();

        MenuItem copyMathPlayerDecl = new MenuItem("Copy MathPlayer Declaration");
        copyMenu.add(copyMathPlayerDecl);

        MenuItem copyMSSDecl = new MenuItem("Copy Math Stylesheet Declaration");
        copyMenu.add(copyMSSDecl);

        MenuItem copyMozillaDecl = new MenuItem("Copy Mozilla Declaration");
        copyMenu.add(copyMozillaDecl);

        applyFont(copyMenu, font, copyMenu.getItemCount());
        editMenu.add(copyMenu);
        editMenu.addSeparator();
        editMenu.add(new MenuItem("Show System Clipboard"));
        // These disables must follow the position assignments, or the guards would see -1 and skip
        // them; Cut and Copy start disabled.
        disableEditUndo();
        disableEditCut();
        disableEditCopy();
        // The edit menu holds nine entries here, both separators and the Copy Special submenu
        // included.
        applyFont(editMenu, font, editMenu.getItemCount());
    }

    protected void buildInsertMenu(Font font) {
        insertMenu.setFont(font);

        // build layouts sub menu
        Menu insertLayouts = new Menu("Layouts");
        MenuShortcut shortcut = new MenuShortcut(KeyEvent.VK_F);
        insertLayouts.add(new MenuItem(LocaleStrings.getFractionLabel(),
                                       shortcut));
        // Positions in the layouts submenu are Fraction 0, Square Root 1, Radical 2, Style Change
        // 3, Text 4, Expression Group 5 and Parenthesized 6; collectMenuItems reads them back.
        layoutItem1Index = insertLayouts.getItemCount() - 1;
        // The second argument true makes this a Shift shortcut, so it stays apart from an
        // unshifted shortcut on the same key code.
        shortcut = new MenuShortcut(81, true);
        insertLayouts.add(new MenuItem(LocaleStrings.getSquareRootLabel(),
                                       shortcut));
        layoutItem2Index = insertLayouts.getItemCount() - 1;
        shortcut = new MenuShortcut(82, true);
        insertLayouts.add(new MenuItem(LocaleStrings.getRadicalLabel(), shortcut));
        layoutItem3Index = insertLayouts.getItemCount() - 1;

        shortcut = new MenuShortcut(KeyEvent.VK_Y);
        insertLayouts.add(new MenuItem("Style Change", shortcut));
        styleChangeIndex = insertLayouts.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_T);
        insertLayouts.add(new MenuItem(LocaleStrings.getTextLabel(), shortcut));
        layoutItem5Index = insertLayouts.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_R);
        insertLayouts.add(new MenuItem(LocaleStrings.getExpressionGroupLabel(),
                                       shortcut));
        layoutItem6Index = insertLayouts.getItemCount() - 1;

        shortcut = new MenuShortcut(80, true);
        // The shown label gets a trailing space, while the action command set below stays the bare
        // localized label that actionPerformed receives.
        MenuItem it = new MenuItem(LocaleStrings.getParenthesizedLabel() + " ",
                                   shortcut);
        it.setActionCommand(LocaleStrings.getParenthesizedLabel());
        insertLayouts.add(it);
        layoutItem7Index = insertLayouts.getItemCount() - 1;
        applyFont(insertLayouts, font, insertLayouts.getItemCount());
        insertMenu.add(insertLayouts);
        // Layouts is the first insert entry, so layoutsIndex is 0, which collectMenuItems accepts
        // because it tests for greater than -1.
        layoutsIndex = insertMenu.getItemCount() - 1;

        // build scripts sub menu
        Menu insertScripts = new Menu("Scripts");
        shortcut = new MenuShortcut(KeyEvent.VK_B);
        insertScripts.add(new MenuItem(LocaleStrings.getSubscriptLabel(),
                                       shortcut));
        // Positions in the scripts submenu run Subscript 0, Superscript 1, SubSuperscript 2,
        // Multiscripts 3, Underscript 4, Overscript 5 and UnderOverscript 6; underscript goes into
        // scriptItem6Index and overscript into scriptItem5Index.
        scriptItem1Index = insertScripts.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_P);
        insertScripts.add(new MenuItem(LocaleStrings.getSuperscriptLabel(), shortcut));
        scriptItem2Index = insertScripts.getItemCount() - 1;
        insertScripts.add(new  MenuItem(LocaleStrings.getSubSuperscriptLabel()));
        scriptItem3Index = insertScripts.getItemCount() - 1;
        insertScripts.add(new MenuItem(LocaleStrings.getMultiscriptsLabel()));
        scriptItem4Index = insertScripts.getItemCount() - 1;
        insertScripts.add(new  MenuItem(LocaleStrings.getUnderscriptLabel()));
        scriptItem6Index = insertScripts.getItemCount() - 1;
        insertScripts.add(new  MenuItem(LocaleStrings.getOverscriptLabel()));
        scriptItem5Index = insertScripts.getItemCount() - 1;
        insertScripts.add(new  MenuItem(LocaleStrings.getUnderOverscriptLabel()));
        scriptItem7Index = insertScripts.getItemCount() - 1;
        applyFont(insertScripts, font, insertScripts.getItemCount());
        insertMenu.add(insertScripts);
        // Scripts lands at 1 in the insert menu, then Symbol at 2 and Table at 3.
        scriptsIndex = insertMenu.getItemCount() - 1;

        insertMenu.add(new MenuItem(LocaleStrings.getSymbolLabel()));
        insertEntryIndex = insertMenu.getItemCount() - 1;
        insertMenu.add(new MenuItem("Table"));
        tableIndex = insertMenu.getItemCount() - 1;
        insertMenu.addSeparator();
        Menu insertActions = new Menu("Actions");
        actionsIndex = insertMenu.getItemCount() - 1;
        // The action entries get no recorded positions and are not gathered into enabledItems, so
        // updateItemsForNodeType leaves them alone.
        insertActions.add(new MenuItem(LocaleStrings.getToggleLabel()));
        insertActions.add(new MenuItem(LocaleStrings.getStatuslineLabel()));
        insertActions.add(new MenuItem(LocaleStrings.getHighlightLabel()));
        insertActions.add(new MenuItem(LocaleStrings.getLinkLabel()));
        insertActions.addSeparator();
        insertActions.add(new MenuItem(LocaleStrings.getMouseoverLabel()));
        insertActions.add(new MenuItem(LocaleStrings.getNestedActionsLabel()));
        applyFont(insertActions, font, insertActions.getItemCount());
        insertMenu.add(insertActions);
        // This call reaches the insert menu's direct entries, the three submenus counted as single
        // entries; their own items were handled by the earlier calls.
        applyFont(insertMenu, font, insertMenu.getItemCount());
    }

    protected void buildPropertiesMenu(Font font) {
        propertiesMenu.setFont(font);
        // The order of these five entries fixes positions 0 to 4, which updateMenuState addresses
        // by number, so reordering them changes which entry each rule controls.
        propertiesMenu.add(new MenuItem("Font Properties"));
        propertiesMenu.add(new MenuItem("Operator Properties"));
        propertiesMenu.add(new MenuItem("Layout Properties"));
        propertiesMenu.add(new MenuItem("Table Properties"));
        propertiesMenu.add(new MenuItem("Action Properties"));
        applyFont(propertiesMenu, font, propertiesMenu.getItemCount());
    }

    protected void buildPreferencesMenu(Font font) {
        preferencesMenu.setFont(font);
        // Each label begins with the prefix that actionPerformed tests, for example Applet Export.
        preferencesMenu.add(new MenuItem("Applet Export Preferences..."));
        preferencesMenu.add(new MenuItem("Image Export Preferences..."));
        preferencesMenu.add(new MenuItem("MathML Export Preferences..."));
        preferencesMenu.addSeparator();
        preferencesMenu.add(new MenuItem("General Editing Preferences..."));
        applyFont(preferencesMenu, font, preferencesMenu.getItemCount());
    }

    protected void buildHelpMenu(Font font) {
        helpMenu.setFont(font);
        // The help entry and the help submenu share the localized help label.
        helpMenu.add(new MenuItem(LocaleStrings.getHelpLabel()));
        helpMenu.addSeparator();
        helpMenu.add(new MenuItem("About"));
        applyFont(helpMenu, font, helpMenu.getItemCount());
    }

    /**
     * Besides setting the font, this registers this object as action listener on each entry below
     * limit, so a second call on the same menu would deliver every command twice. Separators and
     * nested Menu objects are included since both count as items, and a limit above the item count
     * makes getItem fail.
     */
    public void applyFont(Menu menu, Font font, int limit) {
        for (int i = 0; i < limit; i++) {
            menu.getItem(i).setFont(font);
            menu.getItem(i).addActionListener(this);
        }
    }

    /**
     * This gathers the insert items whose enabled state updateItemsForNodeType toggles as a group. An
     * index left at -1 is skipped, which always holds for layoutItem8Index through
     * layoutItem11Index because nothing here assigns them. The layouts and scripts entries are
     * cast to Menu, so those positions must hold submenus.
     */
    protected void collectMenuItems() {
        // Reused first for the layouts submenu and then for the scripts submenu.
        Menu it = null;

        // insertMenu is set in its field declaration, so this branch is taken only if the field
        // has been replaced by null; it prints a message and leaves enabledItems empty.
        if (insertMenu == null) {
            System.out.println("Can't be!");
            return;
        }

        // After buildInsertMenu this adds seven layout entries, then seven script entries, then
        // Table and Symbol, sixteen in all, in the order of these tests rather than the menu
        // order.
        if (layoutsIndex > -1) {
            it = (Menu) insertMenu.getItem(layoutsIndex);

            if (layoutItem6Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem6Index));
            }
            if (layoutItem1Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem1Index));
            }
            if (layoutItem2Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem2Index));
            }
            if (layoutItem3Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem3Index));
            }
            if (styleChangeIndex > -1) {
                enabledItems.addElement(it.getItem(styleChangeIndex));
            }
            if (layoutItem5Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem5Index));
            }
            if (layoutItem7Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem7Index));
            }
            if (layoutItem8Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem8Index));
            }
            if (layoutItem9Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem9Index));
            }
            if (layoutItem10Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem10Index));
            }
            if (layoutItem11Index > -1) {
                enabledItems.addElement(it.getItem(layoutItem11Index));
            }
        }
        if (scriptsIndex > -1) {
            it = (Menu) insertMenu.getItem(scriptsIndex);

            if (scriptItem1Index > -1) {
                enabledItems.addElement(it.getItem(scriptItem1Index));
            }
            if (scriptItem2Index > -1) {
                enabledItems.addElement(it.getItem(scriptItem2Index));
            }
            if (scriptItem3Index > -1) {
                enabledItems.addElement(it.getItem(scriptItem3Index));
            }
            if (scriptItem4Index > -1) {
                enabledItems.addElement(it.getItem(scriptItem4Index));
            }
            if (scriptItem5Index > -1) {
                enabledItems.addElement(it.getItem(scriptItem5Index));
            }
            if (scriptItem6Index > -1) {
                enabledItems.addElement(it.getItem(scriptItem6Index));
            }
            if (scriptItem7Index > -1) {
                enabledItems.addElement(it.getItem(scriptItem7Index));
            }
        }
        // Table and Symbol are direct insert entries, so they are read from insertMenu with no
        // cast.
        if (tableIndex > -1) {
            enabledItems.addElement(insertMenu.getItem(tableIndex));
        }
        if (insertEntryIndex > -1) {
            enabledItems.addElement(insertMenu.getItem(insertEntryIndex));
        }
    }

   /**
    * Disables the collected insert items if the parent type is a row, style,
    * box or table cell, and enables them if the child type is one of these.
    */
    public void updateItemsForNodeType(boolean isSel,
                                   String childName, String parentName) {
        // Both names are compared as full class names and must be non-null, since equals is called
        // on them. The disable pass runs first and the enable pass second, so a child
        // VelbeLix.schema.MRow under a parent VelbeLix.schema.MTd leaves the entries enabled; when
        // neither name matches, the entries keep their current state.
        if (parentName.equals("VelbeLix.schema.MRow") ||
                               parentName.equals("VelbeLix.schema.MStyle") ||
                               parentName.equals("VelbeLix.schema.Box") ||
                               parentName.equals("VelbeLix.schema.MTd")) {
            for (int i = 0; i < enabledItems.size(); i++) {
                ((MenuItem) enabledItems.elementAt(i)).setEnabled(false);
            }
        }
        if (childName.equals("VelbeLix.schema.MRow") ||
            childName.equals("VelbeLix.schema.MStyle") ||
            childName.equals("VelbeLix.schema.Box") ||
            childName.equals("VelbeLix.schema.MTd")) {
            for (int i = 0; i < enabledItems.size(); i++) {
                ((MenuItem) enabledItems.elementAt(i)).setEnabled(true);
            }
        }
    }

    /**
     *  Enables the properties items that fit the selected state and
     *  disables the others.
     */
    public void updateMenuState(SelectionState selState) {
        // Each rule sets one properties entry by fixed position, matching buildPropertiesMenu: 0
        // Font, 1 Operator, 2 Layout, 3 Table, 4 Action. selState must be non-null. Font is
        // enabled when the selection has text or an operator.
        if (!selState.hasText && !selState.hasOp) {
            propertiesMenu.getItem(0).setEnabled(false);
        } else {
            propertiesMenu.getItem(0).setEnabled(true);
        }
        // Operator needs both the flag and a top element that is a MathOperator; hasOp with any
        // other top type disables it.
        if (selState.hasOp && selState.top instanceof MathOperator) {
            propertiesMenu.getItem(1).setEnabled(true);
        } else {
            propertiesMenu.getItem(1).setEnabled(false);
        }
        // Layout is enabled when any one of row, fraction, under or over is present.
        if (!selState.hasRow && !selState.hasFrac && !selState.hasUnder &&
              !selState.hasOver ) {
            propertiesMenu.getItem(2).setEnabled(false);
        } else {
            propertiesMenu.getItem(2).setEnabled(true);
        }
        // Table is enabled by either a matrix or a link in the selection.
        if ((!selState.hasMatrix && !selState.hasLink)) {
            propertiesMenu.getItem(3).setEnabled(false);
        } else {
            propertiesMenu.getItem(3).setEnabled(true);
        }
        // Action is disabled only when the top element is not an ActionLayout and firstBox is
        // null; either condition alone enables it.
        if ( (!(selState.top instanceof ActionLayout)) &&
            selState.firstBox == null) {
            propertiesMenu.getItem(4).setEnabled(false);
        } else {
            propertiesMenu.getItem(4).setEnabled(true);
        }
    }

    public void disableCopyMenuItems() {
        // Disables each entry of the properties menu, five after buildMenus, whatever the
        // selection; the edit menu's copy entries are not touched.
        for (int i = 0; i < propertiesMenu.getItemCount(); i++) {
            propertiesMenu.getItem(i).setEnabled(false);
        }
    }

    // ---- members -----------------------------------------------------------

    /**
     * Connection to the application. Main dispatch machine.
     */
    protected MathEditorPanel controller;

    // ----- menu entry indices ---------------------------------------------

    /**
     * Offset of the undo entry inside the edit menu.
     */
    protected int undoIndex = -1;
    /**
     * cut command entry index
     */
    protected int cutIndex = -1;
    /**
     * Copy command entry index
     */
    protected int copyIndex = -1;
    /**
     * Offset of the paste entry inside the edit menu.
     */
    protected int pasteIndex = -1;
    /**
     * Save command entry index.
     */
    protected int saveIndex = -1;
    /**
     * Index of layouts sub menu.
     */
    protected int layoutsIndex = -1;
    /**
     * Index of scripts sub menu.
     */
    protected int scriptsIndex = -1;
    /**
     * Indices of the entries inside the layouts and scripts sub menus
     * and the insert menu.
     */
    protected int layoutItem6Index = -1,
            layoutItem1Index = -1,
            layoutItem2Index = -1,
            layoutItem3Index = -1,
            scriptItem1Index = -1,
            scriptItem2Index = -1,
            scriptItem3Index = -1,
            scriptItem4Index = -1,
            scriptItem6Index = -1,
            scriptItem5Index = -1,
            scriptItem7Index = -1,
            tableIndex = -1,
            insertEntryIndex = -1,
            styleChangeIndex = -1,
            layoutItem5Index = -1,
            layoutItem7Index = -1,
            layoutItem8Index = -1,
            layoutItem9Index = -1,
            layoutItem10Index = -1,
            layoutItem11Index = -1;
    /**
     * Index of actions sub menu.
     */
    protected int actionsIndex = -1;

    // ----- menus ----------------------------------------------------------

    /**
     * File menu
     */
    protected Menu fileMenu = new Menu("File");
    /**
     * Edit menu
     */
    protected Menu editMenu = new Menu("Edit");
    /**
     * Insert menu
     */
    protected Menu insertMenu = new Menu("Insert");
    /**
     * Properties menu
     */
    protected Menu propertiesMenu = new Menu("Properties");
    /**
     * Preferences menu
     */
    protected Menu preferencesMenu = new Menu("Preferences");
    /**
     * Help menu
     */
    protected Menu helpMenu = new Menu(LocaleStrings.getHelpLabel());
    /**
     * Filled only by collectMenuItems and stays empty until buildMenus runs; it holds MenuItem
     * objects, which updateItemsForNodeType casts back from this raw Vector.
     */
    protected Vector enabledItems = new Vector();
}
