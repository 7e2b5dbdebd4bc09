package oracle.opatch.napplyhelper;

public class GetFinalList
{
    public GetFinalList(NApplyData p0)
    {
    }

    public void getFinal(String p0, NApplyData p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
