/*
 * Parses inventory.xml when it is built, and actions.xml when that file exists, and answers each
 * query from those two DOM elements: ids, sub type, bugs, components, flags, actions and
 * executables. A flag such as online, rolling, shutdown or sql_migrate counts only when its
 * attribute is exactly "true". The disable methods record switches in a set that belongs to this
 * object, and isDisabled reads that set; the XML is left as it is. Equality uses id and unique_id,
 * the same rule as OneOffEntry.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;

import oracle.opatch.ipm.IPMServices;
import oracle.opatch.opatchactions.DeleteAction;

/**
 * A readable patch: &lt;patch&gt;/etc/config/inventory.xml, &lt;patch&gt;/etc/config/actions.xml
 * and the files under &lt;patch&gt;/files. An installed patch keeps the same two XML files in the
 * home's inventory. Two patches are equal when their id and unique id are.
 */
public class PatchObject
{
    private final String patchLocation;
    private final Element inv;
    private final Element actions;
    /**
     * Mutable: whoever disables a step and whoever checks it must hold the same PatchObject.
     */
    private final Set<String> disabled = new HashSet<>();

    public PatchObject(String patchLocation)
    {
        this.patchLocation = patchLocation;
        this.inv = IPMServices.readXml(new File(patchLocation, "etc/config/inventory.xml"));
        File actionsFile = new File(patchLocation, "etc/config/actions.xml");
        // Without actions.xml this stays null, and every action list comes back empty.
        this.actions = actionsFile.isFile() ? IPMServices.readXml(actionsFile) : null;
    }

    public String getAttribute(String name)
    {
        return inv.getAttribute(name);
    }

    private boolean isTrue(String name)
    {
        // Exact and case sensitive: "TRUE" or an absent attribute counts as false.
        return "true".equals(inv.getAttribute(name));
    }

    public String getCookedPatchID()
    {
        // E.g. id 123 and unique_id 456 give "123_456", the same format as
        // OneOffEntry.getCookedPatchID.
        return getPatchID() + "_" + getPatchUniqID();
    }

    public String getPatchUniqID()
    {
        return inv.getAttribute("unique_id");
    }

    public String getPatchID()
    {
        return inv.getAttribute("id");
    }

    public String getPatchLocation()
    {
        return patchLocation;
    }

    public String getSubType()
    {
        // An absent or empty sub_type reads as "normal".
        return inv.getAttribute("sub_type").isEmpty() ? "normal" : inv.getAttribute("sub_type");
    }

    public boolean isComposite()
    {
        // A patch is composite when it has at least one sub_patch child.
        return !IPMServices.children(inv, "sub_patch").isEmpty();
    }

    /**
     * The sub-patches of a composite patch, which share its location.
     */
    public OneOffEntry[] getSubPatches()
    {
        List<Element> subs = IPMServices.children(inv, "sub_patch");
        OneOffEntry[] entries = new OneOffEntry[subs.size()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = new OneOffEntry(subs.get(i).getAttribute("id"), subs.get(i).getAttribute("unique_id"),
                                         "normal", false, patchLocation);
        return entries;
    }

    public OneOffEntry toOneOffEntry(String oracleHomePath)
    {
        // The entry takes its location from this object, along with the derived sub type and
        // composite flag.
        return new OneOffEntry(getPatchID(), getPatchUniqID(), getSubType(), isComposite(), patchLocation);
    }

    public Bug[] getBugsToFix()
    {
        List<Element> bugs = IPMServices.children(inv, "bug");
        Bug[] result = new Bug[bugs.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = new Bug(bugs.get(i).getAttribute("id"), bugs.get(i).getAttribute("desc"));
        return result;
    }

    /**
     * Components of one type: required, optional or atleast_one.
     */
    public List<PatchComponent> getComponents(String type)
    {
        List<PatchComponent> comps = new ArrayList<>();
        for (Element e : IPMServices.children(inv, "component"))
            if (e.getAttribute("type").equals(type))
                comps.add(new PatchComponent(e));
        return comps;
    }

    /**
     * Values of one attribute over the child elements of one tag, e.g. ("platform", "name").
     */
    public List<String> getValues(String tag, String attribute)
    {
        List<String> values = new ArrayList<>();
        for (Element e : IPMServices.children(inv, tag))
            values.add(e.getAttribute(attribute));
        return values;
    }

    /**
     * The attribute values of each action of one kind in actions.xml (copy, delete, archive, make,
     * init, pre, post), e.g. ("archive", "library", "object").
     */
    public List<String[]> getActions(String kind, String... attributes)
    {
        List<String[]> list = new ArrayList<>();
        if (actions == null)
            return list;
        for (Element e : IPMServices.children(actions, kind))
        {
            // The array follows the order of the attribute names, e.g. ("copy", "path", "version")
            // gives {path, version}.
            String[] values = new String[attributes.length];
            for (int i = 0; i < values.length; i++)
                values[i] = e.getAttribute(attributes[i]);
            list.add(values);
        }
        return list;
    }

    /**
     * Each disable method adds a fixed key; a second call has no further effect, and no method
     * removes a key.
     */
    public void disableFuserCheck()
    {
        disabled.add("fuserCheck");
    }

    public void disablePromptForShutdown()
    {
        disabled.add("promptForShutdown");
    }

    public void disablePromptForStartup()
    {
        disabled.add("promptForStartup");
    }

    public void disableRestoreFileCreation()
    {
        disabled.add("restoreFileCreation");
    }

    public void disableSystemCommandCheck()
    {
        disabled.add("systemCommandCheck");
    }

    public void disableMakeAction()
    {
        disabled.add("makeAction");
    }

    public void disableRegenerateLibrary()
    {
        disabled.add("regenerateLibrary");
    }

    public void disablePrePostInit()
    {
        disabled.add("prePostInit");
    }

    /**
     * Whether a disable...() switch was set, named as the method without "disable", e.g.
     * "makeAction".
     */
    public boolean isDisabled(String what)
    {
        return disabled.contains(what);
    }

    public List<CopyAction> getAllIncludedCopyActions()
    {
        List<CopyAction> list = new ArrayList<>();
        for (String[] a : getActions("copy", "path", "version"))
            list.add(new CopyAction(a[0], a[1]));
        return list;
    }

    public List<DeleteAction> getDeleteActions()
    {
        List<DeleteAction> list = new ArrayList<>();
        for (String[] a : getActions("delete", "path"))
            list.add(new DeleteAction(a[0]));
        return list;
    }

    public PatchInventory getPatchInventory()
    {
        // Each call builds a new PatchInventory that carries only the sql_migrate flag.
        return new PatchInventory(isTrue("sql_migrate"));
    }

    public boolean isSqlRelatedActions()
    {
        // True when any sql child is present, whatever it holds.
        return !IPMServices.children(inv, "sql").isEmpty();
    }

    public boolean isOnlinePatch()
    {
        return isTrue("online");
    }

    public boolean isRolling()
    {
        return isTrue("rolling");
    }

    public boolean isShutdown()
    {
        return isTrue("shutdown");
    }

    public String[] getExecutables(String oracleHomePath)
    {
        List<String> paths = getValues("executable", "path");
        String[] result = new String[paths.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = new File(oracleHomePath, paths.get(i)).getPath();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PatchObject))
            return false;
        PatchObject other = (PatchObject) obj;
        // The location is not compared, so the same patch read from its patch folder and from the
        // inventory is equal.
        return getPatchID().equals(other.getPatchID()) && getPatchUniqID().equals(other.getPatchUniqID());
    }

    @Override
    public int hashCode()
    {
        // Built from the same two values as equals, so the two stay consistent in hash sets and
        // maps.
        return Objects.hash(getPatchID(), getPatchUniqID());
    }

    public static class PatchInventory
    {
        private final boolean sqlMigrate;

        public PatchInventory(boolean sqlMigrate)
        {
            this.sqlMigrate = sqlMigrate;
        }

        public boolean isSqlMigrate()
        {
            return sqlMigrate;
        }
    }
}
