/*
 * An unchecked exception with a message; MergedPatchObject throws it when the user declines
 * shutdown.
 */
package oracle.opatch;

public class ExitOPatchException
    extends RuntimeException
{
    public ExitOPatchException(String msg)
    {
        super(msg);
    }
}
