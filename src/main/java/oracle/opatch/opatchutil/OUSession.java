/*
 * Parses the napply command line, runs NApply on the given home and turns the outcome into an exit
 * code. It also keeps the static session state that other classes read and fill: the absolute
 * patch base dir, the patches and prereq results shown by -report, and the phase-one report flag.
 * run sets the base dir and options before NApply.process reads them. The report collections grow
 * across sessions in one JVM until a phase-one report starts.
 */
package oracle.opatch.opatchutil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        "       [-force_conflict] [-skip_duplicate] [-skip_subset] [-emsm] [-snowball]\n" +
        "       [-run_sql -sid <sid>,<sid>... [-db_nodes <node>,<node>...]] [-sql_script_file <script>]\n" +
        "       [-minimize_downtime] [-all_nodes] [-no_rac_file] [-ocmrf <response file>]\n" +
        "       [-invPtrLoc <pointer file>] [-phase1] [-phase2]\n" +
        "       (java -DAPPLY_MAKE=true runs each patch's make and archive actions itself)";

    /**
     * Absolute path of the second argument, null until run accepts a command;
     * OPatchUtilHelper.getPatchesToApply lists patch folders from it.
     */
    private static String patchBaseDir = null;

    /**
     * Filled by addNApplyPatchesToReport and printed in order by printReport; cleared only by
     * setPhaseOneReport(true).
     */
    private static final List<PatchObject> reportPatches = new ArrayList<>();

    private static boolean phaseOneReport = false;

    /**
     * The SDK prereq results by check name: a PrereqResult, a List of them (one a patch) or the
     * StatusCheck of a check that could not run.
     */
    private static final Map<String, Object> prereqResults = new LinkedHashMap<>();

    public static void main(String[] args)
    {
        System.exit(run(args));
    }

    /**
     * Runs one command and returns its exit code.
     */
    public static int run(String[] args)
    {
        // The command word comes first and the base dir second, so {"napply", "-oh", "/h"} gets
        // the usage and exit code 1 before any option is read.
        if ((args.length < 2) || !args[0].equals("napply") || args[1].startsWith("-"))
        {
            System.err.println(USAGE);
            return 1;
        }
        patchBaseDir = new File(args[1]).getAbsolutePath();
        // Options start after the base dir; a non-null return names what could not be parsed, and
        // -oh is still required.
        String unknown = OPatchEnv.setOptions(args, 2);
        if ((unknown != null) || (OPatchEnv.getOracleHome() == null))
        {
            System.err.println((unknown != null ? "Unknown option or missing value: " + unknown + "\n" : "-oh <home> is required\n") + USAGE);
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
            // A non-zero code recorded by the state manager wins; any other failure, unchecked
            // ones included, exits with 1.
            int code = OPatchStateManagerFactory.getInstance().getErrorCode();
            return (code != 0) ? code : 1;
        }
        // The report prints only after a run that did not throw.
        if (OPatchEnv.isReport())
            printReport();
        return 0;
    }

    public static void printReport()
    {
        System.out.println("Report: these patches would be applied:");
        for (PatchObject po : reportPatches)
        {
            System.out.println("  Patch " + po.getPatchID() + (po.isComposite() ? " (composite)" : ""));
            for (Bug b : po.getBugsToFix())
                System.out.println("     " + b.getBugID() + ": " + b.getDesc());
        }
        // Each value prints through its toString, so a StatusCheck shows as NOT_EXECUTED with its
        // status and reason, and a list prints all its results.
        if (!prereqResults.isEmpty())
            System.out.println("Prereq results:");
        for (Map.Entry<String, Object> e : prereqResults.entrySet())
            System.out.println("  " + e.getKey() + ": " + e.getValue());
    }

    public static String getPatchBaseDir()
    {
        return patchBaseDir;
    }

    public static boolean isPhaseOneReport()
    {
        return phaseOneReport;
    }

    /**
     * A phase-one report that starts drops the patches and prereq results of earlier sessions.
     */
    public static void setPhaseOneReport(boolean flag)
    {
        // Setting false keeps what was collected, so printReport still shows it.
        if (flag)
        {
            reportPatches.clear();
            prereqResults.clear();
        }
        phaseOneReport = flag;
    }

    public static void addNApplyPatchesToReport(PatchObject[] patchObjects)
    {
        for (PatchObject po : patchObjects)
            reportPatches.add(po);
    }

    public static Map<String, Object> getPrereqResults()
    {
        return prereqResults;
    }

    public static void addPrereqResultArray(String check, List<PrereqResult> results)
    {
        prereqResults.put(check, results);
    }

    public static void addApplyPrereqResultStatus(String check, OPatchTarget.StatusCheck status)
    {
        prereqResults.put(check, status);
    }

    public static void addApplyPrereqResult(String check, PrereqResult result)
    {
        prereqResults.put(check, result);
    }
}
