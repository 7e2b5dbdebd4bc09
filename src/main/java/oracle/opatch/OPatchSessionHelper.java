package oracle.opatch;

import java.io.File;
import java.util.Properties;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPMServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqSet;

public class OPatchSessionHelper
{
    public static IIPMRWServices lockInventory(String p0)
    {
        IPMServices services = IPMServices.load(p0);
        services.lock();
        return services;
    }

    public static void releaseInventory(IIPMRWServices p0)
    {
        if (p0 != null)
            ((IPMServices) p0).release();
    }

    /**
     * With -run_sql, patches that carry SQL scripts need the SIDs to run them on.
     */
    public static void checkIfSidAddition(String p0, PatchObject[] p1)
    {
        if (!OPatchEnv.isRunSql() || (OPatchEnv.getDBSIDs() != null))
            return;
        for (PatchObject po : p1)
            if (po.isSqlRelatedActions())
                throw new RuntimeException("Patch " + po.getPatchID() + " has SQL scripts: -run_sql needs the SIDs to run them on (-sid).");
    }

    public static void getWlsPatchProfile(PatchObject[] p0)
    {
        for (PatchObject po : p0)
            OLogger.printlnOnLog("Patch " + po.getPatchID() + " profile: sub type " + po.getSubType()
                                 + (po.isComposite() ? ", composite" : ""));
    }

    public static void validateOCMOption(String p0, IIPMRWServices p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void processOCM(IIPMRWServices p0, String p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * Each patch to roll back needs its backup in patch storage.
     */
    public static void runAutoRollbackPrereqs(String oracleHomePath, OneOffEntry[] rollbackOneOffs,
                                              PatchObject[] rollbackPatchObjects, OneOffEntry[] applyOneOffs)
    {
        for (OneOffEntry e : rollbackOneOffs)
        {
            File backup = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, e.getCookedPatchID()));
            if (!backup.isDirectory())
                throw new PrereqFailedException("Patch " + e.getID() + " cannot be rolled back: its backup " + backup
                                                + " is missing.");
        }
    }

    public static boolean hasNonHotPatch(PrereqSet patches)
    {
        for (OneOffEntry e : patches.getAllElements())
            if (!new PatchObject(e.getLocation()).isOnlinePatch())
                return true;
        return false;
    }

    public static boolean hasHotPatch(PrereqSet patches)
    {
        return getHotPatchIDs(patches).length() > 0;
    }

    /**
     * The ids of the online patches, comma separated.
     */
    public static String getHotPatchIDs(PrereqSet patches)
    {
        return getIDs(patches, true);
    }

    public static String getPatchIDs(PrereqSet patches)
    {
        return getIDs(patches, false);
    }

    private static String getIDs(PrereqSet patches, boolean hotOnly)
    {
        StringBuffer buff = new StringBuffer();
        for (OneOffEntry e : patches.getAllElements())
            if (!hotOnly || new PatchObject(e.getLocation()).isOnlinePatch())
                buff.append((buff.length() == 0) ? "" : ",").append(e.getID());
        return buff.toString();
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
