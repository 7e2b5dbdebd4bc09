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

    public static void setHashMapEnv(HashMap<String, String> p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void setHashMap(HashMap<String, String> p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void setIHashMap(HashMap<String, String> p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
