/*
 * Runs napply in a child JVM against a three-node cluster home and checks what reaches each node.
 * The remote copies of the home sit under nodes/<name>, and the NAPPLY_NODES environment variable
 * points napply at that folder. home builds the local home and both remote copies and stages patch
 * 111, and patch adds more rolling patches to the same patches folder. The napply helper runs that
 * whole folder and fails the test unless the exit code is 0. The last test calls
 * Rules.getRacPatchOrder directly and builds no files.
 */
package oracle.opatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A cluster home n1 (local), n2, n3 whose remote nodes are folders under nodes/ (the scp and ssh
 * stand-ins).
 */
public class RacTest
{
    /**
     * Root attributes for comps.xml: n1 is the local node and the home is not shared.
     */
    private static final String CLUSTER = "local_node=\"n1\" shared=\"false\"";

    /**
     * Of these, n2 and n3 are the remote nodes that remote() maps under nodes/.
     */
    private static final String NODES = "<node name=\"n1\"/><node name=\"n2\"/><node name=\"n3\"/>";

    /**
     * Same name and version as the home's own component, marked required, so each patch built with
     * it matches the home.
     */
    private static final String COMP
        = "<component name=\"oracle.server\" version=\"19.0.0.0.0\" patch_level=\"0\" type=\"required\"/>";

    @TempDir
    Path dir;

    /**
     * The home, and its copy on n2 and n3, hold bin/old and a Makefile whose targets log their
     * names; patch 111 copies bin/tool, deletes bin/old and makes "all".
     */
    private Path home(String settings, String nodes) throws Exception
    {
        // The home's component carries no type attribute; only the patches' copy in COMP says
        // required.
        Path home = TestHomes.home(dir.resolve("home"), settings,
            "<component name=\"oracle.server\" version=\"19.0.0.0.0\" patch_level=\"0\"/>" + nodes);
        // Each of the three roots gets the same bin/old and Makefile, so every node's result can
        // be checked the same way.
        for (String root : new String[] { home.toString(), remote("n2", home).toString(), remote("n3", home).toString() })
        {
            TestHomes.write(Paths.get(root, "bin/old"), "old");
            // Both targets append their own name ($@) to lib/made.txt, so the file records which
            // targets ran and in what order.
            TestHomes.write(Paths.get(root, "lib/Makefile"), "all other:\n\techo $@ >> made.txt\n");
        }
        // Every call to home writes patch 111, so each test applies at least this patch.
        patch("111", "<copy path=\"bin/tool\"/><delete path=\"bin/old\"/><make dir=\"lib\" target=\"all\"/>", "bin/tool");
        return home;
    }

    /**
     * A rolling patch fixing bug &lt;id&gt; whose one file holds "&lt;file&gt; &lt;id&gt;".
     */
    private void patch(String id, String actions, String file) throws Exception
    {
        // The bug id equals the patch id, so two patches never fix the same bug; the file's
        // content, e.g. "bin/tool 111", shows which patch wrote it.
        TestHomes.patch(dir.resolve("patches"), id, "rolling=\"true\"", "<bug id=\"" + id + "\" desc=\"fix\"/>" + COMP,
                        actions, file, file + " " + id);
    }

    private Path remote(String node, Path home)
    {
        // Joins the home's absolute path as text onto nodes/<node>. For example, home /t/home on
        // n2 becomes /t/nodes/n2/t/home. Path.resolve with an absolute path would return that path
        // alone.
        return Paths.get(dir.resolve("nodes").resolve(node).toString() + home);
    }

    private TestHomes.Result napply(Path home, String... options) throws Exception
    {
        // The patches folder comes first, then -oh, the home and -silent; each test's options are
        // added after these.
        List<String> args = new ArrayList<>(List.of(dir.resolve("patches").toString(), "-oh", home.toString(), "-silent"));
        args.addAll(List.of(options));
        // No console input; the single environment pair sets NAPPLY_NODES.
        TestHomes.Result r = TestHomes.napply("", new String[] { "NAPPLY_NODES", dir.resolve("nodes").toString() },
                                              args.toArray(new String[0]));
        // The output is the failure message, so a nonzero exit prints napply's own log.
        assertEquals(0, r.code, r.out);
        return r;
    }

    @Test
    void twoPatchesReachTheRemoteNodesOneAfterTheOther() throws Exception
    {
        Path home = home(CLUSTER, NODES);
        // Patch 222 makes target "other" after patch 111 has made "all", so made.txt on each
        // remote node must read "all\nother\n".
        patch("222", "<copy path=\"bin/tool2\"/><make dir=\"lib\" target=\"other\"/>", "bin/tool2");
        napply(home);
        for (String node : new String[] { "n2", "n3" })
        {
            Path remote = remote(node, home);
            assertEquals("bin/tool 111", TestHomes.read(remote.resolve("bin/tool")));
            assertEquals("bin/tool2 222", TestHomes.read(remote.resolve("bin/tool2")));
            assertFalse(Files.exists(remote.resolve("bin/old")));
            assertEquals("all\nother\n", TestHomes.read(remote.resolve("lib/made.txt")));
        }
        // Rolling: n3 is not touched before n2 is done.
        List<String> nodes = new ArrayList<>();
        // Each line of nodes/log starts with "<node>:". A node is added only when the prefix
        // changes from the previous line, so a run of lines for one node counts once. Had the log
        // gone n2, n3, n2, the list would hold three entries and fail the check.
        for (String line : Files.readAllLines(dir.resolve("nodes/log")))
            if (nodes.isEmpty() || !line.startsWith(nodes.get(nodes.size() - 1) + ":"))
                nodes.add(line.substring(0, line.indexOf(':')));
        assertEquals(List.of("n2", "n3"), nodes);
    }

    @Test
    void localChangesOnlyTheLocalHome() throws Exception
    {
        Path home = home(CLUSTER, NODES);
        // With -local, napply writes no nodes/log, and n2 still holds bin/old.
        napply(home, "-local");
        assertTrue(Files.exists(home.resolve("bin/tool")));
        assertFalse(Files.exists(dir.resolve("nodes/log")));
        assertTrue(Files.exists(remote("n2", home).resolve("bin/old")));
    }

    @Test
    void aHomeWithNoNodesHasNoRemoteStep() throws Exception
    {
        // Empty settings and no node elements give a home without remote nodes.
        Path home = home("", "");
        TestHomes.Result r = napply(home);
        assertTrue(Files.exists(home.resolve("bin/tool")));
        assertFalse(Files.exists(dir.resolve("nodes/log")));
        assertFalse(r.out.contains("remote"), r.out);
    }

    @Test
    void noRacFileAndNoListsLeaveTheRemoteNodes() throws Exception
    {
        Path home = home(CLUSTER, NODES);
        // -no_rac_file with no node lists prints the message but still exits 0, because the helper
        // asserts the exit code.
        TestHomes.Result r = napply(home, "-no_rac_file");
        assertTrue(r.out.contains("OPatch cannot go on patching remote nodes"), r.out);
        assertFalse(Files.exists(dir.resolve("nodes/log")));
    }

    @Test
    void patchOrderRules()
    {
        // The cluster has one remote node, n2; single has none.
        Rac.RacType cluster = new Rac.RacType("n1", new String[] { "n2" }, false);
        Rac.RacType single = new Rac.RacType("n1", new String[0], false);
        // Here, with the first flag set, even the cluster gets LOCAL, and the home with no remote
        // nodes gets LOCAL as well.
        assertEquals(Rules.RacPatchOrder.LOCAL, Rules.getRacPatchOrder(cluster, true, true, false, false, false));
        assertEquals(Rules.RacPatchOrder.LOCAL, Rules.getRacPatchOrder(single, false, true, false, false, false));
        // With the second, third and fourth flags set, the order is ALL_NODE.
        assertEquals(Rules.RacPatchOrder.ALL_NODE, Rules.getRacPatchOrder(cluster, false, true, true, true, false));
        // With the second flag cleared and the third set, the order becomes MIN_DOWNTIME.
        assertEquals(Rules.RacPatchOrder.MIN_DOWNTIME, Rules.getRacPatchOrder(cluster, false, false, true, false, false));
        // With only the second flag set, the order is ROLLING.
        assertEquals(Rules.RacPatchOrder.ROLLING, Rules.getRacPatchOrder(cluster, false, true, false, false, false));
        // With only the fifth flag set, the order is ALL_NODE.
        assertEquals(Rules.RacPatchOrder.ALL_NODE, Rules.getRacPatchOrder(cluster, false, false, false, false, true));
    }
}
