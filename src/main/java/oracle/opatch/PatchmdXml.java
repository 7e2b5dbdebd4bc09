package oracle.opatch;

import java.io.File;
import java.util.List;

/**
 * The apply or rollback SQL script of a patch, from its inventory.xml's
 * &lt;sql apply= rollback=/&gt;, resolved under the given patch location.
 */
public class PatchmdXml
{
    private final String sqlPath;

    public PatchmdXml(String oracleHomePath, String location, boolean apply, List<CopyAction> copyActions, String patchID)
    {
        List<String> paths = new File(location, "etc/config/inventory.xml").isFile()
            ? new PatchObject(location).getValues("sql", apply ? "apply" : "rollback") : List.of();
        sqlPath = (paths.isEmpty() || paths.get(0).isEmpty()) ? null : new File(location, paths.get(0)).getPath();
    }

    /**
     * Null when the patch has no such script.
     */
    public String getSqlPath()
    {
        return sqlPath;
    }
}
