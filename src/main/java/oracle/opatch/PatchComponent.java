/*
 * Reads one component element's three attributes once, when it is built, and keeps them; a missing
 * patch_level becomes "0".
 */
package oracle.opatch;

import org.w3c.dom.Element;

/**
 * A component of a patch or of the home: &lt;component name= version= patch_level=/&gt;.
 */
public class PatchComponent
{
    private final String name;
    private final String version;
    private final String patchLevel;

    public PatchComponent(Element e)
    {
        this.name = e.getAttribute("name");
        this.version = e.getAttribute("version");
        // DOM getAttribute returns an empty string for an absent attribute, so both absent and
        // empty become "0"; name and version are kept as read.
        this.patchLevel = e.getAttribute("patch_level").isEmpty() ? "0" : e.getAttribute("patch_level");
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public String getPatchLevel()
    {
        return patchLevel;
    }
}
