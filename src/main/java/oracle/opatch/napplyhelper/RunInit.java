package oracle.opatch.napplyhelper;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;

/**
 * N-Apply step: runs the init scripts of the incoming patches.
 */
public class RunInit
{
    public RunInit(NApplyData data)
    {
    }

    public void runInit(String oracleHomePath, NApplyData data)
    {
        for (OneOffEntry entry : data.getPatchesToApply())
            RunConsolidatedScripts.runPatchScripts(oracleHomePath, new PatchObject(entry.getLocation()), "init");
    }
}
