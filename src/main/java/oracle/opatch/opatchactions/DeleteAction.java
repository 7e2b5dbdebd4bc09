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

    public static void setEnvDeleteActVer(HashMap<String, List<String>> p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void setiDeleteActVer(HashMap<String, List<String>> p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void setCopyFileVer(HashMap<String, String> p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
