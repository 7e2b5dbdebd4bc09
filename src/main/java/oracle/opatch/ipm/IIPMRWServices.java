/*
 * Read-write inventory services; it adds nothing to the read services it extends.
 */
package oracle.opatch.ipm;

public interface IIPMRWServices
    extends IIPMReadServices
{
}
