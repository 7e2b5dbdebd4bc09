package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.ipm.IPMServices;

public class PrereqAPI
{
    public static boolean isRequiredComponentMissing(String p0, PatchObject p1, Vector<Object> p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isAtleastOneComponentMissing(String p0, PatchObject p1, List<PatchComponent> p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isAllComponentsNotRequiredToProcess(String p0, PatchObject p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isNoOpPatch(String p0, PatchObject p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void checkFileVersions(String p0, PatchObject[] p1, Vector<String> p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkIfRequiredDeleteActionExist(String p0, PatchObject[] p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static OneOffEntry[] getInstalledOneOff(String p0)
    {
        return IPMServices.load(p0).getInstalledPatches();
    }

    public static void setRegressedDependents(String p0, OneOffEntry[] p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkSystemSpace(String p0, OneOffEntry[] p1, String[] p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkPatchApplicableOnCurrentPlatform(String p0, PatchObject[] p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkSystemCommandAvailable(String p0, OneOffEntry p1, String[] p2)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkActiveFilesAndExecutables(String p0, PatchObject p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static PrereqResult checkApplicableIgnoreMisingOptionalComp(String p0, PatchObject[] p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    static PrereqResult result(String name, boolean passed, String detail)
    {
        return new PrereqResult(name, passed ? PrereqResult.ExecuteStatus.PASSED : PrereqResult.ExecuteStatus.FAILED, detail);
    }

    /**
     * The central inventory folder that a pointer file names with a line inventory_loc=&lt;dir&gt;;
     * null when it names none.
     */
    static File getCentralInventory(String pointerFile)
    {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(pointerFile))
        {
            props.load(in);
        }
        catch (IOException e)
        {
            return null;
        }
        String loc = props.getProperty("inventory_loc");
        return ((loc == null) || loc.isBlank()) ? null : new File(loc.trim());
    }

    /**
     * Fails while processes run programs from the home.
     */
    public static PrereqResult checkActiveServices(String oracleHomePath)
    {
        String prefix = new File(oracleHomePath).getAbsolutePath() + File.separator;
        List<String> pids = new ArrayList<>();
        ProcessHandle.allProcesses().forEach(p -> {
            if (p.info().command().orElse("").startsWith(prefix))
                pids.add(String.valueOf(p.pid()));
        });
        return result("No process runs from the home", pids.isEmpty(), pids.isEmpty() ? null : "running: " + pids);
    }

    /**
     * The central inventory (ContentsXML/inventory.xml, &lt;home loc=.../&gt; entries) lists the home.
     */
    public static PrereqResult checkCentralInventoryForOH(String oracleHomePath)
    {
        File inv = getCentralInventory(OPatchEnv.getInvPtrLoc());
        File xml = new File(inv, "ContentsXML" + File.separator + "inventory.xml");
        if ((inv == null) || !xml.isFile())
            return result("Central inventory lists the home", false, "no central inventory");
        NodeList homes = IPMServices.readXml(xml).getElementsByTagName("home");
        for (int i = 0; i < homes.getLength(); i++)
            if (new File(((Element) homes.item(i)).getAttribute("loc")).getAbsoluteFile().equals(new File(oracleHomePath).getAbsoluteFile()))
                return result("Central inventory lists the home", true, null);
        return result("Central inventory lists the home", false, xml + " does not list " + oracleHomePath);
    }

    public static PrereqResult checkCentralInventoryForRWSession(String oracleHomePath)
    {
        File inv = getCentralInventory(OPatchEnv.getInvPtrLoc());
        return result("Central inventory is writable", (inv != null) && Files.isWritable(inv.toPath()), String.valueOf(inv));
    }

    public static PrereqResult checkIfOHLockedForPatching(String oracleHomePath)
    {
        IPMServices services = IPMServices.load(oracleHomePath);
        try
        {
            services.lock();
            services.release();
            return result("The home is not locked by another session", true, null);
        }
        catch (RuntimeException e)
        {
            return result("The home is not locked by another session", false, e.getMessage());
        }
    }

    public static PrereqResult checkOracleHome(String oracleHomePath)
    {
        File home = new File(oracleHomePath);
        return result("The home is a writable folder", home.isDirectory() && home.canWrite(), oracleHomePath);
    }

    public static PrereqResult checkOraInstLocation(String pointerFile)
    {
        return result("The pointer file names a central inventory", getCentralInventory(pointerFile) != null, pointerFile);
    }

    /**
     * The installer's record of the home, its comps.xml, is in place.
     */
    public static PrereqResult checkOUILocation(String oracleHomePath)
    {
        File comps = IPMServices.getCompsFile(oracleHomePath);
        return result("The home's installer inventory is in place", comps.isFile(), comps.getPath());
    }

    /**
     * The home's patching model is one that this program handles (1 or 2).
     */
    public static PrereqResult checkOUIVersionCompatible(String oracleHomePath)
    {
        try
        {
            int model = PatchingModel.returnModelCode(oracleHomePath);
            return result("The home's patching model is supported", (model == 1) || (model == 2), "model " + model);
        }
        catch (NumberFormatException e)
        {
            return result("The home's patching model is supported", false, e.getMessage());
        }
    }

    /**
     * Patching needs the home owner's rights.
     */
    public static PrereqResult checkUserAdminPrivilege(String oracleHomePath)
    {
        String user = System.getProperty("user.name");
        try
        {
            String owner = Files.getOwner(new File(oracleHomePath).toPath()).getName();
            return result("The user owns the home", owner.equals(user), "owner " + owner + ", user " + user);
        }
        catch (IOException e)
        {
            return result("The user owns the home", false, e.getMessage());
        }
    }
}
