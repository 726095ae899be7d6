/*
 * Reads macro definitions of the form \define{\name}[n]{body} from a Reader into a table keyed by
 * name, then rewrites text by replacing calls to those macros. load drives parsing through
 * parseDefinition, parseMacroHeader and parseBody, which read the shared tokenizer field in that
 * order. expand runs passes over its input with a fresh MacroTokenizer, each replacing one level
 * of calls and substituting #n placeholders with braced arguments, until a pass changes nothing or
 * the pass limit is reached.
 */
package VelbeLix.macro;

import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

public class MacroProcessor
{

    /**
     * Parse errors are printed, not thrown; definitions completed before the error remain, since
     * each is stored as soon as its body is read.
     */
    public MacroProcessor(Reader r)
    {
        macros = new Hashtable();
        braceDepth = 0;
        loaded = false;
        try
        {
            load(r);
        }
        catch(Exception e)
        {
            System.out.println("**********  Error Parsing Macros ***********");
            errorStream.println(e.getMessage());
            System.out.println("********************************************\n");
        }   
    }

    /**
     * Each pass expands only the calls present at its start, so a body that calls another macro is
     * expanded on the following pass; the result is also left in the public field expanded.
     */
    public synchronized String expand(String s)
        throws Exception
    {
        String oldexpanded = "";
        String expanded = String.valueOf(s.toCharArray());
        int passes = 0;
        do
        {
            if(oldexpanded.equals(expanded))
                break;
            // With the post-increment, up to 101 passes run before this throws, so a macro whose
            // body contains its own call fails here instead of looping forever.
            if(passes++ > 100)
                throw new Exception("recursion limit reached in macro expansion");
            oldexpanded = expanded;
            expanded = "";
            MacroTokenizer tokenizer = new MacroTokenizer(new StringReader(oldexpanded));
            // State 0 copies plain text, state 1 follows a backslash, and state 2 collects the
            // arguments of the macro entry e found in state 1.
            char state = '\0';
            DebugEntry e = null;
            for(tokenizer.nextToken(); tokenizer.tokenType != -1; tokenizer.nextToken())
                switch(state)
                {
                case 0: // '\0'
                    if(tokenizer.tokenType == 92)
                        state = '\001';
                    else
                    if(tokenizer.tokenType == -3)
                        expanded = expanded + tokenizer.tokenText;
                    else
                        expanded = expanded + String.valueOf((char)tokenizer.tokenType);
                    break;

                case 1: // '\001'
                    // A backslash before an unknown word or a non-word character is copied back as
                    // written, e.g. "\{".
                    if(tokenizer.tokenType == -3 && !macros.containsKey("\\" + tokenizer.tokenText))
                    {
                        expanded = expanded + ("\\" + tokenizer.tokenText);
                        state = '\0';
                    } else
                    if(tokenizer.tokenType != -3)
                    {
                        expanded = expanded + ("\\" + String.valueOf((char)tokenizer.tokenType));
                        state = '\0';
                    } else
                    {
                        e = (DebugEntry)macros.get("\\" + tokenizer.tokenText);
                        // A macro without arguments is inserted at once; otherwise the token seen
                        // next, in state 2, must open the first argument.
                        if(e.count > 0)
                            state = '\002';
                        else
                        {
                            expanded = expanded + e.value;
                            state = '\0';
                        }
                    }
                    break;

                case 2: // '\002'
                    // The current token must be '{' with no space before it, and each later
                    // argument must follow the previous '}' directly, as in \frac{a}{b}; outer
                    // braces are dropped and inner ones kept, so "{x{y}}" gives "x{y}".
                    String args[] = new String[e.count];
                    int bdepth = 0;
                    for(int i = 0; i < e.count; i++)
                        args[i] = new String("");

                    for(int i = 0; i < e.count;)
                        if(tokenizer.tokenType == 123)
                        {
                            for(tokenizer.nextToken(); tokenizer.tokenType != 125 || bdepth != 0; tokenizer.nextToken())
                                switch(tokenizer.tokenType)
                                {
                                case 123: // '{'
                                    args[i] = args[i] + String.valueOf((char)tokenizer.tokenType);
                                    bdepth++;
                                    break;

                                case 125: // '}'
                                    args[i] = args[i] + String.valueOf((char)tokenizer.tokenType);
                                    bdepth--;
                                    break;

                                case -1: 
                                    throw new Exception("unexpected EOF in rhs of macro '" + e.name + "'");

                                default:
                                    if(tokenizer.tokenType == -3)
                                        args[i] = args[i] + tokenizer.tokenText;
                                    else
                                        args[i] = args[i] + String.valueOf((char)tokenizer.tokenType);
                                    break;
                                }

                            tokenizer.nextToken();
                            i++;
                        } else
                        {
                            throw new Exception("no beginning '{' while expanding macro '" + e.name + "'");
                        }

                    // The token after the last argument has already been read; pushing it back
                    // lets the outer loop's nextToken return it again.
                    tokenizer.pushBack();
                    // replace each #n placeholder in a copy of the body with the n-th argument
                    String body = e.value;
                    String result = "";
                    int j = 0;
                    // The body is scanned once, left to right, so inserted argument text is never
                    // rescanned; the longest digit run naming a valid argument is taken.
                    while(j < body.length())
                    {
                        int n = 0;
                        int len = 1;
                        // Only '#' followed by a character above '0' can start a placeholder, so
                        // "#0" and "#a" are copied literally.
                        if(body.charAt(j) == '#' && j + 1 < body.length() && body.charAt(j + 1) > '0')
                        {
                            int v = 0;
                            // At most nine digits are read, keeping v within int range. With
                            // e.count 12, "#123" keeps v = 1 and then 12 but rejects 123, so the
                            // 12th argument is inserted and '3' follows as text.
                            for(int k = j + 1; k < body.length() && k - j < 10 && body.charAt(k) >= '0' && body.charAt(k) <= '9'; k++)
                            {
                                v = v * 10 + (body.charAt(k) - '0');
                                if(v <= e.count)
                                {
                                    n = v;
                                    len = k - j + 1;
                                }
                            }
                        }
                        if(n > 0)
                            result = result + args[n - 1];
                        else
                            result = result + body.charAt(j);
                        j += len;
                    }
                    body = result;

                    expanded = expanded + body;
                    state = '\0';
                    break;
                }

        } while(true);
        // oldexpanded equals the last pass's output here, because the loop breaks only when a pass
        // changed nothing.
        this.expanded = oldexpanded;
        return this.expanded;
    }

    /**
     * Tokens of type 32 or below between definitions, including whitespace and word tokens (type
     * -3), are skipped, while any other character throws.
     */
    public synchronized void load(Reader r)
        throws Exception
    {
        for(tokenizer = new MacroTokenizer(r); tokenizer.nextToken() != -1;)
            switch(tokenizer.tokenType)
            {
            case 92: // '\\'
                parseDefinition();
                break;

            default:
                if(tokenizer.tokenType > 32)
                    throw new Exception("macro definition must start with a '\\'");
                break;
            }

    }

    private void parseDefinition()
        throws Exception
    {
        // After the backslash the word "define" and then '{' must follow directly.
        tokenizer.nextToken();
        if(tokenizer.tokenType == -1)
            throw new Exception("unexpected EOF after '\\'");
        if(tokenizer.tokenType != -3 || !tokenizer.tokenText.equals("define"))
            throw new Exception("no define keyword after '\\'");
        tokenizer.nextToken();
        if(tokenizer.tokenType == -1)
            throw new Exception("unexpected EOF after define keyword");
        if(tokenizer.tokenType != 123)
            throw new Exception("no '{' after define keyword");
        DebugEntry entry = new DebugEntry();
        parseMacroHeader(entry);
        parseBody(entry);
        // The key keeps the backslash, e.g. "\foo", matching expand's lookup; a repeated name
        // replaces the earlier entry.
        macros.put(entry.name, entry);
    }

    private void parseMacroHeader(DebugEntry entry)
        throws Exception
    {
        tokenizer.nextToken();
        if(tokenizer.tokenType == -1)
            throw new Exception("unexpected EOF after '{'");
        if(tokenizer.tokenType != 92)
            throw new Exception("macro name must start with a '\\'");
        tokenizer.nextToken();
        if(tokenizer.tokenType == -1)
            throw new Exception("unexpected EOF after ''");
        if(tokenizer.tokenType != -3)
            throw new Exception("invalid macro name");
        entry.name = "\\" + tokenizer.tokenText;
        tokenizer.nextToken();
        if(tokenizer.tokenType == -1)
            throw new Exception("unexpected EOF after arg count in macro name '" + entry.name + "'");
        if(tokenizer.tokenType != 125)
            throw new Exception("no closing '}' macro name '" + entry.name + "'");
        tokenizer.nextToken();
        if(tokenizer.tokenType == -1)
            throw new Exception("unexpected EOF after macro name '" + entry.name + "'");
        // Without '[' the token is pushed back for parseBody, so whitespace between "}" and the
        // body makes parseBody throw.
        if(tokenizer.tokenType != 91)
            tokenizer.pushBack();
        else
        if(tokenizer.tokenType == 91)
        {
            tokenizer.nextToken();
            if(tokenizer.tokenType == -1)
                throw new Exception("unexpected EOF after arg count in macro name '" + entry.name + "'");
            String count = "";
            // Digits are not word characters, so "[2]" collects "2" character by character; a
            // letter arrives as a word token, stops collection, and the ']' check fails.
            while(tokenizer.tokenType != 93 && tokenizer.tokenType != -3 && tokenizer.tokenType != -1) 
            {
                count = count + String.valueOf((char)tokenizer.tokenType);
                tokenizer.nextToken();
            }
            if(tokenizer.tokenType == -1)
                throw new Exception("unexpected EOF after arg count in macro name '" + entry.name + "'");
            if(tokenizer.tokenType != 93)
                throw new Exception("no closing ']' after arg count in macro name '" + entry.name + "'");
            try
            {
                entry.count = Integer.parseInt(count);
            }
            catch(NumberFormatException ne)
            {
                throw new Exception("invalid arg count given in macro name '" + entry.name + "'");
            }
        }
    }

    private void parseBody(DebugEntry entry)
        throws Exception
    {
        tokenizer.nextToken();
        if(tokenizer.tokenType == -1)
            throw new Exception("unexpected EOF after macro name '" + entry.name + "'");
        if(tokenizer.tokenType != 123)
            throw new Exception("no beginning '{' in rhs of macro name '" + entry.name + "'");
        
        // The outer braces are dropped, while nested ones are kept and counted in braceDepth; the
        // loop ends only at a '}' at depth zero, so a finished body leaves braceDepth zero for the
        // next definition.
        for(tokenizer.nextToken(); tokenizer.tokenType != 125 || braceDepth != 0; tokenizer.nextToken())
            switch(tokenizer.tokenType)
            {
            case 123: // '{'
                entry.value = entry.value + String.valueOf((char)tokenizer.tokenType);
                braceDepth++;
                break;

            case 125: // '}'
                entry.value = entry.value + String.valueOf((char)tokenizer.tokenType);
                braceDepth--;
                break;

            case -1: 
                throw new Exception("unexpected EOF in rhs of macro '" + entry.name + "'");

            default:
                if(tokenizer.tokenType == -3)
                    entry.value = entry.value + tokenizer.tokenText;
                else
                    entry.value = entry.value + String.valueOf((char)tokenizer.tokenType);
                break;
            }

    }

    static final int MAX_RECURSION = 100;
    public String expanded;
    private Hashtable macros;
    private int braceDepth;
    MacroTokenizer tokenizer;
    private static PrintStream errorStream;
    private boolean loaded;

    static 
    {
        errorStream = System.out;
    }
}
