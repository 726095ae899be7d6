/*
 * Converts between text color specs and java.awt.Color. parseColor accepts "#rrggbb", short
 * "#rgb", or a name in any letter case, which it looks up first in the basic table and then in the
 * extended table; for anything else it prints a message and returns null. toColorName goes the
 * other way: it turns a Color's RGB into a table name when either table holds that hex value, and
 * into "#rrggbb" otherwise, so its output can be passed back to parseColor. Both directions rely
 * on table values being six lower-case hex digits with no leading '#'.
 */
package VelbeLix.operators;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * handles parsing color tags
 */
public class ColorParser {
   /**
    * Keys are lower-case names and values are six lower-case hex digits. parseColor lower-cases
    * its input before lookup, so a key with capitals could never be found. toColorName compares
    * values against text built by Integer.toHexString, which is lower case, so values must stay
    * lower case. The initial capacities only size the hash tables.
    */
   public static final Hashtable BASIC_COLORS=new Hashtable(16),EXTENDED_COLORS=new Hashtable(125),COLOR_CACHE=new Hashtable(16);
   static {
      // Basic names are checked before extended ones in both directions. So a hex value listed in
      // both tables, such as maroon's 800000, or 00ffff under aqua and cyan, resolves to the basic
      // name.
      BASIC_COLORS.put("black","000000");
      BASIC_COLORS.put("green","008000");
      BASIC_COLORS.put("silver","c0c0c0");
      BASIC_COLORS.put("lime","00ff00");
      BASIC_COLORS.put("gray","808080");
      BASIC_COLORS.put("olive","808000");
      BASIC_COLORS.put("white","ffffff");
      BASIC_COLORS.put("yellow","ffff00");
      BASIC_COLORS.put("maroon","800000");
      BASIC_COLORS.put("navy","000080");
      BASIC_COLORS.put("red","ff0000");
      BASIC_COLORS.put("blue","0000ff");
      BASIC_COLORS.put("purple","800080");
      BASIC_COLORS.put("teal","008080");
      BASIC_COLORS.put("fuchsia","ff00ff");
      BASIC_COLORS.put("aqua","00ffff");
      
      EXTENDED_COLORS.put("aliceblue","f0f8ff");
      EXTENDED_COLORS.put("antiquewhite","faebd7");
      EXTENDED_COLORS.put("aquamarine","7fffd4");
      EXTENDED_COLORS.put("azure","f0ffff");
      EXTENDED_COLORS.put("beige","f5f5dc");
      EXTENDED_COLORS.put("bisque","ffe4c4");
      EXTENDED_COLORS.put("blanchedalmond","ffebcd");
      EXTENDED_COLORS.put("blueviolet","8a2be2");
      EXTENDED_COLORS.put("brown","a52a2a");
      EXTENDED_COLORS.put("burlywood","deb887");
      EXTENDED_COLORS.put("cadetblue","5f9ea0");
      EXTENDED_COLORS.put("chartreuse","7fff00");
      EXTENDED_COLORS.put("chocolate","d2691e");
      EXTENDED_COLORS.put("coral","ff7f50");
      EXTENDED_COLORS.put("cornflowerblue","6495ed");
      EXTENDED_COLORS.put("cornsilk","fff8dc");
      EXTENDED_COLORS.put("crimson","dc143c");
      EXTENDED_COLORS.put("cyan","00ffff");
      EXTENDED_COLORS.put("darkblue","00008b");
      EXTENDED_COLORS.put("darkcyan","008b8b");
      EXTENDED_COLORS.put("darkgoldenrod","b8860b");
      EXTENDED_COLORS.put("darkgray","a9a9a9");
      EXTENDED_COLORS.put("darkgreen","006400");
      EXTENDED_COLORS.put("darkkhaki","bdb76b");
      EXTENDED_COLORS.put("darkmagenta","8b008b");
      EXTENDED_COLORS.put("darkolivegreen","556b2f");
      EXTENDED_COLORS.put("darkorange","ff8c00");
      EXTENDED_COLORS.put("darkorchid","9932cc");
      EXTENDED_COLORS.put("darkred","8b0000");
      EXTENDED_COLORS.put("darksalmon","e9967a");
      EXTENDED_COLORS.put("darkseagreen","8fbc8f");
      EXTENDED_COLORS.put("darkslateblue","483d8b");
      EXTENDED_COLORS.put("darkslategray","2f4f4f");
      EXTENDED_COLORS.put("darkturquoise","00ced1");
      EXTENDED_COLORS.put("darkviolet","9400d3");
      EXTENDED_COLORS.put("deeppink","ff1493");
      EXTENDED_COLORS.put("deepskyblue","00bfff");
      EXTENDED_COLORS.put("dimgray","696969");
      EXTENDED_COLORS.put("dodgerblue","1e90ff");
      EXTENDED_COLORS.put("firebrick","b22222");
      EXTENDED_COLORS.put("floralwhite","fffaf0");
      EXTENDED_COLORS.put("forestgreen","228b22");
      EXTENDED_COLORS.put("gainsboro","dcdcdc");
      EXTENDED_COLORS.put("ghostwhite","f8f8ff");
      EXTENDED_COLORS.put("gold","ffd700");
      EXTENDED_COLORS.put("goldenrod","daa520");
      EXTENDED_COLORS.put("greenyellow","adff2f");
      EXTENDED_COLORS.put("honeydew","f0fff0");
      EXTENDED_COLORS.put("hotpink","ff69b4");
      EXTENDED_COLORS.put("indianred","cd5c5c");
      EXTENDED_COLORS.put("indigo","4b0082");
      EXTENDED_COLORS.put("ivory","fffff0");
      EXTENDED_COLORS.put("khaki","f0e68c");
      EXTENDED_COLORS.put("lavender","e6e6fa");
      EXTENDED_COLORS.put("lavenderblush","fff0f5");
      EXTENDED_COLORS.put("lawngreen","7cfc00");
      EXTENDED_COLORS.put("lemonchiffon","fffacd");
      EXTENDED_COLORS.put("lightblue","add8e6");
      EXTENDED_COLORS.put("lightcoral","f08080");
      EXTENDED_COLORS.put("lightcyan","e0ffff");
      EXTENDED_COLORS.put("lightgoldenrodyellow","fafad2");
      EXTENDED_COLORS.put("lightgreen","90ee90");
      EXTENDED_COLORS.put("lightgrey","d3d3d3");
      EXTENDED_COLORS.put("lightpink","ffb6c1");
      EXTENDED_COLORS.put("lightsalmon","ffa07a");
      EXTENDED_COLORS.put("lightseagreen","20b2aa");
      EXTENDED_COLORS.put("lightskyblue","87cefa");
      EXTENDED_COLORS.put("lightslategray","778899");
      EXTENDED_COLORS.put("lightsteelblue","b0c4de");
      EXTENDED_COLORS.put("lightyellow","ffffe0");
      EXTENDED_COLORS.put("limegreen","32cd32");
      EXTENDED_COLORS.put("linen","faf0e6");
      EXTENDED_COLORS.put("magenta","ff00ff");
      EXTENDED_COLORS.put("maroon","800000");
      EXTENDED_COLORS.put("mediumaquamarine","66cdaa");
      EXTENDED_COLORS.put("mediumblue","0000cd");
      EXTENDED_COLORS.put("mediumorchid","ba55d3");
      EXTENDED_COLORS.put("mediumpurple","9370db");
      EXTENDED_COLORS.put("mediumseagreen","3cb371");
      EXTENDED_COLORS.put("mediumslateblue","7b68ee");
      EXTENDED_COLORS.put("mediumspringgreen","00fa9a");
      EXTENDED_COLORS.put("mediumturquoise","48d1cc");
      EXTENDED_COLORS.put("mediumvioletred","c71585");
      EXTENDED_COLORS.put("midnightblue","191970");
      EXTENDED_COLORS.put("mintcream","f5fffa");
      EXTENDED_COLORS.put("mistyrose","ffe4e1");
      EXTENDED_COLORS.put("moccasin","ffe4b5");
      EXTENDED_COLORS.put("navajowhite","ffdead");
      EXTENDED_COLORS.put("oldlace","fdf5e6");
      EXTENDED_COLORS.put("olivedrab","6b8e23");
      EXTENDED_COLORS.put("orange","ffa500");
      EXTENDED_COLORS.put("orangered","ff4500");
      EXTENDED_COLORS.put("orchid","da70d6");
      EXTENDED_COLORS.put("palegoldenrod","eee8aa");
      EXTENDED_COLORS.put("palegreen","98fb98");
      EXTENDED_COLORS.put("paleturquoise","afeeee");
      EXTENDED_COLORS.put("palevioletred","db7093");
      EXTENDED_COLORS.put("papayawhip","ffefd5");
      EXTENDED_COLORS.put("peachpuff","ffdab9");
      EXTENDED_COLORS.put("peru","cd853f");
      EXTENDED_COLORS.put("pink","ffc0cb");
      EXTENDED_COLORS.put("plum","dda0dd");
      EXTENDED_COLORS.put("powderblue","b0e0e6");
      EXTENDED_COLORS.put("rosybrown","bc8f8f");
      EXTENDED_COLORS.put("royalblue","4169e1");
      EXTENDED_COLORS.put("saddlebrown","8b4513");
      EXTENDED_COLORS.put("salmon","fa8072");
      EXTENDED_COLORS.put("sandybrown","f4a460");
      EXTENDED_COLORS.put("seagreen","2e8b57");
      EXTENDED_COLORS.put("seashell","fff5ee");
      EXTENDED_COLORS.put("sienna","a0522d");
      EXTENDED_COLORS.put("skyblue","87ceeb");
      EXTENDED_COLORS.put("slateblue","6a5acd");
      EXTENDED_COLORS.put("slategray","708090");
      EXTENDED_COLORS.put("snow","fffafa");
      EXTENDED_COLORS.put("springgreen","00ff7f");
      EXTENDED_COLORS.put("steelblue","4682b4");
      EXTENDED_COLORS.put("tan","d2b48c");
      EXTENDED_COLORS.put("thistle","d8bfd8");
      EXTENDED_COLORS.put("tomato","ff6347");
      EXTENDED_COLORS.put("turquoise","40e0d0");
      EXTENDED_COLORS.put("violet","ee82ee");
      EXTENDED_COLORS.put("wheat","f5deb3");
      EXTENDED_COLORS.put("whitesmoke","f5f5f5");
      EXTENDED_COLORS.put("yellowgreen","9acd32");
   }

   /**
    * Returns null for null input and for every failure, so callers can tell an unknown name from
    * malformed hex only by the printed message.
    */
   public static Color parseColor(String value) {
      if(value==null) {
         return null;
      }
      Color c=null;
      try {
         // Seven characters starting with '#' are read as one base-16 number. For example,
         // "#1e90ff" gives 0x1e90ff, which Color(int) splits into red 30, green 144 and blue 255,
         // with alpha 255. A non-hex digit, as in "#12345g", throws NumberFormatException, which
         // the catch below handles.
         if(value.length()==7&&value.startsWith("#")) {
            c=new Color(Integer.parseInt(value.substring(1),16));
         } else if(value.length()==4&&value.startsWith("#")) {
            // expand #rgb to rrggbb
            String hex="";
            // Doubles each of the three digits, so "#f0a" becomes "ff00aa" and parses as red 255,
            // green 0, blue 170.
            for(int i=1;i<4;i++) {
               hex+=value.charAt(i);
               hex+=value.charAt(i);
            }
            c=new Color(Integer.parseInt(hex,16));
         } else if(BASIC_COLORS.containsKey(value.toLowerCase())) {
            // The lookup ignores case, so "Navy" and "NAVY" both find "000080".
            c=new Color(Integer.parseInt((String) BASIC_COLORS.get(value.toLowerCase()),16));
         } else if(EXTENDED_COLORS.containsKey(value.toLowerCase())) {
            c=new Color(Integer.parseInt((String) EXTENDED_COLORS.get(value.toLowerCase()),16));
         } else {
            // An unknown name falls through with c still null; this message tells it apart from a
            // hex parse failure.
            System.out.println("Color Format Error: unknown keyword");
         }
      } catch(Exception e) {
         // Catches the NumberFormatException from bad hex such as "#zzzzzz", so malformed input
         // yields null instead of propagating.
         System.out.println("Color Format Error: use color=#rrggbb or color=keyword");
      }
      return c;
   }

   /**
    * Alpha is ignored, and a null color fails at getRed because it is not checked.
    */
   public static String toColorName(Color color) {
      // Integer.toHexString gives no leading zero, so a channel below 16 is padded: 8 becomes "8"
      // and then "08". This keeps every channel at two digits, so c always has six.
      String red=Integer.toHexString(color.getRed());
      if(red.length()==1) {
         red="0"+red;
      }
      String green=Integer.toHexString(color.getGreen());
      if(green.length()==1) {
         green="0"+green;
      }
      String blue=Integer.toHexString(color.getBlue());
      if(blue.length()==1) {
         blue="0"+blue;
      }
      // For example, Color(0,128,0) gives "008000", which is a value in BASIC_COLORS and returns
      // "green". Color(18,52,86) matches neither table and returns "#123456".
      String c=red+green+blue;
      // Hashtable.contains tests values, not keys. The loop below then scans the keys to find one
      // that maps to c, because the table has no reverse lookup. If several keys in one table
      // shared a value, enumeration order would decide which is returned.
      if(BASIC_COLORS.contains(c)) {
         for(Enumeration e=BASIC_COLORS.keys();e.hasMoreElements();) {
            String key=(String) e.nextElement();
            if(((String) BASIC_COLORS.get(key)).equals(c)) {
               return key;
            }
         }
         return null;
      } else if(EXTENDED_COLORS.contains(c)) {
         for(Enumeration e=EXTENDED_COLORS.keys();e.hasMoreElements();) {
            String key=(String) e.nextElement();
            if(((String) EXTENDED_COLORS.get(key)).equals(c)) {
               return key;
            }
         }
         return null;
      }
      return "#"+c;
   }
}
