/*
 * Drives the SDK path in-process. main sets the home and SDK mode and registers three patches as
 * prereq patch objects. It then prints the phase-one two-phase report, applies only the first two
 * patches and cleans the cache. The first test builds a CAS home that the central inventory does
 * not list, runs main in its own JVM, and checks the report and which patches landed. The second
 * test calls NApply.legacy_process in the test JVM to show that a refused session leaves the home
 * lockable.
 */
package oracle.opatch;

import static oracle.opatch.TestHomes.home;
import static oracle.opatch.TestHomes.patch;
import static oracle.opatch.TestHomes.read;
import static oracle.opatch.TestHomes.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.NApply;
import oracle.opatch.twophase.TwoPhaseOperations;

public class SdkTest
{
    @TempDir
    Path dir;

    /**
     * The README's SDK example, run with the home and the patch base dir.
     */
    public static void main(String[] args) throws Exception
    {
        // As launched by the first test: the home first, then the folder holding 111, 222 and 333.
        String home = args[0];
        String base = args[1];
        OPatchEnv.setOracleHome(home);
        // Both environment settings are made before any PatchObject is built.
        OPatchEnv.setOPatchSDKMode(true);
        List<PatchObject> patches = List.of(new PatchObject(base + "/111"), new PatchObject(base + "/222"),
                                            new PatchObject(base + "/333"));
        // All three patches are registered for the report, while the apply call below receives
        // only the first two.
        NApplyData.setPrereqPatchObject(patches);
        // phase-one report: the checks, with each prereq's result printed; the home is unchanged
        OPatchOverCAS.INSTANCE.prepareTwoPhasePatching(TwoPhaseOperations.NAPPLY);
        // apply two of the three prepared patches
        NApply.legacy_process_binary(home, new PatchObject[] { patches.get(0), patches.get(1) });
        OPatchOverCASUtil.cleanupCache(home);
    }

    @Test
    public void readmeExampleReportsEachPrereqAndAppliesTwoOfThree() throws Exception
    {
        // The CAS feature goes on comps.xml's root, and the single component is what each patch
        // requires.
        Path home = home(dir.resolve("home"), "features=\"CAS\"", "<component name=\"db\" version=\"1\"/>");
        // oraInst.loc points at a central inventory whose only home is /elsewhere. The check for
        // this home must therefore print FAILED.
        write(home.resolve("oraInst.loc"), "inventory_loc=" + dir.resolve("oraInventory"));
        write(dir.resolve("oraInventory/ContentsXML/inventory.xml"), "<inventory><home loc=\"/elsewhere\"/></inventory>");
        for (String id : new String[] { "111", "222", "333" })
            patch(dir.resolve("base"), id, "", "<bug id=\"" + id + "\" desc=\"d\"/><component name=\"db\" version=\"1\" type=\"required\"/>",
                  "<copy path=\"bin/f" + id + "\"/>", "bin/f" + id, id);

        // main runs with the test's classpath and merged output. Standard input comes from
        // /dev/null, so any prompt reads end of input instead of waiting.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                       SdkTest.class.getName(), home.toString(), dir.resolve("base").toString())
            .redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME: Central inventory lists the home: FAILED"), out);
        // Every public field is read as a static value, and that value must appear indented by two
        // spaces and followed by ": ". This means every prereq constant gets its own report line.
        for (Field f : OPatchPatchPrereq.class.getFields())
            assertTrue(out.contains("  " + f.get(null) + ": "), f.getName() + "\n" + out);
        // Patch 222's inventory entry and patch 111's file show that both applied patches landed.
        assertTrue(Files.isDirectory(home.resolve("inventory/oneoffs/222")) && Files.exists(home.resolve("bin/f111")), out);
        // Patch 333 was only prepared, so it leaves neither an inventory entry nor its file.
        assertFalse(Files.exists(home.resolve("inventory/oneoffs/333")) || Files.exists(home.resolve("bin/f333")), out);
    }

    /**
     * A caller's refused session gives the home's lock back, so its next session applies.
     */
    @Test
    public void aFailedSessionReleasesTheHomeLock() throws Exception
    {
        String home = home(dir.resolve("home"), "", "<component name=\"db\" version=\"1\"/>").toString();
        // Patches 333 and 334 fix different bugs but both copy bin/a, each writing its own id into
        // it.
        patch(dir.resolve("base"), "333", "", "<bug id=\"1\"/>", "<copy path=\"bin/a\"/>", "bin/a", "333");
        patch(dir.resolve("base"), "334", "", "<bug id=\"2\"/>", "<copy path=\"bin/a\"/>", "bin/a", "334");
        PatchObject p333 = new PatchObject(dir.resolve("base/333").toString());
        PatchObject p334 = new PatchObject(dir.resolve("base/334").toString());
        OPatchEnv.setOracleHome(home);
        OPatchEnv.setOptions(new String[] { "-silent" }, 0);
        // Asking for both patches together throws. The next call, with 333 alone, must still get
        // the lock and write "333".
        assertThrows(RuntimeException.class, () -> NApply.legacy_process(home, new PatchObject[] { p333, p334 }));
        NApply.legacy_process(home, new PatchObject[] { p333 });
        assertEquals("333", read(dir.resolve("home/bin/a")));
    }
}
