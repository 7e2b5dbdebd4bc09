package oracle.opatch.napplyhelper;

public class PatchValidation
{
    public PatchValidation(NApplyData p0)
    {
    }

    public void validatePatch(NApplyData p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
