package oracle.opatch.cup;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;

/**
 * The CUP view of a patch: its components, when the home supports CUP.
 */
public class CUPAdapter
{
    private final PatchObject patch;

    public CUPAdapter(PatchObject patch)
    {
        this.patch = patch;
    }

    public List<CUPPatchComponent> getCUPPatchComponentList()
    {
        List<CUPPatchComponent> list = new ArrayList<>();
        if (OPatchEnv.isCUPSupported())
            for (String name : patch.getValues("component", "name"))
                list.add(new CUPPatchComponent(patch, name));
        return list;
    }
}
