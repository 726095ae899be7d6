/*
 * Holds the fonts and menu colors shared as public statics and chooses menuBackground when the
 * class loads. Windows XP or newer gets a fixed XP color. Otherwise the system menu color is kept,
 * unless any of its channels falls outside 170–250, in which case a classic gray is used. menuFace
 * copies menuBackground at load and in refreshThemeColors, but each setter changes only its own
 * field.
 */
package VelbeLix.operators;

import VelbeLix.SystemInfo;
import VelbeLix.locale.LocaleStrings;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;

/**
 * handles menu fonts and colors
 */
public class Fonts {
   public static Font defaultFont = new Font("Helvetica",Font.PLAIN,12);
   public static Font cjkFont = new Font("宋体",Font.PLAIN,12);
   public static Font menuFont = new Font(LocaleStrings.getFallbackFontName(),Font.PLAIN,18);
   public static Color menuBackground = SystemColor.menu;
   public static Color menuFace = SystemColor.menu;
   public static Color classicMenuColor = new Color(0xd4,0xd0,0xc8);
   public static Color xpMenuColor = new Color(236,233,216);

   static {
      if(isXpOrNewer()) {
         menuBackground = xpMenuColor;
      } else if((SystemColor.menu.getRed() < 170) || (SystemColor.menu.getRed() > 250)) {
         menuBackground = classicMenuColor;
      } else if((SystemColor.menu.getGreen() < 170) || (SystemColor.menu.getGreen() > 250)) {
         menuBackground = classicMenuColor;
      } else if((SystemColor.menu.getBlue() < 170) || (SystemColor.menu.getBlue() > 250)) {
         menuBackground = classicMenuColor;
      }
      menuFace = menuBackground;
   }

   public static void setMenuBackground(Color v) {
      menuBackground = v;
   }

   public static void setMenuFace(Color v) {
      menuFace = v;
   }

   public static void setDefaultFont(Font v) {
      defaultFont = v;
   }

   public static void setCjkFont(Font v) {
      cjkFont = v;
   }

   public static void setMenuFont(Font v) {
      menuFont = v;
   }

   public static void loadMenuFont() {
      // The current menuFont is kept whenever the toolkit reports no "win.menu.font" property.
      if(Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font") != null) {
         menuFont = (Font)Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font");
      }
   }

   /**
    * Acts only on XP or newer, and only when the theme property reads false. A missing property
    * leaves xpstyle true, and a non-Boolean value is swallowed by the catch, so in both cases the
    * colors stay unchanged.
    */
   public static void refreshThemeColors() {
      if(isXpOrNewer()) {
         boolean xpstyle = true;
         try {
            Object prop = Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
            if(prop != null) {
               xpstyle = ((Boolean)prop).booleanValue();
            }
         } catch(Exception e) {
         }
         if(!xpstyle) {
            if((SystemColor.menu.getRed() < 170) || (SystemColor.menu.getRed() > 250)) {
               menuBackground = classicMenuColor;
            } else if((SystemColor.menu.getGreen() < 170) || (SystemColor.menu.getGreen() > 250)) {
               menuBackground = classicMenuColor;
            } else if((SystemColor.menu.getBlue() < 170) || (SystemColor.menu.getBlue() > 250)) {
               menuBackground = classicMenuColor;
            } else {
               menuBackground = SystemColor.menu;
            }
            menuFace = menuBackground;
         }
      }
   }

   private static boolean isXpOrNewer() {
      // Matches exact lower-case names; "windows nt" and "windows 2000" count only from version
      // 5.1 up.
      if(SystemInfo.osName.equals("windows xp")) {
         return true;
      }
      return (SystemInfo.osName.equals("windows nt") || SystemInfo.osName.equals("windows 2000"))
            && SystemInfo.osVersionNumber >= 5.1;
   }
}
