package oracle.opatch.twophase;

public class ExitTwoPhaseException
    extends Exception
{
}
