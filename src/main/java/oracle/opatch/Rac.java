package oracle.opatch;

import oracle.opatch.ipm.IIPMReadServices;

public class Rac
{
    public RacType getInstance(IIPMReadServices p0, boolean p1)
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public RacType getInstance(IIPMReadServices p0)
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean shouldPropagate(RacType p0)
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean shouldRemoteRun(RacType p0)
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static class RacType
    {
        public String getLocalNode()
        {
            throw new UnsupportedOperationException("issue 6");
        }

        public String[] getRemoteNodes()
        {
            throw new UnsupportedOperationException("issue 6");
        }

        public String getDetail()
        {
            throw new UnsupportedOperationException("issue 6");
        }
    }
}
