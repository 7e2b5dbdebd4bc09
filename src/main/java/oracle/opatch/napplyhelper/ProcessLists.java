package oracle.opatch.napplyhelper;

public class ProcessLists
{
    public ProcessLists(NApplyData p0)
    {
    }

    public void processRollback(String p0, NApplyData p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void processCanGo(NApplyData p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
