package oracle.opatch;

public class OCMException
    extends RuntimeException
{
}
