package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPMServices;
import oracle.opatch.napplyhelper.RunConsolidatedScripts;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * The apply of one patch to the home: rolls back the installed patches it supersedes, backs up
 * the home files it replaces under .patch_storage/&lt;cooked id&gt;/backup, copies and deletes, and
 * records the patch in the inventory. Only OPatchACL calls it.
 */
public class ApplySession
    extends OPatchSession
{
    void process(String patchLoc, String oracleHomePath, PatchObject po)
    {
        if (!Rules.SystemWrite_continue())
        {
            OLogger.printlnOnLog("Report mode: patch " + po.getPatchID() + " is not applied.");
            return;
        }
        OLogger.println("Applying patch " + po.getPatchID() + "...");
        try
        {
            change(patchLoc, oracleHomePath, po);
        }
        catch (RuntimeException e)
        {
            // the home may be half changed: an Error makes NApply restore it, even for its first patch
            Error err = new Error(e.getMessage(), e);
            err.setStackTrace(e.getStackTrace());
            throw err;
        }
    }

    /**
     * Throws an Error when a file of the patches is not as the patches have it (the last patch
     * that names a file decides) or a patch is not in the inventory.
     */
    void verifyApply(IIPMRWServices rwServices, String oracleHomePath, PatchObject[] patches)
    {
        if (!Rules.SystemWrite_continue())
            return;
        List<OneOffEntry> installed = Arrays.asList(IPMServices.load(oracleHomePath).getInstalledPatches());
        Map<String, File> expected = new LinkedHashMap<>();
        for (PatchObject po : patches)
        {
            if (!installed.contains(po.toOneOffEntry(oracleHomePath)))
                throw new Error("Patch " + po.getPatchID() + " is not in the inventory of " + oracleHomePath + ".");
            for (CopyAction c : po.getAllIncludedCopyActions())
                expected.put(c.getPath(), new File(po.getPatchLocation(), "files/" + c.getPath()));
            for (DeleteAction d : po.getDeleteActions())
                expected.put(d.getPath(), null);
        }
        for (Map.Entry<String, File> e : expected.entrySet())
        {
            File f = new File(oracleHomePath, e.getKey());
            boolean ok;
            try
            {
                ok = (e.getValue() == null) ? !f.exists() : (Files.mismatch(f.toPath(), e.getValue().toPath()) == -1);
            }
            catch (IOException ex)
            {
                ok = false;
            }
            if (!ok)
                throw new Error("The home's " + e.getKey() + " is not as the applied patches have it.");
        }
    }

    private static void change(String patchLoc, String oracleHomePath, PatchObject po)
    {
        for (PatchObject arb : OPatchUtilHelper.getAutoRollbackPatchObjects(oracleHomePath))
            if (supersedes(po, arb) && new File(IPMServices.getOneOffsDir(oracleHomePath), arb.getPatchID()).isDirectory())
                rollback(oracleHomePath, arb);

        String cookedID = po.getCookedPatchID();
        File original = new File(OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedID));
        List<String> kept = new ArrayList<>(Arrays.asList("etc/config/inventory.xml", "etc/config/actions.xml"));
        kept.addAll(po.getValues("sql", "apply"));
        kept.addAll(po.getValues("sql", "rollback"));
        for (String path : kept)
            if (!path.isEmpty() && new File(patchLoc, path).isFile())
                CopyInventory.copyFile(new File(patchLoc, path), new File(original, path));

        File backup = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedID), "backup");
        CopyInventory.delete(backup);
        for (String path : paths(po))
            if (new File(oracleHomePath, path).isFile())
                CopyInventory.copyFile(new File(oracleHomePath, path), new File(backup, path));

        for (CopyAction c : po.getAllIncludedCopyActions())
            CopyInventory.copyFile(new File(patchLoc, "files/" + c.getPath()), new File(oracleHomePath, c.getPath()));
        for (DeleteAction d : po.getDeleteActions())
            new File(oracleHomePath, d.getPath()).delete();
        if (!po.isDisabled("regenerateLibrary"))
            for (String[] a : po.getActions("archive", "library", "object"))
                MergedPatchObject.archive(oracleHomePath, po, a);
        if (!po.isDisabled("makeAction"))
            for (String[] m : po.getActions("make", "dir", "target"))
                MergedPatchObject.make(oracleHomePath, m);
        if (!po.isDisabled("prePostInit"))
            RunConsolidatedScripts.runPatchScripts(oracleHomePath, po, "post");

        File config = new File(IPMServices.getOneOffsDir(oracleHomePath), po.getPatchID() + "/etc/config");
        CopyInventory.copyFile(new File(patchLoc, "etc/config/inventory.xml"), new File(config, "inventory.xml"));
        if (new File(patchLoc, "etc/config/actions.xml").isFile())
            CopyInventory.copyFile(new File(patchLoc, "etc/config/actions.xml"), new File(config, "actions.xml"));
    }

    /**
     * The home paths a patch changes: its copies, deletes and archive libraries.
     */
    public static List<String> paths(PatchObject po)
    {
        List<String> paths = new ArrayList<>();
        for (CopyAction c : po.getAllIncludedCopyActions())
            paths.add(c.getPath());
        for (DeleteAction d : po.getDeleteActions())
            paths.add(d.getPath());
        for (String[] a : po.getActions("archive", "library"))
            paths.add(a[0]);
        return paths;
    }

    /**
     * An installed patch is superseded when the patch names it as regressed or changes one of
     * its files.
     */
    private static boolean supersedes(PatchObject po, PatchObject installed)
    {
        List<String> common = paths(po);
        common.retainAll(paths(installed));
        return !common.isEmpty() || po.getValues("regresses", "id").contains(installed.getPatchID());
    }

    /**
     * Puts back the files an installed patch backed up, removes those it added and its
     * inventory folder.
     */
    private static void rollback(String oracleHomePath, PatchObject installed)
    {
        OLogger.println("Rolling back patch " + installed.getPatchID() + "...");
        File backup = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, installed.getCookedPatchID()), "backup");
        for (String path : paths(installed))
        {
            if (new File(backup, path).isFile())
                CopyInventory.copyFile(new File(backup, path), new File(oracleHomePath, path));
            else
                new File(oracleHomePath, path).delete();
        }
        CopyInventory.delete(new File(IPMServices.getOneOffsDir(oracleHomePath), installed.getPatchID()));
    }
}
