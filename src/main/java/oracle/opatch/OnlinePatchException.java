/*
 * An unchecked exception that has no message or fields of its own.
 */
package oracle.opatch;

public class OnlinePatchException
    extends RuntimeException
{
}
