package oracle.opatch.conflicttextualinterpreter;

public class OracleHomeConflictMap
{
    public static void printToInActivePatchMessage()
    {
        throw new UnsupportedOperationException("issue 4");
    }
}
