/*
 * Names three cases of how many of the patches are no-ops: all, some or none.
 */
package oracle.opatch.opatchprereq;

public enum CheckNoOpPatchesOption
{
    IF_ALL_NO_OPS, IF_SOME_NO_OPS, IF_NONE_NO_OPS;
}
