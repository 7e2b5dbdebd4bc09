package oracle.opatch;

public class ApplySession
    extends OPatchSession
{
}
