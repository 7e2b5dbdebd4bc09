package oracle.opatch;

public class CompositePatchObject
{
    public static String[] GetIdenticalPatch(OneOffEntry[] p0, String p1)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void updateActiveXMLField(String[] p0, String p1, String p2)
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
