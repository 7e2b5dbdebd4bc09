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
        Result r = napply();
        assertEquals(1, r.code);
        assertTrue(r.out.contains("Usage: napply <patch base dir> -oh <home>"), r.out);

        patch(dir.resolve("base"), "111", "", "<bug id=\"1\" desc=\"d\"/>", "");
        r = napply(dir.resolve("base").toString(), "-oh", dir.resolve("nohome").toString());
        assertNotEquals(0, r.code);
        assertTrue(r.out.contains("is not a home: its inventory"), r.out);
    }

    @Test
    public void patchWithoutIdIsRefused() throws Exception
    {
        home(dir.resolve("home"), "", "");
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
        IIPMRWServices held = OPatchSessionHelper.lockInventory(dir.resolve("home").toString());
        try
        {
            Result r = napply(dir.resolve("base").toString(), "-oh", dir.resolve("home").toString());
            assertNotEquals(0, r.code);
            assertTrue(r.out.contains("is locked by another session"), r.out);
        }
        finally
        {
            OPatchSessionHelper.releaseInventory(held);
        }
    }
}
