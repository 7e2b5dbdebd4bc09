package oracle.opatch;

public class OPatchStateManagerFactory
{
    public static StateManager getInstance()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static class StateManager
    {
        public void setErrorCode(int p0)
        {
            throw new UnsupportedOperationException("issue 2");
        }
    }
}
