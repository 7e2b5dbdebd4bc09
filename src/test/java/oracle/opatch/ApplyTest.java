/*
 * End-to-end tests of napply against throwaway homes in a temporary folder. Each test lays out a
 * home with bin/tool and puts patch folders under a base dir. It then runs the command through
 * TestHomes.napply and checks the exit code, the output and the files left in the home, its
 * inventory and .patch_storage. Every patch folder under the base dir is applied, so a test
 * needing a different patch set points base at a new folder.
 */
package oracle.opatch;

import static oracle.opatch.TestHomes.home;
import static oracle.opatch.TestHomes.napply;
import static oracle.opatch.TestHomes.patch;
import static oracle.opatch.TestHomes.read;
import static oracle.opatch.TestHomes.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.opatch.TestHomes.Result;

public class ApplyTest
{
    /**
     * Component each patch's inventory declares, matching the db version 1 component that setUp
     * gives the home.
     */
    private static final String COMP = "<component name=\"db\" version=\"1\" type=\"required\"/>";

    @TempDir
    Path dir;

    private Path oh;

    private Path base;

    /**
     * Each name gets its own home and base dir, so a second setUp in one test starts fresh. bin/x
     * is a regular file, so any patch copying bin/x/y cannot create its folder and fails.
     */
    private void setUp(String name) throws Exception
    {
        oh = home(dir.resolve(name + "/home"), "", "<component name=\"db\" version=\"1\"/>");
        write(oh.resolve("bin/tool"), "orig");
        write(oh.resolve("bin/x"), "a file, not a folder");
        base = dir.resolve(name + "/base");
    }

    /**
     * The bug id is the patch id followed by 1, so patch 111 fixes bug 1111; more adds inventory
     * elements after the bug and component.
     */
    private Path patchOf(String id, String attributes, String more, String actions, String... files) throws Exception
    {
        return patch(base, id, attributes, "<bug id=\"" + id + "1\" desc=\"bug of " + id + "\"/>" + COMP + more,
                     actions, files);
    }

    /**
     * Puts the base dir, -oh and the home ahead of the options; env carries name/value pairs such
     * as -DAPPLY_MAKE or SQLPLUS_LOG, and input is the text the run reads, such as "n\n".
     */
    private Result run(String input, String[] env, String... options) throws Exception
    {
        String[] args = new String[options.length + 3];
        args[0] = base.toString();
        args[1] = "-oh";
        args[2] = oh.toString();
        System.arraycopy(options, 0, args, 3, options.length);
        return napply(input, env, args);
    }

    @Test
    public void twoPatchesApplied() throws Exception
    {
        setUp("t");
        patchOf("111", "", "", "<copy path=\"bin/tool\"/>", "bin/tool", "v111");
        patchOf("222", "", "", "<copy path=\"bin/report\"/>", "bin/report", "v222");
        Result r = run("", null, "-silent");
        assertEquals(0, r.code, r.out);
        assertEquals("v111", read(oh.resolve("bin/tool")));
        assertEquals("v222", read(oh.resolve("bin/report")));
        assertEquals("orig", read(oh.resolve(".patch_storage/111_1110/backup/bin/tool")));
        assertTrue(Files.isRegularFile(oh.resolve("inventory/oneoffs/111/etc/config/actions.xml")));
        assertTrue(Files.isRegularFile(oh.resolve("inventory/oneoffs/222/etc/config/inventory.xml")));
        String interim = read(oh.resolve(".patch_storage/interim_inventory.txt"));
        // Each line records the patch id, the apply operation and the patch's bug id.
        assertTrue(interim.contains("111:apply:1111\n") && interim.contains("222:apply:2221\n"), interim);
        assertTrue(r.out.contains("111") && r.out.contains("222"), r.out);
    }

    @Test
    public void secondPatchFailsAndTheHomeIsRestored() throws Exception
    {
        setUp("t");
        patchOf("111", "", "", "<copy path=\"bin/tool\"/>", "bin/tool", "v111");
        // Patches go in folder order, so 222 fails on bin/x/y after 111 has replaced bin/tool,
        // which the checks below see undone.
        patchOf("222", "", "", "<copy path=\"bin/x/y\"/>", "bin/x/y", "v222");
        Result r = run("", null, "-silent");
        assertNotEquals(0, r.code, r.out);
        assertTrue(r.out.contains("were restored"), r.out);
        assertEquals("orig", read(oh.resolve("bin/tool")));
        assertFalse(Files.exists(oh.resolve("inventory/oneoffs")), r.out);

        // 222 now copies a valid file but lists no bug; the run is still expected to fail and
        // restore bin/tool.
        patch(base, "222", "", COMP, "<copy path=\"bin/report\"/>", "bin/report", "a patch with no bugs");
        r = run("", null, "-silent");
        assertTrue(r.out.contains("were restored"), r.out);
        assertEquals("orig", read(oh.resolve("bin/tool")));
    }

    @Test
    public void makeOnceAndArchiveOrEachPatchWithApplyMake() throws Exception
    {
        // With APPLY_MAKE false the shared make target runs once for both patches, with true once
        // per patch, giving one or two lines in made.txt. The archive puts fix.o into libserver.a
        // either way.
        for (String applyMake : new String[] {"false", "true"})
        {
            setUp(applyMake);
            write(oh.resolve("lib/Makefile"), "all:\n\techo ran >> made.txt\n");
            String make = "<make dir=\"lib\" target=\"all\"/>";
            patchOf("111", "", "", "<copy path=\"bin/tool\"/>" + make
                    + "<archive library=\"lib/libserver.a\" object=\"lib/fix.o\"/>", "bin/tool", "v111", "lib/fix.o", "obj");
            patchOf("222", "", "", "<copy path=\"bin/report\"/>" + make, "bin/report", "v222");
            Result r = run("", new String[] {"-DAPPLY_MAKE", applyMake}, "-silent");
            assertEquals(0, r.code, r.out);
            assertEquals(applyMake.equals("true") ? 2 : 1, Files.readAllLines(oh.resolve("lib/made.txt")).size());
            assertTrue(read(oh.resolve("lib/libserver.a")).contains("fix.o"));
        }
    }

    @Test
    public void sqlRunsOnEachSidAndOnlinePatchIsRecorded() throws Exception
    {
        setUp("t");
        String sql = "<sql apply=\"sql/apply.sql\" rollback=\"sql/rollback.sql\"/>";
        patchOf("111", "", sql, "<copy path=\"bin/tool\"/>", "bin/tool", "v111");
        patchOf("222", "online=\"true\"", sql, "<copy path=\"bin/report\"/>", "bin/report", "v222");
        write(base.resolve("111/sql/apply.sql"), "select 1;\n");
        // 222's script holds FAIL, yet the run must succeed and only warn about the apply SQL
        // script.
        write(base.resolve("222/sql/apply.sql"), "FAIL\n");
        Path log = dir.resolve("sqlplus.log");
        Result r = run("", new String[] {"SQLPLUS_LOG", log.toString()}, "-silent", "-run_sql", "-sid", "a,b");
        assertEquals(0, r.code, r.out);
        String script = base.resolve("111/sql/apply.sql").toString();
        // 111's script runs for sid a, then for b, in the order given to -sid.
        assertTrue(read(log).contains("a " + script + "\nb " + script + "\n"), read(log));
        String props = read(oh.resolve(".patch_storage/111_1110/sql.properties"));
        assertTrue(props.contains("RUNSQL=true") && props.contains("SID=a,b"), props);
        assertTrue(read(oh.resolve(".patch_storage/222_2220/sql.properties")).contains("RUNSQL=true"));
        assertTrue(read(oh.resolve(".patch_storage/online.properties")).contains("222="));
        assertTrue(r.out.contains("WARNING: The apply SQL script"), r.out);
    }

    @Test
    public void missingOcmFileNoAnswerAndReportLeaveTheHome() throws Exception
    {
        setUp("t");
        patchOf("111", "", "", "<copy path=\"bin/tool\"/>", "bin/tool", "v111");
        // The response file does not exist, so the run must fail and name the OCM response file.
        Result r = run("", null, "-silent", "-ocmrf", dir.resolve("none.rsp").toString());
        assertNotEquals(0, r.code, r.out);
        assertTrue(r.out.contains("OCM response file"), r.out);
        // Without -silent the run reads the answer n and must fail.
        r = run("n\n", null);
        assertNotEquals(0, r.code, r.out);
        r = run("", null, "-report");
        assertEquals(0, r.code, r.out);
        // None of the three runs touches the home: -report copies the inventory to a temporary
        // folder, so even .patch_storage never appears.
        assertEquals("orig", read(oh.resolve("bin/tool")));
        assertFalse(Files.exists(oh.resolve("inventory/oneoffs")), r.out);
        assertFalse(Files.exists(oh.resolve(".patch_storage")), r.out);
    }

    @Test
    public void supersededPatchIsRolledBackAndRestoredWhenTheApplyFails() throws Exception
    {
        setUp("t");
        patchOf("100", "", "", "<copy path=\"bin/tool\"/><copy path=\"bin/new100\"/>", "bin/tool", "v100",
                "bin/new100", "n");
        assertEquals(0, run("", null, "-silent").code);
        // Listing 100's bug 1001 makes 111 cover every bug of 100, so applying 111 rolls 100 back.
        String superset = "<bug id=\"1001\" desc=\"bug of 100\"/>";
        // A new base dir keeps 100's folder out of this run's patch set.
        base = dir.resolve("t/bad");
        patchOf("111", "", superset, "<copy path=\"bin/tool\"/><copy path=\"bin/x/y\"/>", "bin/tool", "v111", "bin/x/y", "y");
        Result r = run("", null, "-silent");
        assertNotEquals(0, r.code, r.out);
        // The failed copy to bin/x/y must bring back 100's version, its added file and its
        // inventory entry.
        assertEquals("v100", read(oh.resolve("bin/tool")));
        assertTrue(Files.exists(oh.resolve("bin/new100")) && Files.exists(oh.resolve("inventory/oneoffs/100")));

        base = dir.resolve("t/good");
        patchOf("111", "", superset, "<copy path=\"bin/tool\"/>", "bin/tool", "v111");
        r = run("", null, "-silent");
        assertEquals(0, r.code, r.out);
        assertEquals("v111", read(oh.resolve("bin/tool")));
        // The backup holds orig rather than v100, the content from before 100 was installed.
        assertEquals("orig", read(oh.resolve(".patch_storage/111_1110/backup/bin/tool")));
        assertFalse(Files.exists(oh.resolve("bin/new100")) || Files.exists(oh.resolve("inventory/oneoffs/100")));
    }
}
