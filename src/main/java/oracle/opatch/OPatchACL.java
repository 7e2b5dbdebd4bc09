/*
 * Every entry point calls check first, which lets a caller through only if it is an NSession and
 * otherwise throws IllegalAccessException. Only after that does the call go on to ApplySession or
 * to OPatchEnv's local and all-node flags. The caller object is only tested by type and named in
 * the message; it is never used in any other way.
 */
package oracle.opatch;

import java.util.HashSet;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.opatchutil.NSession;

/**
 * The gate to the apply: only a session (an NSession such as NApply) may drive ApplySession or
 * change the local and all-node modes.
 */
public class OPatchACL
{
    /**
     * A null caller fails the instanceof test and is reported as "null"; any other non-session is
     * named by its class.
     */
    private static void check(Object caller) throws IllegalAccessException
    {
        if (!(caller instanceof NSession))
            throw new IllegalAccessException("Only a session may apply patches, not "
                                             + ((caller == null) ? "null" : caller.getClass().getName()) + ".");
    }

    /**
     * The check runs before process, so a rejected caller changes nothing in the home.
     */
    public static void processApply(Object caller, ApplySession session, String patchLoc, String oracleHomePath,
                                    PatchObject po, HashSet<?> actions) throws IllegalAccessException
    {
        check(caller);
        session.process(patchLoc, oracleHomePath, po);
    }

    public static void verifyApply(Object caller, ApplySession session, IIPMRWServices rwServices,
                                   String oracleHomePath, PatchObject[] patches) throws IllegalAccessException
    {
        check(caller);
        session.verifyApply(rwServices, oracleHomePath, patches);
    }

    public static void setLocal(Object caller, boolean local) throws IllegalAccessException
    {
        check(caller);
        OPatchEnv.setLocal(local);
    }

    public static void setAllNode(Object caller, boolean allNode) throws IllegalAccessException
    {
        check(caller);
        OPatchEnv.setAllNode(allNode);
    }
}
