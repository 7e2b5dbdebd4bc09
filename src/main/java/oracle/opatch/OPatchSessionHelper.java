/*
 * Static helpers that an apply or rollback session calls around its work: locking and releasing
 * the inventory, checks on SIDs, the OCM response file and rollback backups, online patch ids, and
 * running SQL scripts and outside commands. Small property files under patch storage
 * (session.properties and sql.properties per cooked id, online.properties for the home,
 * ocm.properties beside the comps file) are read through loadProperties and written through
 * storeProperties. These files are the only state the helpers share. lockInventory must come
 * first, and its returned object is the one to hand to releaseInventory, which casts it back to
 * IPMServices.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPMServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * Every member is static and the class keeps no fields; whatever outlives a call is in the files
 * it writes.
 */
public class OPatchSessionHelper
{
    /**
     * The lock is taken before the services are returned, so the caller owns it until
     * releaseInventory.
     */
    public static IIPMRWServices lockInventory(String oracleHomePath)
    {
        IPMServices services = IPMServices.load(oracleHomePath);
        services.lock();
        return services;
    }

    public static void releaseInventory(IIPMRWServices rwServices)
    {
        // A null is accepted, so a finally block can release even when lockInventory never
        // returned.
        if (rwServices != null)
            ((IPMServices) rwServices).release();
    }

    /**
     * With -run_sql, patches that carry SQL scripts need the SIDs to run them on.
     */
    public static void checkIfSidAddition(String oracleHomePath, PatchObject[] patchObjects)
    {
        // The check only fires for -run_sql with no -sid; without -run_sql, or with SIDs given,
        // any patch passes.
        if (!OPatchEnv.isRunSql() || (OPatchEnv.getDBSIDs() != null))
            return;
        // The first patch that has sql elements stops the session; the patches after it are not
        // examined.
        for (PatchObject po : patchObjects)
            if (po.isSqlRelatedActions())
                throw new RuntimeException("Patch " + po.getPatchID() + " has SQL scripts: -run_sql needs the SIDs to run them on (-sid).");
    }

    /**
     * Only logs, for example "Patch 123 profile: sub type normal, composite"; it changes nothing.
     */
    public static void getWlsPatchProfile(PatchObject[] patchObjects)
    {
        for (PatchObject po : patchObjects)
            OLogger.printlnOnLog("Patch " + po.getPatchID() + " profile: sub type " + po.getSubType()
                                 + (po.isComposite() ? ", composite" : ""));
    }

    /**
     * Refuses an -ocmrf response file that does not exist or cannot be read.
     */
    public static void validateOCMOption(String oracleHomePath, IIPMRWServices rwServices)
    {
        // A null means -ocmrf was not given, and that passes.
        String file = OPatchEnv.getOCMResponseFile();
        // A directory fails isFile, so it is refused just like a missing or unreadable file.
        if ((file != null) && !(new File(file).isFile() && new File(file).canRead()))
            throw new OCMException("The OCM response file \"" + file + "\" does not exist or cannot be read.");
    }

    /**
     * Records the -ocmrf response file in the home's configuration
     * (inventory/ContentsXML/ocm.properties); nothing is sent anywhere.
     */
    public static void processOCM(IIPMRWServices rwServices, String oracleHomePath)
    {
        // Nothing is recorded without -ocmrf, or when system writes are not to continue.
        if ((OPatchEnv.getOCMResponseFile() == null) || !Rules.SystemWrite_continue())
            return;
        Properties prop = new Properties();
        // The path is made absolute here, so a relative -ocmrf is resolved against the current
        // working directory.
        prop.setProperty("response_file", new File(OPatchEnv.getOCMResponseFile()).getAbsolutePath());
        // The file goes in the comps file's folder and is replaced by this single property.
        storeProperties(prop, new File(IPMServices.getCompsFile(oracleHomePath).getParentFile(), "ocm.properties"));
    }

    /**
     * Each patch to roll back needs its backup in patch storage.
     */
    public static void runAutoRollbackPrereqs(String oracleHomePath, OneOffEntry[] rollbackOneOffs,
                                              PatchObject[] rollbackPatchObjects, OneOffEntry[] applyOneOffs)
    {
        // Each backup is the patch storage folder named by the cooked id, e.g. id 123 with unique
        // id 456 gives folder 123_456; the first missing one throws.
        for (OneOffEntry e : rollbackOneOffs)
        {
            File backup = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, e.getCookedPatchID()));
            if (!backup.isDirectory())
                throw new PrereqFailedException("Patch " + e.getID() + " cannot be rolled back: its backup " + backup
                                                + " is missing.");
        }
    }

    /**
     * Reads each entry's inventory.xml through a new PatchObject; true at the first patch not
     * marked online="true", false for an empty set.
     */
    public static boolean hasNonHotPatch(PrereqSet patches)
    {
        for (OneOffEntry e : patches.getAllElements())
            if (!new PatchObject(e.getLocation()).isOnlinePatch())
                return true;
        return false;
    }

    public static boolean hasHotPatch(PrereqSet patches)
    {
        // Builds the whole id string only to learn whether any entry is online.
        return getHotPatchIDs(patches).length() > 0;
    }

    /**
     * The ids of the online patches, comma separated.
     */
    public static String getHotPatchIDs(PrereqSet patches)
    {
        return getIDs(patches, true);
    }

    public static String getPatchIDs(PrereqSet patches)
    {
        return getIDs(patches, false);
    }

    /**
     * Ids are joined in getAllElements order, with a comma between them, e.g. ids 1, 2, 3 where
     * only 2 and 3 are online give "2,3" when hotOnly and "1,2,3" otherwise.
     */
    private static String getIDs(PrereqSet patches, boolean hotOnly)
    {
        StringBuffer buff = new StringBuffer();
        for (OneOffEntry e : patches.getAllElements())
            if (!hotOnly || new PatchObject(e.getLocation()).isOnlinePatch())
                buff.append((buff.length() == 0) ? "" : ",").append(e.getID());
        return buff.toString();
    }

    /**
     * Writes session.properties in the session's patch storage: the session, the patches it
     * applies and those it rolls back.
     */
    public static void createSessionProperties(String oracleHomePath, String session, String cookedID,
                                               String[] patchIDs, String[] triggeredPatchIDs)
    {
        Properties prop = new Properties();
        prop.setProperty("session", session);
        // An empty array still writes the key, with an empty value.
        prop.setProperty("apply", String.join(",", patchIDs));
        prop.setProperty("rollback", String.join(",", triggeredPatchIDs));
        // The file lands in the folder named by cookedID; storeProperties creates that folder when
        // it is missing.
        storeProperties(prop, new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedID), "session.properties"));
    }

    /**
     * Starts the file with the patches installed in the home, one "&lt;id&gt;:installed:&lt;bugs&gt;"
     * line each.
     */
    public static void writeRecordedEntries(File file, String session, IIPMRWServices rwServices) throws IOException
    {
        // When system writes are off, no file is created at all.
        if (!Rules.SystemWrite_continue())
            return;
        List<String> lines = new ArrayList<>();
        lines.add("# " + session + ": patches installed before this session.");
        for (OneOffEntry entry : ((IPMServices) rwServices).getInstalledPatches())
        {
            List<String> bugs = new ArrayList<>();
            for (Bug b : new PatchObject(entry.getLocation()).getBugsToFix())
                bugs.add(b.getBugID());
            // One line per installed patch, e.g. "123:installed:111,222"; a patch with no bug
            // elements ends right after "installed:".
            lines.add(entry.getID() + ":installed:" + String.join(",", bugs));
        }
        // Creating the parent folders lets the first write into a new folder succeed; Files.write
        // then creates or truncates the file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines);
    }

    /**
     * Runs "sqlplus -S /nolog @&lt;script&gt;" once per SID (-sid) whose node (-db_nodes) is this
     * one or not given, with ORACLE_SID set. A failing run is a RuntimeException.
     */
    public static void runSqlScript(String script, boolean sqlMigrate)
    {
        if (!Rules.SystemWrite_continue())
            return;
        String[] sids = OPatchEnv.getDBSIDs();
        // Checked before the nodes are read, so a missing -sid fails even when no node would
        // match.
        if (sids == null)
            throw new RuntimeException("No SID (-sid) to run " + script + " on.");
        // nodes is indexed by each SID's position, so it needs at least as many entries as sids;
        // an empty entry means any node.
        String[] nodes = OPatchEnv.getDBNodes();
        OLogger.printlnOnLog("SQL script " + script + (sqlMigrate ? " (sql_migrate)" : ""));
        // The runs go one after another; the first failing sqlplus throws from runCommand, and the
        // remaining SIDs are skipped.
        for (int i = 0; i < sids.length; i++)
            if (nodes[i].isEmpty() || nodes[i].equals(OPatchEnv.getLocalNode()))
                runCommand(new File(OPatchEnv.getOracleHome()), new String[] {"ORACLE_SID", sids[i], "ORACLE_HOME",
                           OPatchEnv.getOracleHome()}, "sqlplus", "-S", "/nolog", "@" + script);
    }

    /**
     * Runs one outside command in a folder, with extra environment (name, value pairs); its
     * output goes to the log. A non-zero exit is a RuntimeException.
     */
    public static void runCommand(File dir, String[] env, String... cmd)
    {
        // Merging stderr into stdout lets a single read drain both streams, so the child cannot
        // block on a full error pipe.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        // The pairs are read two at a time, so an odd last name is ignored, e.g. {"A", "1", "B"}
        // sets only A.
        for (int i = 0; i + 1 < env.length; i += 2)
            pb.environment().put(env[i], env[i + 1]);
        String out;
        int code;
        try
        {
            Process p = pb.start();
            // With stdin closed, a command that reads input sees end of input instead of waiting.
            p.getOutputStream().close();
            // All output is read before waitFor, so a chatty child does not stall on a full pipe;
            // it is decoded with the platform default charset.
            out = new String(p.getInputStream().readAllBytes());
            code = p.waitFor();
        }
        catch (IOException | InterruptedException e)
        {
            throw new RuntimeException("Cannot run " + String.join(" ", cmd) + ": " + e.getMessage(), e);
        }
        // The output is logged before the exit code is checked, so failures are logged too.
        OLogger.printlnOnLog(String.join(" ", cmd) + "\n" + out);
        if (code != 0)
            throw new RuntimeException("\"" + String.join(" ", cmd) + "\" failed (exit " + code + "):\n" + out);
    }

    public static void removeSidFromSqlPropertyFile(String oracleHomePath, String cookedID)
    {
        File file = sqlPropertyFile(oracleHomePath, cookedID);
        Properties prop = loadProperties(file);
        // loadProperties gives empty Properties for a missing file; the isFile test keeps that
        // case from creating a file, and the file is rewritten only when an SID key was there.
        if (file.isFile() && (prop.remove("SID") != null))
            storeProperties(prop, file);
    }

    /**
     * Writes the patch's SQL property file, .patch_storage/&lt;cooked id&gt;/sql.properties.
     */
    public static void setSqlPropertyToFile(Properties prop, String oracleHomePath, String cookedID)
    {
        // The file is replaced by exactly the given properties; earlier keys are not kept.
        storeProperties(prop, sqlPropertyFile(oracleHomePath, cookedID));
    }

    private static File sqlPropertyFile(String oracleHomePath, String cookedID)
    {
        return new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedID), "sql.properties");
    }

    /**
     * The home's online property file, .patch_storage/online.properties: patch id = the node it
     * is online on.
     */
    public static Properties getOnlinePropertyFromFile(String oracleHomePath)
    {
        // A missing or unreadable file yields empty Properties.
        return loadProperties(onlinePropertyFile(oracleHomePath));
    }

    private static File onlinePropertyFile(String oracleHomePath)
    {
        return new File(OPatchEnv.getPatchStorageLoc(oracleHomePath), "online.properties");
    }

    public static void removeOnlineRollbackSids(Properties prop, PatchObject[] rolledBack, String node, String oracleHomePath)
    {
        boolean changed = false;
        for (PatchObject po : rolledBack)
            changed |= node.equals(prop.getProperty(po.getPatchID())) && (prop.remove(po.getPatchID()) != null);
        // The file is rewritten only when an entry was removed; prop is changed in place for the
        // caller as well.
        if (changed)
            storeProperties(prop, onlinePropertyFile(oracleHomePath));
    }

    public static void setOnlinePropertyToFile(String oracleHomePath, String node, String patchID)
    {
        // Read, change, write: other patches' entries are kept, and this patch's node is replaced.
        Properties prop = getOnlinePropertyFromFile(oracleHomePath);
        prop.setProperty(patchID, node);
        storeProperties(prop, onlinePropertyFile(oracleHomePath));
    }

    private static Properties loadProperties(File file)
    {
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(file))
        {
            prop.load(in);
        }
        catch (IOException e)
        {
            // no file yet: no properties
        }
        return prop;
    }

    /**
     * Writes a property file; nothing in report mode.
     */
    private static void storeProperties(Properties prop, File file)
    {
        if (!Rules.SystemWrite_continue())
            return;
        // The parent folders are created, so a patch storage folder that does not yet exist is not
        // an error.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // store rewrites the whole file and still writes a date comment line, even when the
            // comment is null.
            prop.store(out, null);
        }
        catch (IOException e)
        {
            // Unchecked, so callers need not declare IOException.
            throw new UncheckedIOException("Cannot write " + file + ": " + e, e);
        }
    }

    /**
     * Removes the restore copies of the sessions in patch storage: they serve only while their
     * session runs.
     */
    public static void cleanup(String oracleHomePath)
    {
        // listFiles gives null when patch storage is missing or is not a folder, and the loop
        // condition allows for that.
        File[] sessions = new File(OPatchEnv.getPatchStorageLoc(oracleHomePath)).listFiles();
        // The write check sits in the loop condition, so nothing is deleted when writes are off.
        for (int i = 0; Rules.SystemWrite_continue() && (sessions != null) && (i < sessions.length); i++)
        {
            CopyInventory.delete(new File(sessions[i], "restore"));
            // Every entry is treated as a session folder; File.delete just returns false when the
            // file is absent, and that result is ignored.
            new File(sessions[i], "restore_absent.txt").delete();
        }
    }

    /**
     * Nothing to load: the remote nodes are reached through the scp and ssh commands.
     */
    public static void loadRACRelatedLibFile()
    {
    }
}
