package oracle.opatch.opatchprereq;

import java.util.Arrays;
import java.util.LinkedHashSet;

import oracle.opatch.OneOffEntry;

public class PrereqFilterDuplicatePatch
{
    /**
     * Drops repeated entries (same id and unique id), keeping the first.
     */
    public static OneOffEntry[] filterDupPi(OneOffEntry[] entries)
    {
        return new LinkedHashSet<>(Arrays.asList(entries)).toArray(new OneOffEntry[0]);
    }
}
