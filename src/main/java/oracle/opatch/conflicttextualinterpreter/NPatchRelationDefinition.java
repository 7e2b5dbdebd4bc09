package oracle.opatch.conflicttextualinterpreter;

/**
 * The kind of a relation between two patches and how the report words it.
 */
public class NPatchRelationDefinition
{
    private final RelationDefinition def;

    public NPatchRelationDefinition(RelationDefinition def)
    {
        this.def = def;
    }

    public String getDescription()
    {
        return def.description;
    }

    public RelationDefinition getRelationDefinition()
    {
        return def;
    }

    public enum RelationDefinition
    {
        CONFLICT("in conflict"), SUPERSET("a superset"), SUBSET("a subset");

        private final String description;

        RelationDefinition(String description)
        {
            this.description = description;
        }
    }
}
