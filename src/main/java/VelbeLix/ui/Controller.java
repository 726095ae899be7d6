package VelbeLix.ui;

import VelbeLix.color.ErrorReporter;
import VelbeLix.color.MathWriter;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Top level of the HTML converter.  Scans an HTML page for WebTeX and
 * MathML and renders each equation through the publisher as an applet
 * and/or an image.
 */
public class Controller implements VelbeLix.operators.AttributeTable {

    /** The base class for browser dependent browser support */
    VelbeLix.editor2.HostContext host;
    
    /** Incrementing counter for the generated images */
    private int imageCount=0; 
    
    /** 
     * Stores the type of document most recently parsed.
     */
    private String parserType=null;
    
    /** Whether WebEQ applet is installed in output document */
    int webeqState=0;
    
    /** The macros found in the webeq comment of the page */
    private String macros="";
    
    /** Text for the accumulated macro file */
    private String macroText="";
    
    /** html page being scanned */
    private String html="";
    
    /** The java publisher used to render MathML or Webtex */
    private VelbeLix.editor2.InteractiveEquationPanel publisher=null;
    
    /** The parser used to convert the Webtex */
    private VelbeLix.parse.Action  texConverter=null;
    
    /** The parser used to convert MathML */
    private VelbeLix.parse.Action  mathmlConverter=null;

    /** Buffered reader storing the original HTML */
    private BufferedReader in;
    
    /** Parameters for the next page to render */
    private Converter params;
    
    /**
     * Temporary storage for the next set of parameters passed to the 
     * controller before deferred rendering.
     */
    private Converter parsedParams = null;
    
    /** End of file marker */
    private boolean eof=false;
    
    /** The character most recently read from the input */
    private char currentChar;
    
    /** A saved character from the input */
    private char savedChar;
    
    /** Current position of the reader relative to the start of file */
    private int position=0;
    
    /** Position of the reader relative to the start of file on last mark */
    private int markPosition=0;
    
    /** The seed value needed to check the key */
    private int keySeed = 853973;
    
    /** The checksum required  */
    private int keyCheck = 115572;

    /**
     * Constuctor to setup publisher and converters
     */
	public Controller(VelbeLix.editor2.HostContext hostContext_) {
        // Save base class for browser support
        host = hostContext_;
        
        // Create parsers for MathML and Webtex
        texConverter = new VelbeLix.macro.WebtexParser();
        mathmlConverter = new VelbeLix.mathml2.MathMLParser();
        texConverter.bind(hostContext_);
        mathmlConverter.bind(hostContext_);
        // A global font setting applied when the Controller is built, not per page.
        VelbeLix.glyph.FontCache.setScaleSymbols(true);
        // Create the publisher
        publisher = new VelbeLix.editor2.InteractiveEquationPanel(hostContext_);
        publisher.refreshEnabled = true;
        // addNotify makes the editor component displayable without putting it in a visible window.
        publisher.getHost().getComponent().addNotify();
    }
    
    /**
     * Synchronized because one publisher and one set of scan fields serve every page. All per-page
     * state is reset before a page is read, so the same Controller can render page after page.
     */
    public synchronized void renderPage(Converter renderParams_){

         // Save params for previous input page
        params = renderParams_;
        
        // Verify key code
        if(params.getKeyString().equals("Keyfile not found") ){
        	(params.getErrorReporter()).writeLine("****** Keyfile not found *******");
            return;
        }
        // The key is checked with keySeed, and its checksum must equal keyCheck.
        VelbeLix.key.KeyValidator key = new VelbeLix.key.KeyValidator(params.getKeyString(), keySeed);
        if(! key.isWellFormed() || key.getChecksum() != keyCheck){
        	params.getErrorReporter().writeLine("****** Key not valid *******");
            return;
        }
        if(! key.isNotExpired() || key.getChecksum() != keyCheck ){
        	params.getErrorReporter().writeLine("****** Key has expired *******");
            return;	
        }
        convertPage(renderParams_);
    }

    /**
     * The steps of renderPage that follow the key check: reads the page, converts its equations and
     * writes the result.
     */
    synchronized void convertPage(Converter renderParams_){
        params = renderParams_;
        // Reset rendering state to initial values
        webeqState=0;
        imageCount=0; 
        parserType=null;
        macros="";
        macroText="";
        html="";
        currentChar='\0';
        savedChar='\0';
        eof=false;
        position=0;
        markPosition=0;

        // If no output dir provided, just write in current directory
        if(params.getUserImageDir() == null){
        	// Both directories are prefixed by plain concatenation to file names. A null would
        	// become the text "null", while "" means the current directory.
        	params.setUserImageDir("");
        }
        if(params.getDefaultImageDir() == null){
        	params.setDefaultImageDir("");
        }
        
        // Read entire input page, assuming it's not too large
        char[] buffer = new char[1024];
        int charsRead = 0;
        String readBuffer;
        do {
            try{
                charsRead = params.getReader().read(buffer);
                if(charsRead == -1){
                    // No more data
                    break;
                }
                readBuffer = new String(buffer, 0, charsRead);
            }
            catch(IOException error){
            	params.getErrorReporter().writeLine("****** Error reading input stream *******");
            	params.getErrorReporter().writeLine(error.toString());
            	params.getErrorReporter().writeLine("       Check the output       ");
            	params.getErrorReporter().writeLine("*****************************************");
                break;
            }
            html = html + readBuffer;
        } while(true);
        
        // Write the declarations required by the output type
        prepareHtml();
        // Parse out any stored Macros
        extractMacros();
        
        // Parse HTML input and convert Webtex and MathML
        params.getErrorReporter().reset();
        scanDocument();
        params.getErrorReporter().flush();
        params.getOutput().initData();

    } // End of render routine
    
    /**
     * The cast holds because the constructor always creates a WebtexParser.
     */
    private String getTexSource(){
        return((VelbeLix.macro.WebtexParser)texConverter).getOutput();
    }
    
    //-----------------------------------------------------------------------
    //
    // Routines to scan HTML input for Webtex or MathML
    //
    //------------------------------------------------------------------------
    
    /**
     * Adds the namespace, doctype and script declarations needed by the
     * selected output type and inserts the WebEQ install call into the body tag.
     */
    private void prepareHtml() {
        // insert these before </head>
        String headfield = "";
        // insert these in <body>
        String extra = "";
        
        int head = -1;
        int body = html.indexOf("<body>");
        // Only all-lower or all-upper "<html" is found; mixed case counts as missing.
        int tag = html.indexOf("<html");
        if ( tag == -1 )
        	tag = html.indexOf("<HTML");
        
        // Types 1 to 5 add declarations only when MathML is written inline, that is MathML input
        // without applet output. Other values add nothing here.
        switch( params.getHeaderDeclaration() ){
        case 0:
        	if(params.isInstall()){    
	            headfield = headfield + "<script src=\""+params.getInstallDir()+"\"></script>"+MathWriter.lineSeparator;
	            extra = MathWriter.lineSeparator + "<applet codebase=\"not_here\" code=\""
	                + "VelbeLix.ViewerControl" + "\" width=1 height=1 name=tester><param name=eq value=\"x\"></applet>" + MathWriter.lineSeparator;
        	}
            break;
        case 1:
            if( params.isDoMathML() && !params.isWriteAppletTags() ){  // MathML input without applet output
                html = "<?xml version=\"1.0\"?>"+MathWriter.lineSeparator+"<!DOCTYPE html PUBLIC"
	                + " \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"mathml.dtd\">"+MathWriter.lineSeparator
	                + html;
                // Need to put namespace declaration as attribute in <html>
                int tag2 = html.indexOf("<html");
                if ( tag2 == -1 )
                	tag2 = html.indexOf("<HTML");
                if ( tag2 != -1 ){
                	// Inserts the attribute before the tag's '>', so "<html lang=en>" becomes
                	// "<html lang=en xmlns=\"...\">".
                	int end = html.indexOf(">" , tag2);
                    html = html.substring(0, end) + " xmlns=\""
              		+ "http://www.w3.org/1999/xhtml" + "\"" + html.substring(end);
                }else
                	params.getErrorReporter().writeLine("Couldn't write namespace declarations. No <html> element found.");
            }
            break;
        case 2:
            if(params.isDoMathML() && !params.isWriteAppletTags() ){   // MathML input without applet output
            	// Need to put namespace declaration as attribute in <html>
                String prefix = params.getPrefix();
                // A trailing colon is dropped, so "m:" and "m" both give xmlns:m. The style rule
                // then escapes the colon for CSS as "m\:math".
                if ( prefix.endsWith(":"))
                    prefix = prefix.substring(0, prefix.length() - 1);
                if ( tag != -1 ){
                	int end = html.indexOf(">" , tag);
                	html = html.substring(0, end) + " xmlns:" + prefix + "=\""
                  		+ "http://www.w3.org/1998/Math/MathML"
                  		+ "\"" +html.substring(end);
                }else
                	params.getErrorReporter().writeLine("Couldn't write namespace declarations. No <html> element found.");
                
                headfield = headfield + "<style> " + prefix + "\\" + ":math {behavior: url(mml.htc)} </style>"
                	+MathWriter.lineSeparator
                	+ "<script for=\"webeq\" event=\"webeqResize(lbl)\" src=\"webeqResize.js\"></script>"+MathWriter.lineSeparator;
                if(params.isInstall()){    
                	headfield = headfield + "<script src=\""+params.getInstallDir()+"\"></script>"+MathWriter.lineSeparator;
                
                	extra = "<applet codebase=\"not_here\" code=\""
                		+ "VelbeLix.ViewerControl" + "\" width=1 height=1 name=tester><param name=eq value=\"x\"></applet>"+MathWriter.lineSeparator;
                }
            }
            break;
        case 3:  // MathPlayer
            if(params.isDoMathML() && !params.isWriteAppletTags() ){  // MathML input without applet output
            	// Need to put namespace declaration as attribute in <html>
                String prefix59 = params.getPrefix();
                if ( prefix59.endsWith(":"))
                    prefix59 = prefix59.substring(0, prefix59.length() - 1);
                if ( tag != -1 ){
                	int end = html.indexOf(">" , tag);
                	html = html.substring(0, end) + " xmlns:" + prefix59 + "=\""
                  		+ "http://www.w3.org/1998/Math/MathML"
                  		+ "\"" +html.substring(end);
                }else
                	params.getErrorReporter().writeLine("Couldn't write namespace declarations. No <html> element found.");
                
                headfield = headfield+
                        "<object id=\"mathplayer\" classid=\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\"></object>" 
                        + MathWriter.lineSeparator + "<?import namespace=\"" + prefix59
                        + "\" implementation=\"#mathplayer\" ?>" + MathWriter.lineSeparator;
            }
            break;
        case 4:  // Techexplorer
            if(params.isDoMathML() && !params.isWriteAppletTags() ){  // MathML input without applet output
            	// Need to put namespace declaration as attribute in <html>
                if ( tag != -1 ){
                	int end = html.indexOf(">" , tag);
                	html = html.substring(0, end) + " xmlns:mml=\"http://www.w3.org/1998/Math/MathML\"" +html.substring(end);
                }else
                	params.getErrorReporter().writeLine("Couldn't write namespace declarations. No <html> element found.");
                
                headfield = headfield +
                    "<object id=\"techexplorer\" classid=\"clsid:0E76D59A-C088-11D4-9920-002035EFB1A4\"></object>"
                    + MathWriter.lineSeparator + "<?import namespace=\"mml\" implementation=\"#techexplorer\" />"
                    + MathWriter.lineSeparator;
            }
            break;
        case 5:  // XSL stylesheet
        	if(params.isDoMathML() && !params.isWriteAppletTags() ){
                html = "<?xml version=\"1.0\"?>"+MathWriter.lineSeparator
                + "<?xml-stylesheet type=\"text/xsl\" href=\"http://www.w3.org/Math/XSL/mathml.xsl\"?>"+MathWriter.lineSeparator
                + html;
                
                // Need to put namespace declaration as attribute in <html>
                int tag2 = html.indexOf("<html");
                if ( tag2 == -1 )
                	tag2 = html.indexOf("<HTML");
                if ( tag2 != -1 ){
                	int end = html.indexOf(">" , tag2);
                    html = html.substring(0, end) + " xmlns=\""
              		+ "http://www.w3.org/1999/xhtml" + "\"" + html.substring(end);
                }else
                	params.getErrorReporter().writeLine("Couldn't write namespace declarations. No <html> element found.");
        	}
        	break;
        }
        
        // Declarations go before </head>. Without one they go at the start of <body>, and without
        // that at the very start of the file.
        if( !headfield.equals("") ){   // if headfield is filled in, insert into html
            head = html.indexOf("</head>");
            if ( head == -1 )
            	head = html.indexOf("</HEAD>");
            // Inputs <HEAD> stuff before </HEAD>
            if( head != -1 ){
                html = html.substring( 0, head ) + headfield + html.substring( head );
            } else {   // no head closing tag
                body = html.indexOf("<body>");
                if ( body != -1 ){
                	// Inputs <HEAD> stuff at top of <BODY>
                	html = html.substring(0, body) + headfield + html.substring(body);
                    params.getErrorReporter().writeLine("Warning: No <head> found.  Writing declarations to start of <body>");
                } else {
                	// Inputs <HEAD> stuff before everything else
                	params.getErrorReporter().writeLine("Warning: No <head> or <body> found.  Writing declarations to start of file");
                    html = headfield + html;
                }
            }
        }
      
        // set background color for image
        int bodyStart = html.indexOf("<body");
        if ( bodyStart == -1 )
        	bodyStart = html.indexOf("<BODY");
        if( bodyStart == -1 ) return;
        int bodyEnd = html.indexOf(">" , bodyStart);
        // The body tag is lower-cased, and this lower-cased copy replaces the original in the
        // output.
        String bodyTag = html.substring( bodyStart, bodyEnd + 1 ).toLowerCase();
        int bgcolor = bodyTag.indexOf("bgcolor=");
        if ( bgcolor != -1 ){
            int hash = bodyTag.indexOf("#", bgcolor);
            if ( hash != -1 ){ // assume there aren't spaces between = and #
                // Takes exactly seven characters from the '#': bgcolor="#FFCC00" gives "#ffcc00".
                params.setBackground( bodyTag.substring( hash, hash + 7 ));
            }
        }
        
        if( params.isInstall() && ( webeqState == 2 || webeqState == 0) ){
            //insert installation call
            int installStart = bodyTag.indexOf( "onload=" );
            if ( installStart == -1){
                // With no onload attribute the final '>' is replaced, so "<body>" becomes "<body
                // onload=\"webeqInstall();\">".
                bodyTag = bodyTag.substring( 0, bodyTag.length() - 1 )
                    + " onload=\"webeqInstall();\">";
            } else {
                bodyTag = bodyTag.substring( 0, installStart + 8 )
                	+ "webeqInstall();" + bodyTag.substring( installStart + 8 );
            }
        }
        // Any install applet from the switch goes directly after the body tag.
        html = html.substring( 0, bodyStart ) + bodyTag + extra +  html.substring( bodyEnd + 1 ); 

    } // End of prepareHtml()

	/**
	 * Extracts any macro definitions stored in a webeq comment element.
	 */
	private void extractMacros(){
	       // Page macros are appended to any macro text supplied with the parameters.
	       if (params.getMacroDefs() != null)
	           macroText = params.getMacroDefs();
	        int pos = html.indexOf("<!-- webeq");
	        int start = pos + 10;
	        if (pos == -1) {
	        	pos = html.indexOf("<!-- VELBELIX");
	        	start = pos + 13;
	        }
	        // Only the first such comment is used. The macros start after the marker, whose length
	        // is added to start. macros keeps just the page's part for the applet parameter, and the
	        // comment is removed from html.
	        if (pos != -1){
	        	int stop = html.indexOf("-->" , pos);
	        	macroText = macroText + html.substring(start, stop);
	            macros = html.substring( start , stop);
	            html = html.substring( 0, pos ) + html.substring( stop + 3 );
	        } 
	} // end of extractMacros()
	        
    
    /**
     * Looks for WebTex and MathML in the html.  Math is parsed
     * and converted into an applet or an image
     */
    private void scanDocument(){
    	// Create a reader using the input string html
        in = new BufferedReader( new StringReader( html ));
        int c, c2;
        int mode=0;  // 1 - math-mode $ $, 2 - display mode \[ \], -1 - escaped \$, 0 - text mode
        boolean inComment = false;
        boolean inPre = false;
        boolean inScript = false;

        // Loop while characters are found 
        while( readChar()){
            // The script, comment and pre flags are updated before the conversion test, so a
            // marker at the current character already applies to it. Pre and comment share one
            // flag.
            if(isScriptStart()) inScript = true;
            if(isScriptEnd()) inScript = false;
            if(isCommentStart() || isPreStart()) inComment = true;
            if(isCommentEnd() || isPreEnd()) inComment = false;
            
            // Checked before the delimiters, MathML wins when both could start here. A parser type
            // starting with "auto" enables both kinds of input, "mathml" or "webtex" only one.
            mode = detectDelimiter();
            if( isMathStart() && !inComment && !inScript &&
                     (params.getParser().startsWith("auto") || params.getParser().equals("mathml") )){
                convertMathml();
            } else if((!inComment) && (!inScript) && (mode > 0) &&
                    (params.getParser().startsWith("auto") || params.getParser().equals("webtex") )){
            	if (mode > 0){
            		if(mode > 1){
                        params.getOutput().writeLine();
                        params.getOutput().write("<p><center>");
                        params.getOutput().writeLine();
            		}
                    convertDelimited(mode);
                    if (mode > 1)
                        params.getOutput().writeLine("</center><p>");
            	}
            } else if(inScript && isMathmlTag() ) {
                convertMathmlTag();
            } else {
                // Copies only characters that start no math. In mode -1 the backslash before '$'
                // is not copied.
                if(mode >= 0)   // if don't find opening delimiter
                        writeChar();
                else if(readChar())   // copy the escaped '$' as text
                        writeChar();
            } 
        }
        
    	// write any remaining uninterpreted characters to output
        if (position < html.length())
            (params.getOutput()).write( html.substring(position) );
    } // end of scanDocument()
    
    /**
     * Looks ahead in the character stream and determines if the next
     * set of characters may be a &lt;math&gt; tag.
     */
    private boolean isMathStart(){
      boolean found = false;
      String mathTag = "";
      markInput(); 
      // Builds '<' plus up to four more characters and compares them case-insensitively with
      // "<math". The character after them must be a space or '>', so "<mathx>" and a "<math"
      // followed by a newline are both rejected. The input is always rewound.
      if (currentChar == '<'){
        mathTag = mathTag + currentChar;
        for (int i=0 ; i<4 ; i++)
            if  (readChar())
              mathTag = mathTag + currentChar;
        }
        found = (("<math").equals(mathTag.toLowerCase()));
        readChar();  // verify that next character is  a space or '>'
        found = (found && (currentChar == ' ' || currentChar == '>'));
      resetInput();
      return(found);
    }
    
    /**
     * Determines whether the document position is at a &lt;/math&gt; end tag.
     */
    private boolean matchMathEnd(StringBuffer nextChars){
        return( matchesLiteral( "</math>" , nextChars ));
    }
    
    /**
     * Modifies the MathML equation to be a applet or image.
     */
    private void convertMathml(){
        boolean foundMathEnd = false;
        StringBuffer mathml = new StringBuffer("");
        mathml.append(currentChar);
        while(readChar()){
            // On a match matchesLiteral appends "</math>" to the buffer, so the converter gets the
            // whole element from '<' through "</math>".
            if (matchMathEnd(mathml)){
        		parserType = "mathml";
                emitConvertedMath(mathml);
                foundMathEnd = true;
                break;
            } else {
            	mathml.append(currentChar);
            } 
        }
        // The unterminated element has already been consumed. In HTML mode it is shown escaped
        // under an error heading; otherwise it is written back unchanged.
        if (!foundMathEnd){ // output errors
            String msg = "unexpected EOF: missing end tag for <math>" ;
            params.getErrorReporter().writeLine(msg);
            if (params.isHtmlErrors()){
                params.getOutput().writeLine("<p><font color=#dd0000><b>"+VelbeLix.color.AppInfo.getAppName()+" Error</b><br/><pre>");
                params.getOutput().write(escapeHtml(msg));
                params.getOutput().writeLine("</pre></font>");
                params.getOutput().writeLine();
                params.getOutput().writeLine("<font color=#0000ee><b>Original Code</b><br/><pre>");
                params.getOutput().write(escapeHtml(mathml.toString()));
                params.getOutput().writeLine("</pre></font><p>");
            } else {
                (params.getOutput()).write(mathml.toString());
            }
        }	
    }
    
    /**
     * Looks in the character stream for delimited webtex start characters.
     * <ul>
     * <li>Returns 2 if the next two characters are "\[" (display math).</li>
     * <li>Returns 1 if the next character is a single $.</li>
     * <li>Returns -1 if the next two characters are an escaped "\$".</li>
     * <li>Returns 0 if no starting delimiter is found.</li>
     * </ul>
     */
    private int detectDelimiter(){
      int watch = 0;
      markInput();
      // "\[" gives 2, "\$" gives -1, a single '$' gives 1, and anything else, including a
      // backslash followed by another character, gives 0. The input is always rewound.
      if(currentChar == '\\'){
        readChar();
        if(currentChar == '$')
          watch = -1;
        if(currentChar == '[')
          watch = 2;
      }
      else if(currentChar=='$')
        watch = 1;
      resetInput();
      return( watch );
    }
    
    /**
     * Determines whether the next characters include a delimiter
     */
    private boolean matchDelimiterEnd(StringBuffer nextChars, int mode){
       boolean found = false;
       // In mode 1 the next '$' closes the math and is appended. In mode 2 only a backslash
       // followed by ']' closes it, and both characters are consumed; a lone backslash is rewound
       // and kept as body text.
       if(mode==1){   // delimiter is $
           if(currentChar == '$'){  // next char is $
             found = true;
             nextChars.append(currentChar);
         }
       }
       else{
          if(currentChar == '\\') {  
            markInput(); 
            readChar();
            if(currentChar == ']'){
               found = true;
               nextChars.append("\\]");
            } else 
                resetInput();
         } 
       }
       return( found );
    }

    
    /**
     * Converts delimited webtex
     * @param delimiter The delimiter mode being used
     */
    private void convertDelimited(int delimiter){
        String webtex;
        StringBuffer nextChars = new StringBuffer();
        if  (delimiter == 1 )   // single $ is math mode
            nextChars.append("$");
        else {
            // On entry currentChar is the backslash, so this read moves onto '['. The loop's first
            // read then lands on the first character of the body.
            readChar();  // skip over \[
            // Display math is wrapped in \displaystyle{...}
            nextChars = new StringBuffer("\\[\\displaystyle{");
        }
        boolean foundEdelim = false;
        while( (readChar()) ){
            if( matchDelimiterEnd(nextChars, delimiter) ){
              foundEdelim = true;
              webtex=nextChars.toString();
              // remove the opening and closing delimiters
              webtex=webtex.substring(delimiter,webtex.length()-delimiter);
              nextChars = new StringBuffer(webtex);
              if(delimiter==2)
                  nextChars.append('}');   // close \displaystyle{
              parserType = "webtex";
              emitConvertedMath(nextChars);
              break;
            }
            nextChars.append(currentChar);	
        }
        
        if ( !foundEdelim ) {
            // Reported on standard output only, not through params.getErrorReporter().
            System.out.println("missing ending delimiter");
            params.getOutput().write(delimiter == 1 ? nextChars.toString() : "\\[" + nextChars.substring(16));
        }	
    
    }


    /**
     * Looks for an MathML tag delimiter within a script element 
     */
    
    private boolean isMathmlTag(){
        return( matchesAhead("wbq\"") ||
                matchesAhead("wbq'") );
    }
    
    /**
     * Converts one MathML tag within a script element
     */
    private void convertMathmlTag(){
      boolean foundMathEnd = false;
      StringBuffer mathml = new StringBuffer("");
      // On entry currentChar is the 'w'. Four reads pass over "bq" and the quote and land on the
      // first character inside the quotes, which starts the buffer.
      for(int i=0; i<4; i++)  // skip over wbq
          readChar();
      mathml.append(currentChar);
      while(readChar()){
          if( matchMathEnd(mathml) ){
            parserType = "mathml";
            emitPlainMath(mathml);
            // matchesLiteral has consumed "</math>". This read also consumes the closing quote, so
            // the quote is not copied next to the generated array.
            readChar();
            foundMathEnd = true;
            break;
          }
          mathml.append(currentChar);	
      }
      if (!foundMathEnd){ // output errors
          String msg = "unexpected EOF: missing end tag for <math>" ;
          params.getErrorReporter().writeLine(msg);
          if (params.isHtmlErrors()){
              params.getOutput().writeLine("<p><font color=#dd0000><b>"+VelbeLix.color.AppInfo.getAppName()+" Error</b><br/><pre>");
              params.getOutput().write(escapeHtml(msg));
              params.getOutput().writeLine("</pre></font>");
              params.getOutput().writeLine();
              params.getOutput().writeLine("<font color=#0000ee><b>Original Code</b><br/><pre>");
              params.getOutput().write(escapeHtml(mathml.toString()));
              params.getOutput().writeLine("</pre></font><p>");
          } else {
              (params.getOutput()).write(mathml.toString());
          }
      }	
    }
    
    /**
     * Looks ahead in the character stream and determines if the next
     * set of characters is a HTML comment tag.
     */
    private boolean isCommentStart(){
        return( matchesAhead("<!--"));
    }
    /**
     * Looks ahead in the character stream and determines if the next
     * set of characters is a PRE tag.
     */
    private boolean isPreStart(){
        return( matchesAhead("<pre") );
    } 
    /**
     * Looks ahead in the character stream and determines if the next
     * set of characters is a script tag.
     */
    private boolean isScriptStart(){
        return( matchesAhead("<script"));
    } 
    /**
     * Determines whether the current document position is at the end of a comment block.
     */
    private boolean isCommentEnd(){
        return(    matchesLiteral("-->", null));
    } 
    /**
     * Determines whether the current document position is at the end of a pre block.
     */
    private boolean isPreEnd(){
        return(  matchesLiteral("</pre>", null));
    }
    /**
     * Determines whether the current document position is at the end of a script block.
     */
    private boolean isScriptEnd(){
        return( matchesLiteral("</script>", null));
    } 
    /**
     * Returns the next character read from the <code>BufferedReader</code>.
     * @return true if not at the end of file (eof)
     */
    private boolean readChar(){
        // Once end of input is reached, every later call returns false with currentChar set to
        // '\0'. A read exception also returns false, but it neither sets eof nor moves position.
        if(eof){
            currentChar='\0';
            return(false);
        }
        int n = 0;
        try{
		n = in.read();
            }
            catch (Exception e){
                return(false);
            }
            if (n==-1){
                eof=true;
                return(false);
            }
            currentChar = (char)n;   
        // position counts only characters actually consumed. The tail write at the end of
        // scanDocument depends on it.
        position++;
        return(true);
    }
    
    /**
     * Writes the current character without any further processing.
     * The input character is read using {@link VelbeLix.ui.Controller#readChar()}
     */
    private void writeChar(){
            params.getOutput().write(currentChar);
    }
    
    /**
     * Looks ahead in the character stream and returns true if
     * the next characters match the specified string value.  
     * This method is not case sensitive.
     * 
     * @param s A string that may match the next characters in the document.
     * @return true if the next characters match the input string. 
     */
    private boolean matchesAhead(String s){
        String str1 = "";
        s=s.toLowerCase();
        markInput();
        // The pattern is lower-cased but the current character is not. An upper-case first letter
        // in the input therefore never matches ("Wbq\"" fails), while the following characters are
        // compared case-insensitively.
        if(currentChar==s.charAt(0) || currentChar==s.toLowerCase().charAt(0)){
            str1 = str1 + s.charAt(0);
            for(int i=1; i<s.length(); i++){
                if(readChar())
                    str1 = str1 + currentChar;
            }
        }
        boolean found = s.equals(str1.toLowerCase());
        resetInput();
        return( found );
    } 
    /**
     * Matches the next characters against the given literal.  On a match the
     * characters are appended to the buffer and stay consumed; without a
     * buffer or without a match the input is reset.
     */
    private boolean matchesLiteral(String str1, StringBuffer flag){
        // Only the first character must match exactly. The rest are lower-cased before comparing,
        // so the literal must be given in lower case, and "</MATH>" matches "</math>".
        String str2 = "";
        markInput();
        if(currentChar==str1.charAt(0)){
            str2 = str2 + currentChar;
            for(int i=1; i<str1.length(); i++){
                if(readChar())
                    str2 = str2 + currentChar;
            }
            
        }
        boolean found = str1.equals(str2.toLowerCase());
        // Only a match with a buffer leaves the characters consumed. The null-buffer callers
        // (isCommentEnd, isPreEnd, isScriptEnd) always leave the input where it was.
        if (found){
              if(flag != null)
                flag.append(str2);
              else
                resetInput();
        } else {
            resetInput();
        }
        return( found );
    } 

    /**
     * Saves current location of BufferedReader document pointer
     */
    private void markInput(){
        try{
            in.mark(8); 
	}
	catch (Exception e){} 
	markPosition=position;
	savedChar=currentChar;
    }   
    
    /**
     * Resets the BufferedDocument pointer
     */
    private void resetInput(){
    try{
    	in.reset();
     }
    catch (Exception e){} 
    position=markPosition;
    currentChar=savedChar;
    }

    //------------------------------------------------------------------------
    //
    // Routine to convert MathML equation to image and/or applet
    //
    //------------------------------------------------------------------------

    /**
     * Writes out the image and/or applet version of the MathML equation
     * @param mathml The XML for the MathML object to convert
     */
    private void emitConvertedMath(StringBuffer mathml){

      String equ = mathml.toString();
      String macro = macroText;
      String image=null;  // filename for image of equation
      String parserInput = equ;      
      MathWriter output = new MathWriter(new StringBuffer()); 
      if( params.isDoImages() ){
          image = nextImageName();
      }
                
      // Write "<applet" without the closing bracket because the size
      // attributes are added once the publisher has rendered the equation.
      if( params.isWriteAppletTags() )
          writeAppletOpen(output);
      // Write the applet attributes and create the image if selected
      boolean line_break = buildAppletOutput(output, parserInput, macro, image);
      // Write the applet params and close the applet
      if( params.isWriteAppletTags() ){
          writeAppletParams(output, line_break);
      }
      // Write <IMG> if image is selected
      if( params.isDoImages() ){ 
          String imageUrl = params.getUserImageDir() + image;
          // A leading slash is removed so the image path stays relative. An image directory of
          // "/img/" with "eq.png" gives "img/eq.png".
          if( imageUrl.startsWith("/") )
              imageUrl = imageUrl.substring(1);
          if( params.isWriteAppletTags() )
              output.writeLine("<br/>");
          output.writeLine("<img src=\"" + imageUrl + "\" alt=\"" + imageUrl
             + "\" align=\"middle\">");
      }
      
      // All done, so write to the output stream
      if (params.isHtmlErrors()){
        // Any error logged while this equation was converted replaces its output with the message
        // and the escaped source. The reset keeps those errors from spilling onto the next
        // equation.
        if (params.getErrorReporter().getWritten()){
            params.getOutput().writeLine("<p><font color=#dd0000><b>"+ VelbeLix.color.AppInfo.getAppName() +" Error</b><br/><pre>");
            params.getOutput().write(escapeHtml(params.getErrorReporter().getText()));
            params.getOutput().writeLine("</pre></font>");
            params.getOutput().writeLine();
            params.getOutput().writeLine("<font color=#0000ee><b>Original Code</b><br/><pre>");
            params.getOutput().write(escapeHtml(equ));
            params.getOutput().writeLine("</pre></font><p>");
            params.getErrorReporter().reset();
        } else {
            (params.getOutput()).write(output.getText());
        }
        // The image is built in HTML mode even when an error block was written.
        output.buildImage();
      } else {
        (params.getOutput()).write(output.getText()); 
      }
    } // end of emitConvertedMath

    /**
     * Writes out the array version of a MathML equation found in a script
     * element: the converted XML followed by the width, height and depth
     * of the equation.
     * @param mathmlObject The MathML equation to convert
     */
    private void emitPlainMath(StringBuffer mathmlObject){

              String equ = mathmlObject.toString();
              String macro = macroText;
              String image = null;
              String parserInput = equ;

              MathWriter output = new MathWriter(new StringBuffer());

              this.buildArrayOutput(output, parserInput, macro);
              (params.getOutput()).write(output.getText());  // write out conversion
              // Errors are flagged as a JavaScript comment after the array, so the script around
              // it still parses.
              if ( params.isHtmlErrors() && params.getErrorReporter().getWritten() ){
                  params.getOutput().writeLine("; // !!! Publisher Error -- check input");
                  params.getErrorReporter().reset();
              }

    } // end of emitPlainMath
    
    /**
     * Writes the opening <APPLET> tag without the closing bracket and a few parameters defined by the user.
     */
    private void writeAppletOpen(MathWriter output){
          output.write("<applet ");
          if ( isNonEmpty(params.getArchive()) )
               output.write("archive=\"" + params.getArchive() + "\" ");
          if ( isNonEmpty(params.getCodebase()) ) 
               output.write("codebase=\"" + params.getCodebase() + "\" ");
          output.write( "code=\"" + params.getCode() + "\" " );
    } 
    /**
     * Writes the param tags of the applet and the closing <APPLET> tag.
     */
	private void writeAppletParams(MathWriter output, boolean line_break){
		if ( isNonEmpty(params.getCabBase()) )
		    output.writeLine("<param name=\"cabbase\" value=\"" + params.getCabBase() + "\">");
		if ( isNonEmpty(params.getForeground()) )
		    output.writeLine("<param name=\"foreground\" value=\"" + params.getForeground() + "\">");
		if ( isNonEmpty(params.getBackground()) )
		    output.writeLine("<param name=\"background\" value=\"" + params.getBackground() + "\">");
		// Attributes equal to the applet defaults are left out: align center, valign baseline,
		// size 18, padding 0.
		if ( ! "center".equals(params.getAlignment()) )
		    output.writeLine("<param name=\"align\" value=\"" + params.getAlignment() + "\">");
		// valign is forced to top only when the equation was actually wrapped to the maximum
		// width, not merely when line breaking is enabled.
		if ( params.isLineBreak() && line_break){
		  output.writeLine("<param name=\"valign\" value=\"top\">");
		  output.writeLine("<param name=\"linebreak\" value=\"true\">");
		} else if ( ! "baseline".equals(params.getVerticalAlignment()) )
		  output.writeLine("<param name=\"valign\" value=\"" + params.getVerticalAlignment() + "\">");
		if ( params.getPointSize() != 18 )
		    output.writeLine("<param name=\"size\" value=\"" + params.getPointSize() + "\">");
		if ( params.getPadding() != 0 )
		    output.writeLine("<param name=\"padding\" value=\"" + params.getPadding() + "\">");
		if ( params.isAllowCut() )
		    output.writeLine("<param name=\"selection\" value=\"true\">");
		if ( params.isShowControls() )
		    output.writeLine("<param name=\"controls\" value=\"true\">");
		if ( params.isDoMathML() ){
		    output.writeLine("<param name=\"parser\" value=\"" + "mathml" + "\">");
		} else {
		    String parserInput;
		   if(params.getParser() != null){
		       parserInput=params.getParser();
		   }else {
		       parserInput="mathml";
		   }
		    // "auto" is replaced by the parser that handled this equation, so the applet is told
		    // "mathml" or "webtex".
		    if(parserInput.equals("auto")) parserInput=parserType;
		    output.writeLine("<param name=\"parser\" value=\""+parserInput+"\">");
		}
		// The macro file and the page macros are passed only when the applet receives the original
		// source, not the raw parser output.
		if ( !params.isExpandEquation() ){
		    if ( isNonEmpty(params.getMacroFile()) )
		          output.writeLine("<param name=\"macrofile\" value=\"" + params.getMacroFile() + "\">");
		    if ( isNonEmpty(macros) )
		          output.writeLine("<param name=\"macros\" value=\"" + macros + "\">");
		}
		output.writeLine("</applet>");
	} 
    /**
     * Returns the input string with all html tags escaped.
     * Does not escape the string if the output is not written to a file.
     * @param s The original input string from the publisher before translation
     * @return The xml safe conversion of the input string
     */
    private String escapeHtml(String s){
        if (s==null) return("");
        // Text that does not go to a file is returned unescaped.
        if (!params.getOutput().isFileOutput()) return(s);
        StringBuffer s2 = new StringBuffer(s);
        // Ampersands are escaped before '<' and '>'. Otherwise the '&' that starts each inserted
        // "&lt;" or "&gt;" would be escaped a second time. "a<b&c" becomes "a&lt;b&amp;c".
        int index = s2.toString().indexOf("&");
        while ( index > -1) {
            s2.insert(index + 1, "amp;");
            index = s2.toString().indexOf("&", index + 1);
        }
        index = s2.toString().lastIndexOf("<");
        while ( index > -1) {
            s2.setCharAt(index, '&');
            s2.insert(index + 1, "lt;");
            index = s2.toString().lastIndexOf("<");
        }
        index = s2.toString().lastIndexOf(">");
        while ( index > -1) {
            s2.setCharAt(index, '&');
            s2.insert(index + 1, "gt;");
            index = s2.toString().lastIndexOf(">");
        }
        return( s2.toString());
    } 
    /**
     * Returns the image string for the next filename for GIF, JPeg or PNG images
     * @return String being used for current image
     */
    private String nextImageName(){
        // The counter starts at 0 for each page. With base name "eq" and png output the names are
        // "eq.png", "eq2.png", "eq3.png". With no base name the number is always appended, as in
        // the default name followed by 1. Formats other than jpeg and gif get ".png".
        imageCount++;
        String image;
        String file = params.getUserImageBase();
        if (file == null || "".equals(file))
            image = params.getDefaultImageBase() + imageCount;
        else if ( imageCount <= 1)
            image = file;
        else       
            image = file + imageCount;
		if ( params.getImageType().equals("jpeg") )
		  image += ".jpg";
		else if ( params.getImageType().equals("gif") )
		  image += ".gif";
		else
		  image += ".png";
	  return(image);
    } 
    /**
     * Utility method to determine whether the input exsists
     * @param s String to test
     * @return true if input is neither null nor empty
     */
    private boolean isNonEmpty(String s){
            return( s != null && s.length() > 0 );
    }
    
    /**
     * Method to build the XML of the applet and create the image of the equation.
     * @return true if the equation was wrapped to fit the maximum width
     */
    private boolean buildAppletOutput(MathWriter output, String equ, String macro,
    		String image){

        // Write parameter values to the java publisher before rendering starts.
        this.configurePublisher();

        // Call the publisher to parse the MathML equation
        boolean line_break = false;
        try{
            // parserType is set by the caller just before emitting, so it picks the converter for
            // this equation. Parse exceptions are dropped, and layout goes on with whatever the
            // converter placed in rootBox.
            if ( parserType.equals("mathml") )
        	(mathmlConverter).apply(equ, macro, publisher.context, params.getErrorReporter() );
            else
        	(texConverter).apply(equ, macro, publisher.context, params.getErrorReporter() );
        } catch (Exception e){
            // parse failures are ignored here
        }
        // Lay out the parsed equation and measure it
        int w=0, h=0;
        try{
            publisher.refresh();
            w = publisher.getRequiredWidth();
            h = publisher.getRequiredHeight();
            // A maximum width of 0 means no limit. A wider equation is rewrapped at the maximum
            // width and reported through line_break.
            if ( params.getBreakWidth() != 0){
                if ( w > params.getBreakWidth() ){
                    publisher.setSize(params.getBreakWidth(), 100);
                    publisher.refresh();
                    w =  publisher.getRequiredWidth();
                    h =  publisher.getRequiredHeight();
                    line_break = true;
                } else {
                    publisher.setVerticalAlign(params.getVerticalAlignment()); 
                    publisher.root.resetLayout();
                    w = publisher.getRequiredWidth();
                    h =  publisher.getRequiredHeight();
                }
            }
        }
        catch (Exception e){   // included a runtime error trap in case anything goes wrong with the scanner
            params.getErrorReporter().writeLine("****** Publisher error -- check output *******");
            params.getErrorReporter().writeLine(e);
            e.printStackTrace();
            params.getErrorReporter().writeLine("******************************************");
            return(line_break);
        } 
        // Set required width and height of the applet, which
        // should be just the exact dimensions of the created
        // container.
        if ( params.isWriteAppletTags() ){
            int w2 = (int)(params.getXScale() * w);
            int h2 = (int)(params.getYScale() * h);
            // Keeps the extra width even so the equation can sit centred with equal margins, the
            // way saveImage places it at (w2-w)/2. With scale 1.25 and w=100, w2 is 125, which
            // leaves 25 extra, so it becomes 126.
            if ((w2-w) % 2 != 0)
              w2 = w2 + 1;
            if ((h2-h) % 2 != 0)
              h2 = h2 + 1;
            output.write("width=\"" + w2 + "\"");
            output.write(" height=\"" + h2 + "\"");
            // The baseline alignment is carried by the tag's align="middle".
            if ("baseline".equals(params.getVerticalAlignment()))
                output.writeLine(" align=\"middle\">");
            else
                output.writeLine(">");
        }
        // The image is saved from the layout just measured, before the top of the box tree is
        // collapsed for the applet text.
        if( params.isDoImages() )
           saveImage(image);
        if( params.isWriteAppletTags() ){
            output.write("<param name=eq value=\"");
            // Collapse the highest levels of the publisher tree before writing
            publisher.root.setCollapsed(true);
            publisher.root.core.setCollapsed(true);
        }
        if(params.isDoMathML()){
            if(params.isWriteAppletTags()) output.writeLine();
            if ( parserType.equals("mathml") ){
                output.writeLine(publisher.serializeMathML(0, 1, params.isNamespace(), 
                    params.getPrefix(), params.getUnicode(), false));
            } else {
                output.writeLine(publisher.serializeMathML(1, 1,  params.isNamespace(), 
                    params.getPrefix(), params.getUnicode(), false));
            }
        } else if(params.isWriteAppletTags()) {
            String expression = null;
            String equation;
            // With raw source and WebTeX input the applet gets the parser's output text instead of
            // the delimited source.
            if(params.isExpandEquation() && parserType.equals("webtex")){
                equation = getTexSource();
            } else {
                equation=equ;
            }
            output.write(equation);
        }
        if ( params.isWriteAppletTags() )
            output.writeLine("\">");
        return(line_break);
    }
    
    /**
     * Writes out the array version of a MathML equation: the converted
     * XML followed by the width, height and depth of the equation.
     * @param output The XML formatted output stream to write to
     * @param equ The MathML equation to convert
     * @param macro The macro definitions passed to the parser
     */
    private void buildArrayOutput(MathWriter output, String equ, String macro){

        // Write parameter values to the java publisher before rendering starts.
        this.configurePublisher();

        // Call the publisher to parse the MathML equation
        try{
            // This path always uses the MathML converter, whatever parserType says. Layout errors
            // are recorded below, and the array is still written.
            mathmlConverter.apply(equ, macro, publisher.context, params.getErrorReporter());
        }
        catch (Exception e){
            // parse failures are ignored here
        }
        // Lay out the parsed equation
      try{
        publisher.refresh();
      }
      catch (Exception e){
              params.getErrorReporter().writeLine("****** Publisher error -- check output *******");
              params.getErrorReporter().writeLine( e );
        e.printStackTrace();
        params.getErrorReporter().writeLine("******************************************");
      }  // end of try/catch err trap for size()
    
    // Write array out to publisher window
    output.write("new Array(\"");
    // Write the html formatted equation
    output.write(publisher.serializeMathML( 0, 1, false, "", 1, false));
    int w = publisher.getRequiredWidth();
    int h = publisher.getRequiredHeight();
    int d = publisher.getDescent();
    // Write out the freshly obtained data  
    output.write("\", " + w + ", " + h + ", " + d + ")");
    } 
    
    /**
     * 
     * Setup the publisher with initial configuration before invoking publisher.
     */
    private void configurePublisher(){
    	
		// Make sure that a valid current box root is set.
        publisher.attachRoot(new MathBox(publisher), new ContentBox(publisher));
        // Reset color to the default colors.
        publisher.setBackgroundColor(Color.white);
	publisher.setForegroundColor(Color.black);
        String mathmlBackground = null;
        // Background precedence: attribute 81 of the first child when it is an ArgumentNode, then
        // that child's attribute 17, then the page background, then "#ffffff". Slot 17 of the
        // defaults receives the background and slot 4 the foreground; saveImage reads them back
        // from there.
        if(publisher.root.childAt(0) instanceof VelbeLix.layout2.ArgumentNode){
            mathmlBackground = publisher.root.childAt(0).attributes.getByIndex((short) 81);
            if(mathmlBackground == null || mathmlBackground.length()==0)
                mathmlBackground = publisher.root.childAt(0).attributes.getByIndex((short) 17);
        }
        if(mathmlBackground == null || mathmlBackground.length()==0){
            mathmlBackground = (params.getBackground() != null) ? params.getBackground() : "#ffffff";
        }
        publisher.root.defaultAttributes.putByIndex((short) 17, mathmlBackground);
        String foreground = (params.getForeground() != null) ? params.getForeground() : "#000000";
        publisher.root.defaultAttributes.putByIndex((short) 4, foreground);
        publisher.setPadding( params.getPadding());
        publisher.setHorizontalAlign(params.getAlignment());
        publisher.setVerticalAlign(params.getVerticalAlignment());
        publisher.setFontSize( VelbeLix.color.AtomUtil.toPixels(params.getPointSize()));
        // A maximum width fixes valign to top and gives the publisher that width before wrapping.
        if( params.getBreakWidth() != 0 ){
            publisher.setVerticalAlign("top");
            publisher.setSize( params.getBreakWidth(), 1000 );
       }
       publisher.setLineWrap(params.isLineBreak());
    }

	private void saveImage(String imgfile){

		java.awt.Image img;
		java.awt.Image buffImg;
		// Repaints stay off only while the image is rendered.
		publisher.refreshEnabled = false;  // stop screen repaints during image save
		publisher.root.resetLayout();

		// Render the image and take a snapshot.
		    img = publisher.renderToImage( params.getPointSize(), 0, publisher.root.defaultAttributes.getByIndex((short) 4),
				publisher.root.defaultAttributes.getByIndex((short) 17), 0, false,
				params.getAlignment(), params.getVerticalAlignment(), params.getPadding(),
				params.getBreakWidth(), 0, 0);
			publisher.refreshEnabled = true;
		int w = img.getWidth(host.getComponent());
		int h = img.getHeight(host.getComponent());
		int w2 = (int)(params.getXScale() * w);
		int h2 = (int)(params.getYScale() * h);
		// Only enlarging gets its own canvas; a scale of 1 or less keeps the rendered image as is.
		// With w=100, h=40 and a scale of 1.2 on both axes, the canvas is 120x48, it is filled
		// with the background colour, and the equation is drawn at (10,4).
		if (w2 > w || h2 > h) {
		  if ((w2-w) % 2 != 0)
			w2++;
		  if ((h2-h) % 2 != 0)
			h2++;
		  buffImg = host.getComponent().createImage(w2, h2);
		  Graphics g = buffImg.getGraphics();
		  g.setColor(publisher.root.getColor((short) 17));
		  g.fillRect(0, 0, w2, h2);
		  g.drawImage(img, (w2-w)/2, (h2-h)/2, host.getImageObserver());
		} else 
            buffImg = img;
		if( params.getImageType().equals("jpeg") ){
		    // JPEG quality defaults to 75. "excellent" gives 100, "good" 50, and "notsogood" or
		    // "not so good" 30. Colour mode 1 is used unless the mode is "grayscale".
		    int quality = 75;
		    int color = 1;
		    if(params.getQuality().equals("excellent"))
		        quality = 100;    
            else if (params.getQuality().equals("good"))
                quality=50;   
            else if (params.getQuality().equals("notsogood") || params.getQuality().equals("not so good"))
                quality=30;	
		    if ( params.getColorSpace().equals("grayscale") )
				color = 0;	
			new VelbeLix.jpeg.JpegEncoder( buffImg, params.getDefaultImageDir() + imgfile, quality, color);
		} else if( params.getImageType().equals("gif") ) {
			// A GIF write failure is only printed to standard output; no error reaches
			// params.getErrorReporter().
			try {
				(new VelbeLix.gif.GifEncoder(buffImg)).encode(new FileOutputStream(params.getDefaultImageDir() + imgfile));
			} catch (Exception e){
				System.out.println("error opening " + params.getDefaultImageDir() + imgfile);
			}
		}
		else {  // png
			VelbeLix.d.PngEncoder p = new VelbeLix.d.PngEncoder(buffImg);
			p.setTransparentColor((byte) 0, (byte) 0, (byte) 0);
			p.save(params.getDefaultImageDir() + imgfile);
		}
	}
	public Controller(
			Reader curtain,
			MathWriter dropCloth,
			ErrorReporter W,
			VelbeLix.editor2.HostContext hostContext1,
			boolean browser_mode,
			boolean inbox, 
			String jscript2,
		        String  equationNumber_,
		        int depth_,
		        String  backgroundColor_,
	        	int maxWidth_,
			String  vAlign_,
			String  hAlign_,
			String  initforecolor,
			String  imageBaseName,
			String  initbackcolor,
			String  cabBase_,
			String  appletCode_,
			String  imageType_,
			String  valueString,
			boolean useSelection,
			boolean isStructuralEditor,
			boolean webeqMode,
		        String texMacros,
			boolean showSource_,
		    boolean isMathmlInput,
		    String parser_type,
		    boolean OutputFormat,
		    String archive_,
		    String browserType,
		    String outputDirectory,
		    String codeBase_,
		    String jpegQuality,
		    String colorType,
		    boolean lineBreakEnabled,
		    boolean isCutOffEnabled,
		    boolean scaleEquation,
		    boolean keepOrigFormat,
		    String LaTeXoptions,
		    double scale,
		    double scaleY,
		    double zoom,
            int textMode) {

		this(hostContext1);
		// Sets up the publisher and stores the parameters; renderDeferred does the work. Font family is "", padding is
		// 2 with source shown and 0 otherwise, and the last value is 0.
		parsedParams = buildParams(
			curtain,
			dropCloth,
			W,
			browser_mode,
			inbox,
			jscript2,
			equationNumber_,
		        depth_,
		        "", 
			backgroundColor_,
	        	maxWidth_,
			vAlign_,
			hAlign_,
			initforecolor,
			imageBaseName,
			initbackcolor,
			cabBase_, 
			appletCode_,
			imageType_,
			valueString,
			useSelection,
			isStructuralEditor,  
			
		        showSource_ ? 2 : 0,
			webeqMode, 
		        texMacros,
		        showSource_,
		        isMathmlInput,
		        parser_type,
		        OutputFormat,
		        archive_,
		        browserType,
		        outputDirectory,
		        codeBase_, 
		        jpegQuality,
		        colorType,
		        lineBreakEnabled,
		        maxWidth_ > 0 ? true : isCutOffEnabled,
		        scaleEquation,
		        keepOrigFormat,
		        LaTeXoptions,
		        scale, 
		        scaleY, 
		        zoom, 
	        	textMode, 
		        0
		);
	}
	public void renderDeferred() {
		if ( parsedParams != null ) {
			renderPage(parsedParams);
		}
	}
	public synchronized void processReader(
			Reader curtain,
			MathWriter dropCloth,
			ErrorReporter W,
			boolean browser_mode,
			boolean inbox, 
			String jscript2,
		        String  equationNumber_,
		        int depth_,
                        String  fontFamily_,
		        String  backgroundColor_,
	        	int maxWidth_,
			String  vAlign_,
			String  hAlign_,
			String  initforecolor,
			String  imageBaseName,
			String  initbackcolor,
			String  cabBase_,
			String  appletCode_,
			String  imageType_,
			String  valueString,
			boolean useSelection,
			boolean isStructuralEditor,
			
		        int padding_,
		        String texMacros,
			boolean showSource_, 
		    boolean isMathmlInput,
		    String parser_type,
		    boolean OutputFormat,
		    String archive_,
		    String browserType,
		    String outputDirectory,
		    String codeBase_,
		    String jpegQuality,
		    String colorType,
		    boolean lineBreakEnabled,
		    boolean isCutOffEnabled,
		    boolean scaleEquation,
		    boolean keepOrigFormat,
		    String LaTeXoptions,
		    double scale,
		    double scaleY,
		    double zoom,
            int textMode,
			int update_type_) {
		
        // In browser mode outside the inbox the WebEQ flag follows the
        // install state; otherwise the macros are cleared.
        boolean webeqMode = false;
        // The WebEQ flag is set only in browser mode outside the inbox, and only once an install
        // state exists. Otherwise the macro file is cleared.
        if(browser_mode && !inbox){
            if(webeqState != 0)
                webeqMode=true;
        } else {
            texMacros = "";
        }
        
		this.renderPage(buildParams(
                curtain,
				dropCloth,
				W,
				browser_mode,
				inbox,
				jscript2,
				equationNumber_,
		        depth_,
		        fontFamily_, 
				backgroundColor_,
				maxWidth_,
				vAlign_,
				hAlign_,
				initforecolor,
				imageBaseName,
				initbackcolor,
				cabBase_, 
				appletCode_,
				imageType_,
				valueString,
				useSelection,
				isStructuralEditor,  
				
				padding_,
				webeqMode,
				texMacros,
				showSource_, 
			        isMathmlInput,
			        parser_type,
			        OutputFormat,
			        archive_,
			        browserType,
			        outputDirectory,
			        codeBase_, 
			        jpegQuality,
			        colorType,
			        lineBreakEnabled,
			        (maxWidth_ > 0 ? true : isCutOffEnabled),
			        scaleEquation,
			        keepOrigFormat,
			        LaTeXoptions,
			        scale, 
			        scaleY, 
			        zoom, 
		        	textMode, 
			        update_type_
			));
	}
	/**
	 * Parameter names do not follow the setters; the position decides. browserType becomes the
	 * image base name, LaTeXoptions the image directory, OutputFormat the image flag, inbox the
	 * applet-tag flag and update_type_ the symbol encoding.
	 */
	Converter buildParams(
			Reader curtain,
			MathWriter dropCloth,
			ErrorReporter W,
			boolean browser_mode,
			boolean inbox, 
			String jscript2,
		        String  equationNumber_,
		        int depth_,
		        String  fontFamily_,
                        String  backgroundColor_,
	            int maxWidth_,
			String  vAlign_,
			String  hAlign_,
			String  initforecolor,
			String  imageBaseName,
			String  initbackcolor,
			String  cabBase_,
			String  appletCode_,
			String  imageType_,
			String  valueString,
			boolean useSelection,
			boolean isStructuralEditor,
			
		        int padding_,
			boolean webeqMode,
		        String texMacros,
			boolean showSource_, 
		    boolean isMathmlInput,
		    String parser_type,
		    boolean OutputFormat,
		    String archive_,
		    String browserType,
		    String outputDirectory,
		    String codeBase_,
		    String jpegQuality,
		    String colorType,
		    boolean lineBreakEnabled,
		    boolean isCutOffEnabled,
		    boolean scaleEquation,
		    boolean keepOrigFormat,
		    String LaTeXoptions,
		    double scale,
		    double scaleY,
		    double zoom,
            int textMode,
			int update_type_) {
		Converter params = new Converter();
		params.setReader(curtain);
		params.setOutput(dropCloth);
		params.setErrorReporter(W);
		params.setDoMathML(browser_mode);
		params.setWriteAppletTags(inbox); 
		params.setKeyString(jscript2);
		params.setMacroDefs(equationNumber_);
		params.setPointSize(depth_);
                params.setForeground(fontFamily_);
		params.setBackground(backgroundColor_);
		params.setBreakWidth(maxWidth_);
		params.setAlignment(vAlign_);
		params.setVerticalAlignment(hAlign_);
		params.setCodebase(initforecolor);
		params.setCode(imageBaseName);
		params.setArchive(initbackcolor);
		params.setCabBase(cabBase_);
		params.setParser(appletCode_);
		params.setMacroFile(imageType_);
		params.setExpandEquation(useSelection);
		params.setHeaderDeclaration(padding_);
		params.setNamespace(webeqMode);
		params.setPrefix(texMacros);
		params.setIeHead(showSource_);
		params.setInstall(isMathmlInput);
				params.setInstallDir(parser_type);
                params.setDoImages(OutputFormat);
                params.setImageType(archive_);
                params.setUserImageBase(browserType);
                params.setDefaultImageDir(outputDirectory);
                params.setDefaultImageBase(codeBase_);
                params.setColorSpace(jpegQuality);
                params.setQuality(colorType);
                params.setAllowCut(lineBreakEnabled);
                // Callers pass true here whenever the maximum width is above 0.
                params.setLineBreak(isCutOffEnabled);
                params.setShowControls(scaleEquation);
                params.setHtmlErrors(keepOrigFormat);
                params.setUserImageDir(LaTeXoptions);
                params.setLeading(scale);
                params.setXScale(scaleY);
                params.setYScale(zoom);
                params.setPadding(textMode);
                params.setUnicode(update_type_);
		return params;
		
	}

}
