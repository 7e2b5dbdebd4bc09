package oracle.opatch;

import java.io.File;
import java.util.Properties;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchsdk.FailedPrereqException;

public class OPatchSessionHelper
{
    public static IIPMRWServices lockInventory(String p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void releaseInventory(IIPMRWServices p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void checkIfSidAddition(String p0, PatchObject[] p1)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void getWlsPatchProfile(PatchObject[] p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void validateOCMOption(String p0, IIPMRWServices p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void processOCM(IIPMRWServices p0, String p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void runAutoRollbackPrereqs(String p0, OneOffEntry[] p1, PatchObject[] p2, OneOffEntry[] p3)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean hasNonHotPatch(PrereqSet p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean hasHotPatch(PrereqSet p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getHotPatchIDs(PrereqSet p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getPatchIDs(PrereqSet p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void createSessionProperties(String p0, String p1, String p2, String[] p3, String[] p4)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void writeRecordedEntries(File p0, String p1, IIPMRWServices p2)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void runSqlScript(String p0, boolean p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void removeSidFromSqlPropertyFile(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void setSqlPropertyToFile(Properties p0, String p1, String p2)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Properties getOnlinePropertyFromFile(String p0)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void removeOnlineRollbackSids(Properties p0, PatchObject[] p1, String p2, String p3)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void setOnlinePropertyToFile(String p0, String p1, String p2)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void cleanup(String p0)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void loadRACRelatedLibFile()
    {
        throw new UnsupportedOperationException("issue 6");
    }
}
