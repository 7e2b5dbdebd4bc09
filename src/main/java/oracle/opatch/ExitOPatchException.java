package oracle.opatch;

public class ExitOPatchException
    extends RuntimeException
{
    public ExitOPatchException(String p0)
    {
        super(p0);
    }
}
