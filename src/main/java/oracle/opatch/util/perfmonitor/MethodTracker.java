/*
 * Hands out a fresh tracker per call; call start before end.
 */
package oracle.opatch.util.perfmonitor;

public class MethodTracker
{
    public static MethodTrackerObj getTracker(TrackerTags tag)
    {
        return new MethodTrackerObj(tag);
    }
}
