package oracle.opatch.cup;

public class CUPPatchComponent
{
    public void backupForRestore()
    {
        throw new UnsupportedOperationException("issue 5");
    }
}
