package oracle.opatch;

import oracle.opatch.napplyhelper.NApplyData;

public class OPatchEnv
{
    public static String getNApplySessionName()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static int getBufferSize()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getOriginalCommand()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isReport()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void setCASFlow(boolean p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isCASFlow()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void setNapplyData(NApplyData p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static NApplyData getNapplyData()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isCASPhase1()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isCASPhase2()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void unsetCASPhase1()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void unsetCASPhase2()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isCASCleanupNeeded()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static int getCASInitCounter()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void decrementCASInitCounter()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isOPatchSDKMode()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void setNApply(boolean p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void setNRollback(boolean p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isLocal()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isForceConflict()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void setForceConflict(boolean p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isSkipDuplicate()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isSkipSubset()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isCUPSupported()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void setFATwoPhase()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void unsetFATwoPhase()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isFATwoPhase()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void setHashMatch()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void unsetHashMatch()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean hashMatches()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isSnowBall()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isIgnoreConflict()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isIgnoreMissingComponent()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static OneOffEntry[] getRegressedPatchinPoh()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean proceedWithOperationDefaultYes(StringBuffer p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getPrereqResultFileLoc(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getPatchStorageDirectoryPath(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getPatchBackupDirectoryPath(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getPatchStorageRacDirectoryPath(String p0, String p1)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getInterimInventoryFileLoc(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getRecordInventoryFileLoc(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isApplyMake()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isRunSql()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getSqlScriptFilePath()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String[] getDBSIDs()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String[] getDBNodes()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getLocalNode()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isMinDowntime()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isAllNode()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isSilent()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static boolean isCreateRacFile()
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static void setSessionType(String p0)
    {
        throw new UnsupportedOperationException("issue 2");
    }

    public static String getInvPtrLoc()
    {
        throw new UnsupportedOperationException("issue 2");
    }
}
