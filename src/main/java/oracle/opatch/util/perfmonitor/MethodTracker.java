package oracle.opatch.util.perfmonitor;

public class MethodTracker
{
    public static MethodTrackerObj getTracker(TrackerTags p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }
}
