package oracle.opatch.napplyhelper;

public class CheckIntraConflict
{
    public CheckIntraConflict(NApplyData p0)
    {
    }

    public void doIntraCheck(String p0, NApplyData p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
