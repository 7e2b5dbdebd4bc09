/*
 * Declares two queries that an implementer answers: a patch id string and whether the patch is
 * composite.
 */
package oracle.opatch.conflicttextualinterpreter;

public interface IPatch
{
    String getPatchId();
    boolean isComposite();
}
