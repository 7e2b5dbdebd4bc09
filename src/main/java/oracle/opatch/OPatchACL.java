package oracle.opatch;

import java.util.HashSet;

import oracle.opatch.ipm.IIPMRWServices;

public class OPatchACL
{
    public static void processApply(Object p0, ApplySession p1, String p2, String p3, PatchObject p4, HashSet<?> p5) throws IllegalAccessException
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void verifyApply(Object p0, ApplySession p1, IIPMRWServices p2, String p3, PatchObject[] p4) throws IllegalAccessException
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void setLocal(Object p0, boolean p1) throws IllegalAccessException
    {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void setAllNode(Object p0, boolean p1) throws IllegalAccessException
    {
        throw new UnsupportedOperationException("issue 5");
    }
}
