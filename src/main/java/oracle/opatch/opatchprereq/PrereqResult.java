package oracle.opatch.opatchprereq;

public class PrereqResult
{
    public ExecuteStatus getResult()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public enum ExecuteStatus
    {
        PASSED, FAILED, NOT_EXECUTED;
    }
}
