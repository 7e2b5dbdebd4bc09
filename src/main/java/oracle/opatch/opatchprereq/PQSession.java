/*
 * Runs the SDK's phase-one prerequisite checks for a home and a list of patches, logs each
 * PrereqResult through OLogger and hands it back. Per-patch checks return one result per patch in
 * list order, and whole-set checks return a single result. Most checks delegate to PrereqAPI or
 * build a pass/fail result with PrereqAPI.result. The conflict checks first turn the patches into
 * OneOffEntry arrays, then read the status of a ConflictMatrixOutput. The class has no fields;
 * checkRequiredLibsAndPrint reads the patch list held by NApplyData.getPrereqPatchObject rather
 * than taking one as a parameter.
 */
package oracle.opatch.opatchprereq;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.opatch.CopyAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.conflicttextualinterpreter.OracleHomeConflictMap;
import oracle.opatch.napplyhelper.CheckInterConflict;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.FailedPrereqException;

/**
 * The prereq checks of the SDK's phase-one report: each runs a check, prints its result and
 * returns it. A null patch list is an empty one.
 */
public class PQSession
{
    /**
     * Logs the result in its toString form, such as "name: FAILED (detail)", and returns the same
     * object so that a check can be wrapped in one expression.
     */
    private static PrereqResult print(PrereqResult result)
    {
        OLogger.println(result.toString());
        return result;
    }

    private static List<PatchObject> orEmpty(List<PatchObject> patches)
    {
        // The shared empty list must only be read. With it, a null list makes the loops run zero
        // times, so the per-patch checks return an empty list.
        return (patches == null) ? Collections.emptyList() : patches;
    }

    public static List<PrereqResult> checkActiveFilesAndExecutablesAndPrint(String oracleHomePath, List<PatchObject> patches) throws FailedPrereqException
    {
        List<PrereqResult> results = new ArrayList<>();
        for (PatchObject po : orEmpty(patches))
            results.add(print(PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath, po)));
        return results;
    }

    public static List<PrereqResult> checkApplicableAndPrint(String oracleHomePath, List<PatchObject> patches) throws FailedPrereqException
    {
        List<PrereqResult> results = new ArrayList<>();
        for (PatchObject po : orEmpty(patches))
            results.add(print(PrereqAPI.checkApplicableIgnoreMisingOptionalComp(oracleHomePath, new PatchObject[]{po})));
        return results;
    }

    /**
     * The folder that the pointer file names holds a central inventory.
     */
    public static PrereqResult checkCentralInventoryLocationAndPrint()
    {
        // getCentralInventory returns null when the pointer file can't be read or names no
        // inventory_loc.
        File inv = PrereqAPI.getCentralInventory(OPatchEnv.getInvPtrLoc());
        // The short-circuit makes a null folder count as not found; the detail then reads "null"
        // through String.valueOf.
        boolean found = (inv != null) && new File(inv, "ContentsXML" + File.separator + "inventory.xml").isFile();
        return print(PrereqAPI.result("The central inventory is in place", found, String.valueOf(inv)));
    }

    private static PrereqResult conflictResult(String name, ConflictMatrixOutput output)
    {
        // Any status other than FAILED passes, including NOT_EXECUTED. The conflict report is
        // built only when the check failed.
        boolean passed = output.getResult() != PrereqResult.ExecuteStatus.FAILED;
        return print(PrereqAPI.result(name, passed, passed ? null : OracleHomeConflictMap.getConflictReport(output)));
    }

    private static OneOffEntry[] entries(String oracleHomePath, List<PatchObject> patches)
    {
        List<OneOffEntry> entries = new ArrayList<>();
        for (PatchObject po : orEmpty(patches))
            entries.add(po.toOneOffEntry(oracleHomePath));
        return entries.toArray(new OneOffEntry[0]);
    }

    public static PrereqResult checkConflictAgainstOHWithDetailAndPrint(String oracleHomePath, List<PatchObject> patches) throws FailedPrereqException
    {
        NApplyData data = new NApplyData();
        // getAllRes gets the same NApplyData whose patches were just set, and the outcome is read
        // back from it afterwards, so these steps must stay in this order.
        data.setPatchesToApply(entries(oracleHomePath, patches));
        new CheckInterConflict(data).getAllRes(oracleHomePath, data);
        return conflictResult("No conflict with the installed patches", data.getInterOutput());
    }

    public static PrereqResult checkConflictAmongPatchesAndPrint(String oracleHomePath, List<PatchObject> patches) throws FailedPrereqException
    {
        OneOffEntry[] incoming = entries(oracleHomePath, patches);
        // Passing the same array as both sides compares the incoming patches with each other
        // instead of with the home.
        return conflictResult("No conflict among the patches", new ConflictMatrixOutput(incoming, incoming, false));
    }

    /**
     * Each patch folder holds its inventory and the files its copy actions name.
     */
    public static List<PrereqResult> checkPatchShipHomeAndPrint(List<PatchObject> patches) throws FailedPrereqException
    {
        List<PrereqResult> results = new ArrayList<>();
        for (PatchObject po : orEmpty(patches))
        {
            List<String> missing = new ArrayList<>();
            // Each copy action's path is looked up under the patch's files folder. For example, a
            // patch at /p/123 with a copy of lib/x.so needs /p/123/files/lib/x.so to be a regular
            // file.
            for (CopyAction c : po.getAllIncludedCopyActions())
                if (!new File(po.getPatchLocation(), "files" + File.separator + c.getPath()).isFile())
                    missing.add(c.getPath());
            results.add(print(PrereqAPI.result("Patch " + po.getPatchID() + " holds its files", missing.isEmpty(),
                                               missing.isEmpty() ? null : "missing: " + missing)));
        }
        return results;
    }

    /**
     * The libraries that the SDK's patches archive into are in the home.
     */
    public static PrereqResult checkRequiredLibsAndPrint(String oracleHomePath)
    {
        List<String> missing = new ArrayList<>();
        // Each archive action's first value is checked as a file path relative to the home.
        for (PatchObject po : orEmpty(NApplyData.getPrereqPatchObject()))
            for (String[] a : po.getActions("archive", "library"))
                if (!new File(oracleHomePath, a[0]).isFile())
                    missing.add(a[0]);
        return print(PrereqAPI.result("The libraries to update are in the home", missing.isEmpty(),
                                      missing.isEmpty() ? null : "missing: " + missing));
    }

    /**
     * IF_ALL_NO_OPS fails when every patch is a no-op, IF_SOME_NO_OPS when some but not all are,
     * IF_NONE_NO_OPS when any is.
     */
    public static PrereqResult checkForNooppatchesAndPrint(String oracleHomePath, CheckNoOpPatchesOption option, List<PatchObject> patches)
    {
        List<String> noOps = new ArrayList<>();
        for (PatchObject po : orEmpty(patches))
            if (PrereqAPI.isNoOpPatch(oracleHomePath, po))
                noOps.add(po.getPatchID());
        // Example with 3 patches of which 1 is a no-op: IF_ALL_NO_OPS passes (1 ≠ 3),
        // IF_SOME_NO_OPS fails (1 < 3), and any other option fails. If all 3 are no-ops, only
        // IF_SOME_NO_OPS passes. An empty list passes under every option. A null option takes the
        // last branch. The detail lists the no-ops even when the check passes.
        int all = orEmpty(patches).size();
        boolean failed = (option == CheckNoOpPatchesOption.IF_ALL_NO_OPS) ? (all > 0) && (noOps.size() == all)
            : (option == CheckNoOpPatchesOption.IF_SOME_NO_OPS) ? !noOps.isEmpty() && (noOps.size() < all)
            : !noOps.isEmpty();
        return print(PrereqAPI.result("No-op patches (" + option + ")", !failed, noOps.isEmpty() ? null : "no-ops: " + noOps));
    }

    public static PrereqResult checkIfRequiredDeleteActionExistAndPrint(String oracleHomePath, List<PatchObject> patches)
    {
        // A null list becomes an empty array.
        return print(PrereqAPI.checkIfRequiredDeleteActionExist(oracleHomePath, orEmpty(patches).toArray(new PatchObject[0])));
    }

    public static PrereqResult checkForIdenticalPatchInOracleHomeAndPrint(String oracleHomePath, List<PatchObject> patches) throws FailedPrereqException
    {
        List<String> identical = new ArrayList<>();
        // contains matches by OneOffEntry.equals against the home's installed entries.
        List<?> installed = Arrays.asList(PrereqAPI.getInstalledOneOff(oracleHomePath));
        for (PatchObject po : orEmpty(patches))
            if (installed.contains(po.toOneOffEntry(oracleHomePath)))
                identical.add(po.getPatchID());
        return print(PrereqAPI.result("No patch is installed already", identical.isEmpty(),
                                      identical.isEmpty() ? null : "installed: " + identical));
    }

    /**
     * A home and at least one patch, each with an id and a unique id.
     */
    public static PrereqResult checkForInputValuesAndPrint(String oracleHomePath, List<PatchObject> patches) throws FailedPrereqException
    {
        // Needs a non-null path to an existing folder and at least one patch.
        boolean ok = (oracleHomePath != null) && new File(oracleHomePath).isDirectory() && !orEmpty(patches).isEmpty();
        for (PatchObject po : orEmpty(patches))
            ok = ok && !po.getPatchID().isEmpty() && !po.getPatchUniqID().isEmpty();
        return print(PrereqAPI.result("The home and the patches are given", ok, oracleHomePath));
    }
}
