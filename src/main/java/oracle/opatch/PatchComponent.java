package oracle.opatch;

public class PatchComponent
{
    public String getName()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getVersion()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getPatchLevel()
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
