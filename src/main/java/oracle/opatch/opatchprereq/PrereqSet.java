package oracle.opatch.opatchprereq;

import oracle.opatch.OneOffEntry;

public class PrereqSet
{
    public PrereqSet()
    {
    }

    public PrereqSet(OneOffEntry[] p0)
    {
    }

    public boolean contains(OneOffEntry p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void add(OneOffEntry p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public int size()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public OneOffEntry getElement(int p0)
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public void sort()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public OneOffEntry[] getAllElements()
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
