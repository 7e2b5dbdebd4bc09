package oracle.opatch.opatchlogger;

import java.util.logging.Level;

import oracle.opatch.OPatchSession;

public class OLogger
{
    public static final Level INFO = Level.INFO;

    public static final Level FINE = Level.FINE;

    public static void debug(StringBuffer p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void println(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void printlnOnLog(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void printlnOnLog(Level p0, String p1)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void printlnOnConsole(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void printlnOnLogAndVerbose(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void warn(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void warn(String p0, Object[] p1)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void info(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getString(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getString(String p0, Object[] p1)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void justlog(Level p0, String p1)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void log(Level p0, String p1)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void verbose(OPatchSession p0, StringBuffer p1)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void printStackTrace(Throwable p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }
}
