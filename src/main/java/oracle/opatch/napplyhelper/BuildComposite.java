package oracle.opatch.napplyhelper;

public class BuildComposite
{
    public BuildComposite(NApplyData p0)
    {
    }

    public void checkComposite(NApplyData p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void buildCompositeArray(NApplyData p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
