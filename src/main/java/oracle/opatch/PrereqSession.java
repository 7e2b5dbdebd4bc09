/*
 * Hands out a home's inventory as read services, parsing a fresh IPMServices on each call.
 */
package oracle.opatch;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMServices;

public class PrereqSession
{
    public static IIPMReadServices getReadServices(String oracleHomePath)
    {
        return IPMServices.load(oracleHomePath);
    }
}
