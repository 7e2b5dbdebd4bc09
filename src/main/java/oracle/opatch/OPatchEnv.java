/*
 * Keeps the session's settings in static fields shared by the whole process. setOptions fills in
 * the user's options from the command line, setters change flags as the phases run, and getters
 * read them from anywhere. The path helpers build the .patch_storage layout under a given home,
 * each starting from getPatchStorageLoc, so changing that root moves every derived path. Since
 * everything is static, a value stays for the rest of the process unless a setter changes it.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import oracle.opatch.ipm.IPMServices;
import oracle.opatch.napplyhelper.NApplyData;

/**
 * The session's settings and flags. The start sets the user's options; the rest are set by the
 * session as it runs. Paths lie under the home.
 */
public class OPatchEnv
{
    /**
     * Null until -oh is parsed or setOracleHome runs; getLocalNode, isCUPSupported and
     * getInvPtrLoc all read it.
     */
    private static String oracleHome = null;
    private static String originalCommand = "";
    private static String[] idList = null;
    private static boolean report = false;
    private static boolean silent = false;
    private static boolean local = false;
    private static boolean forceConflict = false;
    private static boolean skipDuplicate = false;
    private static boolean skipSubset = false;
    private static boolean ignoreConflict = false;
    /**
     * Set only by the -emsm option.
     */
    private static boolean ignoreMissingComponent = false;
    private static boolean snowBall = false;
    private static boolean runSql = false;
    private static String[] dbSIDs = null;
    private static String[] dbNodes = null;
    private static String sqlScriptFilePath = null;
    private static boolean minDowntime = false;
    private static boolean allNode = false;
    /**
     * True by default, and -no_rac_file turns it off, so it is the one option here that a flag
     * clears.
     */
    private static boolean createRacFile = true;
    private static String ocmResponseFile = null;
    private static String invPtrLoc = null;
    private static boolean casPhase1 = false;
    private static boolean casPhase2 = false;
    private static boolean casFlow = false;
    private static boolean casCleanupNeeded = false;
    /**
     * Raised and lowered by the paired increment and decrement methods; no bound is applied to the
     * count.
     */
    private static int casInitCounter = 0;
    private static boolean sdkMode = false;
    private static boolean faTwoPhase = false;
    private static boolean hashMatch = false;
    private static boolean nApply = false;
    private static boolean nRollback = false;
    private static String sessionType = "apply";
    private static NApplyData napplyData = null;
    /**
     * Starts as an empty array rather than null, so callers can iterate it before any setter runs.
     */
    private static OneOffEntry[] regressedPatchinPoh = new OneOffEntry[0];
    /**
     * A single reader over System.in for the whole process, so input it has already buffered is
     * not lost between prompts.
     */
    private static final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Sets the user's options from the command line after "napply &lt;patch base dir&gt;".
     * Returns null when they are all known, else the first unknown one or one that lacks its value.
     */
    public static String setOptions(String[] args, int from)
    {
        // Starts at from, which skips the command and patch base dir; each option that takes a
        // value advances i one extra step past that value.
        for (int i = from; i < args.length; i++)
        {
            String a = args[i];
            String next = (i + 1 < args.length) ? args[i + 1] : null;
            // A value-taking option at the end of args is returned as the offender before the
            // switch can use a null next; for example, args ending in "-oh" return "-oh". Only
            // presence is tested, so "-id -silent" takes "-silent" as the id list.
            if ((next == null) && List.of("-oh", "-id", "-sid", "-db_nodes", "-sql_script_file", "-ocmrf", "-invPtrLoc").contains(a))
                return a;
            switch (a)
            {
                // The -oh value is made absolute against the current directory, so the path
                // helpers later get a full path.
                case "-oh": oracleHome = new File(next).getAbsolutePath(); i++; break;
                // The default split drops trailing empty entries: "1,2," gives two ids.
                case "-id": idList = next.split(","); i++; break;
                case "-report": report = true; break;
                case "-silent": silent = true; break;
                case "-local": local = true; break;
                case "-force_conflict": forceConflict = true; break;
                case "-skip_duplicate": skipDuplicate = true; break;
                case "-skip_subset": skipSubset = true; break;
                case "-emsm": ignoreMissingComponent = true; break;
                case "-snowball": snowBall = true; break;
                case "-run_sql": runSql = true; break;
                case "-sid": dbSIDs = next.split(","); i++; break;
                // The limit of -1 keeps empty entries, so "n1,,n3," gives four nodes, and
                // getDBNodes turns each empty one into the local node.
                case "-db_nodes": dbNodes = next.split(",", -1); i++; break;
                case "-sql_script_file": sqlScriptFilePath = next; i++; break;
                case "-minimize_downtime": minDowntime = true; break;
                case "-all_nodes": allNode = true; break;
                case "-no_rac_file": createRacFile = false; break;
                case "-ocmrf": ocmResponseFile = next; i++; break;
                case "-invPtrLoc": invPtrLoc = next; i++; break;
                case "-phase1": casPhase1 = true; break;
                case "-phase2": casPhase2 = true; break;
                // Any unrecognised argument stops parsing and is returned, but the options before
                // it have already been applied to the fields.
                default: return a;
            }
        }
        // Null means every argument from the start index on was understood.
        return null;
    }

    public static void setOriginalCommand(String cmd)
    {
        originalCommand = cmd;
    }

    public static String getOracleHome()
    {
        return oracleHome;
    }

    public static void setOracleHome(String oh)
    {
        oracleHome = oh;
    }

    public static String[] getIdList()
    {
        return idList;
    }

    public static String getOCMResponseFile()
    {
        return ocmResponseFile;
    }

    public static String getNApplySessionName()
    {
        return "NApply";
    }

    public static int getBufferSize()
    {
        return 1024;
    }

    public static String getOriginalCommand()
    {
        return originalCommand;
    }

    public static boolean isReport()
    {
        return report;
    }

    /**
     * Phase one of two-phase patching turns report mode on for its run and back off after it.
     */
    public static void setReport(boolean flag)
    {
        report = flag;
    }

    public static void setCASFlow(boolean flag)
    {
        casFlow = flag;
    }

    public static boolean isCASFlow()
    {
        return casFlow;
    }

    public static void setNapplyData(NApplyData data)
    {
        napplyData = data;
    }

    public static NApplyData getNapplyData()
    {
        return napplyData;
    }

    public static boolean isCASPhase1()
    {
        return casPhase1;
    }

    public static boolean isCASPhase2()
    {
        return casPhase2;
    }

    /**
     * Together with setOptions, this is the only place shown that writes the -phase1 flag.
     */
    public static void unsetCASPhase1()
    {
        casPhase1 = false;
    }

    public static void unsetCASPhase2()
    {
        casPhase2 = false;
    }

    public static boolean isCASCleanupNeeded()
    {
        return casCleanupNeeded;
    }

    public static void setCASCleanupNeeded(boolean flag)
    {
        casCleanupNeeded = flag;
    }

    public static int getCASInitCounter()
    {
        return casInitCounter;
    }

    public static void incrementCASInitCounter()
    {
        casInitCounter++;
    }

    public static void decrementCASInitCounter()
    {
        casInitCounter--;
    }

    public static boolean isOPatchSDKMode()
    {
        return sdkMode;
    }

    public static void setOPatchSDKMode(boolean flag)
    {
        sdkMode = flag;
    }

    public static void setNApply(boolean flag)
    {
        nApply = flag;
    }

    public static void setNRollback(boolean flag)
    {
        nRollback = flag;
    }

    public static boolean isLocal()
    {
        return local;
    }

    /**
     * Public, so it can be called directly as well as through OPatchACL.setLocal, which does its
     * session check first.
     */
    public static void setLocal(boolean flag)
    {
        local = flag;
    }

    public static boolean isForceConflict()
    {
        return forceConflict;
    }

    public static void setForceConflict(boolean flag)
    {
        forceConflict = flag;
    }

    public static boolean isSkipDuplicate()
    {
        return skipDuplicate;
    }

    public static boolean isSkipSubset()
    {
        return skipSubset;
    }

    public static boolean isCUPSupported()
    {
        // Only the exact string "true" enables this; because equals is called on the literal, a
        // missing setting (null) reads as false.
        return "true".equals(IPMServices.getSetting(oracleHome, "cup"));
    }

    /**
     * The flag stays on until unsetFATwoPhase runs; neither method takes an argument.
     */
    public static void setFATwoPhase()
    {
        faTwoPhase = true;
    }

    public static void unsetFATwoPhase()
    {
        faTwoPhase = false;
    }

    public static boolean isFATwoPhase()
    {
        return faTwoPhase;
    }

    public static void setHashMatch()
    {
        hashMatch = true;
    }

    public static void unsetHashMatch()
    {
        hashMatch = false;
    }

    public static boolean hashMatches()
    {
        return hashMatch;
    }

    public static boolean isSnowBall()
    {
        return snowBall;
    }

    public static boolean isIgnoreConflict()
    {
        return ignoreConflict;
    }

    public static boolean isIgnoreMissingComponent()
    {
        return ignoreMissingComponent;
    }

    public static OneOffEntry[] getRegressedPatchinPoh()
    {
        return regressedPatchinPoh;
    }

    public static void setRegressedPatchinPoh(OneOffEntry[] entries)
    {
        // Stores the caller's array itself, so later changes the caller makes to that array show
        // up here.
        regressedPatchinPoh = entries;
    }

    /**
     * Asks y/n on the console. Yes under -silent or when the console gives no answer.
     */
    public static boolean proceedWithOperationDefaultYes(StringBuffer msg)
    {
        // The question is printed even in silent mode, followed by the automatic answer, so the
        // output shows what was asked.
        System.out.print(msg + "Do you want to proceed? [y|n] ");
        if (silent)
        {
            System.out.println("y (silent mode)");
            return true;
        }
        try
        {
            String line = console.readLine();
            // Only an answer that starts with n or N after trimming declines; empty input, any
            // other word, or end of input (null) counts as yes.
            return (line == null) || !line.trim().toLowerCase().startsWith("n");
        }
        catch (IOException e)
        {
            // A failure to read the console also counts as yes.
            return true;
        }
    }

    /**
     * The root for every path helper below: for home /h and cooked id X,
     * getPatchBackupDirectoryPath gives /h/.patch_storage/X/original_patch. No path is normalised,
     * so an oh ending in a separator gives a doubled separator.
     */
    public static String getPatchStorageLoc(String oh)
    {
        return oh + File.separator + ".patch_storage";
    }

    public static String getPrereqResultFileLoc(String oh)
    {
        return getPatchStorageLoc(oh) + File.separator + "prereq_result";
    }

    public static String getPatchStorageDirectoryPath(String oh, String cookedID)
    {
        return getPatchStorageLoc(oh) + File.separator + cookedID;
    }

    public static String getPatchBackupDirectoryPath(String oh, String cookedID)
    {
        return getPatchStorageDirectoryPath(oh, cookedID) + File.separator + "original_patch";
    }

    public static String getPatchStorageRacDirectoryPath(String oh, String cookedID)
    {
        return getPatchStorageDirectoryPath(oh, cookedID) + File.separator + "rac";
    }

    public static String getInterimInventoryFileLoc(String oh)
    {
        return getPatchStorageLoc(oh) + File.separator + "interim_inventory.txt";
    }

    public static String getRecordInventoryFileLoc(String oh)
    {
        return getPatchStorageLoc(oh) + File.separator + "record_inventory.txt";
    }

    public static boolean isApplyMake()
    {
        // Reads the JVM system property APPLY_MAKE through Boolean.getBoolean, which is true only
        // when the property equals "true" ignoring case; unset or any other value gives false.
        return Boolean.getBoolean("APPLY_MAKE");
    }

    public static boolean isRunSql()
    {
        return runSql;
    }

    public static String getSqlScriptFilePath()
    {
        return sqlScriptFilePath;
    }

    public static String[] getDBSIDs()
    {
        return dbSIDs;
    }

    /**
     * One node per SID; a SID with no node given runs on the local node.
     */
    public static String[] getDBNodes()
    {
        int n = (dbSIDs == null) ? 0 : dbSIDs.length;
        // The array is as long as the longer of the SID and node lists, so extra nodes are kept;
        // for example, three SIDs and the nodes "n1" give ["n1", "", ""].
        String[] nodes = new String[Math.max(n, (dbNodes == null) ? 0 : dbNodes.length)];
        for (int i = 0; i < nodes.length; i++)
            nodes[i] = ((dbNodes != null) && (i < dbNodes.length)) ? dbNodes[i] : "";
        return nodes;
    }

    public static String getLocalNode()
    {
        // A missing setting gives "" instead of null, so the minimum-downtime node comparison
        // never meets null.
        String node = IPMServices.getSetting(oracleHome, "local_node");
        return (node == null) ? "" : node;
    }

    public static boolean isMinDowntime()
    {
        return minDowntime;
    }

    public static boolean isAllNode()
    {
        return allNode;
    }

    /**
     * Public like setLocal, and also reachable through OPatchACL.setAllNode after its session
     * check.
     */
    public static void setAllNode(boolean flag)
    {
        allNode = flag;
    }

    public static boolean isSilent()
    {
        return silent;
    }

    public static boolean isCreateRacFile()
    {
        return createRacFile;
    }

    public static void setSessionType(String type)
    {
        sessionType = type;
    }

    public static String getInvPtrLoc()
    {
        // Without -invPtrLoc this falls back to oraInst.loc inside the home; if oracleHome is
        // still null, the string concatenation makes the result start with "null".
        return (invPtrLoc != null) ? invPtrLoc : oracleHome + File.separator + "oraInst.loc";
    }
}
