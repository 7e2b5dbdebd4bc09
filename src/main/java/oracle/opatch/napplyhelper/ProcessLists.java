/*
 * Copies the session's can-go list into the apply list and renders the apply and rollback lists as
 * id strings for messages. processCanGo must run after the conflict check has filled canGoPatches.
 */
package oracle.opatch.napplyhelper;

import oracle.opatch.OneOffEntry;

/**
 * Turns the can-go and rollback lists into the patches to apply and the session's messages.
 */
public class ProcessLists
{
    private NApplyData data;

    public ProcessLists(NApplyData data)
    {
        this.data = data;
    }

    public void processRollback(String oracleHomePath, NApplyData data)
    {
        data.setHasAutoRollbackMsg(getIDs(data.getRollbackPatches().getAllElements()));
    }

    public void processCanGo(NApplyData data)
    {
        data.setApOneOffs(data.getCanGoPatches().getAllElements());
        data.setProceedList(getIDs(data.getApOneOffs()));
    }

    private static String getIDs(OneOffEntry[] entries)
    {
        // Each id is prefixed by one space, so ids a and b give " a b", and an empty array gives
        // an empty string.
        StringBuffer buff = new StringBuffer();
        for (OneOffEntry e : entries)
            buff.append(" ").append(e.getID());
        return buff.toString();
    }
}
