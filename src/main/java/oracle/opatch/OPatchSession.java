package oracle.opatch;

/**
 * The kinds of session work: APPLY applies one patch; UTIL is the util session that logs.
 */
public class OPatchSession
{
    public static final ApplySession APPLY = new ApplySession();

    public static final OPatchSession UTIL = new OPatchSession();

    /**
     * Runs the user's -sql_script_file, when given, on the SIDs as the patches' SQL scripts run.
     */
    public static void runCustomScript()
    {
        if (OPatchEnv.getSqlScriptFilePath() != null)
            OPatchSessionHelper.runSqlScript(OPatchEnv.getSqlScriptFilePath(), false);
    }
}
