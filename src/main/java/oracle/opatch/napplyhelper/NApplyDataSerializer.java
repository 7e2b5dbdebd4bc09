package oracle.opatch.napplyhelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class NApplyDataSerializer
{
    public NApplyDataSerializer()
    {
    }

    public String[] deserializeNoOpCheckResult(String p0) throws IOException
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public Map<String, String> deserializeFileVersion(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }

    public Map<String, List<String>> deserializeFileVersionList(String p0)
    {
        throw new UnsupportedOperationException("issue 7");
    }
}
