package oracle.opatch.twophase;

/**
 * The operations that two-phase patching can prepare.
 */
public enum TwoPhaseOperations
{
    NAPPLY;
}
