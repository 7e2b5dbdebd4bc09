/*
 * Labels naming the timed steps in the tracker's log line.
 */
package oracle.opatch.util.perfmonitor;

public enum TrackerTags
{
    PREREQ;
}
