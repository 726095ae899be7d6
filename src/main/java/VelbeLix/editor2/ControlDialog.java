/*
 * Shared AWT dialog that lets the user pick one formula font size and push it to registered viewer
 * panels. Viewers join through addViewer or addViewerSilently, and the first to join while no size
 * is set seeds the selection. When the user then picks a size, the item listener converts it to
 * pixels and applies it either to every registered viewer or only to the one last passed to
 * setActiveViewer, depending on the checkbox. The viewer table, currentSize and activeViewer are
 * shared between these methods and the listener.
 */
package VelbeLix.editor2;

import VelbeLix.color.AtomUtil;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *控制页面中公式字号的对话框
 */

public class ControlDialog extends Dialog {  
   /**
    * Created lazily by getInstance; setInstance can replace it, and passing null makes the next
    * getInstance build a fresh dialog.
    */
   private static ControlDialog instance;
   /**
    * Each panel is stored as both key and value, so registering the same panel twice keeps one
    * entry and removeViewer looks it up by the panel itself.
    */
   private Hashtable viewers = new Hashtable();
   private Panel fontRow = new Panel(), checkRow = new Panel(), 
                 titleRow = new Panel();
   private Panel contentPanel = new Panel();
   private Label titleLabel = new Label("示例数学公式Applet控制面板");
   private Label copyrightLabel = 
           new Label("Copyright (c) 2003 Example Math Co.");
   private Label sizeLabel = new Label("字体尺寸: ");
   private Choice sizeChoice = new Choice();                   
   private Checkbox applyAllCheckbox = 
           new Checkbox("应用到页面中全部applet");
   /**
    * Zero means no size chosen yet, which makes the first registration seed the selection from
    * that viewer's size. selectSize stores a list entry here, while a user pick stores the pixel
    * value returned by AtomUtil.toPixels.
    */
   private int currentSize = 0;
   /**
    * Filled in the same order as the items of sizeChoice, so choice index i matches fontSizes[i].
    * sizeCount counts the filled slots, at most 11.
    */
   private int[] fontSizes = new int[11];
   private int sizeCount = 0;
   /**
    * Set by setActiveViewer; when it is null and the checkbox is off, a size pick updates no
    * viewer.
    */
   private InteractiveEquationPanel activeViewer;
   
   /**
    * Synchronized so that two first calls cannot build two dialogs.
    */
   public static synchronized ControlDialog getInstance() {
      if (instance == null) 
         instance = new ControlDialog();
      return instance;
   }
   
   public static synchronized void setInstance(ControlDialog instance) {
      ControlDialog.instance = instance;
   }        
  
   public ControlDialog() {   
      super(new Frame());

      // Candidates are listed largest first, so the first match in selectSize's loop is the
      // largest size not above the request.
      int[] sizes = { 72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8 };
      Font testSerif, testItalic;

      // Each accepted size is added to both the choice and fontSizes in the same step, which keeps
      // their indices aligned.
      for (int i = 0; i < sizes.length; i++) {
         testSerif = new Font("Times", Font.PLAIN, sizes[i]);
         testItalic = new Font("Times", Font.ITALIC, sizes[i]);
         if ((testSerif != null) && (testItalic != null)) {
            sizeChoice.addItem(String.valueOf(sizes[i]));
            fontSizes[sizeCount++] = sizes[i];
         }
      }
      
      // The first item is shown at start, but currentSize stays 0 until a viewer registers or the
      // user picks a size.
      sizeChoice.select(0); 
      sizeChoice.addItemListener(
         new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
               // The chosen size in points is converted to pixels before use. It is applied to every
               // viewer or only the active one, depending on the checkbox.
               currentSize = AtomUtil.toPixels(
                                 Integer.valueOf(
                                    sizeChoice.getSelectedItem()).intValue());
               
               Enumeration viewerEnum = viewers.elements();
               InteractiveEquationPanel viewer;
               while (viewerEnum.hasMoreElements()) {
                  viewer = (InteractiveEquationPanel)viewerEnum.nextElement();    
                  // Example: with viewers A and B registered, the checkbox off and B active, only
                  // B is resized and repainted.
                  if (applyAllCheckbox.getState() || (activeViewer == viewer)) {
                     viewer.setFontSize(currentSize);
                     viewer.refresh();
                     viewer.getHost().getComponent().repaint();
                  }
               }     
            }
         } 
      );                                                   
        
      // Two rows: the title row, then a content panel that itself holds the size row and the
      // checkbox row.
      this.setLayout(new GridLayout(2, 1, 2, 5));
      this.setBackground(SystemColor.menu);
        
      titleRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      titleRow.add(titleLabel);
      titleRow.add(copyrightLabel);
      this.add(titleRow);
      contentPanel.setLayout(new GridLayout(2, 1, 2, 0));
      this.add(contentPanel);
      fontRow.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
      fontRow.add(sizeLabel);
      fontRow.add(sizeChoice);
      contentPanel.add(fontRow);
      checkRow.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
      checkRow.add(applyAllCheckbox);
      contentPanel.add(checkRow);

      this.addWindowListener(
         new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               // Closing only hides the dialog, so the singleton and its viewer table survive for
               // the next show.
               ControlDialog.this.setVisible(false);
            }
         } 
      ); 

      this.setTitle("示例数学公式查看控制");
      this.pack();
      this.setResizable(false);     
      this.repaint();
   }

   public synchronized void addViewer(InteractiveEquationPanel viewer, 
                                      int size) {
      addViewerSilently(viewer, size, false);
   }

   /**
    * On the first registration (currentSize 0), the choice snaps to the viewer's size. Afterwards,
    * unless silent, a viewer whose passed size differs from currentSize gets currentSize pushed in
    * and its host repainted. Example: currentSize 24 and a new viewer at 18 means that viewer is
    * set to 24.
    */
   public synchronized void addViewerSilently(InteractiveEquationPanel viewer, 
                                              int size, boolean silent) {
      if (currentSize == 0)
         selectSize(size);
    
      viewers.put(viewer, viewer);

      if (!silent && (size != currentSize)) {
         viewer.setFontSize(currentSize);
         viewer.refresh();
         viewer.getHost().getComponent().repaint();
      }
   }
   
   /**
    * Example: a request of 20 skips 72, 48, 36, 30 and 24 and settles on 18. A request below 8
    * matches nothing and leaves currentSize as it was. This method does not touch any viewer.
    */
   public void selectSize(int snappedSize) {
      if (currentSize != snappedSize) {
         for (int i = 0; i < sizeCount; i++) {
            if (snappedSize >= fontSizes[i]) {
               currentSize = fontSizes[i];
               
               try {
                  // An exception from select is swallowed, and currentSize keeps the new value
                  // either way.
                  sizeChoice.select(i);
               } catch (Exception e) { }
                  
               return;
            }
         }
      }

      return;
   }   
   
   /**
    * Pushes the given size to every viewer without changing currentSize or the choice shown in the
    * dialog.
    */
   public synchronized void setFontSizeAll(int fontSize) {
      Enumeration viewerEnum = viewers.elements(); 
      InteractiveEquationPanel viewer;
      while (viewerEnum.hasMoreElements()) {
         viewer = (InteractiveEquationPanel)viewerEnum.nextElement();
         viewer.setFontSize(fontSize);
         viewer.refresh();
         viewer.getHost().getComponent().repaint();
      }    
   } 

   public synchronized void removeViewer(InteractiveEquationPanel viewer) {
      try {
         viewers.remove(viewer);
      } catch (Exception e) { }
   }
   
   /**
    * Takes effect only on later size picks made with the checkbox off.
    */
   public synchronized void setActiveViewer(InteractiveEquationPanel viewer) {
      this.activeViewer = viewer;
   }
}
