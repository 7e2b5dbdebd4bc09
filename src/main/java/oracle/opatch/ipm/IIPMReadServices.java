/*
 * Read access to a home's inventory, exposing only whether it loaded.
 */
package oracle.opatch.ipm;

public interface IIPMReadServices
{
    boolean isInventoryLoaded();
}
