package oracle.opatch;

import java.io.File;

/**
 * The stage of two-phase patching over CAS: &lt;home&gt;/.patch_storage/cas_stage, one copy of each
 * patch that phase one found to apply.
 */
public class OPatchOverCASUtil
{
    public static File getStageLoc(String oracleHomePath)
    {
        return new File(OPatchEnv.getPatchStorageLoc(oracleHomePath), "cas_stage");
    }

    /**
     * Removes the stage, if there is one.
     */
    public static void cleanupCache(String oracleHomePath)
    {
        File stage = getStageLoc(oracleHomePath);
        CopyInventory.delete(stage);
        if (stage.exists())
            throw new RuntimeException("Cannot remove the stage \"" + stage + "\".");
    }
}
