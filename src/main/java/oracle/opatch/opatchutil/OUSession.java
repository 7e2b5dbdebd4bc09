package oracle.opatch.opatchutil;

import java.util.List;

import oracle.opatch.PatchObject;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchsdk.OPatchTarget;

public class OUSession
{
    public static String getPatchBaseDir()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isPhaseOneReport()
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void addNApplyPatchesToReport(PatchObject[] p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void addPrereqResultArray(String p0, List<PrereqResult> p1)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void addApplyPrereqResultStatus(String p0, OPatchTarget.StatusCheck p1)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void addApplyPrereqResult(String p0, PrereqResult p1)
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
