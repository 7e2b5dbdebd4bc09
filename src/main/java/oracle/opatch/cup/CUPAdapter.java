package oracle.opatch.cup;

import java.util.List;

import oracle.opatch.PatchObject;

public class CUPAdapter
{
    public CUPAdapter(PatchObject p0)
    {
    }

    public List<CUPPatchComponent> getCUPPatchComponentList()
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
