package oracle.opatch;

public class OPatchSession
{
    public static final ApplySession APPLY = new ApplySession();

    public static final OPatchSession UTIL = new OPatchSession();

    public static void runCustomScript()
    {
        throw new UnsupportedOperationException("issue 5");
    }
}
