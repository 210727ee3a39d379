package edu.gallalin.itsc.glider.text;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.internal.resources.File;

/**
 * Little class holding the text of a file in Glider
 * 
 */
public class GliderText
{

    private String data;
    private File file;
    private String filePath;

    public GliderText( File gliderFile )
    {
        setFile( gliderFile );
    }

    /**
     * @return the gliderFile
     */
    public File getFile()
    {
        return file;
    }

    /**
     * @param gliderFile
     *            the gliderFile to set
     */
    public void setFile( File gliderFile )
    {
        // Setting the file rereads it, so path and data always belong to the latest file; data is
        // null if reading failed.
        this.file = gliderFile;
        filePath = gliderFile.getLocation().toOSString();
        data = readFile( gliderFile );
    }

    /**
     * @return the data
     */
    public String getData()
    {
        return data;
    }

    /**
     * Given File get internals
     * 
     * @param file
     * @return String
     */
    private String readFile( File file )
    {
        // Returns null when the file cannot be opened or fully read. Errors are printed, never
        // thrown.
        String data = null;
        try
        {
            // figure out how big the file is
            java.io.File f = new java.io.File( file.getLocation().toOSString() );
            long length = f.length();
            char[] charArr = new char[ (int) length ];

            // make a reader to read through the file; it is closed however the read ends
            try (InputStreamReader isr = new FileReader( f ))
            {
                int offset = 0;
                int numRead = 0;
                // Reads until the buffer, sized from the byte length, is full or read returns -1 at
                // end of stream. A character may take several bytes, so the end can come first.
                while ((offset < charArr.length)
                    && ((numRead = isr.read( charArr, offset, charArr.length
                        - offset )) >= 0))
                    offset += numRead;

                // make sure we read the whole file!!!
                if (offset == charArr.length && isr.read() >= 0)
                {
                    // A full buffer with characters still to come counts as a failed read.
                    System.err.println( "Could not completely read file "
                        + file.getName() );
                    throw new IOException( "Could not completely read file "
                        + file.getName() );
                }
                data = new String( charArr, 0, offset );
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        return data;
    }

    @Override
    public String toString()
    {
        // The OS path serves as the editor name and tooltip, and as the key TextEditorInput
        // compares on.
        return filePath;
    }
}
