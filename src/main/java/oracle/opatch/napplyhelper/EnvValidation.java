/*
 * Checks that a path is a home by looking for the inventory file that IPMServices names for it,
 * and throws a RuntimeException when that is not a regular file.
 */
package oracle.opatch.napplyhelper;

import java.io.File;

import oracle.opatch.ipm.IPMServices;

/**
 * Refuses a home that has no inventory.
 */
public class EnvValidation
{
    public static void validate(String oracleHomePath)
    {
        File comps = IPMServices.getCompsFile(oracleHomePath);
        if (!comps.isFile())
            throw new RuntimeException("\"" + oracleHomePath + "\" is not a home: its inventory " + comps
                                       + " does not exist.");
    }
}
