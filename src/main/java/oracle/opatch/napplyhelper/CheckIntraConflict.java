/*
 * Checks the incoming patches against one another by building a conflict matrix with the same
 * array as rows and columns; if the result fails, the session stops with a RuntimeException that
 * carries the relation report.
 */
package oracle.opatch.napplyhelper;

import oracle.opatch.OneOffEntry;
import oracle.opatch.conflicttextualinterpreter.OracleHomeConflictMap;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqResult;

/**
 * Refuses incoming patches that conflict with each other.
 */
public class CheckIntraConflict
{
    private NApplyData data;

    public CheckIntraConflict(NApplyData data)
    {
        this.data = data;
    }

    public void doIntraCheck(String oracleHomePath, NApplyData data)
    {
        OneOffEntry[] incoming = data.getPatchesToApply();
        // Force is false, so the result is FAILED as soon as two distinct incoming patches
        // conflict; a row meets itself as NONE because equal entries are compared first.
        ConflictMatrixOutput output = new ConflictMatrixOutput(incoming, incoming, false);
        if (output.getResult() == PrereqResult.ExecuteStatus.FAILED)
            throw new RuntimeException("The patches to apply conflict with each other and cannot be applied together:\n"
                                       + OracleHomeConflictMap.getConflictReport(output));
    }
}
