package oracle.opatch.opatchactions;

import java.util.HashMap;
import java.util.List;

/**
 * A delete action of a patch: &lt;delete path=/&gt; removes &lt;home&gt;/&lt;path&gt;.
 */
public class DeleteAction
{
    private final String path;

    public DeleteAction(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * FA two-phase: the cached deletes by path (fv_delta_delete.txt, fv_pi_delete.txt) and the
     * home's file versions (fv_oh.txt).
     */
    private static HashMap<String, List<String>> deltaDeletes = new HashMap<>();
    private static HashMap<String, List<String>> incomingDeletes = new HashMap<>();
    private static HashMap<String, String> homeVersions = new HashMap<>();

    public static void setEnvDeleteActVer(HashMap<String, List<String>> deletes)
    {
        deltaDeletes = deletes;
    }

    public static void setiDeleteActVer(HashMap<String, List<String>> deletes)
    {
        incomingDeletes = deletes;
    }

    public static void setCopyFileVer(HashMap<String, String> versions)
    {
        homeVersions = versions;
    }
}
