package oracle.opatch;

import java.io.File;
import java.io.IOException;

/**
 * Names of the file lists under a merged patch's rac folder in patch storage, one entry a line:
 * FP files to propagate, DP files to delete, RC remote commands, FR and DR the same two for the
 * patches rolled back automatically, MP folders to make before copying. Paths are relative to
 * the home.
 */
public class RacFileCreator
{
    /**
     * The rac folder must hold the lists that are always written (FP, DP, RC and MP).
     */
    public static void checkPsRac(String racDir) throws IOException
    {
        for (String name : new String[] { getFPFinalName(racDir), getDPFinalName(racDir), getRCFinalName(racDir),
                                          getMPFinalName(racDir) })
            if (!new File(name).isFile())
                throw new IOException("The file list \"" + name + "\" for the remote nodes is missing.");
    }

    public static String getFPFinalName(String racDir)
    {
        return new File(racDir, "FP.txt").getPath();
    }

    public static String getDPFinalName(String racDir)
    {
        return new File(racDir, "DP.txt").getPath();
    }

    public static String getRCFinalName(String racDir)
    {
        return new File(racDir, "RC.txt").getPath();
    }

    public static String getFRFinalName(String racDir)
    {
        return new File(racDir, "FR.txt").getPath();
    }

    public static String getDRFinalName(String racDir)
    {
        return new File(racDir, "DR.txt").getPath();
    }

    public static String getMPFinalName(String racDir)
    {
        return new File(racDir, "MP.txt").getPath();
    }
}
