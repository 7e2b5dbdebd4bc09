package oracle.opatch.opatchactions;

import java.util.HashMap;
import java.util.List;

public class DeleteAction
{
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
