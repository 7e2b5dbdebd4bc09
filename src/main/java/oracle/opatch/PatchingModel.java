package oracle.opatch;

public class PatchingModel
{
    public static int returnModelCode(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }
}
