package oracle.opatch.opatchsdk;

public class OPatchTarget
{

    public static class StatusCheck
    {
        public StatusCheck(int p0, String p1)
        {
        }
    }
}
