/*
 * Turns a conflict matrix into text for the user. Each row patch's nonempty cells become
 * NPatchRelation objects collected in one NPatchRelations, and the whole-patch relations it hands
 * back are appended under the row's id: conflicts first, then supersets, then subsets. It also
 * logs the installed patches whose inventory marks them inactive.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqAPI;

/**
 * Words a conflict result for the user: one NPatchRelations per patch, printed through its
 * relations, e.g. "[Patch 111 is in conflict with Patch 222]".
 */
public class OracleHomeConflictMap
{
    /**
     * The relations of each row patch of the result, one line each, under the row's patch id;
     * empty when there are none.
     */
    public static String getConflictReport(ConflictMatrixOutput output)
    {
        // The report is built across all rows and returned as one string, one relation a line,
        // each indented by three spaces.
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < output.getRowLength(); i++)
        {
            IPatch from = new Patch(output.getRowEntry(i));
            NPatchRelations relations = new NPatchRelations();
            for (int j = 0; j < output.getColumnLength(); j++)
            {
                ConflictMatrixOutput.ConflictType type = output.getConflictType(i, j);
                // NONE cells make no relation, so a row whose cells are all NONE adds nothing to
                // the report.
                if (type == ConflictMatrixOutput.ConflictType.NONE)
                    continue;
                IPatch to = new Patch(output.getColumnEntry(j));
                // Only CONFLICT and BUG_SUPERSET are matched by name; any other type that is not
                // NONE is worded as a subset.
                NPatchRelationDefinition.RelationDefinition kind =
                    (type == ConflictMatrixOutput.ConflictType.CONFLICT) ? NPatchRelationDefinition.RelationDefinition.CONFLICT
                    : (type == ConflictMatrixOutput.ConflictType.BUG_SUPERSET) ? NPatchRelationDefinition.RelationDefinition.SUPERSET
                    : NPatchRelationDefinition.RelationDefinition.SUBSET;
                NPatchRelation rel = new NPatchRelation(from, to, new NPatchRelationDefinition(kind));
                // the relation is computed over the whole of a composite patch
                rel.setWholeRelation(from.isComposite() || to.isComposite());
                if (kind == NPatchRelationDefinition.RelationDefinition.CONFLICT)
                    relations.addConflict(rel);
                else if (kind == NPatchRelationDefinition.RelationDefinition.SUPERSET)
                    relations.addSuperset(rel);
                else
                    relations.addSubset(rel);
            }
            // Only the relations returned by the three getWhole lists are printed, so the output
            // depends on how NPatchRelations sorts each relation by its whole-relation flag.
            List<NPatchRelation> shown = new ArrayList<>(relations.getWholeConflicts());
            shown.addAll(relations.getWholeSupersets());
            shown.addAll(relations.getWholeSubsets());
            // The header line is written only when the row shows something, so an empty matrix or
            // one with no shown relation returns an empty string.
            if (!shown.isEmpty())
                buff.append("Patch ").append(from.getPatchId()).append(":\n");
            for (NPatchRelation rel : shown)
                buff.append("   ").append(rel).append("\n");
        }
        return buff.toString();
    }

    /**
     * Names the installed patches that are inactive because an active composite patch carries
     * their fixes.
     */
    public static void printToInActivePatchMessage()
    {
        // With no home set, nothing is checked and nothing is logged.
        String oracleHomePath = OPatchEnv.getOracleHome();
        if (oracleHomePath == null)
            return;
        for (OneOffEntry installed : PrereqAPI.getInstalledOneOff(oracleHomePath))
        {
            PatchObject po = new PatchObject(installed.getLocation());
            // Only the exact value "false" counts as inactive; a missing or other "active"
            // attribute leaves the patch unreported.
            if ("false".equals(po.getAttribute("active")))
                OLogger.println("Patch " + po.getPatchID() + " is inactive: composite patch "
                                + po.getAttribute("active_patch") + " carries its fixes.");
        }
    }

    /**
     * Wraps an inventory entry for the report; equality and hash go by patch id alone, so two
     * entries with the same id count as one patch whatever their locations.
     */
    private static class Patch
        implements IPatch
    {
        private final OneOffEntry entry;

        Patch(OneOffEntry entry)
        {
            this.entry = entry;
        }

        public String getPatchId()
        {
            return entry.getID();
        }

        public boolean isComposite()
        {
            return entry.getIsComposite();
        }

        @Override
        public boolean equals(Object obj)
        {
            // Compares ids only, matching hashCode, so Patch objects work as keys in hash sets and
            // maps.
            return (obj instanceof Patch) && ((Patch) obj).getPatchId().equals(getPatchId());
        }

        @Override
        public int hashCode()
        {
            return getPatchId().hashCode();
        }
    }
}
