package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds homes and patches in temporary folders and runs the program as its users do, in a JVM
 * of its own, with stubs/bin first on PATH.
 */
public class TestHomes
{
    public static class Result
    {
        public final int code;
        public final String out;

        Result(int code, String out)
        {
            this.code = code;
            this.out = out;
        }
    }

    /**
     * A home: comps.xml's root attributes and its child elements, e.g.
     * home(dir, "features=\"CAS\"", "&lt;component name=\"db\" version=\"1\"/&gt;").
     */
    public static Path home(Path dir, String settings, String body) throws IOException
    {
        write(dir.resolve("inventory/ContentsXML/comps.xml"), "<home " + settings + ">" + body + "</home>");
        return dir;
    }

    /**
     * A patch folder: inventory.xml's root attributes and children, actions.xml's children and
     * files given as path, content pairs under files/.
     */
    public static Path patch(Path base, String id, String attributes, String inventory, String actions,
                             String... files) throws IOException
    {
        Path dir = base.resolve(id);
        write(dir.resolve("etc/config/inventory.xml"), "<patch id=\"" + id + "\" unique_id=\"" + id + "0\" "
              + attributes + ">" + inventory + "</patch>");
        write(dir.resolve("etc/config/actions.xml"), "<actions>" + actions + "</actions>");
        for (int i = 0; i + 1 < files.length; i += 2)
            write(dir.resolve("files").resolve(files[i]), files[i + 1]);
        return dir;
    }

    public static void write(Path file, String content) throws IOException
    {
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(Path file) throws IOException
    {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Runs "napply args..." with the given console input and environment pairs (name, value).
     */
    public static Result napply(String input, String[] env, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        for (int i = 0; env != null && i + 1 < env.length; i += 2)
            if (env[i].startsWith("-D"))
                cmd.add(env[i] + "=" + env[i + 1]);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("oracle.opatch.opatchutil.OUSession");
        cmd.add("napply");
        for (String a : args)
            cmd.add(a);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator
                             + System.getenv("PATH"));
        for (int i = 0; env != null && i + 1 < env.length; i += 2)
            if (!env[i].startsWith("-D"))
                pb.environment().put(env[i], env[i + 1]);
        Process p = pb.start();
        p.getOutputStream().write((input == null ? "" : input).getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor(120, TimeUnit.SECONDS);
        return new Result(p.exitValue(), out);
    }

    public static Result napply(String... args) throws Exception
    {
        return napply("", null, args);
    }
}
