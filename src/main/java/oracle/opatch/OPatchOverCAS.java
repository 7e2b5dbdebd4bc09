package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.NApply;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.twophase.ExitTwoPhaseException;
import oracle.opatch.twophase.TwoPhaseOperations;

/**
 * Two-phase patching over CAS. Phase one runs the session's checks in report mode, so the home's
 * files and inventory stay as they are, and stages the patches it would apply
 * (OPatchOverCASUtil.getStageLoc); phase two applies the staged patches as an ordinary apply does,
 * with CAS flow off, so init, scripts, make, backup and restore run.
 */
public enum OPatchOverCAS
{
    INSTANCE;

    /**
     * Phase one. The report of its run, with the SDK prereq results when an SDK caller set the
     * patches, is printed; the session's data is kept for NApply.legacy_process_binary.
     */
    public void prepareTwoPhasePatching(TwoPhaseOperations operation)
    {
        String oh = OPatchEnv.getOracleHome();
        boolean report = OPatchEnv.isReport();
        boolean casFlow = OPatchEnv.isCASFlow();
        OPatchEnv.incrementCASInitCounter();
        // until the stage is complete, a failure leaves none (cleanupCAS)
        OPatchEnv.setCASCleanupNeeded(true);
        OPatchOverCASUtil.cleanupCache(oh);
        NApplyData data = null;
        OPatchEnv.setReport(true);
        OPatchEnv.setCASFlow(true);
        OUSession.setPhaseOneReport(true);
        try
        {
            OLogger.printlnOnLog("OPatchOverCAS: phase one of " + operation + " runs in report mode.");
            data = NApply.legacy_process(oh);
            OUSession.printReport();
        }
        finally
        {
            OPatchEnv.setReport(report);
            OPatchEnv.setCASFlow(casFlow);
            OUSession.setPhaseOneReport(false);
        }
        OPatchEnv.setNapplyData(data);

        File stage = OPatchOverCASUtil.getStageLoc(oh);
        PatchObject[] patches = data.getApPatchObjects();
        try
        {
            for (PatchObject po : patches)
                new CopyInventory().copyDir(new File(po.getPatchLocation()), new File(stage, po.getPatchID()));
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot stage the patches under \"" + stage + "\": " + e.getMessage(), e);
        }
        OPatchEnv.setCASCleanupNeeded(false);
        OLogger.println("Phase one staged " + patches.length + " patch(es) under \"" + stage
                        + "\"; the home is unchanged. Phase two (-phase2) applies them.");
    }

    /**
     * Phase two: applies the staged patches. With no stage it throws ExitTwoPhaseException, and
     * the ordinary apply takes over.
     */
    public void commitTwoPhasePatching()
        throws ExitTwoPhaseException
    {
        String oh = OPatchEnv.getOracleHome();
        // the staged apply, like the legacy path that takes over with no stage, is the ordinary
        // apply, without CAS flow
        OPatchEnv.setCASFlow(false);
        File stage = OPatchOverCASUtil.getStageLoc(oh);
        File[] staged = stage.listFiles(File::isDirectory);
        if ((staged == null) || (staged.length == 0))
        {
            String msg = "Phase two found no stage of phase one under \"" + stage + "\"; OPatch runs the ordinary apply.";
            OLogger.printlnOnConsole(msg);
            throw new ExitTwoPhaseException(msg);
        }
        Arrays.sort(staged);
        PatchObject[] patches = new PatchObject[staged.length];
        for (int i = 0; i < staged.length; i++)
            patches[i] = new PatchObject(staged[i].getPath());
        NApply.legacy_process(oh, patches);
    }

    /**
     * Removes a stage that a failed phase one left half made.
     */
    public void cleanupCAS()
    {
        if (!OPatchEnv.isCASCleanupNeeded())
            return;
        OPatchOverCASUtil.cleanupCache(OPatchEnv.getOracleHome());
        OPatchEnv.setCASCleanupNeeded(false);
    }
}
