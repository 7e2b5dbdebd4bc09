package oracle.opatch.opatchprereq;

import java.util.List;

import oracle.opatch.OneOffEntry;

public class ConflictMatrixOutput
{
    public PrereqResult.ExecuteStatus getResult()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public OneOffEntry[] getListOfPatchesToBeMerged()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public OneOffEntry[] getListOfPatchesThatCanGoNow()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public List<String> getListOfWorsePatches()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public OneOffEntry[] getListOfPatchesThatNeedToBeRollback()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public OneOffEntry[] getListOfPatchesNotNeeded()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public int getRowLength()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public int getColumnLength()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public String getRowPatchID(int p0, int p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public String getColumnPatchID(int p0, int p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public ConflictType getConflictType(int p0, int p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public enum ConflictType
    {
        BUG_SUPERSET;
    }
}
