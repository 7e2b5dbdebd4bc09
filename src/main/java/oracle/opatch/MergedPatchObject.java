package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * The patches of one N-Apply session taken together: the session's cooked id, its prompts, the
 * backup it restores from, and the make and library actions run once for all its patches.
 */
public class MergedPatchObject
{
    private final String cookedID = "NApply_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());

    private final PatchObject[] applyPatches;

    private final PatchObject[] rollbackPatches;

    public MergedPatchObject(PatchObject[] applyPatches, PatchObject[] rollbackPatches)
    {
        this.applyPatches = applyPatches;
        this.rollbackPatches = rollbackPatches;
    }

    /**
     * Asks once when a patch needs the home's instances shut down; ExitOPatchException when the
     * user declines.
     */
    public RacProcessor.MinDowntimeNodeSelection promptForShutdown(String oracleHomePath, IIPMRWServices rwServices)
    {
        for (PatchObject po : applyPatches)
        {
            if (po.isShutdown() && !po.isDisabled("promptForShutdown"))
            {
                StringBuffer msg = new StringBuffer("Patch " + po.getPatchID() + " needs the instances of \""
                                                    + oracleHomePath + "\" shut down. Shut them down now.\n");
                if (!OPatchEnv.proceedWithOperationDefaultYes(msg))
                    throw new ExitOPatchException("The instances were not shut down.");
                break;
            }
        }
        return null;
    }

    /**
     * Tells the user the instances may start again when a patch needed them shut down.
     */
    public void promptForStartup(String oracleHomePath, IIPMRWServices rwServices)
    {
        for (PatchObject po : applyPatches)
        {
            if (po.isShutdown())
            {
                OLogger.println("The patches are applied: the instances of \"" + oracleHomePath + "\" may start again.");
                return;
            }
        }
    }

    public String getCookedPatchID()
    {
        return cookedID;
    }

    /**
     * Before anything changes, copies the home files that the given patches (triplet ids) change
     * to the session's restore folder and lists those that do not exist yet.
     */
    public void backupForRestore(String oracleHomePath, IIPMRWServices rwServices, String[] applyTriplets,
                                 String[] rollbackTriplets)
    {
        if (!Rules.SystemWrite_continue())
            return;
        List<String> triplets = new ArrayList<>(Arrays.asList(applyTriplets));
        triplets.addAll(Arrays.asList(rollbackTriplets));
        List<String> absent = new ArrayList<>();
        for (PatchObject po : allPatches())
        {
            if (!triplets.contains(po.toOneOffEntry(oracleHomePath).getTripletID()))
                continue;
            for (String path : ApplySession.paths(po))
            {
                if (new File(oracleHomePath, path).isFile())
                    CopyInventory.copyFile(new File(oracleHomePath, path), new File(restoreDir(oracleHomePath), path));
                else
                    absent.add(path);
            }
        }
        try
        {
            Files.write(new File(restoreDir(oracleHomePath) + "_absent.txt").toPath(), absent);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Puts back the files of the given patches and of the rolled-back ones as they were before
     * the session, and the inventory. False when that cannot be done.
     */
    public boolean restoreOH(String oracleHomePath, OneOffEntry[] patches)
    {
        if (!Rules.SystemWrite_continue())
            return true;
        List<OneOffEntry> wanted = Arrays.asList(patches);
        File inventory = new File(OPatchUtilHelper.getBackupLoc(oracleHomePath, cookedID), "inventory");
        try
        {
            List<String> absent = Files.readAllLines(new File(restoreDir(oracleHomePath) + "_absent.txt").toPath());
            if (!inventory.isDirectory())
                return false;
            for (PatchObject po : allPatches())
            {
                if (!wanted.contains(po.toOneOffEntry(oracleHomePath)) && !Arrays.asList(rollbackPatches).contains(po))
                    continue;
                for (String path : ApplySession.paths(po))
                {
                    File saved = new File(restoreDir(oracleHomePath), path);
                    if (saved.isFile())
                        CopyInventory.copyFile(saved, new File(oracleHomePath, path));
                    else if (absent.contains(path))
                        new File(oracleHomePath, path).delete();
                }
            }
            CopyInventory.delete(new File(oracleHomePath, "inventory"));
            new CopyInventory().copyDir(inventory, new File(oracleHomePath, "inventory"));
            return true;
        }
        catch (IOException | RuntimeException e)
        {
            OLogger.printStackTrace(e);
            return false;
        }
    }

    /**
     * Restores the files of all the session's patches and the inventory.
     */
    public boolean restoreOH(String oracleHomePath)
    {
        OneOffEntry[] all = new OneOffEntry[applyPatches.length];
        for (int i = 0; i < all.length; i++)
            all[i] = applyPatches[i].toOneOffEntry(oracleHomePath);
        return restoreOH(oracleHomePath, all);
    }

    /**
     * Runs each distinct make action (dir, target) of the patches whose own make was disabled, once.
     */
    public void invokeConsolidatedMake(String oracleHomePath, PatchObject[] patches)
    {
        Set<String> done = new HashSet<>();
        for (PatchObject po : patches)
            for (String[] m : po.getActions("make", "dir", "target"))
                if (po.isDisabled("makeAction") && done.add(m[0] + "\n" + m[1]))
                    make(oracleHomePath, m);
    }

    /**
     * Puts each archive action's object into its library, for the patches whose own library
     * regeneration was disabled; keeps each library as it was under the session's rlib folder.
     */
    public void invokeConsolidatedRLib(String oracleHomePath, PatchObject[] patches)
    {
        File rlib = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedID), "rlib");
        for (PatchObject po : patches)
        {
            for (String[] a : po.getActions("archive", "library", "object"))
            {
                if (!po.isDisabled("regenerateLibrary") || !Rules.SystemWrite_continue())
                    continue;
                if (new File(oracleHomePath, a[0]).isFile() && !new File(rlib, a[0]).exists())
                    CopyInventory.copyFile(new File(oracleHomePath, a[0]), new File(rlib, a[0]));
                archive(oracleHomePath, po, a);
            }
        }
    }

    /**
     * make -C &lt;home&gt;/&lt;dir&gt; &lt;target&gt;
     */
    static void make(String oracleHomePath, String[] dirAndTarget)
    {
        if (Rules.SystemWrite_continue())
            OPatchSessionHelper.runCommand(new File(oracleHomePath), new String[0], "make", "-C",
                                           new File(oracleHomePath, dirAndTarget[0]).getPath(), dirAndTarget[1]);
    }

    /**
     * ar rv &lt;home&gt;/&lt;library&gt; &lt;patch&gt;/files/&lt;object&gt;
     */
    static void archive(String oracleHomePath, PatchObject po, String[] libraryAndObject)
    {
        File library = new File(oracleHomePath, libraryAndObject[0]);
        library.getParentFile().mkdirs();
        OPatchSessionHelper.runCommand(new File(oracleHomePath), new String[0], "ar", "rv", library.getPath(),
                                       new File(po.getPatchLocation(), "files/" + libraryAndObject[1]).getPath());
    }

    private File restoreDir(String oracleHomePath)
    {
        return new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedID), "restore");
    }

    private List<PatchObject> allPatches()
    {
        List<PatchObject> all = new ArrayList<>(Arrays.asList(applyPatches));
        all.addAll(Arrays.asList(rollbackPatches));
        return all;
    }

    /**
     * Rolling (one node after the other) only when every patch is.
     */
    public boolean isRolling()
    {
        for (PatchObject po : applyPatches)
            if (!po.isRolling())
                return false;
        return true;
    }

    public boolean isShutdown()
    {
        return !getShutdownMsg().isEmpty();
    }

    /**
     * A patch that migrates the database's SQL needs all the nodes patched at once.
     */
    public boolean forceAllNodeMode()
    {
        for (PatchObject po : applyPatches)
            if (po.getPatchInventory().isSqlMigrate())
                return true;
        return false;
    }

    /**
     * Names the patches that need the instances shut down; empty when none does.
     */
    public String getShutdownMsg()
    {
        StringBuffer ids = new StringBuffer();
        for (PatchObject po : applyPatches)
            if (po.isShutdown())
                ids.append(ids.length() == 0 ? "" : ", ").append(po.getPatchID());
        return (ids.length() == 0) ? "" : "Patch(es) " + ids + " need the instances of this home shut down.";
    }
}
