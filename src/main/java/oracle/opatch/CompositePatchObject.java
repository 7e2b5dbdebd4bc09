package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import oracle.opatch.ipm.IPMServices;

/**
 * The composite patches' view of the inventory.
 */
public class CompositePatchObject
{
    /**
     * The ids of the given sub-patches that are already installed in the home.
     */
    public static String[] GetIdenticalPatch(OneOffEntry[] subPatches, String oracleHomePath)
    {
        List<OneOffEntry> installed = Arrays.asList(IPMServices.load(oracleHomePath).getInstalledPatches());
        List<String> ids = new ArrayList<>();
        for (OneOffEntry sub : subPatches)
            if (installed.contains(sub))
                ids.add(sub.getID());
        return ids.toArray(new String[0]);
    }

    /**
     * Marks each installed patch of the list inactive (active="false" in its inventory.xml), now
     * that the active composite patch carries its fixes. One that this session rolled back is no
     * longer installed and is left out.
     */
    public static void updateActiveXMLField(String[] patchIDs, String oracleHomePath, String activePatch)
    {
        for (String id : patchIDs)
        {
            File f = new File(IPMServices.getOneOffsDir(oracleHomePath),
                              id + File.separator + "etc" + File.separator + "config" + File.separator + "inventory.xml");
            if (!f.exists())
                continue;
            Element inv = IPMServices.readXml(f);
            inv.setAttribute("active", "false");
            inv.setAttribute("active_patch", activePatch);
            try
            {
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(inv), new StreamResult(f));
            }
            catch (Exception e)
            {
                throw new RuntimeException("Cannot update " + f + ": " + e.getMessage(), e);
            }
        }
    }
}
