/*
 * Tests how napply classifies patches against installed ones and against each other by their bugs
 * and files. The cases are conflict, superset, subset, regression, hot patch, composite and
 * -skip_subset. run feeds console input, so "n\n" answers a prompt with no, while "" with -silent
 * runs without asking. install111 applies patch 111 through napply itself, and the last test
 * writes installed patches straight into inventory/oneoffs.
 */
package oracle.opatch.napplyhelper;

import static oracle.opatch.TestHomes.home;
import static oracle.opatch.TestHomes.napply;
import static oracle.opatch.TestHomes.patch;
import static oracle.opatch.TestHomes.read;
import static oracle.opatch.napplyhelper.ChecksTest.COMP;
import static oracle.opatch.napplyhelper.ChecksTest.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.opatch.TestHomes.Result;

public class ConflictTest
{
    @TempDir
    Path dir;

    String oh;

    @BeforeEach
    void makeHome() throws IOException
    {
        oh = home(dir.resolve("home"), "", "<component name=\"oracle.server\" version=\"19\"/>").toString();
    }

    private Result run(String input, String base, String... options) throws Exception
    {
        // For example, run("", "b1", "-silent") gives [<dir>/b1, -oh, <home>, -silent].
        String[] args = new String[options.length + 3];
        args[0] = dir.resolve(base).toString();
        args[1] = "-oh";
        args[2] = oh;
        System.arraycopy(options, 0, args, 3, options.length);
        return napply(input, null, args);
    }

    /**
     * Patch 111 (bugs 7 and 8, bin/tool) applied by napply itself.
     */
    private void install111() throws Exception
    {
        p(dir.resolve("b1"), "111", "7 8", "", "bin/tool");
        // Exit 0 is required, so the rest of the test starts from a home where 111 is installed.
        assertEquals(0, run("", "b1", "-silent").code);
    }

    @Test
    public void conflictStopsOnNoOrRollsBackWithForceConflict() throws Exception
    {
        install111();
        // Patch 222 shares bug 8 and bin/tool with 111 but lacks bug 7, so it is a conflict and
        // not a superset.
        p(dir.resolve("base"), "222", "8 9", "", "bin/tool");
        // Answering "n" to the conflict prompt fails the run, and bin/tool keeps "111".
        Result r = run("n\n", "base");
        assertNotEquals(0, r.code, r.out);
        assertTrue(r.out.contains("[Patch 222 is in conflict with Patch 111]"), r.out);
        assertEquals("111", read(dir.resolve("home/bin/tool")));

        // -force_conflict rolls 111 back, applies 222 and lists bug 7 as no longer fixed.
        r = run("", "base", "-silent", "-force_conflict");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("Patches rolled back: [111]") && r.out.contains("Patches applied: [222]"), r.out);
        assertTrue(r.out.contains("no longer fixed in the home:\n   7: bug 7 (was fixed by patch 111)\n"), r.out);
        assertEquals("222", read(dir.resolve("home/bin/tool")));
    }

    @Test
    public void supersetRollsBackAndSubsetIsNotNeeded() throws Exception
    {
        install111();
        // Bugs 7, 8 and 9 cover all of 111's bugs, so 222 is a superset and 111 is rolled back
        // without a prompt.
        p(dir.resolve("base"), "222", "7 8 9", "", "bin/tool");
        Result r = run("", "base", "-silent");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("[Patch 222 is a superset of Patch 111]") && r.out.contains("Patches rolled back: [111]"), r.out);

        // Patch 223's only bug, 7, is already fixed by the installed 222, so 223 is not needed and
        // bin/z is not copied even though 223 lists it.
        p(dir.resolve("b2"), "223", "7", "", "bin/tool", "bin/z");
        r = run("", "b2", "-silent");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("[Patch 223 is a subset of Patch 222]") && r.out.contains("not needed"), r.out);
        assertFalse(dir.resolve("home/bin/z").toFile().exists());
    }

    @Test
    public void incomingPatchesInConflictAreRefused() throws Exception
    {
        // Two incoming patches with different bugs both copy bin/a, and the run is refused even
        // with -silent.
        p(dir.resolve("base"), "333", "1", "", "bin/a");
        p(dir.resolve("base"), "334", "2", "", "bin/a", "bin/b");
        Result r = run("", "base", "-silent");
        assertNotEquals(0, r.code, r.out);
        assertTrue(r.out.contains("[Patch 333 is in conflict with Patch 334]"), r.out);
    }

    @Test
    public void regressedHotCompositeAndSkipSubsetRules() throws Exception
    {
        Path oneoffs = dir.resolve("home/inventory/oneoffs");
        p(oneoffs, "111", "7", "", "bin/old");
        // Patch 112 is installed with online="true", which the later message calls a hot patch.
        patch(oneoffs, "112", "online=\"true\"", COMP + "<bug id=\"8\"/>", "<copy path=\"bin/x\"/>");
        // The installed patch 900 is a composite with sub-patch 90 and holds bin/c.
        p(oneoffs, "900", "5", "<sub_patch id=\"90\" unique_id=\"900\"/>", "bin/c");

        // Patch 222 declares that it regresses 111; the auto-rollback message is printed before
        // "n" answers the prompt.
        p(dir.resolve("r"), "222", "9", "<regresses id=\"111\"/>", "bin/a");
        assertTrue(run("n\n", "r").out.contains("Regressed patch [ 111 ] found and it will be auto-rolled back"));

        // Patch 223 fixes bug 8 of hot patch 112 and copies bin/x, so the run reports that 112
        // cannot be rolled back.
        p(dir.resolve("h"), "223", "8 10", "", "bin/x");
        assertTrue(run("", "h", "-silent").out.contains("Hot patches 112 cannot be rolled back while patches 223 are applied."));

        // The composite 901 shares bin/c with 900, and the conflict must be reported exactly once.
        p(dir.resolve("c"), "901", "6", "<sub_patch id=\"91\" unique_id=\"910\"/>", "bin/c");
        String out = run("n\n", "c").out;
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of matches.
        assertEquals(1, out.split("\\[Patch 901 is in conflict with Patch 900\\]", -1).length - 1, out);

        p(dir.resolve("s"), "224", "7", "", "bin/y");
        // Patch 224 fixes only bug 7, which the installed 111 already fixes, so -skip_subset skips
        // it.
        out = run("", "s", "-silent", "-skip_subset").out;
        assertTrue(out.contains("Patch 224 is skipped: installed patch 111 already fixes all its bugs."), out);

        p(dir.resolve("b5"), "501", "51", "", "bin/s");
        run("", "b5", "-silent");
        // The composite 500 names the installed 501 as a sub-patch and adds bug 52, so 501 is
        // rolled back and 500 is applied.
        p(dir.resolve("cs"), "500", "51 52", "<sub_patch id=\"501\" unique_id=\"5010\"/>", "bin/s");
        out = run("", "cs", "-silent").out;
        assertTrue(out.contains("Patches rolled back: [501]") && out.contains("Patches applied: [500]"), out);
    }
}
