package oracle.opatch;

/**
 * Which kinds of work the session may do, and the order of patching a cluster.
 */
public class Rules
{
    /**
     * Report mode turns system writes off.
     */
    public static boolean SystemWrite_continue()
    {
        return !OPatchEnv.isReport();
    }

    /**
     * Report mode turns inventory writes off.
     */
    public static boolean OUIWrite_continue()
    {
        return !OPatchEnv.isReport();
    }

    public static boolean OUIRead_continue()
    {
        return true;
    }

    public static RacPatchOrder getRacPatchOrder(Rac.RacType p0, boolean p1, boolean p2, boolean p3, boolean p4, boolean p5)
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static class RacPatchOrder
    {
    }
}
