package oracle.opatch;

import oracle.opatch.twophase.TwoPhaseOperations;

public enum OPatchOverCAS
{
    INSTANCE;
    public void prepareTwoPhasePatching(TwoPhaseOperations p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public void commitTwoPhasePatching()
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public void cleanupCAS()
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
