package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oracle.opatch.MergedPatchObject;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqSet;

public class NApplyData
{
    public NApplyData()
    {
    }

    public static List<PatchObject> getPrereqPatchObject()
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public OneOffEntry[] getPatchesToApply()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void setPatchesToApply(OneOffEntry[] p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public int getModelCode()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setModelCode(int p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setBeforePohs(OneOffEntry[] p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setAfterPohs(OneOffEntry[] p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean isComposite()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public OneOffEntry[] getCompositeSubArray()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setCompositeIdenticalPatches(String[] p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public String[] getCompositeIdenticalPatches()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public String getActivePatch()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setPatchActions(HashSet[] p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public ConflictMatrixOutput getInterOutput()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public PrereqSet getCanGoPatches()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setCanGoPatches(PrereqSet p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public PrereqSet getRollbackPatches()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setRollbackPatches(PrereqSet p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean getRollbackFlag()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setRollbackFlag(boolean p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean getCanGoFlag()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setCanGoFlag(boolean p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public OneOffEntry[] getApOneOffs()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setApOneOffs(OneOffEntry[] p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean getMergedFlag()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean getNotNeedFlag()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public String getProceedList()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public String getHasAutoRollbackMsg()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public PatchObject[] getApPatchObjects()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public String getFinalList()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public MergedPatchObject getMpo()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public PatchObject[] getArbPatchObjects()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public ArrayList<PatchObject> getPatchesMerged()
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
