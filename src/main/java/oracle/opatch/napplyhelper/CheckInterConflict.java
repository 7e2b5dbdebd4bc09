package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * The incoming patches against the installed ones, duplicates left out: fills the conflict
 * result and the can-go and rollback lists of the data.
 */
public class CheckInterConflict
{
    private NApplyData data;

    public CheckInterConflict(NApplyData data)
    {
        this.data = data;
    }

    /**
     * Incoming patches in conflict stay in the can-go list here; doInterCheck decides on them.
     */
    public void getAllRes(String oracleHomePath, NApplyData data)
    {
        ConflictMatrixOutput output = evaluate(oracleHomePath, data, false);
        PrereqSet notNeeded = new PrereqSet(output.getListOfPatchesNotNeeded());
        PrereqSet canGo = new PrereqSet();
        for (int i = 0; i < output.getRowLength(); i++)
            if (!notNeeded.contains(output.getRowEntry(i)))
                canGo.add(output.getRowEntry(i));
        setLists(data, output, canGo);
    }

    /**
     * Evaluates again under the force-conflict flag as it is now: with it, the installed patches
     * in conflict are rolled back; without it, the incoming ones in conflict do not go. True when
     * no conflict stands.
     */
    public boolean doInterCheck(String oracleHomePath, NApplyData data)
    {
        ConflictMatrixOutput output = evaluate(oracleHomePath, data, OPatchEnv.isForceConflict());
        setLists(data, output, new PrereqSet(output.getListOfPatchesThatCanGoNow()));
        return output.getResult() == PrereqResult.ExecuteStatus.PASSED;
    }

    private static ConflictMatrixOutput evaluate(String oracleHomePath, NApplyData data, boolean force)
    {
        OneOffEntry[] installed = PrereqAPI.getInstalledOneOff(oracleHomePath);
        List<OneOffEntry> incoming = new ArrayList<>();
        for (OneOffEntry entry : data.getPatchesToApply())
            if (CheckDuplicate.getDuplicateOf(entry, installed) == null)
                incoming.add(entry);
        return new ConflictMatrixOutput(incoming.toArray(new OneOffEntry[0]), installed, force);
    }

    private static void setLists(NApplyData data, ConflictMatrixOutput output, PrereqSet canGo)
    {
        data.setInterOutput(output);
        data.setCanGoPatches(canGo);
        data.setCanGoFlag(canGo.size() != 0);
        data.setRollbackPatches(new PrereqSet(output.getListOfPatchesThatNeedToBeRollback()));
        data.setRollbackFlag(data.getRollbackPatches().size() != 0);
        data.setNotNeedFlag(output.getListOfPatchesNotNeeded().length != 0);
        data.setMergedFlag(output.getListOfPatchesToBeMerged().length != 0);
    }
}
