package oracle.opatch;

public class OPatchExternalFactory
{
    public static Rac getRac(String p0)
    {
        throw new UnsupportedOperationException("issue 6");
    }
}
