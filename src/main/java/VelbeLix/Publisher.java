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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

/**
 * Desktop entry point that gathers conversion settings from its window, checks them, and hands the
 * converter to the controller. The converter and mode are static, so one process shares them.
 */
public class Publisher extends Frame {

  private PublisherFrame window;
  private static Converter converter;
  private ConversionOptions options;
  private Controller controller;
  private String outputName;
  private ErrorReporter messages;
  private static int state;
  private static StartupOptions environment = new StartupOptions();

  public static void main(String[] args) {
    Publisher publisher = new Publisher();
    HostContext host = new HostContext();
    host.setApplet(publisher, null);
    publisher.controller = new Controller(host);
    converter = new Converter();
    publisher.options = new ConversionOptions();
    // Only mode 2 builds the publisher window; every other mode shows a toolbar item, and then
    // window stays null, so publish() cannot run there.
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
    converter.setPreferences(environment.getPreferences());
  }

  public void publish() {
    String s = "";
    Object ignored = null;
    // A fresh reporter per run keeps errors from an earlier run from blocking this one.
    messages = new ErrorReporter(window, 10, 80);
    try {
      window.collectSettings(options, converter);
      // Output formats 1 and 5 need a file name ending in "xml"; a null output file skips the
      // check.
      if ((converter.getOutputFormat() == 1 || converter.getOutputFormat() == 5)
          && options.outputFile != null && !options.outputFile.endsWith("xml")) {
        new AlertDialog(window, "Alert", "You must save the output as a XML file").setVisible(true);
        return;
      }
    } catch (ConversionException e) {
      messages.append(e.toString());
      messages.display();
      return;
    }
    loadSource(options, converter);
    loadMacro(options, converter);
    configureFormat(options, converter);
    configureImages(options, converter);
    // Each loader adds to messages instead of stopping, so all problems are shown together before
    // the run is abandoned.
    messages.display();
    if (messages.hasErrors()) {
      return;
    }
    if (!converter.getOutputWindow().isOpen()) {
      converter.getOutputWindow().setVisible(true);
    }
    converter.setReporter(new ErrorReporter(options.log, window));
    controller.convert(converter);
  }

  /**
   * A source URL wins over screen text; with neither, an alert is added and the input is left
   * unset.
   */
  private void loadSource(ConversionOptions options, Converter converter) {
    if (options.sourceUrl == null && options.sourceText == null) {
      messages.append("Alert: you must either specify source file or input from screen");
      return;
    }
    if (options.sourceUrl != null) {
      try {
        converter.setInput(new BufferedReader(new InputStreamReader(options.sourceUrl.openStream())));
      } catch (Exception e) {
        messages.append("Bad source file: ");
        messages.newLine();
        messages.append(options.sourceUrl.getFile());
        messages.display();
        return;
      }
    } else {
      converter.setInput(new StringReader(options.sourceText));
    }
  }

  private void loadMacro(ConversionOptions options, Converter converter) {
    // Cleared first so a failed or empty macro file leaves no macros from an earlier run.
    converter.setMacros(null);
    if (options.macroFile == null || options.macroFile.length() <= 0) {
      return;
    }
    String string = "";
    try {
      FileInputStream input = new FileInputStream(options.macroFile);
      byte[] buffer = new byte[1024];
      int numberRead;
      boolean keepOn = true;
      while (keepOn) {
        try {
          numberRead = input.read(buffer);
          if (numberRead == -1) {
            break;
          }
          // Each 1024-byte block is decoded by itself with the default charset. A read error is
          // logged and the loop goes on.
          string = new StringBuffer().append(string).append(new String(buffer, 0, numberRead)).toString();
        } catch (IOException e) {
          messages.append(e.getMessage());
        }
      }
    } catch (Exception e) {
      messages.append(new StringBuffer().append("Bad macro file: ").append(options.macroFile).toString());
      messages.display();
      return;
    }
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
      messages.append(new StringBuffer().append("problem with macro file: ").append(options.macroFile).toString());
      messages.display();
      return;
    }
    converter.setMacros(string);
  }

  private void configureFormat(ConversionOptions options, Converter converter) {
    converter.setWriter(new MathWriter(options.outputFile, window));
    if (!converter.getOutputWindow().isOpen() && converter.getUnicodeMode() == 2) {
      new AlertDialog(window, "Warning", "TextArea may not show some raw unicode characters").show();
    }
    // The checks run in order, so a type containing both "mathml" and "applet" counts as MathML.
    String string = options.outputType.toLowerCase();
    if (string.indexOf("mathml") != -1) {
      converter.setMathML(true);
      converter.setApplets(false);
    } else if (string.indexOf("applet") != -1) {
      converter.setApplets(true);
    } else if (string.equals("images only")) {
      converter.setApplets(false);
      converter.setMathML(false);
    }
    // Only "images only" and types starting with "applets with" produce images. A format of "none"
    // becomes "jpeg", because images need a real format.
    converter.setImages((string.equals("images only"))
        || (string.startsWith("applets with")));
    if (converter.hasImages() && converter.getImageFormat().equals("none")) {
      converter.setImageFormat("jpeg");
    }
  }

  private void configureImages(ConversionOptions options, Converter converter) {
    if (converter.hasImages()) {
      int lastSlash;
      if (options.outputFile != null) {
        // With no separator, lastSlash is -1, giving the whole name as base and "" as directory.
        // For example, "out/a.html" gives base "a.html" and directory "out/".
        lastSlash = options.outputFile.lastIndexOf(LicenseText.fileSeparator);
        try {
          converter.setBaseName(options.outputFile.substring(lastSlash + 1));
          converter.setDirectory(options.outputFile.substring(0, lastSlash + 1));
        } catch (StringIndexOutOfBoundsException exception) {
        }
      } else {
        converter.setBaseName("untitled");
        converter.setDirectory("./");
      }
      if (converter.getImageDir() != null
          && !converter.getImageDir().equals("")) {
        if (!converter.getImageDir().endsWith(LicenseText.fileSeparator)) {
          String string = converter.getImageDir();
          converter.setImageDir(new StringBuffer().append(string).append(LicenseText.fileSeparator).toString());
        }
        // An image dir under the output directory is made relative to it. For example, directory
        // "out/" and image dir "out/img/" become "img/".
        if (converter.getImageDir().startsWith(converter.getDirectory())) {
          converter.setImageDir(converter.getImageDir().substring(converter.getDirectory().length()));
        } else {
          boolean isWindowsSystem = false;
          try {
            String os = SystemInfo.osName;
            // Looks for a drive-letter absolute path such as "C:\" on Windows or OS/2. Paths
            // shorter than three characters throw and count as not absolute.
            isWindowsSystem = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(converter.getImageDir()
                    .toUpperCase().charAt(0)) != -1)
                    && converter.getImageDir().charAt(1) == ':'
                    && LicenseText.fileSeparator.charAt(0) == converter.getImageDir().charAt(2)
                    && (os.startsWith("windows") || os.startsWith("os/2"));
          } catch (StringIndexOutOfBoundsException e) {
            isWindowsSystem = false;
          }
          if (isWindowsSystem
              || LicenseText.fileSeparator.charAt(0) == converter.getImageDir()
                  .charAt(0)) {
            messages.addMessage("The Image directory must be a subdirectory of the \ndirectory containing the output file.");
            messages.display();
            return;
          }
        }
        // The directory is resolved against the output directory. Only the last level is created,
        // because mkdir makes no parents.
        File file = new File(new StringBuffer().append(converter.getDirectory())
            .append(converter.getImageDir()).toString());
        if (file.exists()) {
          if (file.isDirectory()) {
            converter.setDirectory(new StringBuffer().append(converter.getDirectory()).append(converter.getImageDir())
                .toString());
          } else {
            messages.addMessage("The Image Dir. option must be a directory.");
            messages.display();
            return;
          }
        } else if (file.mkdir()) {
          converter.setDirectory(new StringBuffer().append(converter.getDirectory()).append(converter.getImageDir())
              .toString());
        } else {
          messages.addMessage("Could not create the directory specified by the Image Dir. option.\nYou may need to create one or more of the parent directories.");
          messages.display();
          return;
        }
        if (!converter.getDirectory().endsWith(LicenseText.fileSeparator)) {
          converter.setDirectory(new StringBuffer().append(converter.getDirectory()).append(LicenseText.fileSeparator)
              .toString());
        }
        // On systems without a '/' separator, the image dir is rewritten with '/' and ends with
        // '/'. For example, "img\sub" becomes "img/sub/". This keeps it usable as a relative link.
        if (LicenseText.fileSeparator.charAt(0) != '/') {
          String string2 = "";
          char c;
          for (int i = 0; i < converter.getImageDir().length(); i++) {
            c = converter.getImageDir().charAt(i);
            if (c == LicenseText.fileSeparator.charAt(0)) {
              string2 = new StringBuffer().append(string2).append("/").toString();
            } else {
              string2 = new StringBuffer().append(string2).append(c).toString();
            }
          }
          if (string2.equals("") || string2.endsWith("/")) {
            converter.setImageDir(string2);
          } else {
            converter.setImageDir(new StringBuffer().append(string2).append("/").toString());
          }
        }
      }
      // An output name with an image suffix turns images off and stops the run. A name with no dot
      // clears the base name and directory.
      lastSlash = converter.getBaseName().lastIndexOf('.');
      String suffix = "";
      if (lastSlash != -1) {
        try {
          suffix = converter.getBaseName().substring(lastSlash + 1)
              .toLowerCase();
          converter.setBaseName(converter.getBaseName().substring(0, lastSlash));
        } catch (StringIndexOutOfBoundsException exception) {
        }
        if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png")
            || suffix.equals("gif")) {
          converter.setImages(false);
          messages.append("Alert: you have to save the output as a HTML file, with images embedded.");
          return;
        }
      } else {
        converter.setBaseName(null);
        converter.setDirectory(null);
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
