package oracle.opatch;

import java.util.HashMap;

/**
 * A copy action of a patch: &lt;copy path= version=/&gt; puts &lt;patch&gt;/files/&lt;path&gt; at
 * &lt;home&gt;/&lt;path&gt;. The version is optional.
 */
public class CopyAction
{
    private final String path;
    private final String version;

    public CopyAction(String path, String version)
    {
        this.path = path;
        this.version = version;
    }

    public String getPath()
    {
        return path;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * FA two-phase: the cached file versions by path (fv_delta.txt, fv_oh.txt, fv_pi_merge.txt).
     */
    private static HashMap<String, String> deltaVersions = new HashMap<>();
    private static HashMap<String, String> homeVersions = new HashMap<>();
    private static HashMap<String, String> incomingVersions = new HashMap<>();

    public static void setHashMapEnv(HashMap<String, String> versions)
    {
        deltaVersions = versions;
    }

    public static void setHashMap(HashMap<String, String> versions)
    {
        homeVersions = versions;
    }

    public static void setIHashMap(HashMap<String, String> versions)
    {
        incomingVersions = versions;
    }
}
