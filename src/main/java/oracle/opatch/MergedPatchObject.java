package oracle.opatch;

import oracle.opatch.ipm.IIPMRWServices;

public class MergedPatchObject
{
    public RacProcessor.MinDowntimeNodeSelection promptForShutdown(String p0, IIPMRWServices p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public void promptForStartup(String p0, IIPMRWServices p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public String getCookedPatchID()
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public void backupForRestore(String p0, IIPMRWServices p1, String[] p2, String[] p3)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public boolean restoreOH(String p0, OneOffEntry[] p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public boolean restoreOH(String p0)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public void invokeConsolidatedMake(String p0, PatchObject[] p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public void invokeConsolidatedRLib(String p0, PatchObject[] p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public boolean isRolling()
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean isShutdown()
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean forceAllNodeMode()
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public String getShutdownMsg()
    {
        throw new UnsupportedOperationException("issue 6");
    }
}
