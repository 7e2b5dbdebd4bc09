package oracle.opatch.opatchprereq;

import java.util.List;
import java.util.Vector;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.ipm.IPMServices;

public class PrereqAPI
{
    public static boolean isRequiredComponentMissing(String p0, PatchObject p1, Vector<Object> p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isAtleastOneComponentMissing(String p0, PatchObject p1, List<PatchComponent> p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isAllComponentsNotRequiredToProcess(String p0, PatchObject p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isNoOpPatch(String p0, PatchObject p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void checkFileVersions(String p0, PatchObject[] p1, Vector<String> p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkIfRequiredDeleteActionExist(String p0, PatchObject[] p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static OneOffEntry[] getInstalledOneOff(String p0)
    {
        return IPMServices.load(p0).getInstalledPatches();
    }

    public static void setRegressedDependents(String p0, OneOffEntry[] p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkSystemSpace(String p0, OneOffEntry[] p1, String[] p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkPatchApplicableOnCurrentPlatform(String p0, PatchObject[] p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkSystemCommandAvailable(String p0, OneOffEntry p1, String[] p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkActiveFilesAndExecutables(String p0, PatchObject p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkApplicableIgnoreMisingOptionalComp(String p0, PatchObject[] p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkActiveServices(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkCentralInventoryForOH(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkCentralInventoryForRWSession(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkIfOHLockedForPatching(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkOracleHome(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkOraInstLocation(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkOUILocation(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkOUIVersionCompatible(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkUserAdminPrivilege(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
