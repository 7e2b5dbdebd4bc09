package oracle.opatch;

import java.util.List;

public class PatchmdXml
{
    public PatchmdXml(String p0, String p1, boolean p2, List<CopyAction> p3, String p4)
    {
    }

    public String getSqlPath()
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
