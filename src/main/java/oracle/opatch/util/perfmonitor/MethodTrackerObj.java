package oracle.opatch.util.perfmonitor;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Times one step of a session and logs how long it took.
 */
public class MethodTrackerObj
{
    private final TrackerTags tag;
    private long startTime = 0;

    public MethodTrackerObj(TrackerTags tag)
    {
        this.tag = tag;
    }

    public void start()
    {
        startTime = System.currentTimeMillis();
    }

    public void end()
    {
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] " + tag + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
