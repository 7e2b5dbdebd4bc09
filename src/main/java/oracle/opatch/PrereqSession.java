package oracle.opatch;

import oracle.opatch.ipm.IIPMReadServices;

public class PrereqSession
{
    public static IIPMReadServices getReadServices(String p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
