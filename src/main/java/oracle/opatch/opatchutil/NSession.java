/*
 * Empty session type with only a no-argument constructor.
 */
package oracle.opatch.opatchutil;

public class NSession
{
    public NSession()
    {
    }
}
