package oracle.opatch;

/**
 * Holds the session's error code, which the start returns as the exit code.
 */
public class OPatchStateManagerFactory
{
    private static final StateManager instance = new StateManager();

    public static StateManager getInstance()
    {
        return instance;
    }

    public static class StateManager
    {
        private int errorCode = 0;

        public void setErrorCode(int code)
        {
            errorCode = code;
        }

        public int getErrorCode()
        {
            return errorCode;
        }
    }
}
