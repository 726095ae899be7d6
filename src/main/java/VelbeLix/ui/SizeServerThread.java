/*
 * Serves conversion requests over loopback TCP. main accepts connections and starts one thread per
 * socket. Each thread reads name=value lines up to a lone "." line, turns them into dash-prefixed
 * arguments for ArgumentParser and reads the options with defaults. It then opens the MathML
 * source from the src URL, works out which outputs to produce and, for images, derives the image
 * directory and name prefix from the output path, before handing everything to a Controller that
 * renders. Afterwards it closes the error reporter, finishes the writer, closes the socket and
 * logs the output file.
 */
package VelbeLix.ui;

import VelbeLix.color.AppInfo;
import VelbeLix.color.ErrorReporter;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.HostContext;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Date;

/**
 * The class extends Frame so run can pass the instance itself as the component for HostContext.
 */
public class SizeServerThread extends Frame implements Runnable {

    /**
     * Owned by this thread and closed at the end of run.
     */
    Socket         socket;
    /**
     * Receives progress and failure lines; main passes System.out.
     */
    PrintStream    log;

    public SizeServerThread(Socket sSocket, PrintStream log) {
        // Tie this thread to a socket.
        socket = sSocket;
        this.log = log;
    }

    /**
     * Listens on the loopback port given as the only argument (any free port without one) and
     * serves each connection in a thread of its own.
     */
    public static void main(String[] args) throws IOException {
        // Port 0 picks a free port, the backlog is 50, and binding to the loopback address admits
        // only connections from the same host.
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 0, 50,
                InetAddress.getLoopbackAddress());
        // The chosen port is printed so a client can find it when none was given.
        System.out.println("listening on port " + server.getLocalPort());
        // Loops until accept throws, and each connection gets its own thread logging to
        // System.out.
        while (true) {
            new Thread(new SizeServerThread(server.accept(), System.out)).start();
        }
    }

    public void printUsage(PrintStream ps) {
        ps.println("VelbeLix.wizard.sizeserver v" +
                        AppInfo.getAppVersion());
        ps.println("Usage:  java sizeserver [options] -eq 'equation' | sourcefile \n");
        ps.println("Default values for options are listed first or " +
                        "indicated in parentheses.\n");
        ps.println("Applet Options:     -archive name             (none)");
        ps.println("                    -code name                (com.maplesoft.mathmlviewer)");
        ps.println("                    -codebase URL             (.)");
        ps.println("                    -controls false | true");
        ps.println("\nOutput Options:     -outtype MathML_Applets|Applets|MathML_Only|Images_Only");
        ps.println("                    -o outputfile");
        ps.println("                    -installer URL            (none)");
        ps.println("                    -iehead false | true");
        ps.println("                    -namespace false | true");
        ps.println("                    -prefix string            (none)");
        ps.println("                    -errors filename          (errors to console)");
        ps.println("                    -htmlerrors false | true");
        ps.println("\nDisplay Options:    -selection true | false");
        ps.println("                    -size pointsize           (18)");
        ps.println("                    -wrapto number            (no wrapping unless set)");
        ps.println("                    -xscale number            (1.0)");
        ps.println("                    -yscale number            (1.0)");
        ps.println("                    -padding number           (1)");
        ps.println("                    -bg #rrggbb               (gray)");
        ps.println("\nImage Options:      -imgdir dir               (current dir)");
        ps.println("                    -imgname name             (outputfile + number)");
        ps.println("                    -imgtype none | jpeg | png | gif");
        ps.println("                    -colorspace colors | grayscale");
        ps.println("                    -quality excellent | verygood | good | notsogood");
        ps.println("");
        ps.println("\nsizeserver Options: -keyfile filename         (determined by runtime)");
        ps.println("                    -readoptions filename");
        ps.println("                    -saveoptions filename");
    }

    public void run() {
        // Option values and their defaults.
        String equation = null;
        MathWriter outPS = null;
        ErrorReporter warnPS = null;
        boolean allowcut;
        String align = null;
        String archive = null;
        String background = null;
        String code = null;
        String codebase = null;
        String colorspace = "colors";
        boolean controlBar = false;
        String errorFile = "";
        boolean errorsAsTable = false;
        String header = null;
        boolean iehead = false;
        String installer = null;
        boolean hasInstaller = false;
        String imageDir = "";
        String confid = null;
        boolean iWriteImages = false;
        String imageNamePrefix = null;
        String imageType = null;
        String imageName = null;
        String keystoreFile = "";
        String outtype = "";
        String outputFile = null;
        String optionsFile = null;
        String prefix = null;
        String protocolPrefix = null;
        String protocolPostfix = null;
        boolean noSelection = false;
        boolean formatErrors = false;
        boolean namespace = false;
        String quality = null;
        int fontSize = 18;
        // These values, and x_adjust below, are passed to the Controller as they are; run reads no
        // option into them.
        String start = "";
        String valign = null;
        URL source = null;
        double x_adjust = 0;
        double x_scale = 1;
        double y_scale = 1;
        int margin = 1;

        String archProperty = "mathml";
        String archUrl = "mathml";
        boolean wrapOutput = false;
        int wrapTo = 0;

        String filenameExt = new Long((new Date()).getTime()).toString();
        // With this empty suffix, the default error file is "errors" and the default output is
        // "out.html".
        String fileNumberSuffix = "";

        try {

            PrintStream ps = System.out;
            BufferedReader sockRD;
            PrintStream fromRemote = null;
            try {
                // Any stream failure is logged and turned into OptionsException, which ends the
                // thread through the outer handler.
                sockRD = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                fromRemote = new PrintStream(socket.getOutputStream());
            } catch (IOException e) {
                log.println("  Socket problem:"+e);
                throw new OptionsException();
            }

            // Go handle all parameters for this socket connection.
            String[] numConDo = new String[50];
            int numParams = 0;
            String inputLine = null;
            String[] cmdLineArgs = null;
            ArgumentParser handleStuff = null;
            try {
                inputLine = sockRD.readLine();
                // Reading stops at end of stream or at a line that is exactly ".".
                while ((inputLine != null) && (!inputLine.equals("."))) {
                    int sep = inputLine.indexOf("=");
                    // A line needs an '=' with at least one character after it. "size=24" becomes
                    // "-size" and "24", "size=" and "size" are skipped, and "=24" yields the bare
                    // argument "-".
                    if ((sep >= 0) && (sep < inputLine.length()-1)) {
                        String argument = inputLine.substring(0, sep);
                        String optValue = inputLine.substring(sep+1);
                        numConDo[numParams] = "-"+argument;
                        numConDo[numParams+1] = optValue;
                        numParams += 2;
                        inputLine = sockRD.readLine();
                    } else {
                        inputLine = sockRD.readLine();
                    }
                }
                URL myPage;
                try {
                    // File URL of the current working directory, given to ArgumentParser as its
                    // page.
                    myPage = new URL("file:" + new File("").getAbsolutePath());
                } catch (MalformedURLException e) {
                    myPage = null;
                    // Should not happen, but indicate that the
                    // potential occurs.
                }
                // Only the filled entries are copied, so the parser sees exactly numParams
                // arguments.
                cmdLineArgs = new String[numParams];
                for (int j= 0 ; j < numParams ; j++) {
                     cmdLineArgs[j] = numConDo[j];
                }
                handleStuff = new ArgumentParser(myPage, cmdLineArgs);
            } catch (IOException e) {
                log.println("  Problems reading options.");
                throw new OptionsException();
            }

            try {
                // Each getter takes an option name without the dash plus a default; a
                // ConversionException from any of them ends the thread.
                allowcut    = handleStuff.getBoolean("allowcut", true);
                archive     = handleStuff.getString("archive", null);
                background  = handleStuff.getString("bg", null);
                code        = handleStuff.getString("code", "VelbeLix.ViewerControl");
                codebase    = handleStuff.getString("codebase", null);
                colorspace  = handleStuff.getString("colorspace", "colors");
                controlBar  = handleStuff.getBoolean("controls", false);
                errorFile   = handleStuff.getString("errors", "errors"+fileNumberSuffix);
                errorsAsTable = handleStuff.getBoolean("htmlerrors", false);
                imageName   = handleStuff.getString("imgname", "");
                imageType   = handleStuff.getString("imgtype", "none");
                align       = handleStuff.getString("align", "center");
                valign      = handleStuff.getString("valign", "top");
                outtype     = handleStuff.getString("outtype", "mathml_applets");
                fontSize    = handleStuff.getInt("size", 18);
                quality     = handleStuff.getString("quality", "excellent");
                optionsFile = handleStuff.getString("saveoptions", null);
                imageDir    = handleStuff.getString("imgdir", null);
                x_scale     = handleStuff.getDouble("xscale", 1);
                y_scale     = handleStuff.getDouble("yscale", 1);
                margin      = handleStuff.getInt("padding", 1);
                namespace   = handleStuff.getBoolean("namespace", false);
                prefix      = handleStuff.getString("prefix", null);
                iehead      = handleStuff.getBoolean("iehead", false);
                installer   = handleStuff.getString("installer", null);
                keystoreFile = handleStuff.getString("keyfile", null);
                wrapTo      = handleStuff.getInt("wrapto", 0);
                source      = handleStuff.getUrl("src", null);
                outputFile   = handleStuff.getString("o", "out"+fileNumberSuffix+".html");

            } catch (ConversionException ex) {
                log.println("  Parameter exception: "+ex);
                throw new OptionsException();
            }

            HostContext editorPage = new HostContext();
            // The frame and the argument list go into the HostContext that the Controller
            // receives.
            editorPage.setComponent(this,cmdLineArgs);

            // With htmlerrors, warnings are collected in memory instead of the file named by the
            // errors option.
            if (errorsAsTable) {
                StringBuffer bufin = new StringBuffer();
                warnPS  = new ErrorReporter(bufin);
            } else {
                warnPS = new ErrorReporter(errorFile);
            }

            // equation stays null in this method, so a request without src stops here.
            if (source == null && equation == null) {
                log.println("  No src or eq specified...");
                throw new OptionsException();
            }

            Reader inMathML;
            if (source != null) {
                // Any failure opening the URL is logged with the URL and ends the thread.
                try {
                    inMathML = new BufferedReader(new
                        InputStreamReader(source.openStream()));
                } catch (Exception ep) {
                    log.println("  Bad source file: "+source);
                    throw new OptionsException();
                }
            } else {
                inMathML = new StringReader(equation);
            }

            outPS = new MathWriter(outputFile, null);
            // These are case-sensitive prefix tests. The default "mathml_applets" sets both flags,
            // while "images_only" sets neither.
            boolean wroteMathML = outtype.startsWith("mathml");
            boolean wroteObjectRefs = outtype.endsWith("applets");
            // Images are written for outtype images_only, or when imgtype is not none and outtype
            // is not mathml_only. Images_only with the default imgtype none switches the type to
            // jpeg below.
            iWriteImages =
                (outtype.equals("images_only") ||
                ((!imageType.equals("none")) && (!outtype.equals("mathml_only"))));
            if (iWriteImages && imageType.equals("none")) {
                imageType = "jpeg";
            }

            if (installer != null) {
                hasInstaller = true;
            }

            if (wrapTo != 0) {
                wrapOutput = true;
            }

            if (outputFile == null) {
                iWriteImages = false;
            }

            if (iWriteImages) {
                // Parse out imgname and imgdir from -o, if possible.
                int lastSep = outputFile.lastIndexOf('\\');
                int slashSep = outputFile.lastIndexOf('/');
                if (lastSep <= slashSep) {
                    lastSep = slashSep;
                }
                try {
                    imageNamePrefix = outputFile.substring(lastSep+1);
                    confid = outputFile.substring(0, lastSep+1);
                } catch (StringIndexOutOfBoundsException e) {
                }

                // Deal with -imgdir
                if (imageDir != null) {
                    // An absolute imgdir must lie under the output file's directory and is then
                    // made relative to it. For example, output "/a/out.html" with imgdir "/a/img"
                    // gives "img".
                    if (imageDir.startsWith("/")) {
                        if (!imageDir.startsWith(confid)) {
                            log.println(
                                "  The -imgdir directory must " +
                                "be a subdirectory of the directory " +
                                "containing the output file.");
                            throw new OptionsException();
                        } else {
                            // Make imageDir relative to the output directory.
                            imageDir = imageDir.substring(
                                confid.length());
                        }
                    }
                    File temp = new File(confid + imageDir);
                    if (temp.exists()) {
                        if (!temp.isDirectory()) {
                            log.println(
                                "  The -imgdir argument must "+
                                "be a directory");
                            throw new OptionsException();
                        } else {
                            confid = imageDir;
                        }
                    } else {
                        // mkdir creates only the last level, so a missing parent directory makes
                        // it fail and ends the thread.
                        if (!temp.mkdir()) {
                            log.println(
                                "  Could not create the image " +
                                "directory " + imageDir +
                                ".\nYou may need to create one or more of" +
                                " the parent directories.");
                            throw new OptionsException();
                        } else {
                            confid += imageDir;
                        }
                    }
                    // A trailing slash is added to both so file names can be appended directly;
                    // "img" becomes "img/".
                    if (!confid.endsWith("/")) {
                        confid += '/';
                        imageDir += '/';
                    }
                }

                // The extension is dropped from the prefix, so "eq.html" becomes "eq".
                lastSep = imageNamePrefix.lastIndexOf('.');
                if (lastSep != -1) {
                    try {
                        imageNamePrefix = imageNamePrefix.substring(0, lastSep);
                    } catch (StringIndexOutOfBoundsException ie) {
                    }
                }
            } else {
                // Without images, the Controller gets null for both the name prefix and the
                // directory.
                imageNamePrefix = null;
                confid = null;
            }

            // The settings are passed by position, so this order must match the Controller
            // constructor's parameters.
            Controller myController = new Controller(inMathML,
                    outPS, warnPS, editorPage, wroteMathML,
                    wroteObjectRefs, start, header, fontSize,
                    background, wrapTo, align, valign,
                    codebase, code, archive, protocolPrefix, archProperty,
                    protocolPostfix, archUrl, noSelection, formatErrors, namespace,
                    prefix, iehead, hasInstaller, installer,
                    iWriteImages, imageType, imageName, confid,
                    imageNamePrefix, colorspace, quality, allowcut,
                    wrapOutput, controlBar, errorsAsTable, imageDir,
                    x_adjust, x_scale, y_scale, margin);
                myController.renderDeferred();
        } catch (OptionsException oe) {
            log.println("  Terminating thread because of problems.");
        } catch (Exception e) {
            log.println("  Terminating thread because of unknown problems: "+e);
        }
        // Each cleanup step is wrapped separately, so a failure, including a null reporter or
        // writer when setup stopped early, does not skip the later steps.
        try {
            warnPS.close();
        } catch (Exception e) {}
        try {
            outPS.initData();
        } catch (Exception e) {}
        try {
            socket.close();
        } catch (IOException e) {
            log.println("  Couldn't close socket: "+e);
            // A failed socket close exits the whole JVM, ending every other connection thread as
            // well.
            System.exit(1);
        }
        log.println ("exiting thread for " + outputFile);
    }

}
