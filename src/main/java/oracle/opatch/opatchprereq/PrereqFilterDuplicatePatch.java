package oracle.opatch.opatchprereq;

import oracle.opatch.OneOffEntry;

public class PrereqFilterDuplicatePatch
{
    public static OneOffEntry[] filterDupPi(OneOffEntry[] p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
