package oracle.opatch.ipm;

public interface IIPMRWServices
{
}
