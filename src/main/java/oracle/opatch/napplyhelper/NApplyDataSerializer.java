/*
 * Reads cached session files back into memory: a plain list of ids, and properties files that map
 * a path to a version or to a comma-separated list. A missing properties file gives an empty map,
 * while a missing id list throws from Files.readAllLines.
 */
package oracle.opatch.napplyhelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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
        // Lines are trimmed and blank ones dropped, so the lines " 123 " and "" give just ["123"].
        for (String line : Files.readAllLines(Paths.get(file)))
            if (!line.trim().isEmpty())
                ids.add(line.trim());
        return ids.toArray(new String[0]);
    }

    /**
     * A cached map of file versions (path=version, a java.util.Properties file); empty when the
     * file is not there yet.
     */
    public Map<String, String> deserializeFileVersion(String fileName)
    {
        Properties props = loadProperties(fileName);
        Map<String, String> versions = new HashMap<>();
        for (String path : props.stringPropertyNames())
            versions.put(path, props.getProperty(path));
        return versions;
    }

    /**
     * A cached map of lists (path=a,b,...), as deserializeFileVersion.
     */
    public Map<String, List<String>> deserializeFileVersionList(String fileName)
    {
        Map<String, List<String>> lists = new HashMap<>();
        for (Map.Entry<String, String> e : deserializeFileVersion(fileName).entrySet())
            lists.put(e.getKey(), new ArrayList<>(Arrays.asList(e.getValue().split(","))));
        return lists;
    }

    private static Properties loadProperties(String fileName)
    {
        Properties props = new Properties();
        // Anything that is not a regular file, a directory included, counts as absent.
        if (!new File(fileName).isFile())
            return props;
        try (FileInputStream in = new FileInputStream(fileName))
        {
            props.load(in);
        }
        catch (IOException e)
        {
            // A read failure after the file was found is wrapped as unchecked, so the map methods
            // declare no IOException.
            throw new UncheckedIOException("Cannot read " + fileName, e);
        }
        return props;
    }
}
