package oracle.opatch;

import java.io.File;
import java.io.IOException;

public class CopyInventory
{
    public CopyInventory()
    {
    }

    public void copyDir(File p0, File p1) throws IOException
    {
        throw new UnsupportedOperationException("issue 5");
    }
}
