package oracle.opatch.twophase;

/**
 * A phase of two-phase patching cannot run; NApply then takes its legacy path.
 */
public class ExitTwoPhaseException
    extends Exception
{
    public ExitTwoPhaseException(String message)
    {
        super(message);
    }
}
