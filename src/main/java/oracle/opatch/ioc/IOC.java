package oracle.opatch.ioc;

import oracle.opatch.OPatchEnv;
import oracle.opatch.ipm.IPMServices;

/**
 * Whether the home's inventory is converted, from the "converted" setting of its comps.xml.
 */
public enum IOC
{
    INSTANCE;

    public boolean isInventoryConverted()
    {
        return "true".equals(IPMServices.getSetting(OPatchEnv.getOracleHome(), "converted"));
    }
}
