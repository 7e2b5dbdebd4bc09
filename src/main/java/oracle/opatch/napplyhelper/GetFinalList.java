package oracle.opatch.napplyhelper;

import java.util.Arrays;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * The patch objects of the patches to apply and of those to roll back.
 */
public class GetFinalList
{
    private NApplyData data;

    public GetFinalList(NApplyData data)
    {
        this.data = data;
    }

    /**
     * The patches to apply become the session's list, so that the prereqs pair each entry with
     * its patch object.
     */
    public void getFinal(String oracleHomePath, NApplyData data)
    {
        OneOffEntry[] apply = data.getApOneOffs();
        data.setPatchesToApply(apply);
        data.setApPatchObjects(OPatchUtilHelper.getPatchesToApply(oracleHomePath, apply, "NApply"));
        data.setArbPatchObjects(OPatchUtilHelper.getPatchesToApply(oracleHomePath, data.getRollbackPatches().getAllElements(), "NApply"));
        data.setFinalList(Arrays.toString(apply));
    }
}
