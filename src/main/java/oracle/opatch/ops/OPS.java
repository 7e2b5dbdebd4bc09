package oracle.opatch.ops;

public enum OPS
{
    INSTANCE;
    public SupportServices getSupportServices()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static class SupportServices
    {
        public boolean isSupport(Feature p0)
        {
            throw new UnsupportedOperationException("issue 2");
        }
    }
}
