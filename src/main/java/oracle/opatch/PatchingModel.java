package oracle.opatch;

import oracle.opatch.ipm.IPMServices;

/**
 * The home's patching model, from the "patching_model" setting of its comps.xml (1 when unset).
 */
public class PatchingModel
{
    public static int returnModelCode(String oracleHomePath)
    {
        String model = IPMServices.getSetting(oracleHomePath, "patching_model");
        return (model == null) ? 1 : Integer.parseInt(model);
    }
}
