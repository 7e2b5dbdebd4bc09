/*
 * Tests napply's prechecks against a home holding oracle.server 19. Each test writes patches under
 * base, or straight into the home's inventory/oneoffs to stand as installed patches, then runs
 * napply in a child JVM and reads the exit code and output. The checks cover required components
 * that are missing, patches whose components are all absent, duplicates of installed patches, file
 * versions, delete actions on absent files and the platform. p and COMP are shared with
 * ConflictTest.
 */
package oracle.opatch.napplyhelper;

import static oracle.opatch.TestHomes.home;
import static oracle.opatch.TestHomes.napply;
import static oracle.opatch.TestHomes.patch;
import static oracle.opatch.TestHomes.write;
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

public class ChecksTest
{
    /**
     * The required form of the home's own component; p puts it first in every patch.
     */
    static final String COMP = "<component name=\"oracle.server\" version=\"19\" type=\"required\"/>";

    @TempDir
    Path dir;

    String oh;

    String base;

    @BeforeEach
    void makeHome() throws IOException
    {
        // Each test gets a fresh home in its own temp folder.
        oh = home(dir.resolve("home"), "", "<component name=\"oracle.server\" version=\"19\"/>").toString();
        base = dir.resolve("base").toString();
    }

    /**
     * A patch needing the home's component, fixing the given bugs, copying each path with its
     * content (the patch id).
     */
    static void p(Path base, String id, String bugs, String inv, String... paths) throws IOException
    {
        // Extra inventory elements in inv, such as another component or a platform, follow COMP.
        StringBuffer b = new StringBuffer(COMP + inv);
        // bugs is space-separated: "7 8" gives bugs 7 and 8, described as "bug 7" and "bug 8".
        for (String bug : bugs.split(" "))
            b.append("<bug id=\"" + bug + "\" desc=\"bug " + bug + "\"/>");
        StringBuffer actions = new StringBuffer();
        // Holds path and content pairs as TestHomes.patch expects them. The content is the patch
        // id, so reading a file shows which patch wrote it. With no paths, both actions and files
        // stay empty.
        String[] files = new String[2 * paths.length];
        for (int i = 0; i < paths.length; i++)
        {
            actions.append("<copy path=\"" + paths[i] + "\"/>");
            files[2 * i] = paths[i];
            files[2 * i + 1] = id;
        }
        patch(base, id, "", b.toString(), actions.toString(), files);
    }

    @Test
    public void missingComponentStopsOrIsSkippedWithEmsm() throws Exception
    {
        // Patch 333 is applicable, while patch 555 also requires oracle.foo 1.0, which the home
        // lacks, and copies nothing.
        p(dir.resolve("base"), "333", "1", "", "bin/a");
        p(dir.resolve("base"), "555", "5", "<component name=\"oracle.foo\" version=\"1.0\" type=\"required\"/>");
        Result r = napply(base, "-oh", oh, "-silent");
        // Without -emsm the run stops with code 219 and names the missing component.
        assertEquals(219, r.code, r.out);
        assertTrue(r.out.contains("not-installed components are oracle.foo:1.0"), r.out);

        // With -emsm, patch 555 is skipped and patch 333 is still applied.
        r = napply(base, "-oh", oh, "-silent", "-emsm");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("Skip patch 555") && r.out.contains("Patches applied: [333]"), r.out);
    }

    @Test
    public void patchWithNoComponentInTheHomeIsNotNeeded() throws Exception
    {
        // The only component, oracle.bar, is optional and not in the home, so the patch is skipped
        // as not needed and the run exits 0.
        patch(dir.resolve("base"), "666", "", "<bug id=\"6\"/><component name=\"oracle.bar\" version=\"2\" type=\"optional\"/>", "");
        Result r = napply(base, "-oh", oh, "-silent");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("Skip patch 666") && r.out.contains("none of the components"), r.out);
    }

    @Test
    public void duplicateIsSkipped() throws Exception
    {
        // Written into oneoffs, patch 111 counts as installed, so the same 111 under base is a
        // duplicate.
        p(dir.resolve("home/inventory/oneoffs"), "111", "7", "");
        p(dir.resolve("base"), "111", "7", "", "bin/tool");
        // bin/old exists so that patch 333's delete action finds its file.
        write(dir.resolve("home/bin/old"), "deleted by 333");
        patch(dir.resolve("base"), "333", "", COMP + "<bug id=\"1\"/>", "<copy path=\"bin/a\"/><delete path=\"bin/old\"/>", "bin/a", "333");
        Result r = napply(base, "-oh", oh, "-silent");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("Patch 111 is a duplicate") && r.out.contains("Patches applied: [333]"), r.out);

        // On the second run, 111 is still a duplicate and 333 is now installed, so nothing remains
        // to apply.
        r = napply(base, "-oh", oh, "-silent");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("there is nothing to apply"), r.out);
    }

    @Test
    public void fileVersionsDeleteActionsAndPlatform() throws Exception
    {
        // The installed patch 111 records bin/tool at version "3".
        patch(dir.resolve("home/inventory/oneoffs"), "111", "", COMP + "<bug id=\"7\"/>", "<copy path=\"bin/tool\" version=\"3\"/>");
        // Patch 222 brings bin/tool at version "3.0", and the run below judges it not needed.
        patch(dir.resolve("base"), "222", "", COMP + "<bug id=\"9\"/>", "<copy path=\"bin/tool\" version=\"3.0\"/>", "bin/tool", "x");
        Result r = napply(base, "-oh", oh, "-silent", "-id", "222");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("Skip patch 222 from list of patches to apply: This patch is not needed."), r.out);

        // bin/gone is never written, so this delete action makes the run fail.
        patch(dir.resolve("base"), "333", "", COMP + "<bug id=\"1\"/>", "<delete path=\"bin/gone\"/>");
        r = napply(base, "-oh", oh, "-silent", "-id", "333");
        assertNotEquals(0, r.code, r.out);
        assertTrue(r.out.contains("files to delete are not in the home: bin/gone (patch 333)"), r.out);

        // The platform nosuchos fails the platform check, and bin/d is never copied.
        p(dir.resolve("base"), "444", "4", "<platform name=\"nosuchos\"/>", "bin/d");
        r = napply(base, "-oh", oh, "-silent", "-id", "444");
        assertNotEquals(0, r.code, r.out);
        assertTrue(r.out.contains("CheckPatchApplicableOnCurrentPlatform: FAILED"), r.out);
        assertFalse(dir.resolve("home/bin/d").toFile().exists());
    }
}
