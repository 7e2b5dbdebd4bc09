/*
 * An unchecked exception whose only content is the message passed in.
 */
package oracle.opatch;

public class PrereqFailedException
    extends RuntimeException
{
    public PrereqFailedException(String msg)
    {
        super(msg);
    }
}
