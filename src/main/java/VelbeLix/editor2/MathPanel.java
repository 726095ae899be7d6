/*
 * An AWT panel that renders a formula from MathML or WebTeX source through an
 * InteractiveEquationPanel, which also receives the panel's key and mouse events. Before the first
 * paint, setters only record values. The first paint calls initializeEditor, which pushes every
 * stored setting into the handler, picks and binds a parser, parses source plus annotations into
 * handler.context, and then loads any recorded source file. After that, each setter pushes its
 * change to the handler, refreshes and repaints, and content setters rebuild the box tree and
 * parse again. The parser follows parserName, or detectFormat's guess when no name is set.
 */
package VelbeLix.editor2;

import VelbeLix.color.ErrorReporter;
import VelbeLix.color.MathWriter;
import VelbeLix.glyph.FontCache;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;
import VelbeLix.editor.MathMLComponent;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.macro.WebtexParser;
import VelbeLix.mathml2.MathMLParser;
import VelbeLix.operators.ColorParser;
import VelbeLix.parse.Action;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  MathPanel接收MathML或WebTeX公式，并在AWT面板上画出来。
 */
public class MathPanel extends Panel implements Serializable {
    /**默认字号*/
    protected int fontSize = 18;
    /**
     * Horizontal offset, passed to the handler through setOffsetX.
     */
    protected int indent = 0;
    protected boolean scaled = false;
    /**是不是可编辑*/
    protected boolean linebreak = false; 
    /**是不是要反锯齿*/
    protected boolean antialias = false; 
    /**
     * A color name. If none is given, it is filled from the panel's background during
     * initialization, and setBackground keeps it matched to the actual color.
     */
    protected String backgroundSpec = null;
    protected String foregroundSpec = null; 
    
    /**
     * Passed to the handler through setNodeText.
     */
    protected String mathColor = null;  
    protected HostContext host;
    /**输出*/
    protected ErrorReporter output;
    /**处理接口组件,可使用鼠标*/
    protected InteractiveEquationPanel handler;
    /**语法分析器*/
    protected Action parser;
    /**语法分析器名称: webtex或mathml*/
    protected String parserName = null;
    /**公式源代码*/
    protected String source = "<math></math>";
    /**文件位置*/
    protected String sourceFile = null; 
    /**
     * Passed to the parser alongside source on every parse; the contents of the extraText file are
     * appended to it.
     */
    protected String annotations = "";
    /**
     * Path of a local file whose contents are added to annotations.
     */
    protected String extraText = null;
    protected String horizontalAlign = "center";
    protected String verticalAlign = "baseline";
  
    /**是不是已经被初始化*/
    protected boolean initialized = false;
 
    protected boolean redraw = false;
    
    /**
     * Error window for an invalid parser name; each failure builds a new one.
     */
    Frame errorFrame;

    /**
     * The host's component is this panel itself, so host size, color and repaint queries resolve
     * to it.
     */
    public MathPanel() {
       this(new HostContext());
       host.setComponent(MathPanel.this, null);     
    }
    
    /**
     * The editor link is set only when the host component is a MathMLComponent. The listener
     * registrations route this panel's input events to the handler.
     */
    public MathPanel(HostContext host) {
       this.host = host;
       output = new ErrorReporter(new StringBuffer());
       handler = new InteractiveEquationPanel(host);
       FontCache.setScaleSymbols(true);    
             
       if (host.getComponent() instanceof MathMLComponent)
          handler.setEditor((MathMLComponent) host.getComponent());
       
       addKeyListener(handler);
       addMouseListener(handler);
       addMouseMotionListener(handler);
    }

    public void paint(Graphics g) {
       // The handler is resized to the host on every paint, before initialization, so the first
       // layout uses the real size.
       handler.setSize(host.getSize().width, host.getSize().height);   
       if (!initialized) {  
          initializeEditor();
          handler.refresh();
          // This must be set before the loadSource call below, because loadSource only records the
          // path while uninitialized.
          initialized = true;
          // A source file set before the first paint is loaded now.
          if (sourceFile != null)
             loadSource(sourceFile, false);
      }     
      handler.paint(g);
    }
    
    private void initializeEditor() {
       handler.setOffsetX(indent);
       handler.setFontSize(fontSize);
       handler.setScaled(scaled);
       handler.setRedraw(redraw);
       handler.setEditable(linebreak);
       handler.setAntialias(antialias);
       handler.setHorizontalAlign(horizontalAlign);
       handler.setVerticalAlign(verticalAlign);

       // The handler's colors are copied from the panel first, so initBackground and
       // initForeground start from them.
       handler.setBackground(this.getBackground());
       handler.setForeground(this.getForeground());
       handler.initBackground();
       handler.initForeground();

       handler.setNodeText(mathColor);
              
       // Records names for the panel's actual colors when none were given, so the getters return
       // something meaningful.
       if ((backgroundSpec == null) && (this.getBackground() != null))
          backgroundSpec = ColorParser.toColorName(this.getBackground());
       if ((foregroundSpec == null) && (this.getForeground() != null))
          foregroundSpec = ColorParser.toColorName(this.getForeground());
       
       if (parserName == null || parserName.equals(""))
          parserName = detectFormat(source);
       
       try {
          // Any name other than "webtex", compared case-insensitively, selects the MathML parser.
          // If creation or binding throws, the error window below is shown and parser keeps its
          // previous value.
          if (parserName.equalsIgnoreCase("webtex"))
             parser = (Action)(new WebtexParser().getClass()).newInstance();
          else
             parser = (Action)(new MathMLParser().getClass()).newInstance();
          parser.bind(host); 
       } catch(Exception e) {
       	  errorFrame = new Frame(LocaleStrings.localizeLabel("Error"));
          Label label = new Label("Invalid parser name: " + parserName, 
                                  Label.CENTER);
          label.setBackground(Color.red);  
          errorFrame.add(label);
          errorFrame.addWindowListener(
                 new WindowAdapter() {
                    public void windowClosing(WindowEvent e) { 
                       errorFrame.dispose();    
                    }
                 }
          );   
          errorFrame.setSize(200, 100);
          errorFrame.setLocation(700, 100);
          errorFrame.setResizable(false);  
          errorFrame.setVisible(true); 
          System.out.println("Invalid parser name: " + parserName);
       } 
          
       // Macros from a file set before the first paint are added to the annotations now.
       if (extraText != null)
          annotations = annotations + readSource(new File(extraText));
       try {
          // The parse fills handler.context. An exception is printed and initialization continues
          // with whatever was built.
          parser.apply(source, annotations, handler.context, output);
       } 
       catch(Exception e) {
          System.out.println(e);
          e.printStackTrace();
       }
       
       handler.updateHighlights();
       handler.openEditorUpdated(true);     
    }
    
    /**
     * Preferred and minimum sizes both come from the handler's minimum size, so layouts size the
     * panel to the formula.
     */
    public Dimension getPreferredSize() {
       return handler.getMinimumSize();
    }
   
    public Dimension getMinimumSize() {
       return handler.getMinimumSize();
    }
    
    public int getMathWidth() {
       return handler.getRequiredWidth();
    }
    
    public int getAscent() {
       return handler.getAscent();
    }
    
    public int getDescent() {
       return handler.getDescent();
    }   
    
    public String getParserName() {
       return parserName;
    }  
    
    public void setParserName(String name) {
       if (!initialized) {
          parserName = name;  
       } else {  
          // If a name is already set and equals the new one, nothing happens. If no name is set
          // and the detected format equals the new name, the name is stored without parsing again.
          // Any other case builds a new parser. The equality tests are case-sensitive, so "WebTeX"
          // against "webtex" still rebuilds.
          if ((parserName != null) && !parserName.equals("")) {
             if (parserName.equals(name))
                return;            
          } else if (detectFormat(source).equals(name)) {
             parserName = name;
             return;
          } 
          
          try {
             if (name.equalsIgnoreCase("webtex"))
                parser = (Action)(new WebtexParser().getClass()).newInstance();
             else
                parser = (Action)(new MathMLParser().getClass()).newInstance();
             parser.bind(host); 
             parserName = name;
          } catch(Exception e) {
          	 errorFrame = new Frame(LocaleStrings.localizeLabel("Error"));
             Label label = new Label("Invalid parser name: " + name, 
                                     Label.CENTER);
             label.setBackground(Color.red);  
             errorFrame.add(label);
             errorFrame.addWindowListener(
                   new WindowAdapter() {
                      public void windowClosing(WindowEvent e) { 
                         errorFrame.dispose();    
                      }
                   }
             );           
             errorFrame.setSize(200, 100);
             errorFrame.setLocation(700, 100);
             errorFrame.setResizable(false);  
             errorFrame.setVisible(true); 
             System.out.println("Invalid parser name: " + name);
          }
          // The stored source is cleared first, so setSource parses it again with the new parser.
          String current = source;
          source = "";
          setSource(current);    
       }
    }  

    public String getTexOutput() {
       // Uses mode 0, start 0, no partial reversal and no extra text. renderTextHtml differs from
       // renderText only in passing true as the last argument.
       return handler.serializeMathML(0, 0, false, "", 0, false);  
    }

    public String renderText(int renderMode, int startIndex, 
                             boolean reversePartial, String extraText, 
                             int offset) {
       return handler.serializeMathML(renderMode, startIndex, reversePartial, 
                                   extraText, offset, false); 
    }
    
    public String renderTextHtml(int renderMode, int startIndex, 
                                 boolean reversePartial, String extraText, 
                                 int offset) {
       return handler.serializeMathML(renderMode, startIndex, reversePartial, 
                                   extraText, offset, true); 
    }
    
    public void setSource(String source) {
       // The source is trimmed before it is stored or compared, so text differing only in outer
       // whitespace counts as unchanged.
       String macroCode = source.trim();
    
       if (!initialized) {
          this.source = macroCode; 
       } else {
          if (this.source.equals(macroCode))
             return;  
             
          // With no explicit name, the parser is swapped only when the detected format changes.
          // Example: old "<math>…" and new "x^2" switch to WebTeX. A failed swap silently keeps
          // the old parser.
          if (parserName == null || parserName.equals("")) {
             String oldFormat = detectFormat(this.source);
             String newFormat = detectFormat(macroCode);

             if (!newFormat.equals(oldFormat)) {             
                try {
                   if (newFormat.equalsIgnoreCase("webtex"))
                      parser = (Action)(new WebtexParser().getClass()).
                                          newInstance();
                   else
                      parser = (Action)(new MathMLParser().getClass()).
                                          newInstance();
                   parser.bind(host); 
                }  catch(Exception e) { }
             }
          }
          
          // Fresh root boxes are attached so the parse builds a new tree instead of adding to the
          // old one; the colors are then reset on it.
          handler.attachRoot(new MathBox(handler), new ContentBox(handler));
          handler.initForeground();
          handler.initBackground();

          try {
             // The source is stored before parsing, so it is recorded even when the parse throws,
             // and a repeat call with the same text returns early.
             this.source = macroCode;
             parser.apply(this.source, annotations, handler.context, output);
          } 
          catch(Exception e) {
             e.printStackTrace();
          }
       
          handler.updateHighlights();
          handler.refresh();
          repaint();     
       }
    } 
       
    public String getAnnotations() {
       return annotations;
    }
       
    public void setAnnotations(String annotations) {
       if (!initialized) {
          this.annotations = annotations; 
       } else {
          // Same text returns early. Otherwise the current source is parsed again on a fresh tree
          // with the new annotations.
          if (this.annotations.equals(annotations))
             return;   
          
          handler.attachRoot(new MathBox(handler), new ContentBox(handler));
          handler.initForeground();
          handler.initBackground();

          try {
             this.annotations = annotations;
             parser.apply(source, this.annotations, handler.context, output);
          } 
          catch(Exception e) {
             System.out.println(e);
             e.printStackTrace();
          }
       
          handler.updateHighlights();
          handler.refresh();
          repaint();         
       }
    } 
    
   
    public String getExtraText() {
       return extraText;
    }  
       
    public void setExtraText(String extraText) {
       setExtraTextFlagged(extraText, false);
    }

    /**
     * The languageTag argument is never read. extraText names a local file whose macros are added
     * to the annotations.
     */
    public void setExtraTextFlagged(String extraText, boolean languageTag) {
       // Before initialization only the path is kept; initializeEditor reads the file later.
       if (!initialized) {
          this.extraText = extraText; 
       } else {
          // A repeat call with the same path returns without reading the file again.
          if (extraText.equals(this.extraText))
             return;           
       
          handler.attachRoot(new MathBox(handler), new ContentBox(handler));
          handler.initForeground();
          handler.initBackground();

          this.extraText = extraText;
          try {
             // Each call appends again and never replaces.
             annotations = annotations + readSource(new File(extraText));
             parser.apply(source, annotations, handler.context, output);
          } 
          catch(Exception e) {
             System.out.println(e);
             e.printStackTrace();
          }
       
          handler.updateHighlights();
          handler.refresh();
          repaint();               
       }
    } 
   
    public String getSourceFile() {
       return sourceFile;
    }
       
    /**
     *@param src   本地文件地址与名称
     */  

    public void setSourceFile(String src) {
       // The path is always treated as a local file, never a URL.
       loadSource(src, false);
    } 

    /**
     * Before initialization this only records the path, which is loaded at first paint. After it,
     * a missing file or malformed URL returns with no change, and empty content is reported and
     * ignored.
     */
    public void loadSource(String src, boolean fromUrl) {
       if (!initialized) { 
          sourceFile = src; 
       } else {
          Object location = null;

          // A local path that does not exist returns at once, leaving sourceFile unchanged.
          if (!fromUrl) {
             File temp = new File(src);   
            
             if (temp != null && temp.exists()) {   
                sourceFile = src;
                location = temp;
             } else
                return;
          } else {
             try {
                URL temp = new URL(src);   
                // sourceFile is updated as soon as the URL parses, before the stream is opened.
                sourceFile = src;   
                location = temp;
             } catch (MalformedURLException e) {
                System.out.println("Malformed URL:" + e);
                return;
             }
          }

          // Content is compared in trimmed form because setSource trims, so identical content
          // skips the parse.
          String macroCode = readSource(location);
          if (macroCode == null || macroCode.equals(""))
             System.out.println("Can't load the source from the " + 
                                (fromUrl ? "URL: " : "file: ") + src);
          else if (!this.source.equals(macroCode.trim())) 
             setSource(macroCode);
       }
    }  
     
    public String getHorizontalAlign() {
       return horizontalAlign;
    }
     
    public void setHorizontalAlign(String halign) {
       // Always stored; the handler receives it now only once initialized, otherwise
       // initializeEditor passes it later.
       horizontalAlign = halign; 
       if (initialized) {
          handler.setHorizontalAlign(horizontalAlign);    
          handler.refresh();
          repaint();
       }
    }
     
    public String getVerticalAlign() {
       return verticalAlign;
    }
     
    public void setVerticalAlign(String valign) {
       verticalAlign = valign; 
       if (initialized) {
          handler.setVerticalAlign(verticalAlign);    
          handler.refresh();
          repaint();
       }
    }   
    
    public String getBackgroundSpec() {
       return backgroundSpec;
    }
    
    public void setBackgroundSpec(String spec) {
       backgroundSpec = spec; 
       // super.setBackground is called directly so the override below does not replace the given
       // spec with a name derived from the color.
       super.setBackground(ColorParser.parseColor(spec));
       
       if (initialized) {
          handler.initBackground();    
          handler.refresh();
          repaint();
       }
    }
    
    public String getForegroundSpec() {
       return foregroundSpec;
    }
    
    public void setForegroundSpec(String spec) {
       foregroundSpec = spec; 
       super.setForeground(ColorParser.parseColor(spec));
       
       if (initialized) {
          handler.initForeground();  
          handler.refresh();
          repaint();
       }
    }  

    public void setBackground(Color c) {
       // The spec is derived from the color, keeping the getter consistent with the color actually
       // shown.
       backgroundSpec = ColorParser.toColorName(c);
       super.setBackground(c);

       if (initialized) {
          handler.initBackground();    
          handler.refresh();
          repaint();
       }       
    } 
    
    public void setForeground(Color c) {
       foregroundSpec = ColorParser.toColorName(c);
       super.setForeground(c);

       if (initialized) {
          handler.initForeground();  
          handler.refresh();
          repaint();
       }         
    }   
      
    public int getIndent() {
       return indent;
    }  
    
    public void setIndent(int indent) {
       this.indent = indent;
       if (initialized) {
          handler.setOffsetX(indent);
          handler.refresh();
          repaint();
       }
    }  
    
    public int getFontSize() {
       return fontSize;
    }  
    
    public void setFontSize(int fontSize) {
       this.fontSize = fontSize;
       if (initialized) {
          handler.setFontSize(this.fontSize);
          handler.refresh();
          repaint();
       }
    }   
        
    public boolean isScaled() {
       return scaled;
    }  
    
    public void setScaled(boolean scaled) {
       this.scaled = scaled;
       if (initialized) {
          handler.setScaled(scaled);
          handler.refresh();
          repaint();
       }
    } 
    
    public boolean isLinebreak() {
       return linebreak;
    }

    public void setLinebreak(boolean linebreak) {
       this.linebreak = linebreak;
       if (initialized) {
          // Unlike the other setters, this one neither refreshes nor repaints; it only notifies
          // the handler through openEditorUpdated(false).
          handler.setEditable(this.linebreak);
          handler.openEditorUpdated(false);
       } 
    } 
    
    public boolean isAntialias() {
       return antialias;
    }

    public void setAntialias(boolean antialias) {
       this.antialias = antialias;
       if (initialized) {
          handler.setAntialias(this.antialias);
          handler.refresh();
          repaint();
       }
    } 
    
    public boolean isRedraw() {
       return redraw;
    }  
    
    public void setRedraw(boolean redraw) {
       this.redraw = redraw;
       if (initialized) {
          handler.setRedraw(redraw);
          handler.refresh();
          repaint();
       }
    }   
    
    public String getMathColor() {
       return mathColor;
    }
         
    public void setMathColor(String mathColor) {
       this.mathColor = mathColor;
       if (initialized) {
          handler.setNodeText(mathColor);
          handler.refresh();
          repaint();
       }
    }  
         
    public MathDocument getInputHandler() {
       // The handler is returned through its MathDocument type.
       return handler;
    }
    
    /**
     * Returns null on open failure or an unsupported location type. A read error partway through
     * returns the lines read so far. Each line ends with MathWriter.lineFeed. The stream is never
     * closed.
     */
    private String readSource(Object location) {
       InputStream input = null; 
       String macroCode; 
       StringBuffer temp = new StringBuffer();

       if (location instanceof File) {
           try {
              input = new FileInputStream((File) location);
           } catch (FileNotFoundException e) {
              System.out.println("Can't find or open file: " + (File) location);
              return null;
           } catch (SecurityException e) {
              System.out.println(
                   "Security manager denied the access to this file");
              return null;
           }
       } else if (location instanceof URL) {
           try {
              input = ((URL) location).openStream();
           } catch (IOException e) {
              System.out.println("Can't open the input stream from this URL: " + 
                                 (URL) location);
              return null;
           }
       } else {
           System.out.println("You can only load source from a File or a URL");
           return null;
       }

       if (input != null) { 
          // InputStreamReader without a charset decodes in the platform default.
          BufferedReader reader = new BufferedReader(new InputStreamReader(input)); 
          macroCode = null;
            
          try {
             // Lines are rejoined with MathWriter.lineFeed, so original line endings are replaced
             // and a last line without a newline still gets one.
             while ((macroCode = reader.readLine()) != null)
                temp.append((macroCode + MathWriter.lineFeed));
          } catch (IOException e) {
             System.out.println("Can't read from the input stream");
          }
       }

       // An empty source yields "", which loadSource reports as a failed load.
       return temp.toString();
    }   

    private String detectFormat(String code) {
       // Padding to 20 characters makes short input safe for substring. Only those first 20
       // characters are inspected, after dropping newlines, spaces, tabs and non-breaking spaces.
       StringBuffer start = new StringBuffer(
                           (code + "                    ").substring(0, 20));  
       StringBuffer temp = new StringBuffer();
       
       for (int i = 0; i < start.length(); i++) {
          char c = start.charAt(i);
          if ((c != '\n') && (c != '\r') && (c != ' ') && 
              (c != '\t') && (c != 0xa0))
             temp.append(c);
       }
       
       code = temp.toString();
       if (code.startsWith("<math"))
          return "mathml";
       else if (code.startsWith("<")) {
          // A missing colon gives -1, which passes the first test; a missing ">" gives -1, which
          // fails the second and falls through to "webtex".
          int colon = code.indexOf(":");
          int close = code.indexOf(">");
          int math = code.indexOf("math");
          
          // Example: "<m:math>x</m:math>" gives colon 2, math 3 and close 7, so 2 < 3 < 7 and the
          // result is "mathml".
          if ((colon < math) && (math < close))
             return "mathml";
       }
       
       return "webtex";
    } 
}
