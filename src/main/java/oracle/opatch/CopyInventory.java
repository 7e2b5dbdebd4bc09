package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies folders and files: the session's backup of the home's inventory and the backed-up files
 * of patch storage.
 */
public class CopyInventory
{
    public CopyInventory()
    {
    }

    /**
     * Copies the folder "from" with all it holds to "to". Does nothing in report mode.
     */
    public void copyDir(File from, File to) throws IOException
    {
        if (!Rules.SystemWrite_continue())
            return;
        Files.createDirectories(to.toPath());
        for (File f : from.listFiles())
        {
            if (f.isDirectory())
                copyDir(f, new File(to, f.getName()));
            else
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(),
                           StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /**
     * Copies one file, making the folders it goes into.
     */
    public static void copyFile(File from, File to)
    {
        try
        {
            Files.createDirectories(to.getAbsoluteFile().getParentFile().toPath());
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot copy " + from + " to " + to + ": " + e, e);
        }
    }

    /**
     * Deletes a file or a folder with all it holds.
     */
    public static void delete(File f)
    {
        File[] children = f.listFiles();
        for (int i = 0; (children != null) && (i < children.length); i++)
            delete(children[i]);
        f.delete();
    }
}
