package oracle.opatch;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMServices;

/**
 * The cluster set-up of a home, from its settings in comps.xml: the nodes it names (none: not a
 * cluster), the local one among them, and whether the home is shared by the nodes.
 */
public class Rac
{
    private final String oracleHomePath;

    public Rac(String oracleHomePath)
    {
        this.oracleHomePath = oracleHomePath;
    }

    /**
     * Without read services (or with readNodes off) the home's nodes are not read: a single node.
     */
    public RacType getInstance(IIPMReadServices readServices, boolean readNodes)
    {
        String localNode = IPMServices.getSetting(oracleHomePath, "local_node");
        List<String> remote = new ArrayList<>();
        if ((readServices != null) && readNodes)
            for (String node : IPMServices.load(oracleHomePath).getNodes())
                if (!node.equals(localNode))
                    remote.add(node);
        return new RacType(localNode, remote.toArray(new String[0]),
                           "true".equals(IPMServices.getSetting(oracleHomePath, "shared")));
    }

    public RacType getInstance(IIPMReadServices readServices)
    {
        return getInstance(readServices, false);
    }

    /**
     * A home with remote nodes that is not shared by them.
     */
    public boolean shouldPropagate(RacType racType)
    {
        return (racType.getRemoteNodes().length > 0) && !racType.shared;
    }

    /**
     * As shouldPropagate: in a shared home what the commands make is on every node already.
     */
    public boolean shouldRemoteRun(RacType racType)
    {
        return shouldPropagate(racType);
    }

    public static class RacType
    {
        private final String localNode;
        private final String[] remoteNodes;
        private final boolean shared;

        public RacType(String localNode, String[] remoteNodes, boolean shared)
        {
            this.localNode = localNode;
            this.remoteNodes = remoteNodes;
            this.shared = shared;
        }

        public String getLocalNode()
        {
            return localNode;
        }

        public String[] getRemoteNodes()
        {
            return remoteNodes;
        }

        public String getDetail()
        {
            if (remoteNodes.length == 0)
                return "single node";
            return (shared ? "shared" : "not shared") + " cluster home, local node " + localNode
                   + ", remote nodes " + String.join(", ", remoteNodes);
        }
    }
}
