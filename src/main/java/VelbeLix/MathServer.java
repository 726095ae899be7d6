/*
 * Converts an equation, given either as an -eq string or as a source URL, into output through a
 * Controller, but only after a license check. main builds the shared static ArgumentParser from
 * the command line and checks either the -keyfile path or the default license. It calls render
 * only when the status is 2. render can replace that parser with options read from a name=value
 * file, then reads every option with a default and can write them back in the same format. It then
 * loads macro text, derives output flags and image paths, and hands everything to
 * Controller.processReader before exiting the JVM. The static options field is the shared state:
 * render reads whichever parser main or the readoptions step left in it.
 */
package VelbeLix;

import VelbeLix.color.AppInfo;
import VelbeLix.color.ErrorReporter;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.HostContext;
import VelbeLix.license.LicenseChecker;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.ui.ConversionException;
import VelbeLix.ui.Controller;
import VelbeLix.ui.ArgumentParser;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

public class MathServer extends Frame {
    /**
     * Set in main from the raw command line; render may replace it with a parser built from a
     * -readoptions file. Every option read after that point comes from whichever parser is
     * current.
     */
    static ArgumentParser options = null;
    /**
     * Set once in main; only the value 2 lets render run.
     */
    private static int licenseStatus;
    private static LicenseChecker licenseChecker = new LicenseChecker();
    /**
     * Status text taken from the checker right after the check, whichever check was used.
     */
    private static String licenseMessage = null;

    public MathServer() {
        // The LocaleStrings instance is not kept, so only its constructor call with this frame's
        // locale takes effect.
        new LocaleStrings(getLocale());
    }

    public static void main(String[] args) {
		MathServer t = new MathServer();

        URL base;
        try { // create a URL from the current directory
            // With the working directory /home/u/work this gives "file:/home/u/work"; it is passed
            // to ArgumentParser as the base, and is null if the URL cannot be formed.
            base = new URL("file:"+new File("").getAbsolutePath());
        } catch (MalformedURLException mue) {
            base = null;
        }

		options = new ArgumentParser(base, args);

        // check the license
        String licensePath;
        try {
            // Any failure reading keyfile, not just an absent option, falls back to the default
            // license check.
            licensePath = options.getString("keyfile", (String) null);
        } catch (Exception e) {
            licensePath = null;
        }

        if (licensePath == null) {
            licenseStatus = licenseChecker.checkDefaultLicense();
        } else {
            licenseStatus = licenseChecker.checkLicenseFile(licensePath);
        }

        licenseMessage = licenseChecker.getStatusMessage();
        // Every status other than 2 prints the product message and exits with status 0, so render
        // is never reached.
        switch (licenseStatus) {
            case 2:
                t.render(args);
                break;

            default:
                System.out.println(AppInfo.getProductName() + " License is invalid or has expired");
                System.exit(0);
        }

    }

    /**
     * Reads options, prepares the reader, writer, macros and image paths, then makes one
     * processReader call. Several failures return early without closing anything or calling
     * System.exit.
     */
    public void render(String[] args) {
        Reader eqReader;
        ErrorReporter eR;
        URL source;
        boolean justMathml;
        boolean appletOut;
        boolean imgs;
        String macroDefs = "";
        boolean iEHead = false;
        boolean DLProfile = false;
        int outputMode = 1;
        String eqImgDirURL = null;
        String eqImgFilename = null;
        MathWriter mathOut;
        String eq;
        String readOptionsOption;
		HostContext host = new HostContext();

		// The host receives this frame and the raw command-line args before any readoptions file
		// is applied.
		host.setComponent(this, args);

        try {
            // source, eq and readoptions are always taken from the command-line parser, even when
            // a readoptions file later replaces options. A bad value prints the error and usage
            // and returns.
            source = options.getUrl("", (URL) null);
            eq = options.getString("eq", (String) null);
            readOptionsOption = options.getString("readoptions", (String) null);
        } catch (ConversionException e) {
            System.out.println(e);
            printUsage();
            return;
        }

        // Each file line has the form name=value, split at the first '='. For example, "size=24"
        // becomes "-size", "24" and "macro=a=b" gives the value "a=b". Lines with no '=' or with
        // '=' as the last character are skipped.
        if (readOptionsOption != null) { // if option exists
            String[] ops = new String[50];
            int opsRawCt = 0;
            boolean doWeUseCLOps = true;

            try { // try to read options file
                DataInputStream optFile = new DataInputStream(new FileInputStream(readOptionsOption));
                String opAndArg = optFile.readLine();

                while (opAndArg != null) {
                    String op, arg;
                    int firstEquals = opAndArg.indexOf("=");

                    if (firstEquals < 0 || firstEquals >= (opAndArg.length() - 1)) {
                        // no equals or last one.  Skip
                        opAndArg = optFile.readLine();
                        continue;
                    }

                    // assume no -
                    op = opAndArg.substring(0, firstEquals);
                    arg = opAndArg.substring(firstEquals + 1);

                    // Each line becomes two argv-style entries, "-name" then "value", so opsRawCt
                    // grows by 2 per accepted line; a full array doubles.
                    if (opsRawCt + 2 > ops.length) {
                        ops = java.util.Arrays.copyOf(ops, 2 * ops.length);
                    }
                    ops[opsRawCt] = "-" + op;
                    ops[opsRawCt + 1] = arg;
                    opsRawCt += 2;
                    opAndArg = optFile.readLine();
                }
            } catch (IOException e) {
                System.out.println("Problems reading options from file: " + readOptionsOption);
                System.out.println("Going on anyway...");
                // On a read error, any lines already parsed are dropped and the command-line
                // parser stays in use.
                doWeUseCLOps = false;
            }

            if (doWeUseCLOps) {
                URL base;
                try { // create a URL from the current directory
                    base = new URL("file:"+new File("").getAbsolutePath());
                } catch (MalformedURLException mue) {
                    base = null;
                }
                // The array is trimmed to exactly opsRawCt entries so that no trailing null slots
                // reach the parser; for example, 3 lines give 6 entries out of 50 slots. An
                // exactly full array is passed unchanged. The new parser replaces the command-line
                // one completely, so options given only on the command line are no longer seen.
                if (opsRawCt < ops.length) {
                    // cull down size of options.
                    String[] atMost50 = new String[opsRawCt];
                    for (int i = 0; i < opsRawCt; ++i) {
                        atMost50[i] = ops[i];
                    }
                    options = new ArgumentParser(base, atMost50);
                } else {
                    // use them all
                    options = new ArgumentParser(base, ops);
                }
            }
        }

        String outputFile;
        boolean autoEq;
        String archive;
        String bgString;// Color is a class
        String fgString;
        String codeBaseCAB;
        String className;
        String codeBase;
        String colorSpace;
        boolean guiEq;
        String delims;
        String errorsOption;
        boolean macIE;
        boolean w95ErrHandling;
        String imgName;
        String imgType;
        double leading;
        boolean lineBreak;
        String halign;
        String valign;
        URL macroUrl;
        String macroSource;
        boolean mathmlComments;
        String outType;
        String parser;
        int fontSize;
        String quality;
        String saveOptionsOption;
        String imgDir;
        double xScale;
        double yScale;
        String nsName;
        String nsPrefix;
        String installer;
        String keyfile;
        int breakWidth;
        int unicodeRep;
        // Each option falls back to its default when absent. Choice-type strings are lowercased so
        // that later comparisons ignore case, for example "-outtype MathML_Only" becomes
        // "mathml_only".
        try {
            outputFile = options.getString("o", (String) null);
            autoEq = options.getBoolean("allow_selection", false);
            archive = options.getString("archive", (String) null);
            bgString = options.getString("bg", (String) null);
            fgString = options.getString("fg", (String) null);
            codeBaseCAB = options.getString("cabbase", (String) null);
            className = options.getString("code", "VelbeLix.ViewerControl");
            codeBase = options.getString("codebase", (String) null);
            colorSpace = options.getString("colorspace", "colors").toLowerCase();
            guiEq = options.getBoolean("controls", true);
            delims = options.getString("delims", "auto").toLowerCase();
            errorsOption = options.getString("errors", (String) null);
            macIE = options.getBoolean("expand", true);
            w95ErrHandling = options.getBoolean("htmlerrors", false);
            imgName = options.getString("imgname", "");
            imgType = options.getString("imgtype", "none").toLowerCase();
            leading = options.getDouble("leading", 0.0);
            lineBreak = options.getBoolean("linebreak", false);
            halign = options.getString("align", "left");
            valign = options.getString("valign", "baseline");
            macroUrl = options.getUrl("lmacro", (URL) null);
            macroSource = options.getString("macro", (String) null);
            mathmlComments = options.getBoolean("mathmlcomments", false);
            outType = options.getString("outtype", "applets").toLowerCase();
            parser = options.getString("parser", "auto").toLowerCase();
            fontSize = options.getInt("size", 18);
            quality = options.getString("quality", "excellent").toLowerCase();
            saveOptionsOption = options.getString("saveoptions", (String) null);
            imgDir = options.getString("imgdir", (String) null);
            xScale = options.getDouble("xscale", 1.0);
            yScale = options.getDouble("yscale", 1.0);
            nsName = options.getString("namespace", "none").toLowerCase();
            nsPrefix = options.getString("prefix", (String) null);
            installer = options.getString("installer", (String) null);
            keyfile = options.getString("keyfile", (String) null);
            breakWidth = options.getInt("breakwidth", 0);
            unicodeRep = options.getInt("unicode", 0);
        } catch (ConversionException e) {
            System.out.println(e);
            printUsage();
            return;
        }

        int namespace;
        // Maps the namespace name to a code: none 0, mozilla 1, viewercontrol 2, mathplayer 3, and
        // any other name, such as techexplorer, 4.
        if (nsName.equals("none")) {
            namespace = 0;
        } else if (nsName.equals("mozilla")) {
            namespace = 1;
        } else if (nsName.equals("viewercontrol")) {
            namespace = 2;
        } else if (nsName.equals("mathplayer")) {
            namespace = 3;
        } else {
            namespace = 4;
        }

        // html errors are collected in a buffer, otherwise they go to the errors option target
        if (w95ErrHandling) {
            // With htmlerrors the reporter collects into a StringBuffer; otherwise it is given the
            // errors option value, which may be null.
            eR = new ErrorReporter(new StringBuffer());
        } else {
            eR = new ErrorReporter(errorsOption);
        }

        // Writes name=value lines in the same form that readoptions accepts, so the file can be
        // fed back with -readoptions. Optional values that are null are left out rather than
        // written as "null". A write failure is reported through eR and processing continues.
        if (saveOptionsOption != null) {
            // deal with save options option by printing to a file
            try {
                PrintStream outFile = new PrintStream(new FileOutputStream(saveOptionsOption));
                outFile.println("size=" + fontSize);
                if (bgString != null) {
                    outFile.println("bg=" + bgString);
                }
                outFile.println("parser=" + parser);
                outFile.println("delims=" + delims);
                outFile.println("expand=" + macIE);
                if (codeBase != null) {
                    outFile.println("codebase=" + codeBase);
                }

                if (className != null) {
                    outFile.println("code=" + className);
                }
                if (archive != null) {
                    outFile.println("archive=" + archive);
                }
                if (codeBaseCAB != null) {
                    outFile.println("cabbase=" + codeBaseCAB);
                }
                if (macroSource != null) {
                    outFile.println("macro=" + macroSource);
                }
                if (macroUrl != null) {
                    outFile.println("lmacro=" + macroUrl);
                }
                outFile.println("xscale=" + xScale);
                outFile.println("yscale=" + yScale);
                outFile.println("leading="+leading);
                if (errorsOption != null) {
                    outFile.println("errors="+errorsOption);
                }
                outFile.println("mathmlcomments=" + mathmlComments);
                outFile.println("outtype=" + outType);
                outFile.println("imgtype=" + imgType);
                outFile.println("imgname=" + imgName);
                outFile.println("quality=" + quality);
                outFile.println("colorspace=" + colorSpace);
                outFile.println("allow_selection=" + autoEq);
                outFile.println("linebreak="+lineBreak);
                outFile.println("breakwidth=" + breakWidth);
                outFile.println("unicode=" + unicodeRep);
                outFile.println("align=" + halign);
                outFile.println("valign=" + valign);
                outFile.println("controls="+guiEq);
                outFile.println("htmlerrors=" + w95ErrHandling);
                if (keyfile != null) {
                    outFile.println("keyfile=" + keyfile);
                }
                outFile.println("namespace="+nsName);
                if (nsPrefix != null) {
                    outFile.println("prefix="+nsPrefix);
                }
                outFile.println("iehead=" + iEHead);
                if (installer != null) {
                    outFile.println("installer=" + installer);
                }
                outFile.close();
            } catch (IOException ie) {
                eR.report("Problems saving the options to file: " + saveOptionsOption);
                eR.report("Going on anyway...");
            }
        }

        // At least one of source and eq is required. When both are given, source wins, because it
        // is checked first below.
        if (source == null && eq == null) { // need either a source file or an equation
            printUsage();
            return;
        }

        if (source != null) { // read from file vs string
            try {
                // Any failure opening the source URL prints a message and returns before the
                // writer is created.
                eqReader = new BufferedReader(new InputStreamReader(source.openStream()));
            } catch (Exception io) {
                System.out.println("Bad source file: " + source);
                return;
            }
        } else {
            eqReader = new StringReader(eq);
        }

        // outputFile may still be null here; it is only defaulted to "Untitled" later, and only
        // for image output.
        mathOut = new MathWriter(outputFile, null);

        if (macroUrl != null) { // if there is a macro file

            try {
                InputStream iStr = macroUrl.openStream();
                byte buffer[] = new byte[1024];
                int ct;
                // Reads the macro file in 1024-byte chunks until end of stream. A failed read is
                // printed and ends the loop.
                while (true) {
                    try {
                        ct = iStr.read(buffer);
                    } catch (IOException e) {
                        System.out.println(e);
                        break;
                    }
                    if (ct == -1) {
                        break;
                    } // end read macros from file

                    // This String constructor takes each byte as the low byte of a char with high
                    // byte 0, so bytes 0 to 255 map directly to chars 0 to 255.
                    macroDefs += new String(buffer, 0, 0, ct);
                }
            } // end try
            catch (Exception io) {
                // Any other failure, such as the URL not opening, aborts the whole run.
                System.out.println("Bad macro file: " + macroUrl);
                return;
            }
        }

        // chop off new lines left over at the end
        try {
            // Strips trailing '\n' and '\r' characters, so "a\r\n" becomes "a". On empty text, or
            // once every character has been removed, charAt(-1) throws and the empty catch ends
            // the loop.
            int pos = macroDefs.length() - 1;
            while (macroDefs.charAt(pos) == '\n' || macroDefs.charAt(pos) == '\r') {
                macroDefs = macroDefs.substring(0, pos);
                --pos;
            }
        } catch (Exception e) {
        }
        // parse option logic
        justMathml = outType.startsWith("mathml");
        appletOut = outType.endsWith("applets");

        // Images are produced for images_only, or whenever imgtype is not none and outtype is not
        // mathml_only. For example, outtype applets with imgtype png gives imgs true.
        imgs = outType.equals("images_only") || (!imgType.equals("none") &&
                !outType.equals("mathml_only"));

        // images_only with imgtype none falls back to jpeg.
        if (imgs && imgType.equals("none")) {
            imgType = "jpeg";
        }

        // logic for the presence of an installer
        DLProfile = installer != null;

        // Image output needs a base name, so an absent -o becomes "Untitled".
        if (outputFile == null && imgs) {
            outputFile = "Untitled";
        }

        // split the output file into image directory and image file name
        if (imgs) {
            // Splits at the last '/' or '\', whichever comes later. For example,
            // "out/pages/eq.html" gives the directory "out/pages/" and the file "eq.html". With no
            // separator, the index stays -1, so the directory is "" and the file is the whole
            // name.
            int slashIndex = outputFile.lastIndexOf('\\');
            int forSlashIndex = outputFile.lastIndexOf('/');

            if (slashIndex < forSlashIndex)
				slashIndex = forSlashIndex;

            try {
                eqImgFilename = outputFile.substring(slashIndex + 1);
                eqImgDirURL = outputFile.substring(0, slashIndex + 1);
            } catch (StringIndexOutOfBoundsException o) {
                // there was no directory... ok go on with empty dir
            }

            if (imgDir != null) { // if have subdirectory
                // An absolute imgdir must lie under the output directory, and that prefix is
                // removed. For example, output "/site/eq.html" with imgdir "/site/img" leaves
                // "img". With an empty directory, every string starts with "", so imgdir stays
                // unchanged.
                if (imgDir.startsWith("/")) { // if subdir is off absolute

                    if (imgDir.startsWith(eqImgDirURL)) { // subdir is below the directory
                        imgDir = imgDir.substring(eqImgDirURL.length()); // chuck parent directory
                    } else { // subdirectory is not under absolute image subdir
                        System.out.println("The -imgdir directory must be a subdirectory of the directory containing the output file.");
                        System.exit(0);
                    }
                }

                // An existing directory is used as is and an existing non-directory aborts.
                // Otherwise mkdir creates only the last level, so missing parent directories cause
                // a return.
                File user = new File(eqImgDirURL + imgDir); // check if dir is real
                if (user.exists()) {
                    if (user.isDirectory()) {
                        eqImgDirURL = eqImgDirURL + imgDir; // go to the detailed image
                    } else {
                        System.out.println("The -imgdir argument must be a directory");
                        return;
                    }
                } else { // must build it
                    if (!user.mkdir()) {
                        System.out.println("Could not create the image directory " + imgDir + "."
                                + "\nYou may need to create one or more of the parent directories.");
                        return;
                    } else { // go put images into this
                        eqImgDirURL = eqImgDirURL + imgDir;
                    }
                }

                // add/check trailing sep char '/'
                if (!eqImgDirURL.endsWith("/")) {
                    // The separator is added to both values so that later joins of directory and
                    // file name read "dir/name".
                    eqImgDirURL += '/';
                    imgDir += '/';
                }
            }

            // kill the image suffix.
            slashIndex = eqImgFilename.lastIndexOf('.');
            if (slashIndex != -1)
				try {
					eqImgFilename = eqImgFilename.substring(0, slashIndex);
				} // file.ext -> file
				catch (StringIndexOutOfBoundsException o) {
				}
        } else
        {
            // Without image output, both image path values are passed as null.
            eqImgFilename = null;
            eqImgDirURL = null;
        }

        Controller controller = new Controller(host);
        // The order of the arguments must match the parameters of processReader. outputMode is always 1
        // here, and iEHead is always false.
        controller.processReader(eqReader, mathOut, eR, justMathml, appletOut, null,
                macroDefs, fontSize, fgString, bgString, breakWidth,
                halign, valign, codeBase,
                className, archive, codeBaseCAB, parser, macroSource, delims, macIE, mathmlComments,
                namespace, nsPrefix, iEHead, DLProfile, installer, imgs, imgType, imgName, eqImgDirURL,
                eqImgFilename, colorSpace, quality, autoEq, lineBreak, guiEq, w95ErrHandling, imgDir,
                leading, xScale, yScale, outputMode, unicodeRep);

        // The reporter is closed before the writer, then the JVM exits with status 0 whatever
        // processReader did.
        eR.close();
        mathOut.close();
        System.exit(0);
    }

    /**
     * Printed when an option cannot be converted or when neither a source nor -eq is given, in
     * each case just before render returns.
     */
    public void printUsage() {
        System.out.println("MathServer v"+AppInfo.getVersion());
        System.out.println("Usage:  java MathServer [options] -eq 'equation' | sourcefile \n");
        System.out.println("Options include: ");
        System.out.println("       -allow_selection true | false");
        System.out.println("       -align left | center | right");
        System.out.println("       -valign top | center | middle | baseline | bottom");
        System.out.println("       -archive name");
        System.out.println("       -fg #rrggbb");
        System.out.println("       -bg #rrggbb");
        System.out.println("       -breakwidth number");
        System.out.println("       -cabbase name");
        System.out.println("       -codebase URL");
        System.out.println("       -colorspace colors | grayscale");
        System.out.println("       -controls true | false");
        System.out.println("       -delims webtex | mathml | auto");
        System.out.println("       -errors filename");
        System.out.println("       -expand true | false");
        System.out.println("       -htmlerrors true | false");
        System.out.println("       -imgdir dir");
        System.out.println("       -imgname name");
        System.out.println("       -imgtype none | jpeg | png | gif");
        System.out.println("       -installer URL");
        System.out.println("       -keyfile filename");
        System.out.println("       -leading number");
        System.out.println("       -lmacro filename");
        System.out.println("       -macro filename");
        System.out.println("       -mathmlcomments true | false");
        System.out.println("       -namespace none | mozilla | viewercontrol | mathplayer | techexplorer");
        System.out.println("       -o outputfile");
        System.out.println("       -outtype Applets | MathML_Applets | MathML_Only | Images_Only");
        System.out.println("       -parser webtex | mathml | auto");
        System.out.println("       -prefix string");
        System.out.println("       -quality excellent | verygood | good | notsogood");
        System.out.println("       -readoptions filename");
        System.out.println("       -saveoptions filename");
        System.out.println("       -size pointsize");
        System.out.println("       -unicode 0=MathML name | 1=numerical | 2=raw character");
        System.out.println("       -xscale number");
        System.out.println("       -yscale number");
    }
}
