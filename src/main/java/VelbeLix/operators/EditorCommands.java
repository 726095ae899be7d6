/*
 * Keeps one static, public table from upper-case command names to integer ids, filled once when
 * the class loads, and answers lookups through getCommandId, which returns -1 for a name with no
 * entry. Layout and palette commands take ids 0–91; clipboard, undo, size, syntax and help take
 * 92–99. Option, copy and save commands take 120–140, the remaining MAKE commands and SHORTSUM
 * take 202–208, and SHOWSYMBOLPALETTE sits alone at 666. The table is public and mutable, so code
 * elsewhere can add or replace entries, and getCommandId sees those changes.
 */
package VelbeLix.operators;

import java.util.Hashtable;

/**
 * maps command names to menu and toolbar IDs
 */
public class EditorCommands implements MenuListener {
    /**
     * Keys are exact upper-case strings and values are Integer objects. Different names may share
     * an id: SHOWEDITORHELP and HELP both map to 99, so mapping an id back to a name is not
     * one-to-one. The capacity of 81 only sizes the table.
     */
    public static final Hashtable commandIds = new Hashtable(81);
    static
    {
      commandIds.put("CUT",new Integer(92));
      commandIds.put("COPY",new Integer(93));
      commandIds.put("PASTE",new Integer(94));
      commandIds.put("UNDO",new Integer(95));
      commandIds.put("BIGGER", new Integer(96));
      commandIds.put("SMALLER", new Integer(97));
      
      commandIds.put("SHOWSYMBOLPALETTE", new Integer(666));
      commandIds.put("SHOWEDITORHELP", new Integer(99));
      
      commandIds.put("SHOWABOUT", new Integer(120));
      commandIds.put("SHOWAPPLETOPTIONS", new Integer(121));
      commandIds.put("SHOWADVANCEDPROPS", new Integer(122));
      commandIds.put("SHOWIMAGEOPTIONS", new Integer(123));
      commandIds.put("SHOWMATHMLOPTIONS", new Integer(124));
      commandIds.put("COPYAPPLETTAG", new Integer(125));
      commandIds.put("COPYASMATHML", new Integer(126));
      commandIds.put("COPYIMAGETAG", new Integer(127));
      commandIds.put("SHOWCLIPBOARD", new Integer(128));
      commandIds.put("SAVEASAPPLET", new Integer(129));
      commandIds.put("SAVEASIMAGE", new Integer(130));
      commandIds.put("SAVEASMATHML", new Integer(131));
      
      commandIds.put("SHOWFONTPROPS",new Integer(132));
      commandIds.put("SHOWOPPROPS",new Integer(133));
      commandIds.put("SHOWMATRIXPROPS",new Integer(134));
      commandIds.put("SHOWLAYOUTPROPS",new Integer(135));
      commandIds.put("SHOWACTIONPROPS",new Integer(136));
      commandIds.put("SHOWGENERALPREFS",new Integer(137));
      commandIds.put("SHOWINSERTSYMBOL",new Integer(138));     
      commandIds.put("SHOWINSERTMMULTI",new Integer(140));          

      commandIds.put("CHECKSYNTAX",new Integer(98));
      
      // LAYOUTPALETTE takes id 0, so 0 cannot mean "no command". That is why getCommandId reports
      // a missing name as -1.
      commandIds.put("LAYOUTPALETTE",new Integer(0));
      commandIds.put("FRAC",new Integer(7));
      commandIds.put("SQRT",new Integer(8));
      commandIds.put("ROOT",new Integer(9));
      commandIds.put("SUB",new Integer(1));
      commandIds.put("SUP",new Integer(2));
      commandIds.put("SUBSUP",new Integer(3));
      commandIds.put("UNDER",new Integer(4));
      commandIds.put("OVER",new Integer(5));
      commandIds.put("UNDEROVER",new Integer(6));

      commandIds.put("MAKEMSTYLE",new Integer(11));
      commandIds.put("MAKEMROW",new Integer(10));
      commandIds.put("MAKETOGGLE",new Integer(202));
      commandIds.put("MAKELINK",new Integer(203));
      commandIds.put("MAKEMOUSEOVER",new Integer(204));
      commandIds.put("MAKEMI",new Integer(205));
      commandIds.put("MAKEMN",new Integer(206));
      commandIds.put("MAKEMO",new Integer(207));
      commandIds.put("MAKEMTEXT",new Integer(12));
      commandIds.put("PRESUP",new Integer(87));
      commandIds.put("PRESUB",new Integer(88));
      commandIds.put("PRESUBSUP",new Integer(89));
      commandIds.put("FENCEPALETTE",new Integer(13));
      commandIds.put("PARENS",new Integer(14));
      commandIds.put("BRACKETS",new Integer(15));
      commandIds.put("BRACES",new Integer(16));
      commandIds.put("ANGLES",new Integer(17));
      commandIds.put("ABSBARS",new Integer(18));
      commandIds.put("CEILS",new Integer(19));
      commandIds.put("FLOORS",new Integer(20));
      commandIds.put("NORMBARS",new Integer(21));
      commandIds.put("ACCENTPALETTE",new Integer(22));
      commandIds.put("BAR",new Integer(23));
      commandIds.put("RAY",new Integer(24));
      commandIds.put("VEC",new Integer(25));
      commandIds.put("PRIME",new Integer(26));
      commandIds.put("DOT",new Integer(27));
      commandIds.put("DDOT",new Integer(28));
      commandIds.put("TILDE",new Integer(29));
      commandIds.put("HAT",new Integer(30));
      commandIds.put("LINE",new Integer(31));
      commandIds.put("CUB",new Integer(72));
      commandIds.put("TRIGPALETTE",new Integer(32));
      commandIds.put("SIN",new Integer(33));
      commandIds.put("COS",new Integer(34));
      commandIds.put("TAN",new Integer(35));
      commandIds.put("SEC",new Integer(36));
      commandIds.put("CSC",new Integer(37));
      commandIds.put("COT",new Integer(38));
      commandIds.put("ARCCOS",new Integer(39));
      commandIds.put("ARCSIN",new Integer(40));
      commandIds.put("ARCTAN",new Integer(41));
      commandIds.put("MATRIXPALETTE",new Integer(42));
      commandIds.put("MATRIX1X2",new Integer(43));
      commandIds.put("MATRIX2X1",new Integer(44));
      commandIds.put("MATRIX2X2",new Integer(45));
      commandIds.put("MATRIX3X3",new Integer(46));
      commandIds.put("MATRIXNXM",new Integer(47));
      commandIds.put("CALCPALETTE",new Integer(48));
      commandIds.put("DERIVATIVEPALETTE",new Integer(70));
      commandIds.put("INTEGRALPALETTE",new Integer(69));
      commandIds.put("VECTORCALCPALETTE",new Integer(71));
      commandIds.put("DDX",new Integer(49));
      commandIds.put("DELDELX",new Integer(50));
      commandIds.put("INDEFINT",new Integer(51));
      commandIds.put("DEFINT",new Integer(52));
      commandIds.put("SUM",new Integer(53));
      commandIds.put("SHORTSUM",new Integer(208));
      commandIds.put("LOWSUM",new Integer(54));
      commandIds.put("PROD",new Integer(55));
      commandIds.put("LOWPROD",new Integer(56));
      commandIds.put("LIMIT",new Integer(57));
      commandIds.put("DIV",new Integer(58));
      commandIds.put("GRAD",new Integer(59));
      commandIds.put("CURL",new Integer(60));
      commandIds.put("LOGBASE",new Integer(90));
      commandIds.put("THINSPACE",new Integer(83));
      commandIds.put("THINNEGSPACE",new Integer(84));
      commandIds.put("INVISIBLETIMES",new Integer(85));
      commandIds.put("APPLYFUNCTION",new Integer(86));
      
      commandIds.put("LOGICPALETTE",new Integer(61));
      commandIds.put("RELATIONPALETTE",new Integer(62));
      commandIds.put("OPERATORPALETTE",new Integer(63));
      commandIds.put("SYMBOLPALETTE",new Integer(64));
      commandIds.put("LCGREEKPALETTE",new Integer(65));
      commandIds.put("UCGREEKPALETTE",new Integer(66));
      commandIds.put("ARROWPALETTE",new Integer(67));
      commandIds.put("SETTHEORYPALETTE",new Integer(68));
      commandIds.put("DOTPALETTE",new Integer(73));
      commandIds.put("VARIANTPALETTE",new Integer(74));
      commandIds.put("EXARRPALETTE",new Integer(75));
      commandIds.put("EQUIVPALETTE",new Integer(76));
      commandIds.put("EXRELPALETTE",new Integer(77));
      commandIds.put("EXOPPALETTE",new Integer(78));
      commandIds.put("TRIANGLEPALETTE",new Integer(79));
      commandIds.put("BOXPALETTE",new Integer(80));
      commandIds.put("DASHPALETTE",new Integer(81));
      commandIds.put("INVISIBLECHARSPALETTE",new Integer(82));

      
      commandIds.put("TOOLBOX",new Integer(91));

      // HELP repeats id 99, which SHOWEDITORHELP already has; both names resolve to the same id.
      commandIds.put("HELP", new Integer(99));
      
    }

    /** returns the id registered for the command, or -1 if none */
    public static int getCommandId(String command)
    {
    	Integer outVal;
    	// The lookup is case-sensitive, so "cut" gives -1 while "CUT" gives 92. A null command
    	// throws NullPointerException, because Hashtable rejects null keys.
    	outVal = (Integer)commandIds.get(command);
    	// -1 cannot collide with a registered id, since every id put above is zero or positive.
    	if(outVal == null)
    	{
    		return -1;
    	}
    	else
    	{
	    	return outVal.intValue();
    	}
    }
    

}
