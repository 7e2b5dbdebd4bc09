package oracle.opatch.opatchutil;

import java.io.IOException;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.napplyhelper.NApplyData;

public class OPatchUtilHelper
{
    public static OneOffEntry[] getPatchesToApply(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public static PatchObject[] getPatchesToApply(String p0, OneOffEntry[] p1, String p2)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String[] getPatchLocs(PatchObject[] p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public static OneOffEntry[] getAutoRollbackOneOffs()
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static PatchObject[] getAutoRollbackPatchObjects(String p0)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static boolean isAutoRollbackNeeded()
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static String getBackupLoc(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void createUtilSessionPatchStorageLocation(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static String getUtilSessionPatchStorageLocation(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void setupRLibBackupDir(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void createAndUpdatePatchList(String p0, String p1, PatchObject p2, String p3)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void warnRestoreMessage(String p0, String p1, boolean p2)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static NApplyData prepareNApplyData(PatchObject[] p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void generateRacFiles(String p0, PatchObject[] p1, String p2, String p3) throws IOException
    {
        throw new UnsupportedOperationException("issue 6");
    }
}
