package oracle.opatch.napplyhelper;

public class RunInit
{
    public RunInit(NApplyData p0)
    {
    }

    public void runInit(String p0, NApplyData p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }
}
