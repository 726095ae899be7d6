/*
 * Adapts either an Applet or a plain Component, so the editor asks one object for colors, size,
 * parameters, base URLs, status display, document display and repaints. Once setApplet is called,
 * every query goes to the applet. Otherwise setComponent must be called first, because the
 * component branches use the component directly. A MathEditorPanel set through setHandler takes
 * priority for the background color and receives status messages when there is no applet.
 */
package VelbeLix.editor2;

import VelbeLix.color.BrowserLauncher;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
* HostContext包装Applet或一个单独的组件(面板在一个框中)的上下文环境。
*/

public class HostContext {    
   /**
    * Becomes true in setApplet, and no method sets it back to false.
    */
   private boolean applet = false; 
   private Applet appletRef;  
   private Component component;
   private MathEditorPanel handler;
   /**
    * getParameter returns null outside applet mode whatever was stored here.
    */
   private String[] parameters;
   private String statusText = "";
   private boolean local = true; 
    
   
   public void setApplet(Applet applet) {
	  appletRef = applet;
	  this.applet = true;
   }   
   
   public void setComponent(Component c, String[] args) {
	  component = c;
      parameters = args;
   }   
   
   public void setStatusText(String status) {
	  statusText = status;
   }  
   
   /**
    * Precedence is handler first, then applet, then component.
    */
   public Color getBackgroundColor() {
      if (handler != null)
         return handler.getBackground();
      else if (applet)
         return appletRef.getBackground(); 
      else
         return component.getBackground(); 
   }
   
   public Color getForegroundColor() {
      if (applet)
         return appletRef.getForeground(); 
      else
         return component.getForeground(); 
   } 
   
   public ImageObserver getImageObserver() {
      if (applet)
         return appletRef;
      else 
         return component;
   }  
   
   public Component getComponent() {
      if (applet)
         return appletRef;
      else
         return component;
   }
    
   public String getParameter(String name) {
      if (applet) 
         return appletRef.getParameter(name);
      else
         return null;
   }    

   public Dimension getSize() {
      if (applet) 
         return appletRef.getSize();
      else
         return component.getSize();
   }
   
   /**
    * With neither an applet nor a handler, the message is dropped.
    */
   public void showStatus(String message) {    
      if (applet) 
         appletRef.getAppletContext().showStatus(message);
      else if (handler != null)
         handler.setStatusMessage(message);
   }       
   
   /**
    * Re-shows the text last passed to setStatusText, which starts empty.
    */
   public void refreshStatus() {    
      if (applet) 
         appletRef.getAppletContext().showStatus(statusText);
      else if (handler != null)
         handler.setStatusMessage(statusText);
   }       
   
   /**
    * Outside an applet, both base URLs are the working directory as a file URL ending in a slash,
    * so relative names resolve against it. Null is returned if that URL cannot be formed.
    */
   public URL getCodeBase() {
      if (applet) 
         return appletRef.getCodeBase();
      else
        try {
           return new URL("file:" + System.getProperty("user.dir") + "/");
        } catch (MalformedURLException e) {
           System.out.println("Handler error: couldn't determine user.dir");
           return null;
        }
   }    
   
   public URL getDocumentBase() {
      if (applet) 
         return appletRef.getDocumentBase();
      else
         try {
            return new URL("file:" + System.getProperty("user.dir") + "/");
         } catch (MalformedURLException e) {
            System.out.println("Handler error: couldn't determine user.dir");
            return null;
         }
   }    
   
   /**
    * Outside an applet, an external browser is launched; a failure there is only logged.
    */
   public void showDocument(URL anchor) {
      if (applet) 
         appletRef.getAppletContext().showDocument(anchor);
      else {
         try {
            BrowserLauncher.open(anchor.toString());
         } catch (IOException e) {
            System.out.println("Can't launch the browser to show the document");
         }
      }  
   }  
   
   public void repaint() {
      if (applet)
         appletRef.repaint(); 
      else
         component.repaint();
   }
   
   public MathEditorPanel getHandler() {
      return handler;
   }
   
   public void setHandler(MathEditorPanel handler) {
      this.handler = handler;
   }   
   
   public void setLocal(boolean local) {
      this.local = local;
   }
   
   public boolean isLocal() {
      return local;
   }  
}
