/*
 * Prints the end of a session from the session data: the ids of the rolled-back patch objects and
 * the apply list, worded as what would happen in report mode, and a bugs report.
 */
package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.opatch.Bug;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;

/**
 * The end of the session: what was rolled back and applied, and under -force_conflict the bugs
 * that are no longer fixed.
 */
public class PrintApplyReport
{
    private NApplyData data;

    public PrintApplyReport(NApplyData data)
    {
        this.data = data;
    }

    public void printAppliedPatches(NApplyData data)
    {
        // Report mode changes only the wording; the same lists are printed.
        String mode = OPatchEnv.isReport() ? " would be " : " ";
        List<String> rolledBack = new ArrayList<>();
        for (PatchObject po : data.getArbPatchObjects())
            rolledBack.add(po.getPatchID());
        // The rollback line is left out when nothing is rolled back, but the applied line is
        // printed even for an empty list.
        if (!rolledBack.isEmpty())
            OLogger.println("Patches" + mode + "rolled back: " + rolledBack);
        OLogger.println("Patches" + mode + "applied: " + Arrays.toString(data.getApOneOffs()));
    }

    /**
     * The bugs of the rolled-back patches that no patch in the home fixes any more.
     */
    public void printBugsReport(NApplyData data)
    {
        List<OneOffEntry> after = Arrays.asList(data.getAfterPohs());
        Set<String> fixed = new HashSet<>();
        // A bug counts as fixed when any patch in afterPohs lists its id.
        for (OneOffEntry e : after)
            fixed.addAll(ConflictMatrixOutput.getBugs(new PatchObject(e.getLocation())));
        StringBuffer buff = new StringBuffer();
        // A rolled-back patch that is still among afterPohs, compared as a OneOffEntry of the
        // current home, is skipped. For each other rolled-back patch, every bug that no remaining
        // patch fixes is listed with its description and the id of that patch.
        for (PatchObject po : data.getArbPatchObjects())
            if (!after.contains(po.toOneOffEntry(OPatchEnv.getOracleHome())))
                for (Bug b : po.getBugsToFix())
                    if (!fixed.contains(b.getBugID()))
                        buff.append("   ").append(b.getBugID()).append(": ").append(b.getDesc())
                            .append(" (was fixed by patch ").append(po.getPatchID()).append(")\n");
        OLogger.println((buff.length() == 0) ? "Bugs report: every bug fixed before is still fixed."
                        : "Bugs report: these bugs are no longer fixed in the home:\n" + buff);
    }
}
