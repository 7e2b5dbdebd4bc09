package oracle.opatch.napplyhelper;

public class RunConsolidatedScripts
{
    public RunConsolidatedScripts(NApplyData p0)
    {
    }

    public void runScripts(String p0, NApplyData p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }
}
