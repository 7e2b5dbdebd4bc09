package oracle.opatch;

/**
 * The -ocmrf response file cannot be used.
 */
public class OCMException
    extends RuntimeException
{
    public OCMException(String msg)
    {
        super(msg);
    }
}
