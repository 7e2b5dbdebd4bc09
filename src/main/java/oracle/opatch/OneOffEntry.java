package oracle.opatch;

import java.util.Objects;

/**
 * The identity of an incoming or installed patch. Its PSE number is the patch's unique id, and
 * two entries are equal when their id and unique id are.
 */
public class OneOffEntry
{
    private final String id;
    private final String uniqueID;
    private final String subType;
    private final boolean composite;
    private final String location;

    public OneOffEntry(String id, String uniqueID, String subType, boolean composite, String location)
    {
        this.id = id;
        this.uniqueID = uniqueID;
        this.subType = subType;
        this.composite = composite;
        this.location = location;
    }

    public String getID()
    {
        return id;
    }

    public String getPSENumber()
    {
        return uniqueID;
    }

    public String getCookedPatchID()
    {
        return id + "_" + uniqueID;
    }

    public boolean getIsComposite()
    {
        return composite;
    }

    public String getSubType()
    {
        return subType;
    }

    public String getTripletID()
    {
        return id + ":" + uniqueID + ":" + subType;
    }

    /**
     * The patch's folder: in the patch base dir for an incoming patch, in the inventory for an
     * installed one.
     */
    public String getLocation()
    {
        return location;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof OneOffEntry))
            return false;
        OneOffEntry other = (OneOffEntry) obj;
        return id.equals(other.id) && uniqueID.equals(other.uniqueID);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, uniqueID);
    }

    @Override
    public String toString()
    {
        return id;
    }
}
