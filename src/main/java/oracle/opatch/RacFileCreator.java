package oracle.opatch;

import java.io.IOException;

public class RacFileCreator
{
    public static void checkPsRac(String p0) throws IOException
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static String getFPFinalName(String p0) throws IOException
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static String getDPFinalName(String p0) throws IOException
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static String getRCFinalName(String p0) throws IOException
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static String getFRFinalName(String p0) throws IOException
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static String getDRFinalName(String p0) throws IOException
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static String getMPFinalName(String p0) throws IOException
    {
        throw new UnsupportedOperationException("issue 6");
    }
}
