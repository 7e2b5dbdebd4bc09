/*
 * An unchecked exception that carries only the message given to it.
 */
package oracle.opatch;

public class PatchValidationException
    extends RuntimeException
{
    public PatchValidationException(String msg)
    {
        super(msg);
    }
}
