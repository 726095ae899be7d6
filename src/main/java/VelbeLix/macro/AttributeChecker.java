/*
 * Checks one attribute setting, a backslash-prefixed name plus a value string, against the fixed
 * tables below and throws a bare Exception if either is rejected. The constructor looks the name
 * up in the table chosen by type (0 for ALIGN_ATTRS, 1 for ROW_ATTRS, 2 for TABLE_ATTRS) to get a
 * numeric code. It then checks the value against a keyword list or a numeric helper chosen by that
 * code, leaving the code in currentAttr and the possibly rewritten value in attrValue.
 */
package VelbeLix.macro;

import java.util.StringTokenizer;
import VelbeLix.operators.AttributeTable;

class AttributeChecker
  implements AttributeTable
{


  AttributeChecker(String attr, String value, int type)
    throws Exception
  {
    boolean foundAttr = false;
    // The bounds 11, 2 and 4 equal the row counts of the three tables; an unknown name, or a type
    // other than 0, 1 or 2, leaves foundAttr false and ends in the exception below.
    if(type == 0) {
       for(int i = 0; i < 11; i++) {
         if(attr.equals(ALIGN_ATTRS[i][0])) {
           this.currentAttr = ((Short)ALIGN_ATTRS[i][1]).shortValue();
           foundAttr = true;
         }
       }
    }
    else if(type == 1) {
       for(int i = 0; i < 2; i++) {
         if(attr.equals(ROW_ATTRS[i][0])) {
           this.currentAttr = ((Short)ROW_ATTRS[i][1]).shortValue();
           foundAttr = true;
         }
       }
    }
    if(type == 2)
    {
      for(int i = 0; i < 4; i++)
        if(attr.equals(TABLE_ATTRS[i][0]))
        {
          currentAttr = ((Short)TABLE_ATTRS[i][1]).shortValue();
          foundAttr = true;
        }

    }
    if(!foundAttr)
      throw new Exception();
    // attrValue keeps the original text, while value is what gets tokenized against a keyword
    // list; numeric cases blank value so the keyword loop runs zero times and only the numeric
    // check decides.
    attrValue = value;
    String possibleValues[] = null;
    Object obj = null;
    boolean validAttr = true;
    switch(currentAttr)
    {
    // For \align (29), a value starting with 'r' is a row-number form: "r2" is checked as the
    // integer "2" and stored as "baseline 2"; anything else must be VALIGN_VALUES keywords.
    case 29: 
      if(value.charAt(0) == 'r')
      {
        value = "";
        validAttr = isInteger(attrValue.substring(1));
        attrValue = "baseline " + attrValue.substring(1);
      } else
      {
        possibleValues = VALIGN_VALUES;
      }
      break;
    case 30: 
      possibleValues = VALIGN_VALUES;
      break;
    case 31: 
      possibleValues = CHILD_VALUES;
      break;
    case 32: 
    case 33: 
      value = "";
      validAttr = isNumber(attrValue);
      break;
    case 34: 
    case 35: 
    case 36: 
      possibleValues = LINE_STYLES;
      break;
    case 37: 
      value = "";
      validAttr = isNumberPair(attrValue);
      break;
    case 39: 
    case 38: 
      possibleValues = BOOL_VALUES;
      break;
    case 40: 
    case 41: 
      value = "";
      validAttr = isInteger(attrValue);
      break;
    default:
      break;
    }
    // Each whitespace-separated token must match a list entry after lowercasing, so "Top axis"
    // passes for \rowalign while "top left" fails.
    for(StringTokenizer st = new StringTokenizer(value); st.hasMoreTokens();)
    {
      String tok = st.nextToken();
      boolean found = false;
      for(int i = 0; i < possibleValues.length; i++)
        if(tok.toLowerCase().equals(possibleValues[i]))
          found = true;

      validAttr = validAttr && found;
    }

    if(!validAttr)
      throw new Exception();
    else
      return;
  }

  /**
   * True for any string made only of digits and minus signs, wherever they stand; an empty string
   * yields true.
   */
  private boolean isInteger(String s)
    throws Exception
  {
    boolean allNumbers = true;
    for(int i = 0; i < s.length(); i++)
      allNumbers = allNumbers && (s.charAt(i) >= '0' && s.charAt(i) <= '9' || s.charAt(i) == '-');

    return allNumbers;
  }

  private boolean isNumber(String s)
    throws Exception
  {
    boolean allNumbers = true;
    for(int i = 0; i < s.length(); i++)
      allNumbers = allNumbers && (s.charAt(i) >= '0' && s.charAt(i) <= '9' || s.charAt(i) == '-' || s.charAt(i) == '.');

    return allNumbers;
  }

  /**
   * Used for \framespacing: "0.4 0.5" passes, while "0.4" alone fails because exactly two tokens
   * are required.
   */
  private boolean isNumberPair(String s)
    throws Exception
  {
    StringTokenizer st = new StringTokenizer(s);
    return st.countTokens() == 2 && isNumber(st.nextToken()) && isNumber(st.nextToken());
  }

  short currentAttr;
  String attrValue;
  static final int ATTR_COUNT = 11;
  /**
   * Each row pairs a name, backslash included, with the code the constructor's switch uses;
   * \rowalign and \colalign carry the same codes in every table.
   */
  static Object ALIGN_ATTRS[][] = {
    {
      "\\align", new Short((short)29)
    }, {
      "\\rowalign", new Short((short)30)
    }, {
      "\\colalign", new Short((short)31)
    }, {
      "\\rowlines", new Short((short)34)
    }, {
      "\\collines", new Short((short)35)
    }, {
      "\\frame", new Short((short)36)
    }, {
      "\\equalrows", new Short((short)38)
    }, {
      "\\equalcols", new Short((short)39)
    }, {
      "\\rowspacing", new Short((short)32)
    }, {
      "\\columnspacing", new Short((short)33)
    }, {
      "\\framespacing", new Short((short)37)
    }
  };
  static final int ROW_ATTR_COUNT = 2;
  static Object ROW_ATTRS[][] = {
    {
      "\\rowalign", new Short((short)30)
    }, {
      "\\colalign", new Short((short)31)
    }
  };
  static final int TABLE_ATTR_COUNT = 4;
  static Object TABLE_ATTRS[][] = {
    {
      "\\rowspan", new Short((short)40)
    }, {
      "\\colspan", new Short((short)41)
    }, {
      "\\rowalign", new Short((short)30)
    }, {
      "\\colalign", new Short((short)31)
    }
  };
  static String VALIGN_VALUES[] = {
    "top", "bottom", "center", "baseline", "axis"
  };
  static String CHILD_VALUES[] = {
    "left", "right", "center"
  };
  static String BOOL_VALUES[] = {
    "true", "false"
  };
  static String LINE_STYLES[] = {
    "solid", "dashed", "none"
  };

}
