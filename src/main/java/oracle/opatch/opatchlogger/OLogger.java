/*
 * Writes messages to the console, to a log file of the current home, or to both, and formats keyed
 * messages from a resource bundle. Every file write goes through writeLog, which is synchronized
 * and reopens the log whenever the home reported by OPatchEnv changes. Messages written while no
 * home is set reach only the console, or nowhere when they are log-only.
 */
package oracle.opatch.opatchlogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;

/**
 * Console and session log. Message keys (OUI-67xxx) come from OLogger.properties beside this class.
 * The log is opened on first use under &lt;home&gt;/cfgtoollogs/opatch.
 */
public class OLogger
{
    public static final Level INFO = Level.INFO;

    public static final Level FINE = Level.FINE;

    /**
     * The bundle is loaded when the class initializes, so a missing bundle makes the class fail to
     * load.
     */
    private static final ResourceBundle messages = ResourceBundle.getBundle("oracle.opatch.opatchlogger.OLogger");

    /**
     * The open log and the home it belongs to change only inside writeLog, under the class lock.
     */
    private static PrintWriter logWriter = null;

    private static String logHome = null;

    private static synchronized void writeLog(String msg)
    {
        String oh = OPatchEnv.getOracleHome();
        if (oh == null)
            return;
        // A new home closes the previous log and records logHome first. If opening fails, that
        // home is not retried, and its messages are dropped until the home changes.
        if (!oh.equals(logHome))
        {
            if (logWriter != null)
                logWriter.close();
            logWriter = null;
            logHome = oh;
            File dir = new File(oh, "cfgtoollogs" + File.separator + "opatch");
            // Only an existing home gets a log; its cfgtoollogs/opatch directory is created when
            // absent.
            if (new File(oh).isDirectory() && (dir.isDirectory() || dir.mkdirs()))
            {
                // The file name carries the time of opening to the second, so a reopen within the
                // same second appends to the same file. The writer flushes on each println.
                String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                try
                {
                    logWriter = new PrintWriter(new FileWriter(new File(dir, "opatch" + stamp + ".log"), true), true);
                }
                catch (IOException e)
                {
                    logWriter = null;
                }
            }
        }
        if (logWriter != null)
            logWriter.println(msg);
    }

    public static void debug(StringBuffer msg)
    {
        writeLog("[DEBUG] " + msg);
    }

    public static void println(String msg)
    {
        System.out.println(msg);
        writeLog(msg);
    }

    public static void printlnOnLog(String msg)
    {
        writeLog(msg);
    }

    public static void printlnOnLog(Level level, String msg)
    {
        writeLog("[" + level + "] " + msg);
    }

    public static void printlnOnConsole(String msg)
    {
        System.out.println(msg);
    }

    public static void printlnOnLogAndVerbose(String msg)
    {
        writeLog(msg);
    }

    /**
     * Takes a message key or text that is already resolved.
     */
    public static void warn(String keyOrMsg)
    {
        // A text that happens to equal a bundle key is printed as that key's message.
        println("WARNING: " + (messages.containsKey(keyOrMsg) ? getString(keyOrMsg) : keyOrMsg));
    }

    public static void warn(String key, Object[] args)
    {
        println("WARNING: " + getString(key, args));
    }

    public static void info(String key)
    {
        println(getString(key));
    }

    public static String getString(String key)
    {
        return getString(key, new Object[0]);
    }

    public static String getString(String key, Object[] args)
    {
        try
        {
            return MessageFormat.format(messages.getString(key), args);
        }
        catch (MissingResourceException e)
        {
            // A missing key is returned as given, so callers print the key instead of failing.
            return key;
        }
    }

    public static void justlog(Level level, String msg)
    {
        writeLog("[" + level + "] " + msg);
    }

    public static void log(Level level, String msg)
    {
        writeLog("[" + level + "] " + msg);
    }

    public static void verbose(OPatchSession session, StringBuffer msg)
    {
        writeLog(msg.toString());
    }

    public static void printStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        writeLog(sw.toString());
    }
}
