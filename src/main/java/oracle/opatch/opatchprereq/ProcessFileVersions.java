package oracle.opatch.opatchprereq;

import oracle.opatch.OneOffEntry;

public class ProcessFileVersions
{
    public ProcessFileVersions()
    {
    }

    public boolean validateResult(String p0, OneOffEntry[] p1, OneOffEntry[] p2)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public void updateCachedFiles(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public void cleanCachedFiles(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
