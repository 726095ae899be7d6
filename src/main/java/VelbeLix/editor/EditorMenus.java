/*
 * Builds the editor's AWT menu bar and turns menu picks into calls on the math editor panel.
 * buildMenus must run first: it installs the bar on the frame, fills the six menus, records the
 * positions of items that are later enabled or disabled by index, and registers this object as
 * listener on the items. actionPerformed then matches each action command, which defaults to the
 * item label, against fixed or localized strings and forwards to the editor, mostly as insertKey
 * codes. The other public methods let the editor grey out or re-enable items as its state changes,
 * relying on those recorded positions.
 */
package VelbeLix.editor;

import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import VelbeLix.color.AppInfo;
import VelbeLix.color.HelpViewer;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.MenuListener;

/**
 * Serves both as the ActionListener for every item it creates and as the MenuListener that updates
 * item states when called back.
 */
public class EditorMenus implements ActionListener, MenuListener {
  private MenuBar menuBar = new MenuBar();
  /**
   * Menu titles are read from LocaleStrings once, at construction; the export menu's title is the
   * preferences label.
   */
  private Menu fileMenu = new Menu(LocaleStrings.getFileMenuLabel());
  private Menu editMenu = new Menu(LocaleStrings.getEditMenuLabel());
  private Menu insertMenu = new Menu(LocaleStrings.getInsertLabel());
  private Menu propertiesMenu = new Menu(LocaleStrings.getPropertiesLabel());
  private Menu exportMenu = new Menu(LocaleStrings.getPreferencesLabel());
  private Menu helpMenu = new Menu(LocaleStrings.getHelpLabel());
  private EditorFrame frame;
  private MathEditorPanel editor;
  /**
   * Positions recorded while building. AWT counts separators as items, so each index is taken from
   * getItemCount()-1 right after the add, e.g. Undo 0, separator 1, Cut 2, Copy 3, Paste 4.
   */
  private int undoIndex, cutIndex, copyIndex, pasteIndex, saveIndex, layoutsMenuIndex, scriptsMenuIndex;
  private int layoutItem6Index, layoutItem1Index, layoutItem2Index, layoutItem3Index, layoutItem4Index, layoutItem5Index;
  private int scriptItem1Index, scriptItem2Index, scriptItem3Index, scriptItem4Index, scriptItem5Index, scriptItem6Index, scriptItem7Index;
  // layoutItem8Index to layoutItem11Index are never assigned and stay 0
  private int layoutItem7Index, layoutItem8Index, layoutItem9Index, layoutItem10Index, layoutItem11Index;
  private int actionsMenuIndex;
  private int mathItemIndex, tableItemIndex;


  /**
   * Only stores references; no menu is filled until buildMenus runs, so the enable, disable and
   * update methods depend on that call having been made.
   */
  public EditorMenus(EditorFrame frame, MathEditorPanel editor) {
    this.frame = frame;
    this.editor = editor;
  }

  /**
   * Commands are tested in order and the first match wins, so more specific strings must stay
   * ahead of general ones: the three Save As checks come before plain Save, and Table Properties
   * before Table. Syntax checking is switched off before any command is handled.
   */
  public void actionPerformed(ActionEvent event) {
    editor.setSyntaxCheck(false);
    String command = event.getActionCommand();
    if( command.startsWith("New")) {
      editor.newEquation();
    } else if ( command.startsWith("Open MathML")) {
      editor.openEquation(); 
    } else if ( command.equals("Quit")) {
      editor.quitEditor();
    } else if (command.startsWith("Undo")) {
      editor.undo();        
    } else if (command.startsWith("Cut")) {
      editor.cutSelection();        
    } else if (command.equals("Copy")) {
      editor.copySelection();        
    } else if (command.startsWith("Paste") ) {
      editor.pasteFromClipboard();
    }else if (command.startsWith(LocaleStrings.getSelectAllLabel()) ) {
      editor.insertKey(212);
    }else if (command.startsWith("Save As HTML Applet")) {
      editor.insertKey(129);
    }else if (command.startsWith("Save As Image")) {
      editor.insertKey(130);
    }else if (command.startsWith("Save As MathML")) {
      editor.insertKey(131);
    } else if (command.startsWith("Save") ) {
      editor.saveEquation();
    } else if (command.startsWith("Font Properties") ) {
      editor.insertKey(132);
    } else if (command.startsWith("Operator Properties")) {
      editor.insertKey(133);
    } else if (command.startsWith("Table Properties") ) {
      editor.insertKey(134);
    } else if (command.startsWith("Layout Properties") ) {
      editor.insertKey(135);
    } else if (command.startsWith("Action Properties") ) {
      editor.insertKey(136);
    } else if (command.startsWith("Copy As MathML") ) {
      editor.insertKey(126);
    } else if (command.startsWith("Copy As HTML Image") ) {
      editor.insertKey(127);
    } else if (command.startsWith("Copy As HTML Applet") ) {
      editor.insertKey(125);
    } else if (command.startsWith("Copy MathPlayer Declaration") ) {
      editor.insertKey(209);
    } else if (command.startsWith("Copy Math Stylesheet Declaration") ) {
      editor.insertKey(210);
    } else if (command.startsWith("Copy Mozilla Declaration") ) {
      editor.insertKey(211);
    } else if (command.startsWith("Show System Clipboard") ) {
      editor.insertKey(128);
    } else if (command.startsWith("Image Export") ) {
      editor.insertKey(123);
    }else if (command.startsWith("MathML Export") ) {
      editor.insertKey(124);
    } else if (command.startsWith("Applet Export") ) {
      editor.insertKey(121);
    } else if (command.startsWith("General") ) {
      editor.insertKey(137);
    } else if (command.startsWith("About") ) {
      editor.insertKey(120);
    } else if (command.endsWith(LocaleStrings.getHelpLabel()) ) {
      new HelpViewer(frame, "EditorMain");
    } else if (command.startsWith(LocaleStrings.getExpressionGroupLabel()) ) {
      editor.insertKey(10);
    } else if (command.startsWith(LocaleStrings.getFractionLabel()) ) {
      editor.insertKey(7);
    } else if (command.startsWith(LocaleStrings.getSquareRootLabel()) ) {
      editor.insertKey(8);
    } else if (command.startsWith(LocaleStrings.getRadicalLabel()) ) {
      editor.insertKey(9);
    } else if (command.startsWith(LocaleStrings.getSubscriptLabel()) ) {
      editor.insertKey(1);
    } else if (command.startsWith(LocaleStrings.getSuperscriptLabel()) ) {
      editor.insertKey(2);
    }else if (command.startsWith(LocaleStrings.getSubSuperscriptLabel()) ) {
      editor.insertKey(3);
    }else if (command.startsWith(LocaleStrings.getMultiscriptsLabel()) ) {
      editor.insertKey(140);
    }else if (command.startsWith(LocaleStrings.getUnderscriptLabel()) ) {
      editor.insertKey(4);
    }else if (command.startsWith(LocaleStrings.getOverscriptLabel()) ) {
      editor.insertKey(5);
    }else if (command.startsWith(LocaleStrings.getUnderOverscriptLabel()) ) {
      editor.insertKey(6);
    }else if (command.startsWith("Table") ) {
      editor.insertKey(47);
    }else if (command.startsWith(LocaleStrings.getSymbolLabel()) ) {
      editor.insertKey(138);
    }else if (command.startsWith(LocaleStrings.getStyleChangeLabel()) ) {
      editor.insertKey(11);
    }else if (command.startsWith(LocaleStrings.getTextLabel()) ) {
      editor.insertKey(12);
    }else if (command.startsWith(LocaleStrings.getParenthesizedLabel()) ) {
      editor.insertKey(14);
    } else if (command.startsWith(LocaleStrings.getToggleLabel()) ) {
      editor.insertKey(202);
    } else if (command.startsWith(LocaleStrings.getStatuslineLabel()) ) {
      editor.insertKey(213);
    } else if (command.startsWith(LocaleStrings.getHighlightLabel()) ) {
      editor.insertKey(214);
    } else if (command.startsWith(LocaleStrings.getLinkLabel()) ) {
      editor.insertKey(203);
    } else if (command.startsWith(LocaleStrings.getMouseoverLabel()) ) {
      editor.insertKey(204);
    } else if (command.startsWith(LocaleStrings.getNestedActionsLabel()) ) {
      editor.insertKey(215);
    } 
  }


  /** Interface Methods */

  public void disablePaste() { editMenu.getItem(pasteIndex).setEnabled(false); }

  /**
   * Paste, Undo, Cut, Copy and Save are all toggled through indices recorded in the build methods,
   * so these calls depend on buildMenus having run.
   */
  public void enablePaste() { editMenu.getItem(pasteIndex).setEnabled(true); }

  public void disableSave() {
    fileMenu.getItem(saveIndex).setEnabled(false);
  }

  public void enableSave() {
    fileMenu.getItem(saveIndex).setEnabled(true);
  }

  /**
   * Sets the label to "Save " plus the given text and enables the item only when that text has
   * length above zero. Because the action command defaults to the label, the new text becomes part
   * of the command actionPerformed sees.
   */
  public void setSaveLabel(String label) {
    fileMenu.getItem(saveIndex).setLabel("Save " + label);
    if (label.length() > 0) enableSave(); else disableSave();
  }

  public void disableUndo() { 
    editMenu.getItem(undoIndex).setEnabled(false); 
  }

  public void enableUndo() { 
    editMenu.getItem(undoIndex).setEnabled(true); 
  }

  public void disableCut() { 
    editMenu.getItem(cutIndex).setEnabled(false); 
  }

  public void enableCut() { 
    editMenu.getItem(cutIndex).setEnabled(true); 
  }

  public void disableCopy() { 
    editMenu.getItem(copyIndex).setEnabled(false); 
  }

  public void enableCopy() { 
    editMenu.getItem(copyIndex).setEnabled(true); 
  }

  /**
   * Greys out the top-level menus only; individual item states are left as they are, so
   * enableMenus brings them back unchanged.
   */
  public void disableMenus() { 
    for (int i=0; i<menuBar.getMenuCount(); i++)
      menuBar.getMenu(i).setEnabled(false); 
  }

  public void enableMenus() { 
    for (int i=0; i<menuBar.getMenuCount(); i++)
      menuBar.getMenu(i).setEnabled(true); 
  }

  /**
   * Each menu is filled before it is added to the bar, and the order of the adds fixes the
   * left-to-right order; setHelpMenu marks the last one as the bar's help menu.
   */
  public void buildMenus(Font f) {
    frame.setMenuBar(menuBar);
    menuBar.setFont(f);
    buildFileMenu(f);
    buildEditMenu(f);
    buildInsertMenu(f);
    buildPropertiesMenu(f);
    buildExportMenu(f);
    buildHelpMenu(f);
    menuBar.add(fileMenu);
    menuBar.add(editMenu);
    menuBar.add(insertMenu);
    menuBar.add(propertiesMenu);
    menuBar.add(exportMenu);
    menuBar.add(helpMenu);
    menuBar.setHelpMenu(helpMenu);
  }

  // File Menu

  private void buildFileMenu(Font f) {
    fileMenu.setFont(f);
    // A one-argument MenuShortcut uses the platform menu modifier. Items other than Parenthesized
    // set no action command, so the label, e.g. "New", is the command actionPerformed receives.
    MenuShortcut msc = new MenuShortcut(KeyEvent.VK_N);
    MenuItem mi = new MenuItem("New", msc);
    fileMenu.add(mi);
    fileMenu.addSeparator();
    msc = new MenuShortcut(KeyEvent.VK_O);
    mi = new MenuItem("Open MathML", msc);
    fileMenu.add(mi);
    msc = new MenuShortcut(KeyEvent.VK_S);
    mi = new MenuItem("Save", msc);
    fileMenu.add(mi);
    // New 0, separator 1, Open MathML 2, Save 3, so saveIndex is 3.
    saveIndex = fileMenu.getItemCount()-1;
    fileMenu.addSeparator();
    fileMenu.add(new MenuItem("Save As HTML Applet"));
    fileMenu.add(new MenuItem("Save As Image"));
    fileMenu.add(new MenuItem("Save As MathML"));
    fileMenu.addSeparator();
    msc = new MenuShortcut(KeyEvent.VK_Q);
    mi = new MenuItem("Quit", msc);
    fileMenu.add(mi);
    // Save starts disabled; setSaveLabel turns it on once given a non-empty label.
    disableSave();
    applyFontAndListeners(fileMenu,f,fileMenu.getItemCount());
  }


  // Edit Menu

  private void buildEditMenu(Font f) {
    editMenu.setFont(f);
    MenuShortcut msc = new MenuShortcut(KeyEvent.VK_U);
    MenuItem mi = new MenuItem("Undo", msc);
    editMenu.add(mi);
    undoIndex = editMenu.getItemCount()-1;
    editMenu.addSeparator();
    msc = new MenuShortcut(KeyEvent.VK_X);
    mi = new MenuItem("Cut", msc);
    editMenu.add(mi);
    cutIndex = editMenu.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_C);
    mi = new MenuItem("Copy", msc);
    editMenu.add(mi);
    copyIndex = editMenu.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_V);
    mi = new MenuItem("Paste", msc);
    editMenu.add(mi);
    pasteIndex = editMenu.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_A);
    mi = new MenuItem(LocaleStrings.getSelectAllLabel(), msc);
    editMenu.add(mi);
    // The Copy Special items get listeners from the submenu's own applyFontAndListeners call; the
    // later pass over editMenu reaches only the submenu object, not the items inside it.
    Menu copySpecialMenu = new Menu("Copy Special");
    copySpecialMenu.add(new MenuItem("Copy As HTML Applet Tag"));
    copySpecialMenu.add(new MenuItem("Copy As HTML Image Tag"));
    copySpecialMenu.add(new MenuItem("Copy As MathML"));
    copySpecialMenu.addSeparator();
    copySpecialMenu.add(new MenuItem("Copy MathPlayer Declaration"));
    copySpecialMenu.add(new MenuItem("Copy Math Stylesheet Declaration"));
    copySpecialMenu.add(new MenuItem("Copy Mozilla Declaration"));
    applyFontAndListeners(copySpecialMenu,f,copySpecialMenu.getItemCount());
    editMenu.add(copySpecialMenu);
    editMenu.addSeparator();
    editMenu.add(new MenuItem("Show System Clipboard"));
    // Undo, Cut and Copy start disabled, while Paste and Select All start enabled unless
    // disablePaste is called.
    disableUndo();
    disableCut();
    disableCopy();

    applyFontAndListeners(editMenu,f,editMenu.getItemCount());
  }


  // Insert Menu

  private void buildInsertMenu(Font f) {
    insertMenu.setFont(f);

    // layouts
    Menu sub = new Menu("Layouts");
    // Shortcuts built with true also require Shift, which lets Q, R and P serve two items each:
    // Shift+Q square root versus Q quit, Shift+R radical versus R expression group, Shift+P
    // parenthesized versus P superscript.
    MenuShortcut msc = new MenuShortcut(KeyEvent.VK_F);
    MenuItem mi = new MenuItem(LocaleStrings.getFractionLabel(), msc);
    sub.add(mi);
    // Submenu order is Fraction 0, Square Root 1, Radical 2, Style 3, Text 4, Expression Group 5,
    // Parenthesized 6; updateLayoutItems reaches these through the submenu at layoutsMenuIndex.
    layoutItem1Index = sub.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_Q, true);
    mi = new MenuItem(LocaleStrings.getSquareRootLabel(), msc);
    sub.add(mi);
    layoutItem2Index = sub.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_R, true);
    mi = new MenuItem(LocaleStrings.getRadicalLabel(), msc);
    sub.add(mi);
    layoutItem3Index = sub.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_Y);
    mi = new MenuItem(LocaleStrings.getStyleChangeLabel(),msc);
    sub.add(mi);
    layoutItem4Index = sub.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_T);
    mi = new MenuItem(LocaleStrings.getTextLabel(), msc);
    sub.add(mi);
    layoutItem5Index = sub.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_R);
    mi = new MenuItem(LocaleStrings.getExpressionGroupLabel(), msc);
    sub.add(mi);
    layoutItem6Index = sub.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_P, true);
    // the label carries a trailing space; the action command is the plain label
    mi = new MenuItem(new StringBuffer().append(LocaleStrings.getParenthesizedLabel()).append(" ").toString(), msc); 
    mi.setActionCommand(LocaleStrings.getParenthesizedLabel());
    sub.add(mi);
    layoutItem7Index = sub.getItemCount()-1;
    applyFontAndListeners(sub,f,sub.getItemCount());
    insertMenu.add(sub);
    // Layouts is the first insert entry, so layoutsMenuIndex is 0 and Scripts below lands at 1.
    layoutsMenuIndex = insertMenu.getItemCount()-1;

    // scripts
    sub = new Menu("Scripts");
    msc = new MenuShortcut(KeyEvent.VK_B);
    mi = new MenuItem(LocaleStrings.getSubscriptLabel(), msc);
    sub.add(mi);
    scriptItem1Index = sub.getItemCount()-1;
    msc = new MenuShortcut(KeyEvent.VK_P);
    mi = new MenuItem(LocaleStrings.getSuperscriptLabel(), msc);
    sub.add(mi);
    scriptItem2Index = sub.getItemCount()-1;
    mi = new MenuItem(LocaleStrings.getSubSuperscriptLabel());
    sub.add(mi);
    scriptItem3Index = sub.getItemCount()-1;
    mi = new MenuItem(LocaleStrings.getMultiscriptsLabel());
    sub.add(mi);
    scriptItem4Index = sub.getItemCount()-1;
    mi = new MenuItem(LocaleStrings.getUnderscriptLabel());
    sub.add(mi);
    scriptItem5Index = sub.getItemCount()-1;
    mi = new MenuItem(LocaleStrings.getOverscriptLabel());
    sub.add(mi);
    scriptItem6Index = sub.getItemCount()-1;
    mi = new MenuItem(LocaleStrings.getUnderOverscriptLabel());
    sub.add(mi);
    scriptItem7Index = sub.getItemCount()-1;
    applyFontAndListeners(sub,f,sub.getItemCount());
    insertMenu.add(sub);
    scriptsMenuIndex = insertMenu.getItemCount()-1;

    // Symbol sits at 2, recorded as mathItemIndex, and Table at 3, recorded as tableItemIndex,
    // which updateLayoutItems toggles together with the submenu items.
    insertMenu.add(new MenuItem(LocaleStrings.getSymbolLabel()));
    mathItemIndex = insertMenu.getItemCount()-1;
    insertMenu.add(new MenuItem("Table"));
    tableItemIndex = insertMenu.getItemCount()-1;
    insertMenu.addSeparator();

    // actions
    sub = new Menu("Actions");
    actionsMenuIndex = insertMenu.getItemCount()-1;
    // The Actions items record no indices; nothing in this class enables or disables them one by
    // one.
    mi = new MenuItem(LocaleStrings.getToggleLabel());
    sub.add(mi);
    mi = new MenuItem(LocaleStrings.getStatuslineLabel());
    sub.add(mi);
    mi = new MenuItem(LocaleStrings.getHighlightLabel());
    sub.add(mi);
    mi = new MenuItem(LocaleStrings.getLinkLabel());
    sub.add(mi);
    sub.addSeparator();
    mi = new MenuItem(LocaleStrings.getMouseoverLabel());
    sub.add(mi);
    mi = new MenuItem(LocaleStrings.getNestedActionsLabel());
    sub.add(mi);
    applyFontAndListeners(sub,f,sub.getItemCount());
    insertMenu.add(sub);

    // This outer pass sets font and listener on the three submenus as objects and on Symbol and
    // Table; the items inside each submenu were handled by their own calls above.
    applyFontAndListeners(insertMenu,f,insertMenu.getItemCount());
  }


  // Properties Menu

  private void buildPropertiesMenu(Font f) {
    propertiesMenu.setFont(f);
    // The order Font, Operator, Layout, Table, Action is relied on by updatePropertiesItems, which
    // addresses the items as 0 to 4.
    MenuItem mi = new MenuItem("Font Properties");
    propertiesMenu.add(mi);
    mi = new MenuItem("Operator Properties");
    propertiesMenu.add(mi);
    mi = new MenuItem("Layout Properties");
    propertiesMenu.add(mi);
    mi = new MenuItem("Table Properties");
    propertiesMenu.add(mi);
    mi = new MenuItem("Action Properties");
    propertiesMenu.add(mi);
    applyFontAndListeners(propertiesMenu,f,propertiesMenu.getItemCount());
  }

 // Export and general options menu
 private void buildExportMenu(Font f) {
    exportMenu.setFont(f);
    // The trailing dots stay in the commands; actionPerformed matches only the leading words, e.g.
    // "General Editing..." matches General.
    exportMenu.add(new MenuItem("Applet Export..."));
    exportMenu.add(new MenuItem("Image Export..."));
    exportMenu.add(new MenuItem("MathML Export..."));
    exportMenu.addSeparator();
      exportMenu.add(new MenuItem("General Editing..."));
    applyFontAndListeners(exportMenu,f,exportMenu.getItemCount());
  }

  // Help Menu

  private void buildHelpMenu(Font f) {
    helpMenu.setFont(f);
    // Both labels embed the app name from AppInfo, read once at build time.
    MenuItem mi = new MenuItem(AppInfo.getAppName() + " Editor Help");
    helpMenu.add(mi);
    helpMenu.addSeparator();
    mi = new MenuItem("About " + AppInfo.getAppName() + " Editor");
    helpMenu.add(mi);
    applyFontAndListeners(helpMenu,f,helpMenu.getItemCount());
  }


  /**
   * Applies the font and registers this object on the first combien entries of m, which every
   * caller passes as m.getItemCount(). Separators and submenus count as items, so they get the
   * font and listener too; items nested inside a submenu are not visited.
   */
  private void applyFontAndListeners(Menu m, Font f, int combien) {
    for ( int i=0; i<combien; i++ ) {
      m.getItem(i).setFont(f);
      m.getItem(i).addActionListener(this);
    }
  }

  /**
   * Types are compared as fully qualified class-name strings. The disable block runs first and the
   * enable block second, so type MRow under parent MTd ends enabled, any other type under an MRow
   * parent ends disabled, and when neither type nor parent is one of the four names nothing
   * changes.
   */
  public void updateLayoutItems(boolean equationError, String type, String parentType) {
    if (parentType.equals("VelbeLix.schema.MRow") || parentType.equals("VelbeLix.schema.MStyle") || parentType.equals("VelbeLix.schema.Box") || parentType.equals("VelbeLix.schema.MTd")) {
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem6Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem1Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem2Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem3Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem4Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem5Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem7Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem8Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem9Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem10Index).setEnabled(false);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem11Index).setEnabled(false);
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem1Index).setEnabled(false);
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem2Index).setEnabled(false);
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem3Index).setEnabled(false);
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem4Index).setEnabled(false);
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem5Index).setEnabled(false);
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem6Index).setEnabled(false);
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem7Index).setEnabled(false);
      // Table is a direct insert-menu item, not in a submenu, so it is reached without the cast.
      insertMenu.getItem(tableItemIndex).setEnabled(false);
    }

    // layoutItem8Index to layoutItem11Index all address item 0, Fraction, so the calls through
    // them repeat that item's change.
    if (type.equals("VelbeLix.schema.MRow") || type.equals("VelbeLix.schema.MStyle") || type.equals("VelbeLix.schema.Box") || type.equals("VelbeLix.schema.MTd")) {
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem6Index).setEnabled(true); //enable, expression group
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem1Index).setEnabled(true); //enable, fraction
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem2Index).setEnabled(true); //enable, sqrt
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem3Index).setEnabled(true); //enable, radical
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem4Index).setEnabled(true); //enable, style
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem5Index).setEnabled(true); //enable, text
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem8Index).setEnabled(true);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem9Index).setEnabled(true);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem10Index).setEnabled(true);
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem11Index).setEnabled(true);
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem1Index).setEnabled(true); //enable, sub
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem2Index).setEnabled(true); //enable, super
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem3Index).setEnabled(true); //enable, subsuper
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem4Index).setEnabled(true); // enable, multiscripts
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem5Index).setEnabled(true); // enable, under
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem6Index).setEnabled(true); // enable, over
      ((Menu)insertMenu.getItem(scriptsMenuIndex)).getItem(scriptItem7Index).setEnabled(true); // enable, underover
      ((Menu)insertMenu.getItem(layoutsMenuIndex)).getItem(layoutItem7Index).setEnabled(true); //enable, parenthesized
      insertMenu.getItem(tableItemIndex).setEnabled(true); //enable table
    }
  }


  /**
   * Each of the five items is set on every call, so the menu reflects only the given selection.
   * Example: a selection with only hasOp set enables Font and Operator Properties and disables
   * Layout and Table; Action follows its own test below.
   */
  public void updatePropertiesItems(SelectionState s) {
    if (s.hasText || s.hasOp) { 
      propertiesMenu.getItem(0).setEnabled(true); //font properties
    } else {
      propertiesMenu.getItem(0).setEnabled(false);
    }
    if (s.hasOp) propertiesMenu.getItem(1).setEnabled(true); //operator properties
    else propertiesMenu.getItem(1).setEnabled(false);
    if (s.hasRow || s.hasFrac || s.hasUnder || s.hasOver) 
      propertiesMenu.getItem(2).setEnabled(true); // layout properties
    else propertiesMenu.getItem(2).setEnabled(false);
    if (s.hasMatrix || s.hasLink) 
      propertiesMenu.getItem(3).setEnabled(true); // table properties
    else propertiesMenu.getItem(3).setEnabled(false);
    // Action Properties depends on the type of the selection's top node or on a first box being
    // present, not on the boolean flags.
    if (s.top instanceof ActionLayout || s.firstBox!=null)  
      propertiesMenu.getItem(4).setEnabled(true); // action properties
    else propertiesMenu.getItem(4).setEnabled(false);
  }

  /**
   * Returns the menu field itself, so callers changing its items change the bar directly.
   */
  public Menu getPropertiesMenu() {
    return propertiesMenu;
  }

  /**
   * Items stay disabled until the next updatePropertiesItems call sets them again.
   */
  public void disablePropertiesMenu() {
    for (int i=0; i<propertiesMenu.getItemCount(); i++ ) propertiesMenu.getItem(i).setEnabled(false);
  }

}
