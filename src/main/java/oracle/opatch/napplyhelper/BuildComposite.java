package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;

/**
 * Finds the composite patches among the incoming ones and gathers their sub-patches.
 */
public class BuildComposite
{
    private NApplyData data;

    public BuildComposite(NApplyData data)
    {
        this.data = data;
    }

    public void checkComposite(NApplyData data)
    {
        boolean composite = false;
        for (OneOffEntry entry : data.getPatchesToApply())
            composite = composite || entry.getIsComposite();
        data.setComposite(composite);
    }

    /**
     * The sub-patches of every composite patch; the last composite is the active patch.
     */
    public void buildCompositeArray(NApplyData data)
    {
        List<OneOffEntry> subs = new ArrayList<>();
        for (OneOffEntry entry : data.getPatchesToApply())
        {
            if (entry.getIsComposite())
            {
                subs.addAll(Arrays.asList(new PatchObject(entry.getLocation()).getSubPatches()));
                data.setActivePatch(entry.getID());
            }
        }
        data.setCompositeSubArray(subs.toArray(new OneOffEntry[0]));
    }
}
