package oracle.opatch;

public class RacProcessor
{
    public static void patchRemoteNodes(String p0, String[] p1, Rules.RacPatchOrder p2, String p3, String p4, String p5, String p6, String p7, String p8, boolean p9, String p10, MinDowntimeNodeSelection p11, boolean p12, boolean p13, boolean p14, String p15, String p16, PatchObject[] p17, PatchObject[] p18, String p19, boolean p20, boolean p21)
    {
        throw new UnsupportedOperationException("issue 6");
    }

    public static class MinDowntimeNodeSelection
    {
    }
}
