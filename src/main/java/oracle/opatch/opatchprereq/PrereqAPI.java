package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.opatch.CopyAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.ipm.IPMServices;
import oracle.opatch.opatchactions.DeleteAction;

/**
 * The checks that decide whether and which patches napply applies.
 */
public class PrereqAPI
{
    /**
     * Fills missing with the required components of the patch that the home lacks (with CUP, also
     * those below the patch's patch level).
     */
    public static boolean isRequiredComponentMissing(String oracleHomePath, PatchObject patch, Vector<Object> missing)
    {
        for (PatchComponent c : patch.getComponents("required"))
            if (!isInHome(oracleHomePath, c))
                missing.add(c);
        return !missing.isEmpty();
    }

    /**
     * True when the patch lists at-least-one components and the home has none of them; candidates
     * is then filled with them.
     */
    public static boolean isAtleastOneComponentMissing(String oracleHomePath, PatchObject patch, List<PatchComponent> candidates)
    {
        List<PatchComponent> comps = patch.getComponents("atleast_one");
        for (PatchComponent c : comps)
            if (isInHome(oracleHomePath, c))
                return false;
        candidates.addAll(comps);
        return !comps.isEmpty();
    }

    /**
     * True when each component of the patch that the home has is there at a higher patch level.
     */
    public static boolean isAllComponentsNotRequiredToProcess(String oracleHomePath, PatchObject patch)
    {
        int present = 0;
        for (PatchComponent c : getAllComponents(patch))
        {
            PatchComponent home = findComponent(oracleHomePath, c);
            if (home == null)
                continue;
            if (compareVersions(home.getPatchLevel(), c.getPatchLevel()) <= 0)
                return false;
            present++;
        }
        return present > 0;
    }

    /**
     * True when the patch lists components and none of them is in the home.
     */
    public static boolean isNoOpPatch(String oracleHomePath, PatchObject patch)
    {
        List<PatchComponent> comps = getAllComponents(patch);
        for (PatchComponent c : comps)
            if (findComponent(oracleHomePath, c) != null)
                return false;
        return !comps.isEmpty();
    }

    /**
     * Adds to noOps the ids of the patches whose copy actions all carry a version that the home
     * already has or passes. The home's version of a path is the highest among the installed
     * patches' copy actions for it.
     */
    public static void checkFileVersions(String oracleHomePath, PatchObject[] patches, Vector<String> noOps)
    {
        Map<String, String> homeVersions = new HashMap<>();
        for (OneOffEntry installed : getInstalledOneOff(oracleHomePath))
            addFileVersions(homeVersions, new PatchObject(installed.getLocation()));
        for (PatchObject po : patches)
        {
            List<CopyAction> copies = po.getAllIncludedCopyActions();
            boolean noOp = !copies.isEmpty();
            for (CopyAction ca : copies)
            {
                String home = homeVersions.get(ca.getPath());
                noOp = noOp && !ca.getVersion().isEmpty() && (home != null) && (compareVersions(home, ca.getVersion()) >= 0);
            }
            if (noOp)
                noOps.add(po.getPatchID());
        }
    }

    /**
     * Fails when a file that a patch deletes is not in the home, unless an installed patch's own
     * delete action names it.
     */
    public static PrereqResult checkIfRequiredDeleteActionExist(String oracleHomePath, PatchObject[] patches)
    {
        List<String> installedDeletes = new ArrayList<>();
        for (OneOffEntry installed : getInstalledOneOff(oracleHomePath))
            for (DeleteAction da : new PatchObject(installed.getLocation()).getDeleteActions())
                installedDeletes.add(da.getPath());
        StringBuffer missing = new StringBuffer();
        for (PatchObject po : patches)
            for (DeleteAction da : po.getDeleteActions())
                if (!new File(oracleHomePath, da.getPath()).exists() && !installedDeletes.contains(da.getPath()))
                    missing.append(" ").append(da.getPath()).append(" (patch ").append(po.getPatchID()).append(")");
        return result("CheckIfRequiredDeleteActionExist", missing, "files to delete are not in the home:");
    }

    public static OneOffEntry[] getInstalledOneOff(String oracleHomePath)
    {
        return IPMServices.load(oracleHomePath).getInstalledPatches();
    }

    /**
     * The installed patches that the incoming ones name as regressed go to
     * OPatchEnv.getRegressedPatchinPoh().
     */
    public static void setRegressedDependents(String oracleHomePath, OneOffEntry[] incoming)
    {
        List<String> ids = new ArrayList<>();
        for (OneOffEntry e : incoming)
            ids.addAll(new PatchObject(e.getLocation()).getValues("regresses", "id"));
        List<OneOffEntry> regressed = new ArrayList<>();
        for (OneOffEntry installed : getInstalledOneOff(oracleHomePath))
            if (ids.contains(installed.getID()))
                regressed.add(installed);
        OPatchEnv.setRegressedPatchinPoh(regressed.toArray(new OneOffEntry[0]));
    }

    /**
     * Needs twice the size of each patch free in the home's file system: its files go into the
     * home, and a copy of it and the replaced files go into patch storage.
     */
    public static PrereqResult checkSystemSpace(String oracleHomePath, OneOffEntry[] patches, String[] patchLocs)
    {
        long needed = 0;
        for (String loc : patchLocs)
            needed += 2 * getSize(new File(loc));
        long free = new File(oracleHomePath).getUsableSpace();
        StringBuffer lack = new StringBuffer();
        if (needed > free)
            lack.append(" ").append(needed).append(" bytes needed, ").append(free).append(" free");
        return result("CheckSystemSpace", lack, "not enough space in the home's file system:");
    }

    /**
     * A patch that names platforms applies on those only (a prefix of the os.name property, any
     * case); one that names none applies anywhere.
     */
    public static PrereqResult checkPatchApplicableOnCurrentPlatform(String oracleHomePath, PatchObject[] patches)
    {
        String os = System.getProperty("os.name").toLowerCase();
        StringBuffer wrong = new StringBuffer();
        for (PatchObject po : patches)
        {
            List<String> platforms = po.getValues("platform", "name");
            boolean ok = platforms.isEmpty();
            for (String p : platforms)
                ok = ok || os.startsWith(p.toLowerCase());
            if (!ok)
                wrong.append(" ").append(po.getPatchID()).append(" ").append(platforms);
        }
        return result("CheckPatchApplicableOnCurrentPlatform", wrong, "not for this platform (" + os + "):");
    }

    /**
     * The commands that the patch's actions run must be on PATH: make for make actions, ar for
     * archive actions.
     */
    public static PrereqResult checkSystemCommandAvailable(String oracleHomePath, OneOffEntry patch, String[] executables)
    {
        PatchObject po = new PatchObject(patch.getLocation());
        StringBuffer missing = new StringBuffer();
        if (!po.getActions("make", "dir").isEmpty() && !isOnPath("make"))
            missing.append(" make");
        if (!po.getActions("archive", "library").isEmpty() && !isOnPath("ar"))
            missing.append(" ar");
        return result("CheckSystemCommandAvailable", missing, "commands not found on PATH:");
    }

    /**
     * Fails when a running process is one of the patch's executables in the home.
     */
    public static PrereqResult checkActiveFilesAndExecutables(String oracleHomePath, PatchObject patch)
    {
        StringBuffer active = new StringBuffer();
        if (!patch.isDisabled("fuserCheck"))
        {
            Set<String> running = new HashSet<>();
            ProcessHandle.allProcesses().forEach(p -> p.info().command().ifPresent(running::add));
            for (String exe : patch.getExecutables(oracleHomePath))
            {
                try
                {
                    if (running.contains(new File(exe).getCanonicalPath()))
                        active.append(" ").append(exe);
                }
                catch (IOException e)
                {
                    active.append(" ").append(exe).append(" (").append(e.getMessage()).append(")");
                }
            }
        }
        return result("CheckActiveFilesAndExecutables", active, "executables in use:");
    }

    /**
     * The objects of the patches' archive actions are in the patches, and the folders of their
     * make actions in the home. Components were checked before (step 2).
     */
    public static PrereqResult checkApplicableIgnoreMisingOptionalComp(String oracleHomePath, PatchObject[] patches)
    {
        StringBuffer missing = new StringBuffer();
        for (PatchObject po : patches)
        {
            for (String[] a : po.getActions("archive", "object"))
                if (!new File(po.getPatchLocation(), "files" + File.separator + a[0]).isFile())
                    missing.append(" ").append(po.getPatchID()).append("/files/").append(a[0]);
            for (String[] m : po.getActions("make", "dir"))
                if (!new File(oracleHomePath, m[0]).isDirectory())
                    missing.append(" ").append(m[0]).append(" (make of patch ").append(po.getPatchID()).append(")");
        }
        return result("CheckApplicable", missing, "missing:");
    }

    private static PrereqResult result(String name, StringBuffer problems, String what)
    {
        return result(name, problems.length() == 0, (problems.length() == 0) ? null : what + problems);
    }

    /**
     * Adds the versioned copy actions of a patch to versions, keeping the highest version of each
     * path.
     */
    static void addFileVersions(Map<String, String> versions, PatchObject po)
    {
        for (CopyAction ca : po.getAllIncludedCopyActions())
            if (!ca.getVersion().isEmpty())
                versions.merge(ca.getPath(), ca.getVersion(), (a, b) -> (compareVersions(a, b) >= 0) ? a : b);
    }

    private static List<PatchComponent> getAllComponents(PatchObject patch)
    {
        List<PatchComponent> comps = new ArrayList<>(patch.getComponents("required"));
        comps.addAll(patch.getComponents("optional"));
        comps.addAll(patch.getComponents("atleast_one"));
        return comps;
    }

    /**
     * The home's component of the same name and version, or null.
     */
    private static PatchComponent findComponent(String oracleHomePath, PatchComponent c)
    {
        for (PatchComponent home : IPMServices.load(oracleHomePath).getComponents())
            if (home.getName().equals(c.getName()) && home.getVersion().equals(c.getVersion()))
                return home;
        return null;
    }

    private static boolean isInHome(String oracleHomePath, PatchComponent c)
    {
        PatchComponent home = findComponent(oracleHomePath, c);
        return (home != null)
            && (!OPatchEnv.isCUPSupported() || (compareVersions(home.getPatchLevel(), c.getPatchLevel()) >= 0));
    }

    /**
     * Compares dotted versions part by part as numbers (non-digits dropped, a missing part is 0).
     */
    static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int c = Long.compare(getPart(x, i), getPart(y, i));
            if (c != 0)
                return c;
        }
        return 0;
    }

    private static long getPart(String[] parts, int i)
    {
        String digits = (i < parts.length) ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static long getSize(File f)
    {
        File[] children = f.listFiles();
        if (children == null)
            return f.length();
        long size = 0;
        for (File child : children)
            size += getSize(child);
        return size;
    }

    private static boolean isOnPath(String command)
    {
        for (String dir : System.getenv("PATH").split(File.pathSeparator))
            if (new File(dir, command).canExecute())
                return true;
        return false;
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
