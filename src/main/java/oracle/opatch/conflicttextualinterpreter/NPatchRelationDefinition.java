package oracle.opatch.conflicttextualinterpreter;

public class NPatchRelationDefinition
{
    public String getDescription()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public RelationDefinition getRelationDefinition()
    {
        throw new UnsupportedOperationException("issue 4");
    }

    public enum RelationDefinition
    {
        CONFLICT;
    }
}
