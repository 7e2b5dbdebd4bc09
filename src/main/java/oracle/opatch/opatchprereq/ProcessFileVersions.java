package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import oracle.opatch.CopyAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The cached prereq results of FA two-phase patching, under OPatchEnv.getPrereqResultFileLoc:
 * pi_noOps.txt (the no-op patch ids, one a line), fv_oh.txt (the versions of the home's files, from
 * the installed patches' copy actions), fv_pi_merge.txt (the newest version of each file the
 * incoming patches copy), fv_delta.txt (those newer than the home's), fv_pi_delete.txt (the
 * incoming patches that delete each file), fv_delta_delete.txt (those whose file is in the home)
 * and hash.txt, the hash of the installed patches and the incoming patch set they hold for.
 */
public class ProcessFileVersions
{
    private OneOffEntry[] incoming = null;

    public ProcessFileVersions()
    {
    }

    /**
     * Whether the cached results hold for the home's installed patches and these incoming ones.
     * The installed patches are read from the home: the caller passes them only under
     * force-conflict.
     */
    public boolean validateResult(String oracleHomePath, OneOffEntry[] ohOneOffs, OneOffEntry[] patchesToApply)
    {
        incoming = patchesToApply;
        File hashFile = new File(OPatchEnv.getPrereqResultFileLoc(oracleHomePath), "hash.txt");
        try
        {
            return hashFile.isFile() && Files.readString(hashFile.toPath()).trim().equals(hash(oracleHomePath));
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Computes the results for the home as it now is and the session's incoming patches, and
     * writes them with their hash.
     */
    public void updateCachedFiles(String oracleHomePath)
    {
        if (incoming == null)
            return;
        File dir = new File(OPatchEnv.getPrereqResultFileLoc(oracleHomePath));
        PatchObject[] pos = new PatchObject[incoming.length];
        for (int i = 0; i < pos.length; i++)
            pos[i] = new PatchObject(incoming[i].getLocation());
        Map<String, String> homeVersions = new HashMap<>();
        for (OneOffEntry e : PrereqAPI.getInstalledOneOff(oracleHomePath))
            PrereqAPI.addFileVersions(homeVersions, new PatchObject(e.getLocation()));
        Map<String, String> piVersions = new HashMap<>();
        Map<String, String> delta = new HashMap<>();
        Map<String, String> piDeletes = new HashMap<>();
        Map<String, String> deltaDeletes = new HashMap<>();
        for (PatchObject po : pos)
        {
            PrereqAPI.addFileVersions(piVersions, po);
            for (DeleteAction d : po.getDeleteActions())
            {
                String ids = piDeletes.containsKey(d.getPath()) ? piDeletes.get(d.getPath()) + "," : "";
                piDeletes.put(d.getPath(), ids + po.getPatchID());
                if (new File(oracleHomePath, d.getPath()).exists())
                    deltaDeletes.put(d.getPath(), piDeletes.get(d.getPath()));
            }
        }
        for (Map.Entry<String, String> e : piVersions.entrySet())
            if (!homeVersions.containsKey(e.getKey()) || (PrereqAPI.compareVersions(e.getValue(), homeVersions.get(e.getKey())) > 0))
                delta.put(e.getKey(), e.getValue());
        Vector<String> noOps = new Vector<>();
        PrereqAPI.checkFileVersions(oracleHomePath, pos, noOps);
        try
        {
            Files.createDirectories(dir.toPath());
            Files.write(new File(dir, "pi_noOps.txt").toPath(), noOps);
            store(homeVersions, new File(dir, "fv_oh.txt"));
            store(piVersions, new File(dir, "fv_pi_merge.txt"));
            store(delta, new File(dir, "fv_delta.txt"));
            store(piDeletes, new File(dir, "fv_pi_delete.txt"));
            store(deltaDeletes, new File(dir, "fv_delta_delete.txt"));
            Files.writeString(new File(dir, "hash.txt").toPath(), hash(oracleHomePath));
            OLogger.printlnOnLog("ProcessFileVersions: cached prereq results updated under " + dir);
        }
        catch (IOException e)
        {
            OLogger.println("OPatch could not update the cached prereq results under " + dir + ": " + e.getMessage());
        }
    }

    /**
     * Drops the cached versions that this session handed to the copy and delete actions.
     */
    public void cleanCachedFiles(String oracleHomePath)
    {
        CopyAction.setHashMapEnv(new HashMap<>());
        CopyAction.setHashMap(new HashMap<>());
        CopyAction.setIHashMap(new HashMap<>());
        DeleteAction.setEnvDeleteActVer(new HashMap<>());
        DeleteAction.setiDeleteActVer(new HashMap<>());
        DeleteAction.setCopyFileVer(new HashMap<>());
        incoming = null;
    }

    private String hash(String oracleHomePath)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(sortedIds(PrereqAPI.getInstalledOneOff(oracleHomePath)).getBytes(StandardCharsets.UTF_8));
            md.update(sortedIds(incoming).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(md.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static String sortedIds(OneOffEntry[] entries)
    {
        List<String> ids = new ArrayList<>();
        for (OneOffEntry e : entries)
            ids.add(e.getCookedPatchID());
        ids.sort(null);
        return ids + "|";
    }

    private static void store(Map<String, String> map, File file) throws IOException
    {
        Properties props = new Properties();
        props.putAll(map);
        try (OutputStream out = new FileOutputStream(file))
        {
            props.store(out, null);
        }
    }
}
