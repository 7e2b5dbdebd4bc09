package oracle.opatch;

public class PrereqFailedException
    extends RuntimeException
{
    public PrereqFailedException(String p0)
    {
        super(p0);
    }
}
