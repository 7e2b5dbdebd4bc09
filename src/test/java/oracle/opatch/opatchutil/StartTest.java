/*
 * Checks how napply starts: usage errors, a folder that is not a home, a patch with no id, the
 * -report and -id listings, and a home that is already locked. Most tests run the child JVM
 * through TestHomes.napply. The lock test holds the inventory lock in the test JVM while the child
 * runs, and releases it in finally.
 */
package oracle.opatch.opatchutil;

import static oracle.opatch.TestHomes.home;
import static oracle.opatch.TestHomes.napply;
import static oracle.opatch.TestHomes.patch;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.TestHomes;
import oracle.opatch.TestHomes.Result;
import oracle.opatch.ipm.IIPMRWServices;

public class StartTest
{
    @TempDir
    Path dir;

    @Test
    public void usageAndRefusedHomes() throws Exception
    {
        // With no arguments, napply exits 1 and prints the usage line.
        Result r = napply();
        assertEquals(1, r.code);
        assertTrue(r.out.contains("Usage: napply <patch base dir> -oh <home>"), r.out);
        // A trailing -oh with no value prints "missing value: -oh" before the usage line, and no
        // exception text appears.
        r = napply("base", "-oh");
        assertEquals(1, r.code);
        assertTrue(r.out.contains("missing value: -oh\nUsage: napply") && !r.out.contains("Exception"), r.out);

        patch(dir.resolve("base"), "111", "", "<bug id=\"1\" desc=\"d\"/>", "");
        // nohome is never created, so it has no inventory and the run is refused.
        r = napply(dir.resolve("base").toString(), "-oh", dir.resolve("nohome").toString());
        assertNotEquals(0, r.code);
        assertTrue(r.out.contains("is not a home: its inventory"), r.out);
    }

    private Path threePatches() throws Exception
    {
        home(dir.resolve("home"), "", "<component name=\"db\" version=\"1\"/>");
        String comp = "<component name=\"db\" version=\"1\" type=\"required\"/>";
        patch(dir.resolve("base"), "111", "", comp + "<bug id=\"1\" desc=\"crash\"/>", "<copy path=\"a\"/>", "a", "1");
        patch(dir.resolve("base"), "222", "", comp + "<bug id=\"2\" desc=\"hang\"/>", "<copy path=\"b\"/>", "b", "2");
        // Two bugs and a sub_patch element make 333 the composite in the report.
        patch(dir.resolve("base"), "333", "", comp + "<bug id=\"3\" desc=\"leak\"/><bug id=\"4\" desc=\"slow\"/>"
              + "<sub_patch id=\"301\" unique_id=\"3010\"/>", "<copy path=\"c\"/>", "c", "3");
        return dir.resolve("base");
    }

    @Test
    public void reportListsThePatchesWithTheirBugs() throws Exception
    {
        // The report prints each patch with its bugs as "     <id>: <desc>" and applies nothing,
        // so file a never reaches the home.
        Result r = napply(threePatches().toString(), "-oh", dir.resolve("home").toString(), "-report");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("  Patch 111\n     1: crash\n  Patch 222\n     2: hang\n"
                                  + "  Patch 333 (composite)\n     3: leak\n     4: slow\n"), r.out);
        assertTrue(!dir.resolve("home/a").toFile().exists());
    }

    @Test
    public void idKeepsOnlyThosePatches() throws Exception
    {
        // -id takes a comma-separated list, and here it leaves 222 out of the report.
        Result r = napply(threePatches().toString(), "-oh", dir.resolve("home").toString(), "-report", "-id", "111,333");
        assertEquals(0, r.code, r.out);
        assertTrue(r.out.contains("Patch 111") && r.out.contains("Patch 333") && !r.out.contains("Patch 222"), r.out);
    }

    @Test
    public void patchWithoutIdIsRefused() throws Exception
    {
        home(dir.resolve("home"), "", "");
        // The inventory.xml is written by hand with no id attribute, unlike TestHomes.patch, which
        // always writes one.
        TestHomes.write(dir.resolve("base/111/etc/config/inventory.xml"), "<patch unique_id=\"5\"><bug id=\"1\"/></patch>");
        Result r = napply(dir.resolve("base").toString(), "-oh", dir.resolve("home").toString());
        assertNotEquals(0, r.code);
        assertTrue(r.out.contains("is not valid: its inventory.xml has no patch id."), r.out);
    }

    @Test
    public void secondSessionOnALockedHomeIsRefused() throws Exception
    {
        home(dir.resolve("home"), "", "");
        patch(dir.resolve("base"), "111", "", "<bug id=\"1\" desc=\"d\"/>", "");
        // The lock is held by this JVM, so the child session sees the home as locked.
        IIPMRWServices held = OPatchSessionHelper.lockInventory(dir.resolve("home").toString());
        try
        {
            Result r = napply(dir.resolve("base").toString(), "-oh", dir.resolve("home").toString());
            assertNotEquals(0, r.code);
            assertTrue(r.out.contains("is locked by another session"), r.out);
        }
        finally
        {
            // The lock is given back here even when an assertion above fails.
            OPatchSessionHelper.releaseInventory(held);
        }
    }
}
