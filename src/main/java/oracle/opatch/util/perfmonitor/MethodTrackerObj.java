package oracle.opatch.util.perfmonitor;

public class MethodTrackerObj
{
    public void start()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public void end()
    {
        throw new UnsupportedOperationException("issue 2");
    }
}
