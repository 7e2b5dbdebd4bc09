package oracle.opatch;

import java.util.List;

public class PatchObject
{
    public String getCookedPatchID()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getPatchUniqID()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getPatchID()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getPatchLocation()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public OneOffEntry toOneOffEntry(String p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public Bug[] getBugsToFix()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void disableFuserCheck()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void disablePromptForShutdown()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void disablePromptForStartup()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void disableRestoreFileCreation()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void disableSystemCommandCheck()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void disableMakeAction()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void disableRegenerateLibrary()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public void disablePrePostInit()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public List<CopyAction> getAllIncludedCopyActions()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public PatchInventory getPatchInventory()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean isSqlRelatedActions()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean isOnlinePatch()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String[] getExecutables(String p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public static class PatchInventory
    {
        public boolean isSqlMigrate()
        {
            throw new UnsupportedOperationException("issue 3");
        }
    }
}
