package oracle.opatch;

public class Rules
{
    public static boolean SystemWrite_continue()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean OUIWrite_continue()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean OUIRead_continue()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static RacPatchOrder getRacPatchOrder(Rac.RacType p0, boolean p1, boolean p2, boolean p3, boolean p4, boolean p5)
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static class RacPatchOrder
    {
    }
}
