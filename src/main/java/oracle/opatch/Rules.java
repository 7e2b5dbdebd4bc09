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

    /**
     * The order of patching the remote nodes: none with -local or no remote node; all at once
     * with -all_nodes or for a patch that is not rolling; the user's batches with
     * -minimize_downtime; else one node after the other. Silent mode changes no order.
     */
    public static RacPatchOrder getRacPatchOrder(Rac.RacType racType, boolean local, boolean rolling,
                                                 boolean minDowntime, boolean allNode, boolean silent)
    {
        if (local || (racType.getRemoteNodes().length == 0))
            return RacPatchOrder.LOCAL;
        if (allNode)
            return RacPatchOrder.ALL_NODE;
        if (minDowntime)
            return RacPatchOrder.MIN_DOWNTIME;
        return rolling ? RacPatchOrder.ROLLING : RacPatchOrder.ALL_NODE;
    }

    public enum RacPatchOrder
    {
        LOCAL("local"), ALL_NODE("all-node"), ROLLING("rolling"), MIN_DOWNTIME("minimum downtime");

        private final String name;

        RacPatchOrder(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
