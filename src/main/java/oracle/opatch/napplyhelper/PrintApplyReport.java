package oracle.opatch.napplyhelper;

public class PrintApplyReport
{
    public PrintApplyReport(NApplyData p0)
    {
    }

    public void printAppliedPatches(NApplyData p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void printBugsReport(NApplyData p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
