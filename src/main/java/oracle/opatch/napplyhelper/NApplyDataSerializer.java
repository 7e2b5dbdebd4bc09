package oracle.opatch.napplyhelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NApplyDataSerializer
{
    public NApplyDataSerializer()
    {
    }

    /**
     * The no-op patch ids of pi_noOps.txt, one per line.
     */
    public String[] deserializeNoOpCheckResult(String file) throws IOException
    {
        List<String> ids = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file)))
            if (!line.trim().isEmpty())
                ids.add(line.trim());
        return ids.toArray(new String[0]);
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
