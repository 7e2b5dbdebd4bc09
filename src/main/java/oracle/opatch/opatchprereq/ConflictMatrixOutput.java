package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.opatch.Bug;
import oracle.opatch.CopyAction;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchactions.DeleteAction;

/**
 * The conflict result of patches (rows) against other patches (columns): the relation of each
 * pair and the lists that follow. Two patches conflict when they change a common file (copy or
 * delete of the same path) and neither fixes all the bugs of the other; the one that fixes all
 * the other's bugs is its superset.
 */
public class ConflictMatrixOutput
{
    private final OneOffEntry[] rows;
    private final OneOffEntry[] columns;
    private final ConflictType[][] types;
    private final boolean force;
    private final PrereqSet toBeMerged = new PrereqSet();
    private final PrereqSet canGoNow = new PrereqSet();
    private final PrereqSet rollback = new PrereqSet();
    private final PrereqSet notNeeded = new PrereqSet();
    private final List<String> worse = new ArrayList<>();

    /**
     * A row that a column is a superset of is not needed; the columns a row is a superset of are
     * to be rolled back. A row in conflict cannot go, unless force is set: then the columns it
     * conflicts with are to be rolled back too.
     */
    public ConflictMatrixOutput(OneOffEntry[] rows, OneOffEntry[] columns, boolean force)
    {
        this.rows = rows;
        this.columns = columns;
        this.force = force;
        types = new ConflictType[rows.length][columns.length];
        PatchObject[] cols = new PatchObject[columns.length];
        for (int j = 0; j < columns.length; j++)
            cols[j] = new PatchObject(columns[j].getLocation());
        for (int i = 0; i < rows.length; i++)
        {
            PatchObject row = new PatchObject(rows[i].getLocation());
            boolean conflict = false;
            boolean subset = false;
            for (int j = 0; j < columns.length; j++)
            {
                types[i][j] = rows[i].equals(columns[j]) ? ConflictType.NONE : getRelation(row, cols[j]);
                conflict = conflict || (types[i][j] == ConflictType.CONFLICT);
                subset = subset || (types[i][j] == ConflictType.BUG_SUBSET);
            }
            if (subset)
            {
                notNeeded.add(rows[i]);
                continue;
            }
            for (int j = 0; j < columns.length; j++)
            {
                if (types[i][j] == ConflictType.BUG_SUPERSET)
                    worse.add(columns[j].getID());
                if ((types[i][j] == ConflictType.BUG_SUPERSET) || (force && (types[i][j] == ConflictType.CONFLICT)))
                    rollback.add(columns[j]);
                if (types[i][j] == ConflictType.CONFLICT)
                {
                    toBeMerged.add(rows[i]);
                    toBeMerged.add(columns[j]);
                }
            }
            if (!conflict || force)
                canGoNow.add(rows[i]);
        }
    }

    public static ConflictType getRelation(PatchObject a, PatchObject b)
    {
        Set<String> common = getFiles(a);
        common.retainAll(getFiles(b));
        if (common.isEmpty())
            return ConflictType.NONE;
        Set<String> bugsA = getBugs(a);
        Set<String> bugsB = getBugs(b);
        if (bugsA.containsAll(bugsB))
            return ConflictType.BUG_SUPERSET;
        if (bugsB.containsAll(bugsA))
            return ConflictType.BUG_SUBSET;
        return ConflictType.CONFLICT;
    }

    public static Set<String> getBugs(PatchObject po)
    {
        Set<String> bugs = new HashSet<>();
        for (Bug b : po.getBugsToFix())
            bugs.add(b.getBugID());
        return bugs;
    }

    private static Set<String> getFiles(PatchObject po)
    {
        Set<String> files = new HashSet<>();
        for (CopyAction ca : po.getAllIncludedCopyActions())
            files.add(ca.getPath());
        for (DeleteAction da : po.getDeleteActions())
            files.add(da.getPath());
        return files;
    }

    /**
     * FAILED while a conflict stands, i.e. unless force was set.
     */
    public PrereqResult.ExecuteStatus getResult()
    {
        return ((toBeMerged.size() == 0) || force) ? PrereqResult.ExecuteStatus.PASSED : PrereqResult.ExecuteStatus.FAILED;
    }

    /**
     * The patches in conflict, rows and columns.
     */
    public OneOffEntry[] getListOfPatchesToBeMerged()
    {
        return toBeMerged.getAllElements();
    }

    public OneOffEntry[] getListOfPatchesThatCanGoNow()
    {
        return canGoNow.getAllElements();
    }

    /**
     * The ids of the columns that a row is a superset of.
     */
    public List<String> getListOfWorsePatches()
    {
        return worse;
    }

    public OneOffEntry[] getListOfPatchesThatNeedToBeRollback()
    {
        return rollback.getAllElements();
    }

    public OneOffEntry[] getListOfPatchesNotNeeded()
    {
        return notNeeded.getAllElements();
    }

    public int getRowLength()
    {
        return rows.length;
    }

    public int getColumnLength()
    {
        return columns.length;
    }

    /**
     * The row's patch; it is the same in every column.
     */
    public String getRowPatchID(int row, int column)
    {
        return rows[row].getID();
    }

    /**
     * The column's patch; it is the same in every row.
     */
    public String getColumnPatchID(int row, int column)
    {
        return columns[column].getID();
    }

    public OneOffEntry getRowEntry(int row)
    {
        return rows[row];
    }

    public OneOffEntry getColumnEntry(int column)
    {
        return columns[column];
    }

    public ConflictType getConflictType(int row, int column)
    {
        return types[row][column];
    }

    /**
     * The relation of a row's patch to a column's patch.
     */
    public enum ConflictType
    {
        BUG_SUPERSET, BUG_SUBSET, CONFLICT, NONE;
    }
}
