/*
 * Holds a bug id and its description, both set once at construction and only read afterwards.
 */
package oracle.opatch;

public class Bug
{
    private final String bugID;
    private final String desc;

    public Bug(String bugID, String desc)
    {
        this.bugID = bugID;
        this.desc = desc;
    }

    public String getBugID()
    {
        return bugID;
    }

    public String getDesc()
    {
        return desc;
    }
}
