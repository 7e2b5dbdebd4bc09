package oracle.opatch;

public class OneOffEntry
{
    public String getCookedPatchID()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getPSENumber()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getID()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean getIsComposite()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getSubType()
    {
        throw new UnsupportedOperationException("issue 3");
    }

    public String getTripletID()
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
