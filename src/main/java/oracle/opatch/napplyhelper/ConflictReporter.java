/*
 * Prints the outcome of the check of the incoming patches against the installed ones, reading the
 * conflict result and rollback list stored in the session data. processFailUI prints the relation
 * report once per result, processFailMessage names the patches in conflict, and processSucceedUI
 * prints the relations, the patches not needed and the rollback list after a pass.
 */
package oracle.opatch.napplyhelper;

import java.util.Arrays;

import oracle.opatch.conflicttextualinterpreter.OracleHomeConflictMap;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;

/**
 * Prints the conflict result of the incoming patches against the installed ones.
 */
public class ConflictReporter
{
    /**
     * The result printed last, compared by reference, so a new result object from another
     * evaluation is printed again even when its content is the same.
     */
    private static ConflictMatrixOutput shown = null;

    /**
     * Prints the relations of the result; a result already printed is not printed again.
     */
    public static void processFailUI(NApplyData data)
    {
        if (data.getInterOutput() == shown)
            return;
        shown = data.getInterOutput();
        OLogger.println("Conflicts with the patches in the home:\n" + OracleHomeConflictMap.getConflictReport(shown));
    }

    public static void processFailMessage(NApplyData data)
    {
        OLogger.println("Patches in conflict: " + Arrays.toString(data.getInterOutput().getListOfPatchesToBeMerged())
                        + ". The incoming ones are not applied, unless -force_conflict is given: then the installed"
                        + " ones are rolled back first.");
    }

    public static void processSucceedUI(NApplyData data, boolean conflictPrinted)
    {
        ConflictMatrixOutput output = data.getInterOutput();
        String report = OracleHomeConflictMap.getConflictReport(output);
        // conflictPrinted lets a caller skip the relation report when it was printed already; an
        // empty report prints no heading.
        if (!conflictPrinted && (report.length() > 0))
            OLogger.println("Relations with the patches in the home:\n" + report);
        if (output.getListOfPatchesNotNeeded().length > 0)
            OLogger.println("These patches are not needed, patches in the home already fix all their bugs: "
                            + Arrays.toString(output.getListOfPatchesNotNeeded()));
        if (data.getRollbackPatches().size() > 0)
            OLogger.println("These patches in the home will be rolled back: " + data.getRollbackPatches());
    }
}
