/*
 * Unchecked exception, carrying no message, for a failed prerequisite check.
 */
package oracle.opatch.opatchsdk;

public class FailedPrereqException
    extends RuntimeException
{
}
