package oracle.opatch.opatchutil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.napplyhelper.CreateMergedPatch;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchprereq.PrereqSet;

public class OPatchUtilHelper
{
    /**
     * The patches of the patch base dir, one per folder that holds etc/config/inventory.xml, in
     * folder order; with -id only those ids.
     */
    public static OneOffEntry[] getPatchesToApply(String p0, String p1)
    {
        File[] dirs = new File(OUSession.getPatchBaseDir()).listFiles(
            d -> new File(d, "etc" + File.separator + "config" + File.separator + "inventory.xml").isFile());
        if (dirs == null)
            throw new RuntimeException("The patch base dir \"" + OUSession.getPatchBaseDir() + "\" does not exist.");
        Arrays.sort(dirs);
        List<String> ids = (OPatchEnv.getIdList() == null) ? null : Arrays.asList(OPatchEnv.getIdList());
        List<OneOffEntry> entries = new ArrayList<>();
        for (File dir : dirs)
        {
            OneOffEntry entry = new PatchObject(dir.getPath()).toOneOffEntry(p0);
            if ((ids == null) || ids.contains(entry.getID()))
                entries.add(entry);
        }
        return entries.toArray(new OneOffEntry[0]);
    }

    public static PatchObject[] getPatchesToApply(String p0, OneOffEntry[] p1, String p2)
    {
        PatchObject[] pos = new PatchObject[p1.length];
        for (int i = 0; i < p1.length; i++)
            pos[i] = new PatchObject(p1[i].getLocation());
        return pos;
    }

    public static String[] getPatchLocs(PatchObject[] p0)
    {
        String[] locs = new String[p0.length];
        for (int i = 0; i < p0.length; i++)
            locs[i] = p0[i].getPatchLocation();
        return locs;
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

    /**
     * The session data that legacy_process_binary needs when no checked session data is kept: all
     * the given patches go, merged into one, and none is rolled back.
     */
    public static NApplyData prepareNApplyData(PatchObject[] patchObjects)
    {
        String oh = OPatchEnv.getOracleHome();
        NApplyData data = new NApplyData();
        OneOffEntry[] entries = new OneOffEntry[patchObjects.length];
        for (int i = 0; i < entries.length; i++)
            entries[i] = patchObjects[i].toOneOffEntry(oh);
        data.setPatchesToApply(entries);
        data.setCanGoPatches(new PrereqSet(entries));
        data.setApOneOffs(entries);
        data.setApPatchObjects(patchObjects);
        new CreateMergedPatch(data).merge(oh, data);
        return data;
    }

    public static void generateRacFiles(String p0, PatchObject[] p1, String p2, String p3) throws IOException
    {
        throw new UnsupportedOperationException("issue 6");
    }
}
