/*
 * An applet that hands out MathML evaluation and comparison objects by name, each built on the
 * single HostContext its constructor creates. Lookups trim and lowercase the name, so " Evaluator
 * " matches. An unknown name returns null and records a message in the static status, which later
 * successful lookups do not reset.
 */
package VelbeLix;

import VelbeLix.color.AlertDialog;
import VelbeLix.color.AppInfo;
import VelbeLix.editor2.HostContext;
import VelbeLix.mathml.EquationComparer;
import VelbeLix.mathml.MathMLExpression;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

public class ServiceProvider extends Applet {

   static final String EVALUATOR_NAME = "evaluator";

   static final String COMPARATOR_NAME = "comparator";

   static String status = "ok";
   private HostContext core;

   public ServiceProvider() {
      
      /*
       *	  Don't allow running remote evaluation version
       */
   
      if( AppInfo.isDebug() && !getCodeBase().toString().startsWith( "file" ) ) {
         // The dialog is positioned relative to the applet's bounds, and the applet stops before
         // core is created.
         AlertDialog dialog = new AlertDialog( findFrame( this ),
                                               "Evaluation not running locally",
                                               "This evaluation version of the browser controls can only be run locally.  The control will not work." );
         dialog.setBounds( getBounds().x + 100, getBounds().y + 200, 600, 125 );
         dialog.show();
         stop();
         return;
      }
   
      core = new HostContext();
      core.setApplet( this );
      AppInfo.applyGridEditorProfile( 0 );
   }

   public Object getService( String name ) {
      if( name.trim().toLowerCase().equals( EVALUATOR_NAME ) ) {
         return new MathMLExpression( core );
      } else if( name.trim().toLowerCase().equals( COMPARATOR_NAME ) ) {
         return new EquationComparer( core );
      } else {
         status = "Service requested was none of " + EVALUATOR_NAME + "|" + COMPARATOR_NAME;
         return null;
      }
   }

   public String getStatus() {
      return status;
   }

   public String getVersion() {
      return AppInfo.getVersion();
   }

   /**
    * Walks up the parent chain to the first enclosing Frame and returns null if there is none.
    */
   private static Frame findFrame( Applet container ) {
      Frame frame = null;
      Component com = container;
      while( frame == null && com != null ) {
         if( com instanceof Frame ) {
            frame = (Frame)com;
         }
         com = com.getParent();
      }
      return frame;
   }
}
