/*
 * Builds an AWT popup menu for a MathEditorPanel and turns item clicks into calls on that editor.
 * buildMenus fills four submenus, labelled with the edit, insert, properties and help locale
 * strings, and registers this object as the listener on their items. It then records the positions
 * of the layout and script items so they can be switched as a group. actionPerformed matches each
 * action command against fixed texts and locale labels, then calls either a named editor method or
 * editor.insertKey with a fixed code. The enable/disable methods, updateItemsForNodeType and
 * updateMenuState find items by the indices stored during building, so buildMenus must run before
 * them.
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

public class EditorMenu2 extends PopupMenu implements ActionListener, MenuListener,
        ContextMenu {
    /**
     * Receives every action dispatched by actionPerformed; set once in the constructor.
     */
    protected MathEditorPanel editor;

    /**
     * Position of an item inside its own menu, taken as getItemCount()-1 right after the add; -1
     * means the item has not been built, and the guards below then leave it alone.
     */
    protected int editUndoIndex = -1;

    protected int editCutIndex = -1;

    protected int editCopyIndex = -1;

    protected int editPasteIndex = -1;

    protected int fileSaveIndex = -1;

    /**
     * Position of the layouts submenu inside viewMenu, which collectDisabledItems uses to reach
     * that submenu's children.
     */
    protected int viewZoomMenuIndex = -1;

    protected int viewStyleMenuIndex = -1;

    protected int zoomItemIndex = -1;

    /**
     * Holds the position of the Fraction item, the first entry of the layouts submenu, so it is 0
     * after buildViewMenu.
     */
    protected int zoomInIndex = -1;

    protected int zoomOutIndex = -1;

    protected int zoomResetIndex = -1;

    /**
     * Holds the position of the Subscript item, the first entry of the scripts submenu.
     */
    protected int styleFirstIndex = -1;

    protected int styleSecondIndex = -1;

    protected int styleThirdIndex = -1;

    protected int styleFourthIndex = -1;

    protected int styleFifthIndex = -1;

    protected int styleSixthIndex = -1;

    protected int styleSeventhIndex = -1;

    protected int viewMatrixIndex = -1;

    protected int viewExtraIndex = -1;

    protected int zoomFitIndex = -1;

    protected int zoomSelectIndex = -1;

    protected int zoomCustomIndex = -1;

    protected int zoomEighthIndex = -1;

    protected int zoomNinthIndex = -1;

    protected int zoomTenthIndex = -1;

    protected int zoomEleventhIndex = -1;

    protected int viewHelpIndex = -1;

    // Main submenus
    protected Menu fileMenu = new Menu("File");

    protected Menu editMenu = new Menu(LocaleStrings.getEditMenuLabel());

    /**
     * Labelled with the insert string; it holds the layouts and scripts submenus, Symbol, Table, a
     * separator and the actions submenu.
     */
    protected Menu viewMenu = new Menu(LocaleStrings.getInsertLabel());

    /**
     * Labelled with the properties string; updateMenuState addresses its five items by fixed
     * position, so their order in buildCopyMenu must stay as it is.
     */
    protected Menu copyMenu = new Menu(LocaleStrings.getPropertiesLabel());

    protected Menu preferencesMenu = new Menu(LocaleStrings.getPreferencesLabel());

    protected Menu helpMenu = new Menu(LocaleStrings.getHelpLabel());

    /**
     * Items that updateItemsForNodeType enables and disables together; collectDisabledItems
     * appends to it and nothing here clears it.
     */
    protected Vector disabledItems = new Vector();

    /**
     * Stores only the editor; no items exist until buildMenus runs, so every index stays -1 until
     * then.
     */
    public EditorMenu2(MathEditorPanel editor) {
        this.editor = editor;
    }

    /**
     * AWT supplies the item's action command, which is its label unless setActionCommand replaced
     * it. Branches are tried top to bottom and the first match wins, so a longer text must be
     * tested before any prefix of it; for example, the three Save As texts come before plain Save.
     */
    public void actionPerformed(ActionEvent arg0) {
        String cmd = arg0.getActionCommand();
        if (cmd.startsWith("New")) {
            editor.newEquation();
        } else if (cmd.startsWith("Open MathML")) {
            editor.openEquation();
        } else if (cmd.equals("Quit")) {
            editor.quitEditor();
        } else if (cmd.startsWith(LocaleStrings.getUndoLabel())) {
            editor.undo();
        } else if (cmd.startsWith(LocaleStrings.getCutLabel())) {
            editor.cutSelection();
        } else if (cmd.equals(LocaleStrings.getCopyLabel())) {
            editor.copySelection();
        } else if (cmd.startsWith(LocaleStrings.getPasteLabel())) {
            editor.pasteFromClipboard();
        } else if (cmd.startsWith(LocaleStrings.getSelectAllLabel())) {
            // Items without a dedicated editor method forward a fixed code through insertKey; this
            // class only passes the number on.
            editor.insertKey(212);
        } else if (cmd.startsWith("Save As HTML Applet")) {
            editor.insertKey(129);
        } else if (cmd.startsWith("Save As Image")) {
            editor.insertKey(130);
        } else if (cmd.startsWith("Save As MathML")) {
            editor.insertKey(131);
        } else if (cmd.startsWith("Save")) {
            editor.saveEquation();
        } else if (cmd.startsWith(LocaleStrings.getFontLabel() + LocaleStrings.getPropertiesLabel())) {
            editor.insertKey(132);
        } else if (cmd.startsWith(LocaleStrings.getOperatorLabel() + LocaleStrings.getPropertiesLabel())) {
            editor.insertKey(133);
        } else if (cmd.startsWith(LocaleStrings.getTableLabel() + LocaleStrings.getPropertiesLabel())) {
            editor.insertKey(134);
        } else if (cmd.startsWith(LocaleStrings.getLayoutsLabel() + LocaleStrings.getPropertiesLabel())) {
            editor.insertKey(135);
        } else if (cmd.startsWith(LocaleStrings.getActionLabel() + LocaleStrings.getPropertiesLabel())) {
            editor.insertKey(136);
        } else if (cmd.startsWith("Copy As MathML")) {
            editor.insertKey(126);
        } else if (cmd.startsWith("Copy As HTML Image")) {
            editor.insertKey(127);
        } else if (cmd.startsWith("Copy As HTML Applet")) {
            editor.insertKey(125);
        } else if (cmd.startsWith("Copy MathPlayer Declaration")) {
            editor.insertKey(209);
        } else if (cmd.startsWith("Copy Math Stylesheet Declaration")) {
            editor.insertKey(210);
        } else if (cmd.startsWith("Copy Mozilla Declaration")) {
            editor.insertKey(211);
        } else if (cmd.startsWith("Show System Clipboard")) {
            editor.insertKey(128);
        } else if (cmd.startsWith("Image Export")) {
            editor.insertKey(123);
        } else if (cmd.startsWith("MathML Export")) {
            editor.insertKey(124);
        } else if (cmd.startsWith("Applet Export")) {
            editor.insertKey(121);
        } else if (cmd.startsWith("General")) {
            editor.insertKey(137);
        } else if (cmd.startsWith("About")) {
            editor.insertKey(120);
        } else if (cmd.endsWith(LocaleStrings.getHelpLabel())) {
            editor.insertKey(99);
        } else if (cmd.startsWith(LocaleStrings.getExpressionGroupLabel())) {
            editor.insertKey(10);
        } else if (cmd.startsWith(LocaleStrings.getFractionLabel())) {
            editor.insertKey(7);
        } else if (cmd.startsWith(LocaleStrings.getSquareRootLabel())) {
            editor.insertKey(8);
        } else if (cmd.startsWith(LocaleStrings.getRadicalLabel())) {
            editor.insertKey(9);
        } else if (cmd.startsWith(LocaleStrings.getSubscriptLabel())) {
            editor.insertKey(1);
        } else if (cmd.startsWith(LocaleStrings.getSuperscriptLabel())) {
            editor.insertKey(2);
        } else if (cmd.startsWith(LocaleStrings.getSubSuperscriptLabel())) {
            editor.insertKey(3);
        } else if (cmd.startsWith(LocaleStrings.getUnderscriptLabel())) {
            editor.insertKey(4);
        } else if (cmd.startsWith(LocaleStrings.getOverscriptLabel())) {
            editor.insertKey(5);
        } else if (cmd.startsWith(LocaleStrings.getUnderOverscriptLabel())) {
            editor.insertKey(6);
        } else if (cmd.startsWith("Multiscript")) {
            editor.insertKey(140);
        } else if (cmd.startsWith(LocaleStrings.getTableLabel())) {
            editor.insertKey(47);
        } else if (cmd.startsWith(LocaleStrings.getStyleChangeLabel())) {
            editor.insertKey(11);
        } else if (cmd.startsWith(LocaleStrings.getTextLabel())) {
            editor.insertKey(12);
        } else if (cmd.startsWith(LocaleStrings.getParenthesizedLabel())) {
            // The parenthesized item's action command is set to the bare label, without the
            // trailing space of its displayed text, and this prefix test matches it.
            editor.insertKey(14);
        } else if (cmd.startsWith(LocaleStrings.getToggleLabel())) {
            editor.insertKey(202);
        } else if (cmd.startsWith(LocaleStrings.getStatuslineLabel())) {
            editor.insertKey(213);
        } else if (cmd.startsWith(LocaleStrings.getHighlightLabel())) {
            editor.insertKey(214);
        } else if (cmd.startsWith(LocaleStrings.getLinkLabel())) {
            editor.insertKey(203);
        } else if (cmd.startsWith(LocaleStrings.getMouseoverLabel())) {
            editor.insertKey(204);
        } else if (cmd.startsWith(LocaleStrings.getNestedActionsLabel())) {
            editor.insertKey(215);
        } else if (cmd.startsWith(LocaleStrings.getSymbolLabel())) {
            editor.insertKey(138);
        }
    }

    /**
     * Each guard skips an item whose index is still -1, i.e. whose menu has not been built.
     */
    public void disableEditPaste() {
        if (editPasteIndex > 0) {
            editMenu.getItem(editPasteIndex).setEnabled(false);
        }
    }

    public void enableEditPaste() {
        if (editPasteIndex > 0) {
            editMenu.getItem(editPasteIndex).setEnabled(true);
        }
    }

    public void disableFileSave() {
        if (fileSaveIndex > 0) {
            fileMenu.getItem(fileSaveIndex).setEnabled(false);
        }
    }

    public void enableFileSave() {
        if (fileSaveIndex > 0) {
            fileMenu.getItem(fileSaveIndex).setEnabled(true);
        }
    }

    /**
     * Prefixes the text with Save; for example, passing Equation gives Save Equation, which still
     * reaches the plain Save branch of actionPerformed because it matches none of the Save As
     * texts.
     */
    public void setFileSaveLabel(String newLabel) {
        if (fileSaveIndex > 0) {
            fileMenu.getItem(fileSaveIndex).setLabel("Save " + newLabel);
        }
    }

    /**
     * Tests >= 0 because Undo is the first edit item and is given index 0.
     */
    public void disableEditUndo() {
        if (editUndoIndex >= 0) {
            editMenu.getItem(editUndoIndex).setEnabled(false);
        }
    }

    public void enableEditUndo() {
        if (editUndoIndex >= 0) {
            editMenu.getItem(editUndoIndex).setEnabled(true);
        }
    }

    public void disableEditCut() {
        if (editCutIndex > 0) {
            editMenu.getItem(editCutIndex).setEnabled(false);
        }
    }

    public void enableEditCut() {
        if (editCutIndex > 0) {
            editMenu.getItem(editCutIndex).setEnabled(true);
        }
    }

    public void disableEditCopy() {
        if (editCopyIndex > 0) {
            editMenu.getItem(editCopyIndex).setEnabled(false);
        }
    }

    public void enableEditCopy() {
        if (editCopyIndex > 0) {
            editMenu.getItem(editCopyIndex).setEnabled(true);
        }
    }

    /**
     * No-op: selection events do not change this menu; updateMenuState sets the properties items
     * instead.
     */
    public void onSelectionCleared() {
    }

    public void onSelectionChanged() {
    }

    /**
     * Order matters: all builders must finish before collectDisabledItems reads their indices, and
     * the submenus join the popup in edit, insert, properties, help order. Calling this twice
     * would append every item again and register this listener a second time.
     */
    public void buildMenus(Font font) {
        buildEditMenu(font);
        buildViewMenu(font);
        buildCopyMenu(font);
        buildHelpMenu(font);

        add(editMenu);
        add(viewMenu);
        add(copyMenu);
        add(helpMenu);

        collectDisabledItems();
    }

    /**
     * Builds New and Quit with shortcuts on the platform menu key, then sets the font and this
     * listener on each entry, separator included.
     */
    protected void buildFileMenu(Font font) {
        fileMenu.setFont(font);

        MenuShortcut shortcut;
        shortcut = new MenuShortcut(KeyEvent.VK_N);
        MenuItem menuItem = new MenuItem("New", shortcut);
        fileMenu.add(menuItem);

        fileMenu.addSeparator();

        shortcut = new MenuShortcut(KeyEvent.VK_Q);
        menuItem = new MenuItem("Quit", shortcut);
        fileMenu.add(menuItem);

        disableFileSave();
        addMenuItems(fileMenu, font, fileMenu.getItemCount());
    }

    /**
     * With the separator at index 1, the stored positions come out as Undo 0, Cut 2, Copy 3 and
     * Paste 4, with Select All at 5 unrecorded.
     */
    protected void buildEditMenu(Font font) {
        editMenu.setFont(font);

        MenuShortcut shortcut;
        MenuItem menuItem;

        shortcut = new MenuShortcut(KeyEvent.VK_U);
        menuItem = new MenuItem(LocaleStrings.getUndoLabel(), shortcut);
        editMenu.add(menuItem);
        editUndoIndex = editMenu.getItemCount() - 1;

        editMenu.addSeparator();

        shortcut = new MenuShortcut(KeyEvent.VK_X);
        menuItem = new MenuItem(LocaleStrings.getCutLabel(), shortcut);
        editMenu.add(menuItem);
        editCutIndex = editMenu.getItemCount() - 1;

        shortcut = new MenuShortcut(KeyEvent.VK_C);
        menuItem = new MenuItem(LocaleStrings.getCopyLabel(), shortcut);
        editMenu.add(menuItem);
        editCopyIndex = editMenu.getItemCount() - 1;

        shortcut = new MenuShortcut(KeyEvent.VK_V);
        menuItem = new MenuItem(LocaleStrings.getPasteLabel(), shortcut);
        editMenu.add(menuItem);
        editPasteIndex = editMenu.getItemCount() - 1;

        shortcut = new MenuShortcut(KeyEvent.VK_A);
        menuItem = new MenuItem(LocaleStrings.getSelectAllLabel(), shortcut);
        editMenu.add(menuItem);

        // Edit items start disabled.
        disableEditUndo();
        disableEditCut();
        disableEditCopy();
        disableEditPaste();

        // Passing the full item count covers every entry built above.
        addMenuItems(editMenu, font, editMenu.getItemCount());
    }

    /**
     * Fills viewMenu with a layouts submenu, a scripts submenu, Symbol, Table, a separator and an
     * actions submenu, storing each position for collectDisabledItems.
     */
    protected void buildViewMenu(Font font) {
        viewMenu.setFont(font);

        // Zoom submenu
        MenuItem mi;
        MenuShortcut shortcut;
        // The items added here are recorded in the zoom indices: Fraction 0, Square root 1,
        // Radical 2, Style change 3, Text 4, Expression group 5 and Parenthesized 6.
        Menu zoomMenu = new Menu(LocaleStrings.getLayoutsLabel());
        shortcut = new MenuShortcut(KeyEvent.VK_F);
        zoomMenu.add(new MenuItem(LocaleStrings.getFractionLabel(), shortcut));
        zoomInIndex = zoomMenu.getItemCount() - 1;
        // The second argument asks MenuShortcut to require Shift as well as the menu shortcut key.
        shortcut = new MenuShortcut(81, true);
        zoomMenu.add(new MenuItem(LocaleStrings.getSquareRootLabel(), shortcut));
        zoomOutIndex = zoomMenu.getItemCount() - 1;
        shortcut = new MenuShortcut(82, true);
        zoomMenu.add(new MenuItem(LocaleStrings.getRadicalLabel(), shortcut));
        zoomResetIndex = zoomMenu.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_Y);
        zoomMenu.add(new MenuItem(LocaleStrings.getStyleChangeLabel(), shortcut));
        zoomFitIndex = zoomMenu.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_T);
        zoomMenu.add(new MenuItem(LocaleStrings.getTextLabel(), shortcut));
        zoomSelectIndex = zoomMenu.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_R);
        zoomMenu.add(new MenuItem(LocaleStrings.getExpressionGroupLabel(), shortcut));
        zoomItemIndex = zoomMenu.getItemCount() - 1;
        shortcut = new MenuShortcut(80, true);
        // Displayed with a trailing space, while the action command stays the bare label that
        // actionPerformed tests.
        mi = new MenuItem(LocaleStrings.getParenthesizedLabel() + " ", shortcut);
        mi.setActionCommand(LocaleStrings.getParenthesizedLabel());
        zoomMenu.add(mi);
        zoomCustomIndex = zoomMenu.getItemCount() - 1;

        // Each submenu's own items get the font and listener here, because the later call on
        // viewMenu reaches only its direct entries, not their children.
        addMenuItems(zoomMenu, font, zoomMenu.getItemCount());
        viewMenu.add(zoomMenu);
        // 0 after this add; collectDisabledItems casts the entry at this index back to Menu.
        viewZoomMenuIndex = viewMenu.getItemCount() - 1;

        // Style sub-menu
        Menu styleMenu = new Menu(LocaleStrings.getScriptsLabel());
        shortcut = new MenuShortcut(KeyEvent.VK_B);
        styleMenu.add(new MenuItem(LocaleStrings.getSubscriptLabel(), shortcut));
        // The scripts items land at 0 to 6 in add order; only the first two carry shortcuts.
        styleFirstIndex = styleMenu.getItemCount() - 1;
        shortcut = new MenuShortcut(KeyEvent.VK_P);
        styleMenu.add(new MenuItem(LocaleStrings.getSuperscriptLabel(), shortcut));
        styleSecondIndex = styleMenu.getItemCount() - 1;
        styleMenu.add(new MenuItem(LocaleStrings.getSubSuperscriptLabel()));
        styleThirdIndex = styleMenu.getItemCount() - 1;
        styleMenu.add(new MenuItem(LocaleStrings.getMultiscriptsLabel()));
        styleFourthIndex = styleMenu.getItemCount() - 1;
        styleMenu.add(new MenuItem(LocaleStrings.getUnderscriptLabel()));
        styleFifthIndex = styleMenu.getItemCount() - 1;
        styleMenu.add(new MenuItem(LocaleStrings.getOverscriptLabel()));
        styleSixthIndex = styleMenu.getItemCount() - 1;
        styleMenu.add(new MenuItem(LocaleStrings.getUnderOverscriptLabel()));
        styleSeventhIndex = styleMenu.getItemCount() - 1;

        addMenuItems(styleMenu, font, styleMenu.getItemCount());
        viewMenu.add(styleMenu);
        viewStyleMenuIndex = viewMenu.getItemCount() - 1;

        viewMenu.add(new MenuItem(LocaleStrings.getSymbolLabel()));

        // 2: Symbol follows the two submenus.
        viewExtraIndex = viewMenu.getItemCount() - 1;

        viewMenu.add(new MenuItem(LocaleStrings.getTableLabel()));

        // 3: Table follows Symbol.
        viewMatrixIndex = viewMenu.getItemCount() - 1;

        viewMenu.addSeparator();

        // Actions submenu: seven entries, the fifth being a separator; none of its items are
        // recorded in an index.
        Menu help_Menu = new Menu(LocaleStrings.getActionsLabel());

        // taken before the submenu is added, so it points at the separator
        viewHelpIndex = viewMenu.getItemCount() - 1;
        help_Menu.add(new MenuItem(LocaleStrings.getToggleLabel()));
        help_Menu.add(new MenuItem(LocaleStrings.getStatuslineLabel()));
        help_Menu.add(new MenuItem(LocaleStrings.getHighlightLabel()));
        help_Menu.add(new MenuItem(LocaleStrings.getLinkLabel()));
        help_Menu.addSeparator();
        help_Menu.add(new MenuItem(LocaleStrings.getMouseoverLabel()));
        help_Menu.add(new MenuItem(LocaleStrings.getNestedActionsLabel()));

        addMenuItems(help_Menu, font, help_Menu.getItemCount());
        viewMenu.add(help_Menu);
        // Covers the six direct entries of viewMenu, the two submenus and the actions submenu as
        // entries; their children were registered earlier.
        addMenuItems(viewMenu, font, viewMenu.getItemCount());
    }

    /**
     * Add order fixes the positions updateMenuState uses: 0 font, 1 operator, 2 layouts, 3 table,
     * 4 action properties.
     */
    protected void buildCopyMenu(Font font) {
        copyMenu.setFont(font);
        copyMenu.add(new MenuItem(LocaleStrings.getFontLabel() + LocaleStrings.getPropertiesLabel()));
        copyMenu.add(new MenuItem(LocaleStrings.getOperatorLabel() + LocaleStrings.getPropertiesLabel()));
        copyMenu.add(new MenuItem(LocaleStrings.getLayoutsLabel() + LocaleStrings.getPropertiesLabel()));
        copyMenu.add(new MenuItem(LocaleStrings.getTableLabel() + LocaleStrings.getPropertiesLabel()));
        copyMenu.add(new MenuItem(LocaleStrings.getActionLabel() + LocaleStrings.getPropertiesLabel()));

        addMenuItems(copyMenu, font, copyMenu.getItemCount());
    }

    /**
     * The labels begin with Applet Export, Image Export, MathML Export and General, the prefixes
     * actionPerformed tests for these items.
     */
    protected void buildPreferencesMenu(Font font) {
        preferencesMenu.setFont(font);
        preferencesMenu.add(new MenuItem("Applet Export Preferences..."));
        preferencesMenu.add(new MenuItem("Image Export Preferences..."));
        preferencesMenu.add(new MenuItem("MathML Export Preferences..."));

        preferencesMenu.addSeparator();

        preferencesMenu.add(new MenuItem("General Editing Preferences..."));
        addMenuItems(preferencesMenu, font, preferencesMenu.getItemCount());
    }

    /**
     * The single item's label is the help label itself, which the endsWith branch of
     * actionPerformed matches.
     */
    protected void buildHelpMenu(Font font) {
        helpMenu.setFont(font);
        helpMenu.add(new MenuItem(LocaleStrings.getHelpLabel()));
        addMenuItems(helpMenu, font, helpMenu.getItemCount());
    }

    /**
     * Touches items 0 to count-1 only, never nested submenu children. Calling it twice on one menu
     * registers this listener twice, so each click would then be handled twice.
     */
    public void addMenuItems(Menu menu, Font font, int count) {
        for (int i = 0; i < count; i++) {
            menu.getItem(i).setFont(font);
            menu.getItem(i).addActionListener(this);
        }
    }

    // Setting Up Disables
    protected void collectDisabledItems() {
        // Gathers the layouts and scripts submenu items plus Symbol and Table, skipping any index
        // still at -1; if buildViewMenu has not run, every index is -1 and nothing is collected.
        if (viewMenu == null) {
            System.out.println("Can't be!");
            return;
        }
        // View Menu
        if (viewZoomMenuIndex > -1) {
            // The stored index addresses the submenu entry itself, and a Menu is a MenuItem, so
            // the cast gives access to its children.
            Menu zoomMenu = (Menu) viewMenu.getItem(viewZoomMenuIndex);
            if (zoomItemIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomItemIndex));
            }
            if (zoomInIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomInIndex));
            }
            if (zoomOutIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomOutIndex));
            }
            if (zoomResetIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomResetIndex));
            }
            if (zoomFitIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomFitIndex));
            }
            if (zoomSelectIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomSelectIndex));
            }
            if (zoomCustomIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomCustomIndex));
            }
            if (zoomEighthIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomEighthIndex));
            }
            if (zoomNinthIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomNinthIndex));
            }
            if (zoomTenthIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomTenthIndex));
            }
            if (zoomEleventhIndex > -1) {
                disabledItems.addElement(zoomMenu.getItem(zoomEleventhIndex));
            }
        }
        if (viewStyleMenuIndex > -1) {
            Menu styleMenu = (Menu) viewMenu.getItem(viewStyleMenuIndex);
            if (styleFirstIndex > -1) {
                disabledItems.addElement(styleMenu.getItem(styleFirstIndex));
            }
            if (styleSecondIndex > -1) {
                disabledItems.addElement(styleMenu.getItem(styleSecondIndex));
            }
            if (styleThirdIndex > -1) {
                disabledItems.addElement(styleMenu.getItem(styleThirdIndex));
            }
            if (styleFourthIndex > -1) {
                disabledItems.addElement(styleMenu.getItem(styleFourthIndex));
            }
            // Whether sixth comes before fifth changes only the order inside disabledItems, not
            // which items it holds.
            if (styleSixthIndex > -1) {
                disabledItems.addElement(styleMenu.getItem(styleSixthIndex));
            }
            if (styleFifthIndex > -1) {
                disabledItems.addElement(styleMenu.getItem(styleFifthIndex));
            }
            if (styleSeventhIndex > -1) {
                disabledItems.addElement(styleMenu.getItem(styleSeventhIndex));
            }
        }
        if (viewMatrixIndex > -1) {
            disabledItems.addElement(viewMenu.getItem(viewMatrixIndex));
        }
        if (viewExtraIndex > -1) {
            disabledItems.addElement(viewMenu.getItem(viewExtraIndex));
        }
    }

    /**
     * Disables every collected item when the previous node class is one of the four listed schema
     * classes, then enables them when the new one is. For example, MRow to Box disables and then
     * re-enables them, ending enabled; MRow to any unlisted class ends disabled; moving between
     * two unlisted classes changes nothing. Both class names are compared as fully qualified
     * strings and must be non-null, since equals is called on them.
     */
    public void updateItemsForNodeType(boolean push, String nodeClassName,
            String lastClassName) {
        if (lastClassName.equals("VelbeLix.schema.MRow")
                || lastClassName.equals("VelbeLix.schema.MStyle")
                || lastClassName.equals("VelbeLix.schema.Box")
                || lastClassName.equals("VelbeLix.schema.MTd")) {
            for (int i = 0; i < disabledItems.size(); i++) {
                ((MenuItem) disabledItems.elementAt(i)).setEnabled(false);
            }
        }
        if (nodeClassName.equals("VelbeLix.schema.MRow")
                || nodeClassName.equals("VelbeLix.schema.MStyle")
                || nodeClassName.equals("VelbeLix.schema.Box")
                || nodeClassName.equals("VelbeLix.schema.MTd")) {
            for (int i = 0; i < disabledItems.size(); i++) {
                ((MenuItem) disabledItems.elementAt(i)).setEnabled(true);
            }
        }
    }

    /**
     * Sets each properties item by fixed position from the selection flags, so buildCopyMenu must
     * have run first. Font properties needs hasText or hasOp. Operator properties needs hasOp with
     * a MathOperator on top. Layouts needs hasRow, hasFrac, hasUnder or hasOver. Table needs
     * hasMatrix or hasLink. Action needs an ActionLayout on top or a non-null firstBox.
     */
    public void updateMenuState(SelectionState stateObj) {
        if (!stateObj.hasText && !stateObj.hasOp) {
            copyMenu.getItem(0).setEnabled(false);
        } else {
            copyMenu.getItem(0).setEnabled(true);
        }
        if (stateObj.hasOp && stateObj.top instanceof MathOperator) {
            copyMenu.getItem(1).setEnabled(true);
        } else {
            copyMenu.getItem(1).setEnabled(false);
        }
        if (!stateObj.hasRow && !stateObj.hasFrac && !stateObj.hasUnder && !stateObj.hasOver) {
            copyMenu.getItem(2).setEnabled(false);
        } else {
            copyMenu.getItem(2).setEnabled(true);
        }
        if (!stateObj.hasMatrix && !stateObj.hasLink) {
            copyMenu.getItem(3).setEnabled(false);
        } else {
            copyMenu.getItem(3).setEnabled(true);
        }
        if (!(stateObj.top instanceof ActionLayout) && stateObj.firstBox == null) {
            copyMenu.getItem(4).setEnabled(false);
        } else {
            copyMenu.getItem(4).setEnabled(true);
        }
    }

    /**
     * Walks the live item count, so before buildCopyMenu it does nothing; updateMenuState
     * re-enables items according to the selection.
     */
    public void disableCopyMenuItems() {
        for (int i = 0; i < copyMenu.getItemCount(); i++) {
            copyMenu.getItem(i).setEnabled(false);
        }
    }
}
