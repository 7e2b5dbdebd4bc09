/*
 * Keeps OneOffEntry objects in the order they were added and skips any entry already present by
 * equals. Each add scans the whole list.
 */
package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import oracle.opatch.OneOffEntry;

/**
 * An ordered set of patch entries.
 */
public class PrereqSet
{
    private final ArrayList<OneOffEntry> elements = new ArrayList<>();

    public PrereqSet()
    {
    }

    public PrereqSet(OneOffEntry[] entries)
    {
        // A null array gives an empty set, and repeated entries are dropped through add.
        if (entries != null)
            for (OneOffEntry e : entries)
                add(e);
    }

    public boolean contains(OneOffEntry entry)
    {
        return elements.contains(entry);
    }

    public void add(OneOffEntry entry)
    {
        if (!elements.contains(entry))
            elements.add(entry);
    }

    public int size()
    {
        return elements.size();
    }

    public OneOffEntry getElement(int i)
    {
        return elements.get(i);
    }

    /**
     * Sorts by patch id, numerically where the ids are numbers.
     */
    public void sort()
    {
        // Orders ids by length and then by text, so for digit-only ids this matches numeric order:
        // ["100", "99", "7"] becomes ["7", "99", "100"]. Ids with other characters are also
        // ordered by length first.
        elements.sort(Comparator.comparing((OneOffEntry e) -> e.getID().length()).thenComparing(OneOffEntry::getID));
    }

    public OneOffEntry[] getAllElements()
    {
        return elements.toArray(new OneOffEntry[0]);
    }

    @Override
    public String toString()
    {
        return Arrays.toString(getAllElements());
    }
}
