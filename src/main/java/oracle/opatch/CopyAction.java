package oracle.opatch;

import java.util.HashMap;

public class CopyAction
{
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
