package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.opatch.MergedPatchObject;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * N-Apply step: takes the patches to apply and those to roll back together as the session's
 * MergedPatchObject.
 */
public class CreateMergedPatch
{
    public CreateMergedPatch(NApplyData data)
    {
    }

    public void merge(String oracleHomePath, NApplyData data)
    {
        data.setMpo(new MergedPatchObject(data.getApPatchObjects(), data.getArbPatchObjects()));
        data.setPatchesMerged(new ArrayList<>(Arrays.asList(data.getApPatchObjects())));
        OPatchUtilHelper.setAutoRollback(data.getRollbackPatches().getAllElements(), data.getArbPatchObjects());
    }
}
