package oracle.opatch;

public class InventoryIntegrityUtil
{
    public InventoryIntegrityUtil()
    {
    }

    public void verifyInventoryIntegrity(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 5");
    }
}
