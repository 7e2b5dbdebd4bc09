package oracle.opatch;

public class Bug
{
    public String getBugID()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getDesc()
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
