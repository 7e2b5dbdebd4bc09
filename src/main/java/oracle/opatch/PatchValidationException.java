package oracle.opatch;

public class PatchValidationException
    extends RuntimeException
{
}
