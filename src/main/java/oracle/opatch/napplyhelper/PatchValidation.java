/*
 * Checks each incoming patch before anything is applied. The patch read from its location must
 * have a patch id and a unique id, and each file its copy actions name must exist under its files
 * directory. All reasons for one patch are gathered into one PatchValidationException, and the
 * first invalid patch ends the loop.
 */
package oracle.opatch.napplyhelper;

import java.io.File;

import oracle.opatch.CopyAction;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchValidationException;

/**
 * Step 1 of N-Apply: each incoming patch must have an id and a unique id, and the files its copy
 * actions name.
 */
public class PatchValidation
{
    private NApplyData data;

    public PatchValidation(NApplyData data)
    {
        this.data = data;
    }

    public void validatePatch(NApplyData data)
    {
        for (OneOffEntry entry : data.getPatchesToApply())
        {
            PatchObject po = new PatchObject(entry.getLocation());
            StringBuffer reason = new StringBuffer();
            if (po.getPatchID().isEmpty())
                reason.append(" its inventory.xml has no patch id.");
            if (po.getPatchUniqID().isEmpty())
                reason.append(" its inventory.xml has no unique patch id.");
            for (CopyAction ca : po.getAllIncludedCopyActions())
                if (!new File(entry.getLocation(), "files" + File.separator + ca.getPath()).isFile())
                    reason.append(" the file ").append(ca.getPath()).append(" of a copy action is missing.");
            if (reason.length() > 0)
                throw new PatchValidationException("The patch at \"" + entry.getLocation() + "\" is not valid:" + reason);
        }
    }
}
