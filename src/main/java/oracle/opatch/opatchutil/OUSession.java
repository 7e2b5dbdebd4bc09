package oracle.opatch.opatchutil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.opatch.Bug;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchsdk.OPatchTarget;

/**
 * The util session and the program's start:
 * napply &lt;patch base dir&gt; -oh &lt;home&gt; [options].
 */
public class OUSession
{
    private static final String USAGE =
        "Usage: napply <patch base dir> -oh <home> [-id <id>,<id>...] [-report] [-silent] [-local]\n" +
        "       [-force_conflict] [-skip_duplicate] [-skip_subset] [-ignore_conflict] [-emsm] [-snowball]\n" +
        "       [-run_sql -sid <sid>,<sid>... [-db_nodes <node>,<node>...]] [-sql_script_file <script>]\n" +
        "       [-minimize_downtime] [-all_nodes] [-no_rac_file] [-ocmrf <response file>]\n" +
        "       [-invPtrLoc <pointer file>] [-phase1] [-phase2]\n" +
        "       (java -DAPPLY_MAKE=true runs each patch's make and archive actions itself)";

    private static String patchBaseDir = null;

    private static final List<PatchObject> reportPatches = new ArrayList<>();

    public static void main(String[] args)
    {
        System.exit(run(args));
    }

    /**
     * Runs one command and returns its exit code.
     */
    public static int run(String[] args)
    {
        if ((args.length < 2) || !args[0].equals("napply") || args[1].startsWith("-"))
        {
            System.err.println(USAGE);
            return 1;
        }
        patchBaseDir = new File(args[1]).getAbsolutePath();
        String unknown = OPatchEnv.setOptions(args, 2);
        if ((unknown != null) || (OPatchEnv.getOracleHome() == null))
        {
            System.err.println((unknown != null ? "Unknown option " + unknown + "\n" : "-oh <home> is required\n") + USAGE);
            return 1;
        }
        OPatchEnv.setOriginalCommand(String.join(" ", args));
        try
        {
            NApply.process(OPatchEnv.getOracleHome());
        }
        catch (Throwable t)
        {
            System.err.println("NApply failed: " + t.getMessage());
            int code = OPatchStateManagerFactory.getInstance().getErrorCode();
            return (code != 0) ? code : 1;
        }
        if (OPatchEnv.isReport())
            printReport();
        return 0;
    }

    private static void printReport()
    {
        System.out.println("Report: these patches would be applied:");
        for (PatchObject po : reportPatches)
        {
            System.out.println("  Patch " + po.getPatchID() + (po.isComposite() ? " (composite)" : ""));
            for (Bug b : po.getBugsToFix())
                System.out.println("     " + b.getBugID() + ": " + b.getDesc());
        }
    }

    public static String getPatchBaseDir()
    {
        return patchBaseDir;
    }

    public static boolean isPhaseOneReport()
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void addNApplyPatchesToReport(PatchObject[] patchObjects)
    {
        for (PatchObject po : patchObjects)
            reportPatches.add(po);
    }

    public static void addPrereqResultArray(String p0, List<PrereqResult> p1)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void addApplyPrereqResultStatus(String p0, OPatchTarget.StatusCheck p1)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void addApplyPrereqResult(String p0, PrereqResult p1)
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
