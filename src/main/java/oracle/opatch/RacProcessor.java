/*
 * Carries a patch already applied on the local node over to each remote node. It reads the file
 * lists from the rac folder, splits the remote nodes into batches by patching order, and for each
 * batch makes folders, deletes and copies files over scp, then runs the remote commands over ssh.
 * In local order it only logs what was left undone and reads no list. Every remote path is the
 * same relative path under oracleHomePath, so the home must sit at one path on all nodes. Each
 * batch may first ask the user to shut down its instances, and a refusal stops the rest of the
 * run.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Patches the remote nodes of a cluster home after the local one, from the file lists in the
 * merged patch's rac folder (see RacFileCreator), with the commands scp and ssh. Each remote node
 * has the home at the same path.
 */
public class RacProcessor
{
    /**
     * propagate turns the file steps on and remoteRun the commands; they are independent, so
     * either may run without the other. All lists are read before any node is touched, so a
     * missing list file throws IOException with no remote change made.
     */
    public static void patchRemoteNodes(String oracleHomePath, String[] remoteNodes, Rules.RacPatchOrder order,
                                        String fpList, String dpList, String frList, String drList, String mpList,
                                        String rcList, boolean shutdown, String sessionName,
                                        MinDowntimeNodeSelection selects, boolean apply, boolean rollback,
                                        boolean autoRollBack, String patchStorageRac, String shutdownMsg,
                                        PatchObject[] applyPatchObjects, PatchObject[] autoRolledBackPatchObjects,
                                        String localNode, boolean propagate, boolean remoteRun)
        throws IOException
    {
        // Local order stops here: no list is opened and no remote call is made, only the message
        // naming the rac folder is logged.
        if (order == Rules.RacPatchOrder.LOCAL)
        {
            StringBuffer buff = new StringBuffer(OPatchEnv.getBufferSize());
            buff.append("Local mode: only the local node ").append(localNode).append(" was patched. ");
            buff.append("The remote nodes ").append(String.join(", ", remoteNodes)).append(" were not; ");
            buff.append("the lists in \"").append(patchStorageRac).append("\" say what to copy, delete and run there.");
            OLogger.println(buff.toString());
            return;
        }
        // Each list holds one relative path or one command per line; an empty file gives an empty
        // list, and runOnNode then makes no ssh call for it.
        List<String> dirs = Files.readAllLines(Paths.get(mpList));
        List<String> deletes = Files.readAllLines(Paths.get(dpList));
        List<String> copies = Files.readAllLines(Paths.get(fpList));
        List<String> commands = Files.readAllLines(Paths.get(rcList));
        // Without automatic rollback the FR and DR files are not opened at all and empty lists are
        // used.
        List<String> rollbackDeletes = autoRollBack ? Files.readAllLines(Paths.get(drList)) : new ArrayList<>();
        List<String> rollbackCopies = autoRollBack ? Files.readAllLines(Paths.get(frList)) : new ArrayList<>();
        // Files the new patch copies anyway are dropped from the rollback copies so each goes over
        // once; e.g. FR [a, b] with FP [b, c] leaves rollback copies [a].
        rollbackCopies.removeAll(copies);
        // Batches run strictly in sequence; a batch gets its files and commands before the next
        // batch starts. No remote nodes means no batches, and only the final message is logged.
        for (List<String> batch : batches(remoteNodes, order, selects))
        {
            String nodes = String.join(", ", batch);
            // With shutdown on, the user is asked once per batch; a false answer throws
            // ExitOPatchException, so earlier batches stay patched and later ones are left as they
            // were.
            if (shutdown && !OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer(
                    shutdownMsg + "\nShut down the instances of this home on node(s) " + nodes + ". ")))
                throw new ExitOPatchException("The remote node(s) " + nodes + " were not patched on the user's request.");
            OLogger.println("Patching remote node(s) " + nodes + " (" + order + " mode)...");
            if (propagate)
            {
                for (String node : batch)
                {
                    // Folders come first so scp has a parent to copy into; the rolled-back
                    // patches' deletes and copies are undone before this patch's deletes and
                    // copies land on top, the same order as on the local node.
                    runOnNode(node, oracleHomePath, "mkdir -p", dirs);
                    runOnNode(node, oracleHomePath, "rm -rf", rollbackDeletes);
                    copyToNode(node, oracleHomePath, rollbackCopies);
                    runOnNode(node, oracleHomePath, "rm -rf", deletes);
                    copyToNode(node, oracleHomePath, copies);
                }
            }
            // All the nodes of a batch get their files before any runs the commands.
            if (remoteRun)
            {
                // One ssh call per command, node by node: a node runs all the commands before the
                // next node starts.
                for (String node : batch)
                    for (String command : commands)
                        OPatchSessionHelper.runCommand(new File(oracleHomePath), new String[0], "ssh", node, command);
            }
        }
        OLogger.println("The remote nodes " + String.join(", ", remoteNodes) + " are patched.");
    }

    /**
     * Rolling: one node at a time; all-node: all at once; minimum downtime: the user's selection
     * (none: only the local node) while the others serve, then the others.
     */
    private static List<List<String>> batches(String[] remoteNodes, Rules.RacPatchOrder order,
                                              MinDowntimeNodeSelection selects)
    {
        // E.g. remote nodes [n2, n3, n4]: rolling gives [[n2], [n3], [n4]]; all-node gives [[n2,
        // n3, n4]]; minimum downtime with selection [n3, n9] gives [[n3], [n2, n4]].
        List<List<String>> batches = new ArrayList<>();
        if (order == Rules.RacPatchOrder.ROLLING)
        {
            for (String node : remoteNodes)
                batches.add(Collections.singletonList(node));
            return batches;
        }
        List<String> rest = new ArrayList<>(Arrays.asList(remoteNodes));
        // Minimum downtime with a null selection falls through to a single batch of all remote
        // nodes.
        if ((order == Rules.RacPatchOrder.MIN_DOWNTIME) && (selects != null))
        {
            List<String> first = new ArrayList<>(rest);
            // retainAll keeps the remote nodes' own order and drops selected names that are not
            // remote nodes, such as the local node.
            first.retainAll(Arrays.asList(selects.getNodes()));
            rest.removeAll(first);
            // An empty first batch is not added, so a selection naming no remote node leaves one
            // batch of all of them.
            if (!first.isEmpty())
                batches.add(first);
        }
        if (!rest.isEmpty())
            batches.add(rest);
        return batches;
    }

    /**
     * One ssh call for all the paths, relative to the home, given to the command.
     */
    private static void runOnNode(String node, String oracleHomePath, String command, List<String> paths)
    {
        // No ssh call at all for an empty list.
        if (paths.isEmpty())
            return;
        // Every path is made absolute under the home and single-quoted so spaces survive the
        // remote shell; e.g. "rm -rf" with [lib/a.so] and home /oh sends rm -rf '/oh/lib/a.so'.
        StringBuffer buff = new StringBuffer(command);
        for (String path : paths)
            buff.append(" '").append(new File(oracleHomePath, path).getPath()).append("'");
        OPatchSessionHelper.runCommand(new File(oracleHomePath), new String[0], "ssh", node, buff.toString());
    }

    /**
     * One scp per path, recursive so a folder path copies whole; the target is the same parent
     * folder on the node, which the earlier mkdir step provides.
     */
    private static void copyToNode(String node, String oracleHomePath, List<String> paths)
    {
        for (String path : paths)
        {
            File local = new File(oracleHomePath, path);
            OPatchSessionHelper.runCommand(new File(oracleHomePath), new String[0], "scp", "-r", "-q", local.getPath(),
                                           node + ":" + local.getParent() + File.separator);
        }
    }

    /**
     * The remote nodes that the user chose to patch first, with the local node, in minimum
     * downtime mode.
     */
    public static class MinDowntimeNodeSelection
    {
        private final String[] nodes;

        public MinDowntimeNodeSelection(String[] nodes)
        {
            this.nodes = nodes;
        }

        public String[] getNodes()
        {
            return nodes;
        }
    }
}
