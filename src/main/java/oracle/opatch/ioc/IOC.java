package oracle.opatch.ioc;

public enum IOC
{
    INSTANCE;
    public boolean isInventoryConverted()
    {
        throw new UnsupportedOperationException("issue 2");
    }
}
