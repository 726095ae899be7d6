/*
 * Drives a conversion job from a settings window. main picks a startup mode, builds the window
 * only in mode 2, and hands preference data to the shared converter. publish pulls settings into
 * the ConversionOptions and Converter, then runs loadSource, loadMacro, configureFormat and
 * configureImages in that order, and all four report problems to one ErrorReporter.
 * configureImages reads the image flag that configureFormat sets, so that order matters. Rendering
 * through the Controller is skipped when the reporter says something was written.
 */
package VelbeLix;

import VelbeLix.color.AlertDialog;
import VelbeLix.color.ErrorReporter;
import VelbeLix.color.LicenseText;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.HostContext;
import VelbeLix.startup.StartupOptions;
import VelbeLix.startup.ToolbarItem;
import VelbeLix.ui.ConversionException;
import VelbeLix.ui.ConversionOptions;
import VelbeLix.ui.Controller;
import VelbeLix.ui.Converter;
import VelbeLix.ui.PublisherFrame;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

public class Publisher extends Frame {

  private PublisherFrame window;
  /**
   * converter and state are static, so every Publisher shares them, and each constructor call
   * replaces the converter.
   */
  private static Converter converter;
  private ConversionOptions options;
  private Controller controller;
  private String outputName;
  private ErrorReporter messages;
  private static int state;
  private static StartupOptions environment = new StartupOptions();

  /**
   * The HostContext is bound to this frame before the Controller is built from it.
   */
  public Publisher() {
    HostContext host = new HostContext();
    host.setComponent(this, null);
    controller = new Controller(host);
    converter = new Converter();
    options = new ConversionOptions();
  }

  public static void main(String[] args) {
    Publisher publisher = new Publisher();
    // Mode 2 opens the publisher window and applies any registration data to LicenseText first.
    // Any other mode only constructs a ToolbarItem and leaves window null, while publish depends
    // on window.
    state = environment.getMode();
    switch (state) {
      case 2:
        if (environment.hasRegistration()) {
          LicenseText.setRegistered(true);
          LicenseText.setRegistration(environment.getRegistration());
        }
        publisher.window = new PublisherFrame(publisher, args);
        break;
      default:
        new ToolbarItem();
    }
    // This is the static converter that the constructor call at the top of main created.
    converter.setKeyString(environment.getPreferences());
  }

  public void publish() {
    String s = "";
    Object ignored = null;
    messages = new ErrorReporter(window, 10, 80);
    try {
      window.collectSettings(options, converter);
      // Only header declarations 1 and 5 demand an XML file name. For example, header 1 with
      // output "page.html" shows the alert and stops, and a null output file skips the check.
      if ((converter.getHeaderDeclaration() == 1 || converter.getHeaderDeclaration() == 5)
          && options.outputFile != null && !options.outputFile.endsWith("xml")) {
        new AlertDialog(window, "Alert", "You must save the output as a XML file").setVisible(true);
        return;
      }
    } catch (ConversionException e) {
      // A settings error is reported and nothing is loaded or converted.
      messages.write(e.toString());
      messages.initData();
      return;
    }
    loadSource(options, converter);
    loadMacro(options, converter);
    configureFormat(options, converter);
    configureImages(options, converter);
    messages.initData();
    // Any message written by the four steps above stops the run here, including messages from
    // steps that returned early.
    if (messages.getWritten()) {
      return;
    }
    // Screen output is made visible before rendering, while file output is not.
    if (!converter.getOutput().isFileOutput()) {
      converter.getOutput().setVisible(true);
    }
    // Rendering gets a new reporter built on options.errors, separate from the one used for setup
    // messages.
    converter.setErrorReporter(new ErrorReporter(options.errors, window));
    controller.renderPage(converter);
  }

  private void loadSource(ConversionOptions options, Converter converter) {
    // A source URL takes precedence over screen text when both are given. When neither is set, an
    // alert is written and no reader is set.
    if (options.sourceUrl == null && options.sourceText == null) {
      messages.write("Alert: you must either specify source file or input from screen");
      return;
    }
    if (options.sourceUrl != null) {
      try {
        converter.setReader(new BufferedReader(new InputStreamReader(options.sourceUrl.openStream())));
      } catch (Exception e) {
        messages.write("Bad source file: ");
        messages.newLine();
        messages.write(options.sourceUrl.getFile());
        messages.initData();
        return;
      }
    } else {
      converter.setReader(new StringReader(options.sourceText));
    }
  }

  private void loadMacro(ConversionOptions options, Converter converter) {
    // The definitions are cleared first, so an earlier run's macros are not reused when the field
    // is now empty or the file fails to load.
    converter.setMacroDefs(null);
    if (options.macroFile == null || options.macroFile.length() <= 0) {
      return;
    }
    String string = "";
    try {
      // The file is read in 1024-byte blocks into memory, and a failure to open it lands in the
      // outer catch.
      FileInputStream input = new FileInputStream(options.macroFile);
      byte[] buffer = new byte[1024];
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int numberRead;
      boolean keepOn = true;
      while (keepOn) {
        try {
          numberRead = input.read(buffer);
          if (numberRead == -1) {
            break;
          }
          // The blocks are decoded together with the default charset. A read error is logged and
          // the loop stops.
          bytes.write(buffer, 0, numberRead);
        } catch (IOException e) {
          messages.write(e.getMessage());
          keepOn = false;
        }
      }
      string = bytes.toString();
    } catch (Exception e) {
      messages.write(new StringBuffer().append("Bad macro file: ").append(options.macroFile).toString());
      messages.initData();
      return;
    }
    // For example, "a\r\n" is cut to "a". An empty file, or one holding only line breaks, drives
    // charAt to index -1, which is reported as a macro file problem, and no definitions are set.
    try {
      // drop trailing line breaks
      int length = string.length() - 1;
      char ch = string.charAt(length);
      while (ch == '\n' || ch == '\r') {
        string = string.substring(0, length);
        length--;
        ch = string.charAt(length);
      }
    } catch (Exception e) {
      messages.write(new StringBuffer().append("problem with macro file: ").append(options.macroFile).toString());
      messages.initData();
      return;
    }
    converter.setMacroDefs(string);
  }

  private void configureFormat(ConversionOptions options, Converter converter) {
    // The writer is created from the output file name. Screen output with unicode mode 2 shows a
    // warning, but processing continues.
    converter.setOutput(new MathWriter(options.outputFile, window));
    if (!converter.getOutput().isFileOutput() && converter.getUnicode() == 2) {
      new AlertDialog(window, "Warning", "TextArea may not show some raw unicode characters").show();
    }
    // Matching is case-insensitive and checked in order. "MathML ..." turns MathML on and applet
    // tags off, any other name containing "applet" turns applet tags on, and "images only" turns
    // both off.
    String string = options.outputFormat.toLowerCase();
    if (string.indexOf("mathml") != -1) {
      converter.setDoMathML(true);
      converter.setWriteAppletTags(false);
    } else if (string.indexOf("applet") != -1) {
      converter.setWriteAppletTags(true);
    } else if (string.equals("images only")) {
      converter.setWriteAppletTags(false);
      converter.setDoMathML(false);
    }
    // Images are made only for "images only" or a format starting with "applets with", and an
    // image type of "none" then becomes "jpeg".
    converter.setDoImages((string.equals("images only"))
        || (string.startsWith("applets with")));
    if (converter.isDoImages() && converter.getImageType().equals("none")) {
      converter.setImageType("jpeg");
    }
  }

  private void configureImages(ConversionOptions options, Converter converter) {
    // Nothing happens unless configureFormat turned images on.
    if (converter.isDoImages()) {
      int lastSlash;
      if (options.outputFile != null) {
        // With separator "/", "out/page.html" gives base "page.html" and dir "out/". A name with
        // no separator gives dir "".
        lastSlash = options.outputFile.lastIndexOf(LicenseText.fileSeparator);
        try {
          converter.setDefaultImageBase(options.outputFile.substring(lastSlash + 1));
          converter.setDefaultImageDir(options.outputFile.substring(0, lastSlash + 1));
        } catch (StringIndexOutOfBoundsException exception) {
        }
      } else {
        converter.setDefaultImageBase("untitled");
        converter.setDefaultImageDir("./");
      }
      if (converter.getUserImageDir() != null
          && !converter.getUserImageDir().equals("")) {
        if (!converter.getUserImageDir().endsWith(LicenseText.fileSeparator)) {
          String string = converter.getUserImageDir();
          converter.setUserImageDir(new StringBuffer().append(string).append(LicenseText.fileSeparator).toString());
        }
        if (converter.getUserImageDir().startsWith(converter.getDefaultImageDir())) {
          converter.setUserImageDir(converter.getUserImageDir().substring(converter.getDefaultImageDir().length()));
        } else {
          // Absolute paths are rejected: a drive form such as C:\ on a Windows or OS/2 system, or
          // any path starting with the separator. A user dir too short for the three character
          // checks counts as not a drive path.
          boolean isWindowsSystem = false;
          try {
            String os = SystemInfo.osName;
            isWindowsSystem = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(converter.getUserImageDir()
                    .toUpperCase().charAt(0)) != -1)
                    && converter.getUserImageDir().charAt(1) == ':'
                    && LicenseText.fileSeparator.charAt(0) == converter.getUserImageDir().charAt(2)
                    && (os.startsWith("windows") || os.startsWith("os/2"));
          } catch (StringIndexOutOfBoundsException e) {
            isWindowsSystem = false;
          }
          if (isWindowsSystem
              || LicenseText.fileSeparator.charAt(0) == converter.getUserImageDir()
                  .charAt(0)) {
            messages.writeLine("The Image directory must be a subdirectory of the \ndirectory containing the output file.");
            messages.initData();
            return;
          }
        }
        // The combined path must already be a directory or be created by mkdir. mkdir makes only
        // the last level, so missing parents lead to the error below.
        File file = new File(new StringBuffer().append(converter.getDefaultImageDir())
            .append(converter.getUserImageDir()).toString());
        if (file.exists()) {
          if (file.isDirectory()) {
            converter.setDefaultImageDir(new StringBuffer().append(converter.getDefaultImageDir()).append(converter.getUserImageDir())
                .toString());
          } else {
            messages.writeLine("The Image Dir. option must be a directory.");
            messages.initData();
            return;
          }
        } else if (file.mkdir()) {
          converter.setDefaultImageDir(new StringBuffer().append(converter.getDefaultImageDir()).append(converter.getUserImageDir())
              .toString());
        } else {
          messages.writeLine("Could not create the directory specified by the Image Dir. option.\nYou may need to create one or more of the parent directories.");
          messages.initData();
          return;
        }
        if (!converter.getDefaultImageDir().endsWith(LicenseText.fileSeparator)) {
          converter.setDefaultImageDir(new StringBuffer().append(converter.getDefaultImageDir()).append(LicenseText.fileSeparator)
              .toString());
        }
        // On systems whose separator is not '/', the user dir is rewritten with '/', e.g.
        // "img\sub\" becomes "img/sub/". It ends in '/' unless it is empty.
        if (LicenseText.fileSeparator.charAt(0) != '/') {
          String string2 = "";
          char c;
          for (int i = 0; i < converter.getUserImageDir().length(); i++) {
            c = converter.getUserImageDir().charAt(i);
            if (c == LicenseText.fileSeparator.charAt(0)) {
              string2 = new StringBuffer().append(string2).append("/").toString();
            } else {
              string2 = new StringBuffer().append(string2).append(c).toString();
            }
          }
          if (string2.equals("") || string2.endsWith("/")) {
            converter.setUserImageDir(string2);
          } else {
            converter.setUserImageDir(new StringBuffer().append(string2).append("/").toString());
          }
        }
      }
      // lastSlash now holds the last dot of the base name, so "page.html" gives suffix "html" and
      // base "page". An image suffix turns images off and writes an alert, which stops publish. A
      // base with no dot clears both base and dir.
      lastSlash = converter.getDefaultImageBase().lastIndexOf('.');
      String suffix = "";
      if (lastSlash != -1) {
        try {
          suffix = converter.getDefaultImageBase().substring(lastSlash + 1)
              .toLowerCase();
          converter.setDefaultImageBase(converter.getDefaultImageBase().substring(0, lastSlash));
        } catch (StringIndexOutOfBoundsException exception) {
        }
        if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png")
            || suffix.equals("gif")) {
          converter.setDoImages(false);
          messages.write("Alert: you have to save the output as a HTML file, with images embedded.");
          return;
        }
      } else {
        converter.setDefaultImageBase(null);
        converter.setDefaultImageDir(null);
      }
    }
  }

  public Converter getConverter() {
    return converter;
  }

  public ConversionOptions getOptions() {
    return options;
  }

  public void setOutputName(String value) {
    outputName = value;
  }

  public String getOutputName() {
    return outputName;
  }
}
