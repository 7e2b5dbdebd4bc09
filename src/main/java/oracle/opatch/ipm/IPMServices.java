/*
 * Reads a home's inventory from comps.xml, whose root attributes are the home's settings and whose
 * component and node children describe the home, and from the oneoffs folder, one subfolder per
 * installed patch. Each load parses comps.xml anew and getSetting loads again on every call;
 * nothing is kept between instances. It also guards the home with an exclusive lock on a file in
 * the temp folder, taken with lock and freed with release.
 */
package oracle.opatch.ipm;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;

/**
 * The home's inventory: &lt;home&gt;/inventory/ContentsXML/comps.xml (components and the home's
 * settings) and &lt;home&gt;/inventory/oneoffs/&lt;id&gt;, one folder per installed patch.
 */
public class IPMServices
    implements IIPMRWServices
{
    private final String oracleHome;
    /**
     * Root element of comps.xml, or null when the file is absent; getComponents and getNodes need
     * it non-null, so callers check isInventoryLoaded first.
     */
    private final Element home;
    /**
     * Set by lock and cleared by release; both are null while the lock is not held.
     */
    private FileChannel lockChannel = null;
    private FileLock lock = null;

    private IPMServices(String oracleHome)
    {
        this.oracleHome = oracleHome;
        File comps = getCompsFile(oracleHome);
        // A comps.xml that exists but does not parse makes the constructor throw through readXml.
        this.home = comps.isFile() ? readXml(comps) : null;
    }

    public static IPMServices load(String oracleHome)
    {
        return new IPMServices(oracleHome);
    }

    public static File getCompsFile(String oracleHome)
    {
        return new File(oracleHome, "inventory" + File.separator + "ContentsXML" + File.separator + "comps.xml");
    }

    public static File getOneOffsDir(String oracleHome)
    {
        return new File(oracleHome, "inventory" + File.separator + "oneoffs");
    }

    /**
     * A setting of the home (an attribute of comps.xml's root), or null when there is none.
     */
    public static String getSetting(String oracleHome, String name)
    {
        // A null home path, a missing comps.xml, and an absent or empty attribute all give null,
        // since DOM getAttribute returns "" for a missing attribute; e.g. root shared="true" gives
        // "true" for "shared".
        Element home = (oracleHome == null) ? null : load(oracleHome).home;
        return ((home == null) || home.getAttribute(name).isEmpty()) ? null : home.getAttribute(name);
    }

    public static Element readXml(File f)
    {
        try
        {
            // Uses the default, non-namespace-aware parser; any parse or read failure is wrapped
            // in a RuntimeException naming the file.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot read " + f + ": " + e.getMessage(), e);
        }
    }

    public static List<Element> children(Element parent, String tag)
    {
        List<Element> list = new ArrayList<>();
        // Only direct children are scanned; text, comments and deeper elements are skipped, and
        // the tag must match exactly.
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if ((n instanceof Element) && n.getNodeName().equals(tag))
                list.add((Element) n);
        }
        return list;
    }

    public boolean isInventoryLoaded()
    {
        return home != null;
    }

    public String getOracleHome()
    {
        return oracleHome;
    }

    public List<PatchComponent> getComponents()
    {
        List<PatchComponent> comps = new ArrayList<>();
        for (Element e : children(home, "component"))
            comps.add(new PatchComponent(e));
        return comps;
    }

    public String[] getNodes()
    {
        // Node names come from each node element's name attribute; one without it yields "".
        List<Element> nodes = children(home, "node");
        String[] names = new String[nodes.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = nodes.get(i).getAttribute("name");
        return names;
    }

    public OneOffEntry[] getInstalledPatches()
    {
        // listFiles returns null when the oneoffs folder is missing or cannot be read, which gives
        // no installed patches.
        File[] dirs = getOneOffsDir(oracleHome).listFiles(File::isDirectory);
        if (dirs == null)
            return new OneOffEntry[0];
        // Sorting by pathname keeps the order stable between runs; the comparison is textual, so
        // folder 123 comes before 45.
        Arrays.sort(dirs);
        OneOffEntry[] entries = new OneOffEntry[dirs.length];
        for (int i = 0; i < dirs.length; i++)
            entries[i] = new PatchObject(dirs[i].getPath()).toOneOffEntry(oracleHome);
        return entries;
    }

    private File getLockFile()
    {
        // Keyed on the hash of the absolute path, so one home reached through different relative
        // paths maps to the same lock file.
        return new File(System.getProperty("java.io.tmpdir"),
                        "napply-" + Integer.toHexString(new File(oracleHome).getAbsolutePath().hashCode()) + ".lock");
    }

    /**
     * Takes the home's lock, a file outside the home that the system frees when the process ends.
     */
    public void lock()
    {
        File f = getLockFile();
        try
        {
            // Opening with "rw" creates the file if needed; tryLock returns null when another
            // process holds the lock and throws OverlappingFileLockException when this JVM already
            // holds it.
            lockChannel = new RandomAccessFile(f, "rw").getChannel();
            lock = lockChannel.tryLock();
        }
        catch (IOException | OverlappingFileLockException e)
        {
            lock = null;
        }
        // Both failure cases end here, so the caller gets one exception naming the lock file.
        if (lock == null)
            throw new RuntimeException("The home \"" + oracleHome + "\" is locked by another session (" + f + ").");
    }

    public void release()
    {
        try
        {
            // Either field may be null when lock never succeeded, so release can be called after a
            // failed lock.
            if (lock != null)
                lock.release();
            if (lockChannel != null)
                lockChannel.close();
        }
        catch (IOException e)
        {
            // the lock goes with the process anyway
        }
        lock = null;
        // The lock file is deleted after the lock is freed, so the next session creates it again.
        getLockFile().delete();
    }
}
