package oracle.opatch;

public class OPatchOverCASUtil
{
    public static void cleanupCache(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
