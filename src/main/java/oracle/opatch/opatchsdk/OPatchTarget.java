package oracle.opatch.opatchsdk;

/**
 * What the SDK reports about its target home.
 */
public class OPatchTarget
{

    /**
     * The status of a check that did not give a result: 2 when it could not run, with the reason.
     */
    public static class StatusCheck
    {
        private final int status;
        private final String message;

        public StatusCheck(int status, String message)
        {
            this.status = status;
            this.message = message;
        }

        @Override
        public String toString()
        {
            return "NOT_EXECUTED (status " + status + ": " + message + ")";
        }
    }
}
