package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The stage of two-phase patching over CAS: &lt;home&gt;/.patch_storage/cas_stage, one copy of each
 * patch that phase one found to apply.
 */
public class OPatchOverCASUtil
{
    public static File getStageLoc(String oracleHomePath)
    {
        return new File(OPatchEnv.getPatchStorageLoc(oracleHomePath), "cas_stage");
    }

    /**
     * Removes the stage, if there is one.
     */
    public static void cleanupCache(String oracleHomePath)
    {
        Path stage = getStageLoc(oracleHomePath).toPath();
        if (!Files.exists(stage))
            return;
        try (Stream<Path> paths = Files.walk(stage))
        {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot remove the stage \"" + stage + "\": " + e.getMessage(), e);
        }
    }
}
