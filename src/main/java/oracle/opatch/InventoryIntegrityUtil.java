package oracle.opatch;

import java.io.File;
import java.util.Arrays;

import oracle.opatch.ipm.IPMServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Checks the home's inventory after a restore against the session's backup of it.
 */
public class InventoryIntegrityUtil
{
    public InventoryIntegrityUtil()
    {
    }

    /**
     * Warns when the installed patches differ from the backup under the session's patch storage
     * or one of them cannot be read.
     */
    public void verifyInventoryIntegrity(String oracleHomePath, String patchStorageLoc)
    {
        String[] before = new File(patchStorageLoc, "inventory/oneoffs").list();
        String[] now = IPMServices.getOneOffsDir(oracleHomePath).list();
        before = (before == null) ? new String[0] : before;
        now = (now == null) ? new String[0] : now;
        Arrays.sort(before);
        Arrays.sort(now);
        try
        {
            IPMServices.load(oracleHomePath).getInstalledPatches();
            if (Arrays.equals(before, now))
                return;
        }
        catch (RuntimeException e)
        {
            OLogger.printStackTrace(e);
        }
        OLogger.warn("The inventory of \"" + oracleHomePath + "\" does not match its backup under \"" + patchStorageLoc
                     + "\": installed " + Arrays.toString(now) + ", before the session " + Arrays.toString(before) + ".");
    }
}
