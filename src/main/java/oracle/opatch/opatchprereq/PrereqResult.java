/*
 * Holds the immutable name, status and optional detail of one check. toString gives the line that
 * the checks log.
 */
package oracle.opatch.opatchprereq;

/**
 * The outcome of one check, with the reason it gives.
 */
public class PrereqResult
{
    private final String name;
    private final ExecuteStatus result;
    private final String detail;

    public PrereqResult(String name, ExecuteStatus result, String detail)
    {
        this.name = name;
        this.result = result;
        this.detail = detail;
    }

    public ExecuteStatus getResult()
    {
        return result;
    }

    @Override
    public String toString()
    {
        // Example: "X: FAILED (missing: [a])". A null or empty detail drops the parentheses.
        return name + ": " + result + ((detail == null || detail.isEmpty()) ? "" : " (" + detail + ")");
    }

    public enum ExecuteStatus
    {
        PASSED, FAILED, NOT_EXECUTED;
    }
}
