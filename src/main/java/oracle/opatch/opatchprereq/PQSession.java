package oracle.opatch.opatchprereq;

import java.util.List;

import oracle.opatch.PatchObject;
import oracle.opatch.opatchsdk.FailedPrereqException;

public class PQSession
{
    public static List<PrereqResult> checkActiveFilesAndExecutablesAndPrint(String p0, List<PatchObject> p1) throws FailedPrereqException
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static List<PrereqResult> checkApplicableAndPrint(String p0, List<PatchObject> p1) throws FailedPrereqException
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkCentralInventoryLocationAndPrint()
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkConflictAgainstOHWithDetailAndPrint(String p0, List<PatchObject> p1) throws FailedPrereqException
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkConflictAmongPatchesAndPrint(String p0, List<PatchObject> p1) throws FailedPrereqException
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static List<PrereqResult> checkPatchShipHomeAndPrint(List<PatchObject> p0) throws FailedPrereqException
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkRequiredLibsAndPrint(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkForNooppatchesAndPrint(String p0, CheckNoOpPatchesOption p1, List<PatchObject> p2)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkIfRequiredDeleteActionExistAndPrint(String p0, List<PatchObject> p1)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkForIdenticalPatchInOracleHomeAndPrint(String p0, List<PatchObject> p1) throws FailedPrereqException
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static PrereqResult checkForInputValuesAndPrint(String p0, List<PatchObject> p1) throws FailedPrereqException
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
