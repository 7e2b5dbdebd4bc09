package oracle.opatch.napplyhelper;

public class EnvValidation
{
    public static void validate(String p0)
    {
        throw new UnsupportedOperationException("issue 3");
    }
}
