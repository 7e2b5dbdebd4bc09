package oracle.opatch.opatchutil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.Rules;
import oracle.opatch.napplyhelper.CreateMergedPatch;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchlogger.OLogger;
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

    private static OneOffEntry[] autoRollbackOneOffs = null;

    private static PatchObject[] autoRollbackPatchObjects = new PatchObject[0];

    /**
     * Set by CreateMergedPatch: the installed patches the session rolls back.
     */
    public static void setAutoRollback(OneOffEntry[] oneOffs, PatchObject[] patchObjects)
    {
        autoRollbackOneOffs = oneOffs;
        autoRollbackPatchObjects = patchObjects;
    }

    /**
     * The installed patches the session rolls back; null before the patches were merged.
     */
    public static OneOffEntry[] getAutoRollbackOneOffs()
    {
        return autoRollbackOneOffs;
    }

    public static PatchObject[] getAutoRollbackPatchObjects(String oracleHomePath)
    {
        return autoRollbackPatchObjects;
    }

    public static boolean isAutoRollbackNeeded()
    {
        throw new UnsupportedOperationException("issue 6");
    }

    /**
     * Where NApply copies the home's inventory: the session's patch storage, or in report mode,
     * which leaves the home as it is, an empty temporary folder.
     */
    public static String getBackupLoc(String oracleHomePath, String cookedID)
    {
        if (Rules.SystemWrite_continue())
            return getUtilSessionPatchStorageLocation(oracleHomePath, cookedID);
        try
        {
            File tmp = Files.createTempDirectory("napply_report").toFile();
            tmp.deleteOnExit();
            return tmp.getPath();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static void createUtilSessionPatchStorageLocation(String oracleHomePath, String cookedID)
    {
        if (Rules.SystemWrite_continue())
            new File(getUtilSessionPatchStorageLocation(oracleHomePath, cookedID)).mkdirs();
    }

    public static String getUtilSessionPatchStorageLocation(String oracleHomePath, String cookedID)
    {
        return OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedID);
    }

    /**
     * Makes the session's rlib folder, where the consolidated library regeneration keeps each
     * library as it was.
     */
    public static void setupRLibBackupDir(String oracleHomePath, String cookedID)
    {
        if (Rules.SystemWrite_continue())
            new File(getUtilSessionPatchStorageLocation(oracleHomePath, cookedID), "rlib").mkdirs();
    }

    /**
     * Adds the patch to the session's plist.xml.
     */
    public static void createAndUpdatePatchList(String oracleHomePath, String cookedID, PatchObject po, String session)
    {
        if (!Rules.SystemWrite_continue())
            return;
        File file = new File(getUtilSessionPatchStorageLocation(oracleHomePath, cookedID), "plist.xml");
        try
        {
            List<String> lines = file.isFile() ? Files.readAllLines(file.toPath())
                : new ArrayList<>(Arrays.asList("<patches session=\"" + session + "\">", "</patches>"));
            lines.add(lines.size() - 1, "  <patch id=\"" + po.getPatchID() + "\" unique_id=\"" + po.getPatchUniqID()
                      + "\" location=\"" + po.getPatchLocation() + "\"/>");
            Files.write(file.toPath(), lines);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static void warnRestoreMessage(String session, String patchStorageLoc, boolean restored)
    {
        if (restored)
            OLogger.warn(session + " failed: the home and its inventory were restored to what they were before"
                         + " the session (backup under \"" + patchStorageLoc + "\").");
        else
            OLogger.warn(session + " failed and could not restore the home: restore it by hand from \""
                         + patchStorageLoc + "\".");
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
