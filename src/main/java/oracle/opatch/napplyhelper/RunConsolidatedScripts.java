package oracle.opatch.napplyhelper;

import java.io.File;

import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchObject;
import oracle.opatch.Rules;

/**
 * N-Apply step: runs the pre scripts of all the patches to apply before any of them is applied;
 * each patch's post script runs right after its apply.
 */
public class RunConsolidatedScripts
{
    public RunConsolidatedScripts(NApplyData data)
    {
    }

    public void runScripts(String oracleHomePath, NApplyData data)
    {
        for (PatchObject po : data.getApPatchObjects())
            runPatchScripts(oracleHomePath, po, "pre");
    }

    /**
     * Runs each script of one kind (init, pre, post) of the patch with sh in the home, with
     * ORACLE_HOME set; nothing in report mode. A failing script is a RuntimeException.
     */
    public static void runPatchScripts(String oracleHomePath, PatchObject po, String kind)
    {
        if (!Rules.SystemWrite_continue())
            return;
        for (String[] script : po.getActions(kind, "script"))
            OPatchSessionHelper.runCommand(new File(oracleHomePath), new String[] {"ORACLE_HOME", oracleHomePath}, "sh",
                                           new File(po.getPatchLocation(), script[0]).getPath());
    }
}
