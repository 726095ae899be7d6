/*
 * Builds one static table that maps operator strings to Style entries, and answers lookups against
 * it. The static block fills the table once, when the class is initialized. The add overloads pass
 * their numbers to the matching Style constructor, and the addBracket methods also set pairId. The
 * prefix and postfix forms of a symbol are keyed with "_pre_" or "_post_" in front, so one symbol
 * can have up to three entries. match and isAmbiguous count those forms, resolve and
 * lookup(String) fall back between them, and entry and charEntry return the stored object or null.
 */
package VelbeLix.operators;

import java.util.Hashtable;

public class OperatorTable implements OperatorSet,SymbolProvider{
  /**
   * Every lookup shares this table. Keys are a plain symbol or a symbol with a "_pre_" or "_post_"
   * marker. 180 is only the starting capacity, and Hashtable grows as needed. The field is
   * package-visible and not final, so code in this package can change entries after the static
   * block has run.
   */
  static Hashtable table=new Hashtable(180);
  
/**
 * Keys a char by its one-character String, so add('x',...) and add("x",...) write the same entry.
 * A later put for the same key replaces the earlier entry.
 */
private static void add(char c,
  int value,
  int left,
  int right){
  table.put(String.valueOf(c),
    new Style(
      value,
      left,
      right));
  }

private static void add(char c,
  int value,
  int left,
  int right,
  int priority){
  table.put(String.valueOf(c),
    new Style(
      value,
      left,
      right,
      priority));
  }

private static void add(char c,
  int value,
  int left,
  int right,
  boolean symmetric){
  table.put(String.valueOf(c),
    new Style(
      value,
      left,
      right,
      symmetric));
  }
  
/**
 * Char form that passes both the symmetric flag and a priority. It is used for the symmetric
 * relation, element and inequality rows.
 */
private static void add(char c,
  int value,
  int left,
  int right,
  boolean symmetric,
  int priority){
  table.put(String.valueOf(c),
    new Style(
      value,
      left,
      right,
      symmetric,
      priority));
  }

/**
 * The String forms allow keys of several characters, such as "mod" or the marked "_pre_..." keys.
 */
private static void add(String s,
  int value,
  int left,
  int right){
  table.put(s,
    new Style(
      value,
      left,
      right));
  }

private static void add(String s,
  int value,
  int left,
  int right,
  int priority){
  table.put(s,
    new Style(
      value,
      left,
      right,
      priority));
  }
  
private static void add(String s,
  int value,
  int left,
  int right,
  boolean symmetric){
  table.put(s,
    new Style(
      value,
      left,
      right,
      symmetric));
  }

/**
* Adds a bracket entry; brackets of one kind share the same pairId.
*/
private static void addBracket(char c,
  int value,
  int left,
  int right,
  int pairId){
  // Builds the entry with the three-value constructor and sets pairId afterwards, because no Style
  // constructor shown takes it. The opening and closing symbol of one kind get the same pairId;
  // for example "(" and ")" both get 1.
  Style oe=new Style(value,left,right);
  oe.pairId=pairId;
  table.put(String.valueOf(c),oe);
  }
  
private static void addBracketString(String bracketString,
  int value,
  int left,
  int right,
  int pairId){
  Style oe=new Style(value,left,right);
  oe.pairId=pairId;
  table.put(bracketString,oe);
  }
  
static{
  //function application
  add('\u2061', 0, 0, 0, 65000);
  //arithmetic
  add("+", 0,3,3,28000);
  // A symbol's plain and "_pre_" forms are separate keys. So "-" here and "_pre_-" further down
  // are both stored, and match("-") later reports two interpretations instead of one entry.
  add("/", 0,3,3,46000);
  add("*", 0,3,3,39000);
  add("-", 0,3,3,28000);
  add('\u2212', 0,3,3,28000);
  add("=", 0, 3, 3, 26000);
  add("%", 0, 3,3,44000);
  // Word operators are stored under their full string, so "mod" is a single key.
  add("mod", 0, 3,3,44000);
  //equivalences
  add('\u224d', 0, 3, 3,26000);
  add('\u226d', 0, 3, 3,26000);
  add('\u2257', 0, 3, 3,26000);
  add('\u2259', 0, 3,3,26000);
  add('\u225a', 0, 3,3,26000);
  add('\u225b', 0, 3,3,26000);
  add('\u225c', 0, 3,3,26000);
  add('\u225f', 0, 3,3,26000);
  add('\u2260', 0, 3,3,25995);
  add('\u2245', 0, 3,3,26000);
  add('\u2247', 0, 3,3,26000);
  add('\u2261', 0, 3,3,26000);
  add('\u2262', 0, 3,3,25990);
  add('\u223c', 0, 3,3,25985);
  add('\u2243', 0, 3,3,26000);
  add('\u2241', 0, 3,3,26000);
  add('\u2244', 0, 3,3,26000);
  add('\u2246', 0, 3,3,26000);
  add('\u2248', 0, 3,3,25980);
  add('\u2249', 0, 3,3,25985);
  add('\u221d', 0, 3, 3,26000);
  add('\u00b1', 0, 3,3,28000);
  // Prefix form of the symbol above. Because both keys exist, match on that symbol returns a count
  // of two.
  add("_pre_"+'\u00b1', 0,3,3,47000);
  add('\u2214', 0, 3, 3,28000);
  //relations
  add('\u22ca', 0, 3,3,true,26000);
  add('\u22c9', 0, 3,3,true,26000);
  add('\u22cb', 0, 3, 3,26000);
  add('\u22cc', 0, 3, 3,26000);
  //logic/composition
  add("and",0,3,3,20000);
  add("or",0,3,3,19000);
  add("xor",0,3,3,19000);
  add(".",0,3,3,39000);
  add('\u229e',0,3,3,28000);
  add('\u22a0',0,3,3,39000);
  add('\u229f',0,3,3,28000);
  add('\u22a1',0,3,3,39000);
  add('\u00d7',0,3,3,39000);
  add('\u2a2f',0,3,3,39000);
  add('\u2228',0,3,3,19000);
  //parallel
  add('\u2225',0,2,2,26000);
  add('\u2226',0,2,2,26000);
  add('\u2223',0,3,3,26500);
  add('\u2224',0,2,2,26000);
  add('\u22a5',0,3,3,26000);
  add('\u22d4',0,3,3,26000);
  add('\u2240',0,2,2,34000);
  add('\u22a4',0,3,3,17000);
  add('\u22a5',0,3,3,26000);
  //angles
  add('\u2220',0,3,3,1);
  add('\u2221',0,3,3,1);
  add('\u2222',0,3,3,1);
  //dots
  add('\u00b7',0,3,3,40000);
  add('\u22c5',0,3,3,40000);
  add('\u00f7',0,3,3,46000);
  add('\u2218',0,3,3,70000);
  add('\u2a3f',0,3,3,1);
  add('\u2022',0,3,3,1);
  add('\u25a1',0,3,3,1);
  add('\u25aa',0,3,3,1);
  add('\u2234',0,3,3,7000);
  add('\u2235',0,3,3,7000);
  //nabla
  add("_pre_"+'\u2207',0,2,1,54000);
  // Once "_pre_" is the left operand, every + here is String concatenation. Both chars therefore
  // become part of one key; they are not added as numbers.
  add("_pre_"+'\u2207'+'\u00b7',0,2,1,53500);
  add("_pre_"+'\u2207'+'\u22c5',0,2,1,53500);
  add("_pre_"+'\u2207'+'\u00d7',0,2,1,53700);
  //arrows
  add('\u2190', 2, 3,3,27010);
  add('\u21d0', 0, 4,4,27000);
  add('\u2192', 2, 3, 3,27000);
  add('\u21d2', 0, 3,3,27000);
  add('\u21d4', 0, 4,4, 27000);
  add('\u2194', 2, 3,3,27000);
  add('\u21a6', 0, 4, 3,27000);
  add('\u21aa', 0, 3,3,27000);
  add('\u21a9', 0, 3,3,27000);
  //arrow up and down
  add('\u2191', 2, 3,3,57000);
  add('\u21d1', 0, 3,3,57000);
  add('\u2193', 2, 3,3,57000);
  add('\u21d3', 0, 3,3,57000);
  add('\u2195', 2, 3, 3,57000);
  add('\u21d5', 0,3,3,57000);
  //diagonal arrows
  add('\u2197',0, 3, 3,27010);
  add('\u2198',0, 3, 3,27010);
  add('\u2196',0, 3, 3,27000);
  add('\u2199',0, 3, 3,27000);
  add('\ue190',2, 2,3,27000);
  add('\ue192', 2, 3,2,27000);
  add('\ue194', 2, 2, 2,27000);
  add('\ue191', 2, 1,1,27000);
  add('\ue193', 2, 1,1,27000);
  add('\ue195', 2, 1,1,27000);
  add('\u219a',0,3,3,27000);
  add('\u219b',0,3,3,27000);
  add('\u21ae',0,3,3,27000);
  add('\u21cd',0,4,4,27000);
  add('\u21cf',0,4,4,27000);
  add('\u21ce',0,4,4,27000);
  add('\u22b8',0,4,3,27000);
  add('\u21bc',0,3,3,27000);
  add('\u21c0',2,3,3,27000);
  add('\u21dd',0,3,3,27000);
  add('\u21ad',0,3,3,27000);
  //subsets
  add('\u2282', 0, 2, 2,24000);
  add('\u2286', 0, 2, 2, 24000);
  add('\u2283', 0, 2, 2,24000);
  add('\u2287', 0, 2, 2,24000);
  //elements
  add('\u2208', 0, 2, 2, true,24000);
  add('\u220b', 0, 2, 2, true, 16000);
  add('\u2209', 0, 2, 2,24000);
  add('\u220c', 0, 2, 2,24000);
  add('\u2284', 0, 2, 2,24000);
  add('\u2288', 0, 2, 2, 24000);
  add('\u2285', 0, 2, 2, 24000);
  add('\u2289', 0, 2, 2, 24000);
  add('\u228a', 0, 2, 2, 24000);
  add('\u228b', 0, 2, 2, 24000);
  add('\u2216', 0, 3, 2, 45000);
  add('\ue216', 0, 3, 2,45000);
  //invisible operators
  add('\u200b', 0, 0, 0, 65000);
  add('\u2062', 0, 0, 0, 39000);
  add('\u2201', 0,1,2,24000);
  // The Java literal "\\" is a one-character key: a single backslash.
  add("\\", 0,0,0,45000);
  //punctuation
  add(",",0,0,3,3000);
  add(";",0,0,3,5000);
  add(":",0,1,2,10000);
  //factorial
  add("_post_!",0,0,0,61000);
  //ellipses
  add('\u2026',0,0,0,15000);
  add('\u22ef',0,0,0,15000);
  add('\u22ee',0,0,0,15000);
  add('\u22f1',0,0,0,15000);
  //accents
  add('\u00af', 18,0,0,68000);
  add('\u0332', 18,0,0,68000);
  add('\ue1c0', 18,0,0,68000);
  add('^', 18, 0,0,68000);
  add('\u0302', 18, 0,0,68000);
  add('\u2713', 18, 0,0,68000);
  add('\u02d9', 16, 0,0, 68000);
  add('\u00a8', 16, 0,0, 68000);
  add('\ufe37', 18, 0,0,68000);
  add('\ufe38', 18, 0,0,68000);
  add('\u23b5', 18, 0,0,68000);
  add('\u23b4', 18, 0,0,68000);
  add('\u02dc', 18, 0,0,68000);
  add('~', 18, 0,0,68000);
  //postfix
  add("_post_%", 0, 0,0,60000);
  add("_post_"+'\u2032', 0, 0,2,60000);
  add("_post_"+'\u266f', 0, 0,2,60000);
  add("_post_"+'\u266e', 0, 0,2,60000);
  add("_post_"+'\u266d', 0, 0,2,60000);
  //prefix
  add("_pre_"+'\u2203', 0, 2,1, 23000);
  add("_pre_"+'\u2204', 0, 2,1, 23000);
  add("_pre_"+'\u2200', 0, 2,1, 23000);
  add("_pre_"+'\u00ac', 0, 2,1, 48000);
  add("_pre_"+'\u2146', 0, 2,0, 54000);
  add("_pre_"+'\u2145', 0, 2,1,54000);
  add("_pre_"+'\u2202', 0, 2,1,54000);
  add("_pre_-", 0, 2,1,47000);
  add("_pre_+", 0, 2,1,47000);
  //n-ary operators
  add("_pre_"+'\u2297', 5,0,2,35000);
  add("_pre_"+'\u2295', 5,0,2,35000);
  add("_pre_"+'\u2296', 5,0,2,35000);
  add("_pre_"+'\u2299', 5,0,2,35000);
  add("_pre_"+'\u2298', 5,0,2,35000);
  add("_pre_"+'\u222a', 5,0,2,35000);
  add("_pre_"+'\u2229', 5,0,2,35000);
  //integrals
  add("_pre_"+'\u222b', 1, 0,-1,31000);
  add("_pre_"+'\u222c', 1, 0,0,30000);
  add("_pre_"+'\u222d', 1, 0,0,30000);
  add("_pre_"+'\u2211', 5,1, 2,29000);
  add('\u2297', 5,2,2,41000);
  add('\u2295', 5,1,1,30000);
  add('\u2296', 0,1,1,30000);
  add('\u2298', 0,1,1,30000);
  add('\u2299', 5,1,1,51000);
  add('\u222a', 5,3,3,32000);
  add('\u2229', 5,3,3,33000);
  add('\u2210', 5,1,2,36000);
  add("_pre_"+'\u222e', 5,0,0,31000);
  add("_pre_"+'\u220f', 5,1,2,35000);
  add('\u2227', 5,1,2,20000);
  add("_pre_"+'\ue22b', 1,0,-1,31000);
  add("_pre_"+'\ue22c', 1,0,-1,31000);
  add("_pre_"+'\ue22d', 1,0,-1,31000);
  add("_pre_"+'\ue211', 5,1,2,29000);
  add("_pre_"+'\ue997', 5,1,2,41000);
  add("_pre_"+'\ue295', 5,1,2,30000);
  add("_pre_"+'\ue299', 5,1,2,51000);
  add("_pre_"+'\u22c3', 5,1,2,32000);
  add("_pre_"+'\u22c2', 5,1,2,33000);
  add("_pre_"+'\u22c0', 5,1,2,43000);
  add("_pre_"+'\u22c1', 5,1,2,42000);
  add("_pre_"+'\ue210', 5,1,2,35000);
  add("_pre_"+'\ue22e', 5,0,0,31000);
  add("_pre_"+'\ue20f', 5,1,2,35000);
  //limits
  add("_pre_lim", 4,1,1, 28800); 
  add("_pre_liminf", 4,1,1, 28810); 
  add("_pre_limsup", 4,1,1, 28820); 
  add("_pre_"+'\u2113', 0,1,1, 64500); 
  add("_pre_"+'\u211c', 0,1,1, 64500); 
  add("_pre_"+'\u2111', 0,1,1, 64500); 
  add("_pre_"+'\u03c3', 0,1,1, 64500); 
  //named functions
  add("_pre_Pr", 0,1, 3, 64500);
  add("_pre_abs", 0,1, 3, 64500);
  add("_pre_arccos", 0,1, 3, 64500);
  add("_pre_arcsin", 0,1, 3, 64500);
  add("_pre_arctan", 0,1, 3, 64500);
  add("_pre_arcsec", 0,1, 3, 64500);
  add("_pre_arccsc", 0,1, 3, 64500);
  add("_pre_arccot", 0,1, 3, 64500);
  add("_pre_arcsinh", 0,1, 3, 64500);
  add("_pre_arccosh", 0,1, 3, 64500);
  add("_pre_arctanh", 0,1, 3, 64500);
  add("_pre_arccsch", 0,1, 3, 64500);
  add("_pre_arccoth", 0,1, 3, 64500);
  add("_pre_arg", 0,1, 3, 64500);
  add("_pre_cos", 0,1,1, 64500);
  add("_pre_cosh", 0,1, 3, 64500);
  add("_pre_cot", 0,1, 3, 64500);
  add("_pre_coth", 0,1, 3, 64500);
  add("_pre_csc", 0,1, 3, 64500);
  add("_pre_csch", 0,1, 3, 64500);
  add("_pre_deg", 0,1, 3, 64500);
  add("_pre_det", 0,1, 3, 64500);
  add("_pre_dim", 0,1, 3, 64500);
  add("_pre_exp", 0,1, 3, 64500);
  add("_pre_gcd", 0,1, 0, 64500);
  add("_pre_hom", 0,1, 3, 64500);
  add("_pre_inf", 0,1,1, 64500);
  add("_pre_ker", 0,1, 3, 64500);
  add("_pre_lg", 0,1, 3, 64500);
  add("_pre_ln", 0,1, 3, 64500);
  add("_pre_log", 0,1, 3, 64500);
  add("_pre_max", 0,1, 1, 64500);
  add("_pre_mean", 0,1, 0, 64500);
  add("_pre_median", 0,1, 0, 64500);
  add("_pre_min", 0,1, 1, 64500);
  add("_pre_mode", 0,1, 0, 64500);
  add("_pre_sec", 0,1, 3, 64500);
  add("_pre_sin", 0,1, 1, 64500);
  add("_pre_sinh", 0,1, 3, 64500);
  add("_pre_sup", 0,1, 3, 64500);
  add("_pre_tan", 0,1, 3, 64500);
  add("_pre_tanh", 0,1, 3, 64500);
  //inequalities
  add('<', 0, 3, 3,true, 25970);
  add('>', 0, 3, 3,true, 25960);
  add('\u226e',0,3,3, 25975);
  add('\u226f',0,3,3, 25965);
  add('\u2264',0,3,3, 25940);
  add('\u2265',0,3,3, 25950);
  add('\ue270',0,3,3, 25945);
  add('\ue271',0,3,3,25955);
  add('\u2270',0,3,3, 26000);
  add('\u2271',0,3,3,26000);
  add('\u2268',0,3,3,26000);
  add('\u2269',0,3,3,26000);
  add('\u226a',0,3,3,26000);
  add('\u226b',0,3,3,26000);
  add('\u22d8',0,3,3,26000);
  add('\u22d9',0,3,3,26000);
  add('\u22d6',0,3,3,26000);
  add('\u22d7',0,3,3,26000);
  add('\u227a',0,3,3,26000);
  add('\u227b',0,3,3,26000);
  add('\u2280',0,3,3,26000);
  add('\u2281',0,3,3,26000);
  add('\u2aaf',0,3,3,26000);
  add('\u227d',0,3,3,26000);
  add('\ueaaf',0,3,3,26000);
  add('\ueab0',0,3,3,26000);
  //triangles
  add('\u25b5',0,3,3,26000);
  add('\u25bf',0,3,3,26000);
  add('\u25c3',0,3,3,26000);
  add('\u25b9',0,3,3,26000);
  add('\u25b4',0,3,3,26000);
  add('\u25be',0,3,3,26000);
  add('\u25c2',0,3,3,26000);
  add('\u25b8',0,3,3,26000);
  add('\u22b4',0,3,3,26000);
  add('\u22b5',0,3,3,26000);
  add('\u22ea',0,3,3,26000);
  add('\u22eb',0,3,3,26000);
  add('\u22ec',0,3,3,26000);
  add('\u22ed',0,3,3,26000);
  //turnstile
  add('\u22a3',0,3,3,17000);
  add('\u22a2',0,3,3,17000);
  add('\u22a8',0,3,3,17000);
  add('\u22a9',0,3,3,17000);
  add('\u22ac',0,3,3,17000);
  add('\u22ad',0,3,3,17000);
  add('\u22ae',0,3,3,17000);
  add('\u22af',0,3,3,17000);
  //brackets: opening and closing bracket of a kind share the last argument
  addBracketString("(",42,1,1,1);
  addBracketString(")",74,1,1,1);
  addBracketString("[",42,2,1,2);
  addBracketString("]",74,1,2,2);
  addBracketString("{",42,2,1,3);
  addBracketString("}",74,1,2,3);
  addBracket('\u230a',34,2,1,4);
  addBracket('\u230b',66,1,2,4);
  addBracket('\u2308',34,2,1,5);
  addBracket('\u2309',66,1,2,5);
  addBracket('\u231c',32,2,1,6);
  addBracket('\u231d',64,1,2,6);
  addBracket('\u231e',32,2,1,7);
  addBracket('\u231f',64,1,2,7);
  addBracket('\u2329',42,1,2,8);
  addBracket('\u232a',74,2,1,8);
  //vertical bars
  addBracketString("|",106,2,2,9);
  addBracket('|', 106,1,1,10);
  addBracket('\u2016', 106,1,1,11);
  }

/**
* Looks up s as plain, prefix and postfix operator.
* Returns null if none exists, a match with its type and entry if exactly one exists,
* else a match holding the number of interpretations.
*/
public static PositionedOperator match(String s){
  // Holds the entry of the last form found. It is used only when exactly one form matched.
  Style last = null;
  int n = 0;
  // Set to 1 for the plain key, 2 for the prefix key and 3 for the postfix key.
  int type = 0;//set to match type
  Style oe;
  // The three probes run in a fixed order, and each hit adds to n. For example, "+" hits the plain
  // and "_pre_+" keys, so n = 2. "!" hits only "_post_!", so n = 1 and type = 3.
  if ((oe=entry(s))!=null){
    n = 1;
    last = oe;
    type = 1;
    }
  if ((oe=entry("_pre_"+s))!=null) {
    n++;
    last = oe;
    type = 2;
    }
  if ((oe=entry("_post_"+s))!=null) {
   n++;
   last = oe;
   type = 3;
   }
  // With exactly one hit, the entry passed is the stored table object, not a copy from resolve.
  // With two or three hits only the count n is passed. With none the result is null.
  return (n==1)?new PositionedOperator(type,last):
    (n==0?null:new PositionedOperator(n));
  }
/**
* Returns a copy of the entry that resolve finds for s, never null.
*/
public static Style lookup(String s){
  // Goes through resolve, so an unknown string gets the default entry rather than null.
  return resolve(s);
  }
/**
* Looks up c as plain, prefix and postfix operator, as match does; null if none exists.
*/
public static PositionedOperator lookup(char c){
  // Unlike lookup(String), this goes through match. It can return null, and an ambiguous char
  // yields a count instead of an entry.
  return match(String.valueOf(c));
  }
/**
* returns if this operator is ambiguous, i.e. there are different operator lookup results
* for the plain, prefix and postfix forms.
* @param s the operator string
* @return true if at least two of the above interpretations are existing.
*/
public static boolean isAmbiguous(String s){
  // match returns null for unknown strings, so the null check must come first. For "-" both the
  // plain and "_pre_-" keys exist, the count is 2 and the result is true.
  PositionedOperator match = match(s);
  return match != null && match.count > 1;
  }
/**
* Resolves s, falling back to the plain, _post_ and _pre_ forms;
* unknown operators get a default entry.
*/
static public Style resolve(String s){
  // An exact key hit skips all the fallback steps below.
  Style oe=(Style)
    table.get(s);
  if (oe == null) {
    String s2=null;
    // The length checks require at least one char after the marker, so a string that is only a
    // marker is kept unchanged. "_post_" is tested before "_pre_".
    if (s.length()>6 && s.substring(0,6).equals("_post_")){
      s2 = s.substring(6);
      }
      else
    if (s.length()>5 && s.substring(0,5).equals("_pre_")){
      s2 = s.substring(5);
      }
      else
      s2 = s;
    // s2 is the same reference as s only when no marker was stripped, because substring here
    // returns a new String. That case skips repeating the exact lookup already done.
    if (s!=s2) oe=(Style) table.get(s2);
    // The fallbacks try "_post_" before "_pre_", so a symbol stored in both forms resolves to its
    // postfix entry. Example: resolve("_pre_!") misses the exact key, strips to "!", misses the
    // plain key, then finds "_post_!".
    if (oe == null) 
      oe=(Style) table.get("_post_"+s2);
    if (oe == null) 
      oe=(Style) table.get("_pre_"+s2);
    if (oe == null) {//default action
      // Any string found in no form, such as "@", gets a fresh Style(8,3,3) on each call.
      oe = new Style(8,3,3);
      }
    }
  // A copy of the entry is returned, including of the default entry, since callers write into it.
  return oe.copy();
 }

/**
 * Raw lookup of a single-char key. It returns the stored entry itself or null, with no fallback to
 * the marked forms.
 */
public static Style charEntry(char c){
  return (Style)
    table.get(String.valueOf(c));
 }

/**
 * Raw lookup for any String key. match builds on it, so match also hands out stored entries.
 */
public static Style entry(String s){
  return (Style)
    table.get(s);
 }

/**
 * Unlike resolve, this strips "_pre_" before "_post_". It returns true when the exact key exists
 * or when any of the plain, prefix or postfix forms of the stripped symbol exists. Example: "sin"
 * is not a key but "_pre_sin" is, so the result is true; "@" finds nothing and gives false.
 */
public static boolean isOperator(String s){
    String op = s;
    if (s.length()>5 && s.substring(0,5).equals("_pre_")){
        op = s.substring(5);
        }
        else
    if (s.length()>6 && s.substring(0,6).equals("_post_")){
        op = s.substring(6);
        }
    if (((Style)table.get(s))==null) {
        if (
      (Style)table.get(op) == null
        &&
      (Style)table.get("_pre_"+op) == null
        &&
      (Style)table.get("_post_"+op) == null
      )
        return false;
        }
    return true;
    }
}
