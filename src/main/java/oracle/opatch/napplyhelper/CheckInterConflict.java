package oracle.opatch.napplyhelper;

public class CheckInterConflict
{
    public CheckInterConflict(NApplyData p0)
    {
    }

    public void getAllRes(String p0, NApplyData p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean doInterCheck(String p0, NApplyData p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
