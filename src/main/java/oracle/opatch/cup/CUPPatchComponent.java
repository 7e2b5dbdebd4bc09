package oracle.opatch.cup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.Rules;
import oracle.opatch.ipm.IPMServices;

/**
 * A home component that a CUP patch changes.
 */
public class CUPPatchComponent
{
    private final PatchObject patch;

    private final String name;

    public CUPPatchComponent(PatchObject patch, String name)
    {
        this.patch = patch;
        this.name = name;
    }

    /**
     * Keeps the component's installed version and patch level (name=version:patch_level) in the
     * patch's storage, cup.properties.
     */
    public void backupForRestore()
    {
        String oh = OPatchEnv.getOracleHome();
        File file = new File(OPatchEnv.getPatchStorageDirectoryPath(oh, patch.getCookedPatchID()), "cup.properties");
        if (!Rules.SystemWrite_continue())
            return;
        Properties prop = new Properties();
        for (PatchComponent c : IPMServices.load(oh).getComponents())
            if (c.getName().equals(name))
                prop.setProperty(name, c.getVersion() + ":" + c.getPatchLevel());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true))
        {
            prop.store(out, null);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
