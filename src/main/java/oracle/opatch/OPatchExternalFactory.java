package oracle.opatch;

/**
 * Gives the objects that describe the set-up around a home.
 */
public class OPatchExternalFactory
{
    public static Rac getRac(String oracleHomePath)
    {
        return new Rac(oracleHomePath);
    }
}
