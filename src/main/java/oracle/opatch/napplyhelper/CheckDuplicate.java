package oracle.opatch.napplyhelper;

public class CheckDuplicate
{
    public CheckDuplicate(NApplyData p0)
    {
    }

    public boolean check(String p0, NApplyData p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
