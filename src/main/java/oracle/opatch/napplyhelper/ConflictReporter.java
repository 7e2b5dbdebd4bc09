package oracle.opatch.napplyhelper;

public class ConflictReporter
{
    public static void processFailUI(NApplyData p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void processFailMessage(NApplyData p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void processSucceedUI(NApplyData p0, boolean p1)
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
