/*
 * Holds the state that the steps of an N-Apply session pass along, through plain getters and
 * setters with no checks. CheckInterConflict sets the conflict result, the can-go and rollback
 * lists and their flags. ProcessLists turns can-go into apOneOffs and id strings. GetFinalList
 * makes apOneOffs the patches to apply and builds patch objects. CreateMergedPatch builds mpo from
 * those objects. Arrays and sets start empty, so a step can iterate before any setter ran;
 * interOutput, mpo and activePatch start null.
 */
package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oracle.opatch.MergedPatchObject;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * The shared state of an N-Apply session, passed to every step.
 */
public class NApplyData
{
    /**
     * Static, so it is shared by every NApplyData instance and kept across sessions in the same
     * JVM until set again.
     */
    private static List<PatchObject> prereqPatchObject = null;

    /**
     * The incoming patches that the conflict checks, PatchValidation and RunInit read.
     * GetFinalList replaces them with apOneOffs, so a check run after that step sees only the
     * patches left to apply.
     */
    private OneOffEntry[] patchesToApply = new OneOffEntry[0];
    private int modelCode = 1;
    private OneOffEntry[] beforePohs = new OneOffEntry[0];
    /**
     * PrintApplyReport counts a bug as still fixed when any of these patches lists it.
     */
    private OneOffEntry[] afterPohs = new OneOffEntry[0];
    private boolean composite = false;
    private OneOffEntry[] compositeSubArray = new OneOffEntry[0];
    private String[] compositeIdenticalPatches = new String[0];
    private String activePatch = null;
    private HashSet[] patchActions = new HashSet[0];
    /**
     * ConflictReporter's processFailMessage and processSucceedUI dereference this result, so
     * CheckInterConflict must have set it before they run.
     */
    private ConflictMatrixOutput interOutput = null;
    /**
     * After getAllRes this holds every incoming patch not found redundant, conflicting ones
     * included; after doInterCheck it holds only those the matrix let go.
     */
    private PrereqSet canGoPatches = new PrereqSet();
    /**
     * Installed patches that a can-go patch is a bug superset of, or conflicts with under force.
     * GetFinalList builds arbPatchObjects from them.
     */
    private PrereqSet rollbackPatches = new PrereqSet();
    /**
     * These flags record whether the matching list was non-empty when setLists ran; setting a list
     * later does not update its flag.
     */
    private boolean rollbackFlag = false;
    private boolean canGoFlag = false;
    /**
     * Copied from canGoPatches by processCanGo; if that has not run, GetFinalList installs an
     * empty apply list.
     */
    private OneOffEntry[] apOneOffs = new OneOffEntry[0];
    private boolean mergedFlag = false;
    private boolean notNeedFlag = false;
    /**
     * Ids, each preceded by one space; hasAutoRollbackMsg has the same form for the rollback list.
     */
    private String proceedList = "";
    private String hasAutoRollbackMsg = "";
    /**
     * Patch objects for apOneOffs and for the rollback list. CreateMergedPatch combines both
     * arrays, and PrintApplyReport lists the second array as rolled back.
     */
    private PatchObject[] apPatchObjects = new PatchObject[0];
    private PatchObject[] arbPatchObjects = new PatchObject[0];
    private String finalList = "";
    private MergedPatchObject mpo = null;
    private ArrayList<PatchObject> patchesMerged = new ArrayList<>();

    public NApplyData()
    {
    }

    /**
     * The patches that an SDK caller set for the session; null when none were set.
     */
    public static List<PatchObject> getPrereqPatchObject()
    {
        return prereqPatchObject;
    }

    public static void setPrereqPatchObject(List<PatchObject> patchObjects)
    {
        prereqPatchObject = patchObjects;
    }

    public OneOffEntry[] getPatchesToApply()
    {
        return patchesToApply;
    }

    public void setPatchesToApply(OneOffEntry[] patchesToApply)
    {
        this.patchesToApply = patchesToApply;
    }

    public int getModelCode()
    {
        return modelCode;
    }

    public void setModelCode(int modelCode)
    {
        this.modelCode = modelCode;
    }

    public OneOffEntry[] getBeforePohs()
    {
        return beforePohs;
    }

    public void setBeforePohs(OneOffEntry[] beforePohs)
    {
        this.beforePohs = beforePohs;
    }

    public OneOffEntry[] getAfterPohs()
    {
        return afterPohs;
    }

    public void setAfterPohs(OneOffEntry[] afterPohs)
    {
        this.afterPohs = afterPohs;
    }

    public boolean isComposite()
    {
        return composite;
    }

    public void setComposite(boolean composite)
    {
        this.composite = composite;
    }

    public OneOffEntry[] getCompositeSubArray()
    {
        return compositeSubArray;
    }

    public void setCompositeSubArray(OneOffEntry[] compositeSubArray)
    {
        this.compositeSubArray = compositeSubArray;
    }

    public String[] getCompositeIdenticalPatches()
    {
        return compositeIdenticalPatches;
    }

    public void setCompositeIdenticalPatches(String[] compositeIdenticalPatches)
    {
        this.compositeIdenticalPatches = compositeIdenticalPatches;
    }

    public String getActivePatch()
    {
        return activePatch;
    }

    public void setActivePatch(String activePatch)
    {
        this.activePatch = activePatch;
    }

    public HashSet[] getPatchActions()
    {
        return patchActions;
    }

    public void setPatchActions(HashSet[] patchActions)
    {
        this.patchActions = patchActions;
    }

    public ConflictMatrixOutput getInterOutput()
    {
        return interOutput;
    }

    public void setInterOutput(ConflictMatrixOutput interOutput)
    {
        this.interOutput = interOutput;
    }

    public PrereqSet getCanGoPatches()
    {
        return canGoPatches;
    }

    public void setCanGoPatches(PrereqSet canGoPatches)
    {
        this.canGoPatches = canGoPatches;
    }

    public PrereqSet getRollbackPatches()
    {
        return rollbackPatches;
    }

    public void setRollbackPatches(PrereqSet rollbackPatches)
    {
        this.rollbackPatches = rollbackPatches;
    }

    public boolean getRollbackFlag()
    {
        return rollbackFlag;
    }

    public void setRollbackFlag(boolean rollbackFlag)
    {
        this.rollbackFlag = rollbackFlag;
    }

    public boolean getCanGoFlag()
    {
        return canGoFlag;
    }

    public void setCanGoFlag(boolean canGoFlag)
    {
        this.canGoFlag = canGoFlag;
    }

    public OneOffEntry[] getApOneOffs()
    {
        return apOneOffs;
    }

    public void setApOneOffs(OneOffEntry[] apOneOffs)
    {
        this.apOneOffs = apOneOffs;
    }

    public boolean getMergedFlag()
    {
        return mergedFlag;
    }

    public void setMergedFlag(boolean mergedFlag)
    {
        this.mergedFlag = mergedFlag;
    }

    public boolean getNotNeedFlag()
    {
        return notNeedFlag;
    }

    public void setNotNeedFlag(boolean notNeedFlag)
    {
        this.notNeedFlag = notNeedFlag;
    }

    public String getProceedList()
    {
        return proceedList;
    }

    public void setProceedList(String proceedList)
    {
        this.proceedList = proceedList;
    }

    public String getHasAutoRollbackMsg()
    {
        return hasAutoRollbackMsg;
    }

    public void setHasAutoRollbackMsg(String hasAutoRollbackMsg)
    {
        this.hasAutoRollbackMsg = hasAutoRollbackMsg;
    }

    public PatchObject[] getApPatchObjects()
    {
        return apPatchObjects;
    }

    public void setApPatchObjects(PatchObject[] apPatchObjects)
    {
        this.apPatchObjects = apPatchObjects;
    }

    public PatchObject[] getArbPatchObjects()
    {
        return arbPatchObjects;
    }

    public void setArbPatchObjects(PatchObject[] arbPatchObjects)
    {
        this.arbPatchObjects = arbPatchObjects;
    }

    public String getFinalList()
    {
        return finalList;
    }

    public void setFinalList(String finalList)
    {
        this.finalList = finalList;
    }

    public MergedPatchObject getMpo()
    {
        return mpo;
    }

    public void setMpo(MergedPatchObject mpo)
    {
        this.mpo = mpo;
    }

    public ArrayList<PatchObject> getPatchesMerged()
    {
        return patchesMerged;
    }

    public void setPatchesMerged(ArrayList<PatchObject> patchesMerged)
    {
        this.patchesMerged = patchesMerged;
    }
}
