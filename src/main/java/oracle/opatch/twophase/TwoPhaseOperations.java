package oracle.opatch.twophase;

public enum TwoPhaseOperations
{
    NAPPLY;
}
