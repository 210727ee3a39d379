/*
 * Wraps a GliderText as an editor input whose name and tooltip are the file's OS path from
 * GliderText.toString. It reports that it does not exist and supplies no image, persistable
 * element or adapter.
 */
package edu.gallalin.itsc.glider.text;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TextEditorInput implements IEditorInput
{
    private final GliderText text;

    public TextEditorInput( GliderText text )
    {
        this.text = text;
    }

    public GliderText getGliderText()
    {
        return text;
    }

    public boolean exists()
    {
        return false;
    }

    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    public String getName()
    {
        return text.toString();
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return text.toString();
    }

    public Object getAdapter( Class adapter )
    {
        return null;
    }

    /**
     * Two inputs match when their GliderText objects give the same path, even if they are separate
     * objects; null falls through to false.
     */
    @Override
    public boolean equals( Object obj )
    {
        if (super.equals( obj ))
            return true;
        if (obj instanceof TextEditorInput)
        {
            return text.toString().equals(
                ((TextEditorInput) obj).getGliderText().toString() );
        } else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        return text.hashCode();
    }

}
