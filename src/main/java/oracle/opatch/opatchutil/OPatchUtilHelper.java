package oracle.opatch.opatchutil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.opatch.CopyAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.RacFileCreator;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.napplyhelper.NApplyData;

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

    /**
     * Whether the session rolls back installed patches that the incoming ones supersede.
     */
    public static boolean isAutoRollbackNeeded()
    {
        OneOffEntry[] entries = getAutoRollbackOneOffs();
        return (entries != null) && (entries.length > 0);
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
            List<String> paths = new ArrayList<>();
            for (CopyAction action : po.getAllIncludedCopyActions())
                paths.add(action.getPath());
            for (DeleteAction action : po.getDeleteActions())
                paths.add(action.getPath());
            for (String[] archive : po.getActions("archive", "library"))
                paths.add(archive[0]);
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
