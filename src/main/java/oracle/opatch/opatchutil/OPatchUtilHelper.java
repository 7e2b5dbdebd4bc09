package oracle.opatch.opatchutil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.opatch.ApplySession;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.RacFileCreator;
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
    public static OneOffEntry[] getPatchesToApply(String oracleHomePath, String sessionName)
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
            OneOffEntry entry = new PatchObject(dir.getPath()).toOneOffEntry(oracleHomePath);
            if ((ids == null) || ids.contains(entry.getID()))
                entries.add(entry);
        }
        return entries.toArray(new OneOffEntry[0]);
    }

    public static PatchObject[] getPatchesToApply(String oracleHomePath, OneOffEntry[] entries, String sessionName)
    {
        PatchObject[] pos = new PatchObject[entries.length];
        for (int i = 0; i < entries.length; i++)
            pos[i] = new PatchObject(entries[i].getLocation());
        return pos;
    }

    public static String[] getPatchLocs(PatchObject[] patchObjects)
    {
        String[] locs = new String[patchObjects.length];
        for (int i = 0; i < patchObjects.length; i++)
            locs[i] = patchObjects[i].getPatchLocation();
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

    /**
     * Whether the session rolls back installed patches that the incoming ones supersede.
     */
    public static boolean isAutoRollbackNeeded()
    {
        OneOffEntry[] entries = getAutoRollbackOneOffs();
        return (entries != null) && (entries.length > 0);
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

    /**
     * Writes the file lists for the remote nodes (RacFileCreator names them) under the merged
     * patch's rac folder, unless -no_rac_file. What the patches touched (copied, deleted, archived
     * into, their inventory folder) goes to FP when the local home has it now, else to DP; FR and
     * DR are the same for the patches rolled back automatically; MP holds the folders of FP and
     * FR, RC each distinct make action of the patches.
     */
    public static void generateRacFiles(String oracleHomePath, PatchObject[] applyPatchObjects, String cookedPatchID,
                                        String sessionName) throws IOException
    {
        if (!OPatchEnv.isCreateRacFile())
            return;
        String racDir = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
        Files.createDirectories(Paths.get(racDir));
        Set<String> dirs = new TreeSet<>();
        writeRacLists(oracleHomePath, applyPatchObjects, RacFileCreator.getFPFinalName(racDir),
                      RacFileCreator.getDPFinalName(racDir), dirs);
        if (isAutoRollbackNeeded())
            writeRacLists(oracleHomePath, getAutoRollbackPatchObjects(oracleHomePath),
                          RacFileCreator.getFRFinalName(racDir), RacFileCreator.getDRFinalName(racDir), dirs);
        Files.write(Paths.get(RacFileCreator.getMPFinalName(racDir)), dirs);
        Set<String> commands = new LinkedHashSet<>();
        for (PatchObject po : applyPatchObjects)
            for (String[] make : po.getActions("make", "dir", "target"))
                commands.add("make -C '" + new File(oracleHomePath, make[0]).getPath() + "' " + make[1]);
        Files.write(Paths.get(RacFileCreator.getRCFinalName(racDir)), commands);
    }

    private static void writeRacLists(String oracleHomePath, PatchObject[] patchObjects, String copyList,
                                      String deleteList, Set<String> dirs) throws IOException
    {
        Set<String> copy = new LinkedHashSet<>();
        Set<String> delete = new LinkedHashSet<>();
        for (PatchObject po : patchObjects)
        {
            List<String> paths = ApplySession.paths(po);
            paths.add("inventory/oneoffs/" + po.getPatchID());
            for (String path : paths)
            {
                if (!new File(oracleHomePath, path).exists())
                    delete.add(path);
                else if (copy.add(path) && (new File(path).getParent() != null))
                    dirs.add(new File(path).getParent());
            }
        }
        Files.write(Paths.get(copyList), copy);
        Files.write(Paths.get(deleteList), delete);
    }
}
