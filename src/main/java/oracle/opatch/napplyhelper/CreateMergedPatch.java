package oracle.opatch.napplyhelper;

public class CreateMergedPatch
{
    public CreateMergedPatch(NApplyData p0)
    {
    }

    public void merge(String p0, NApplyData p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }
}
