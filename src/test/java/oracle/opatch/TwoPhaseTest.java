/*
 * Runs napply's two-phase modes end to end in child JVMs. The CAS test stages patch 111 with
 * -phase1 under .patch_storage/cas_stage and leaves the home untouched. It then applies 111 from
 * the stage with -phase2, applies the unstaged 222 with -phase2, and shows that a run asking for
 * both phases exits 1. The FA test shows that prereq results under .patch_storage/prereq_result
 * are built on the first run, reused for the same patch and rebuilt when the patch set changes.
 * takeLog reads and clears the session logs between runs.
 */
package oracle.opatch;

import static oracle.opatch.TestHomes.home;
import static oracle.opatch.TestHomes.napply;
import static oracle.opatch.TestHomes.patch;
import static oracle.opatch.TestHomes.read;
import static oracle.opatch.TestHomes.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.opatch.TestHomes.Result;

public class TwoPhaseTest
{
    /**
     * The home's single component, which every patch below requires.
     */
    private static final String COMP = "<component name=\"db\" version=\"1\"/>";
    /**
     * Every patch here fixes the same bug 1.
     */
    private static final String PATCH = "<bug id=\"1\" desc=\"d\"/><component name=\"db\" version=\"1\" type=\"required\"/>";

    @TempDir
    Path dir;

    /**
     * The session logs of the home so far; removed, so the next run's log stands alone.
     */
    private static String takeLog(Path home) throws Exception
    {
        // Files are joined in listFiles order, which is unspecified, so callers only use contains.
        // The folder must exist, since listFiles returns null otherwise.
        StringBuffer log = new StringBuffer();
        for (File f : home.resolve("cfgtoollogs/opatch").toFile().listFiles())
        {
            log.append(read(f.toPath()));
            // Each file is deleted after it is read, so the next call sees only the logs of later
            // runs.
            f.delete();
        }
        return log.toString();
    }

    @Test
    public void casPhaseOneStagesAndPhaseTwoAppliesFromTheStage() throws Exception
    {
        Path home = home(dir.resolve("home"), "features=\"CAS\"", COMP);
        write(home.resolve("bin/tool"), "old");
        write(home.resolve("lib/Makefile"), "all:\n\techo made > made\n");
        // bin/dir already exists as a folder holding a file, and patch 444 copies a file to that
        // same path.
        write(home.resolve("bin/dir/kept"), "a folder where 444 copies a file");
        String base = dir.resolve("base").toString();
        patch(dir.resolve("base"), "111", "", PATCH, "<copy path=\"bin/tool\"/><make dir=\"lib\" target=\"all\"/>", "bin/tool", "new");
        patch(dir.resolve("base"), "222", "", PATCH, "<copy path=\"bin/report\"/>", "bin/report", "new");
        patch(dir.resolve("base"), "333", "", PATCH, "<copy path=\"bin/other\"/>", "bin/other", "new");
        patch(dir.resolve("base"), "444", "", PATCH, "<copy path=\"bin/dir\"/>", "bin/dir", "new");
        // Patch 111's stage. Its parent, cas_stage, must be gone once phase two has run.
        Path stage = home.resolve(".patch_storage/cas_stage/111");

        // Phase one only: bin/tool still reads "old" and no oneoffs exist, but the patch's file is
        // staged.
        Result r = napply(base, "-oh", home.toString(), "-id", "111", "-phase1");
        assertEquals(0, r.code, r.out);
        assertEquals("old", read(home.resolve("bin/tool")));
        assertFalse(Files.exists(home.resolve("inventory/oneoffs")), r.out);
        assertTrue(Files.isRegularFile(stage.resolve("files/bin/tool")), r.out);

        // Without -id, phase two applies the staged 111, runs its make so lib/made appears, and
        // removes the stage folder.
        r = napply(base, "-oh", home.toString(), "-phase2");
        assertEquals(0, r.code, r.out);
        assertEquals("new", read(home.resolve("bin/tool")));
        assertTrue(Files.exists(home.resolve("lib/made")), r.out);
        assertTrue(Files.isDirectory(home.resolve("inventory/oneoffs/111")), r.out);
        assertFalse(Files.exists(stage.getParent()), r.out);

        // Patch 222 was never staged, so phase two prints "found no stage" and still applies it.
        r = napply(base, "-oh", home.toString(), "-id", "222", "-phase2");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("found no stage"), r.out);
        assertEquals("new", read(home.resolve("bin/report")));
        assertTrue(Files.isDirectory(home.resolve("inventory/oneoffs/222")), r.out);

        // With both phase flags and patches 333 and 444, the run exits 1 and patch 333 leaves no
        // file or inventory entry.
        r = napply(base, "-oh", home.toString(), "-id", "333,444", "-phase1", "-phase2");
        assertEquals(1, r.code, r.out);
        assertFalse(Files.exists(home.resolve("bin/other")) || Files.exists(home.resolve("inventory/oneoffs/333")), r.out);
    }

    @Test
    public void faCachedResultsAreReusedWhileTheirHashMatches() throws Exception
    {
        Path home = home(dir.resolve("home"), "features=\"FA_TWO_PHASE\"", COMP);
        String base = dir.resolve("base").toString();
        // The copy's version "2" is recorded as bin/tool=2 in fv_oh.txt.
        patch(dir.resolve("base"), "111", "", PATCH, "<copy path=\"bin/tool\" version=\"2\"/>", "bin/tool", "new");
        patch(dir.resolve("base"), "222", "", PATCH, "<copy path=\"bin/report\"/>", "bin/report", "new");

        Result r = napply(base, "-oh", home.toString(), "-id", "111");
        assertEquals(0, r.code, r.out);
        assertTrue(takeLog(home).contains("re-build prereq result"));
        assertTrue(read(home.resolve(".patch_storage/prereq_result/fv_oh.txt")).contains("bin/tool=2"));

        // The same patch id a second time makes the log report a hash match and the use of
        // pre-computed values; the exit code is not checked.
        napply(base, "-oh", home.toString(), "-id", "111");
        assertTrue(takeLog(home).contains("Hash matches for FA snowball two-phase patching. Use pre-computed FVs."));

        // Without -id, patches 111 and 222 are both in the set, so the log shows a rebuild and no
        // hash match, and 222 is applied.
        r = napply(base, "-oh", home.toString());
        String log = takeLog(home);
        assertTrue(log.contains("re-build prereq result") && !log.contains("Hash matches"), log);
        assertTrue(Files.isDirectory(home.resolve("inventory/oneoffs/222")), r.out);
    }
}
