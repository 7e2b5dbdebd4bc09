package oracle.opatch.napplyhelper;

import java.util.Set;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqAPI;

/**
 * Reports the incoming patches that are already in the home; the conflict check keeps them out
 * of the patches to apply.
 */
public class CheckDuplicate
{
    private NApplyData data;

    public CheckDuplicate(NApplyData data)
    {
        this.data = data;
    }

    /**
     * True when every incoming patch of data is a duplicate, so nothing is left to apply.
     */
    public boolean check(String oracleHomePath, NApplyData data)
    {
        OneOffEntry[] installed = PrereqAPI.getInstalledOneOff(oracleHomePath);
        int duplicates = 0;
        for (OneOffEntry entry : data.getPatchesToApply())
        {
            OneOffEntry same = getDuplicateOf(entry, installed);
            if (same == null)
                continue;
            duplicates++;
            if (same.equals(entry))
                OLogger.println("Patch " + entry.getID() + " is a duplicate: it is already installed with the same unique id "
                                + entry.getPSENumber() + ". It is skipped.");
            else
                OLogger.println("Patch " + entry.getID() + " is skipped: installed patch " + same.getID()
                                + " already fixes all its bugs.");
        }
        if ((duplicates == 0) || (duplicates < data.getPatchesToApply().length))
            return false;
        OLogger.println("All the patches are already in the home: there is nothing to apply.");
        return true;
    }

    /**
     * The installed patch that the entry duplicates: the same id and unique id; with
     * -skip_duplicate, also one fixing exactly its bugs, and with -skip_subset one fixing all its
     * bugs. Null when none.
     */
    static OneOffEntry getDuplicateOf(OneOffEntry entry, OneOffEntry[] installed)
    {
        boolean byBugs = OPatchEnv.isSkipDuplicate() || OPatchEnv.isSkipSubset();
        Set<String> bugs = byBugs ? ConflictMatrixOutput.getBugs(new PatchObject(entry.getLocation())) : null;
        for (OneOffEntry h : installed)
        {
            if (h.equals(entry))
                return h;
            if (!byBugs)
                continue;
            Set<String> fixed = ConflictMatrixOutput.getBugs(new PatchObject(h.getLocation()));
            if ((OPatchEnv.isSkipSubset() && fixed.containsAll(bugs)) || (OPatchEnv.isSkipDuplicate() && fixed.equals(bugs)))
                return h;
        }
        return null;
    }
}
