/*
 * A JFace action, labelled "Open Workflow Composer" under a fixed id, that opens a new workbench
 * window in the xbaya perspective and shows any WorkbenchException in an error dialog.
 */
package edu.gallalin.itsc.glider.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class OpenXBayaAction extends Action
{
    protected static String ID = "Action.openXBaya";


    /**
     * Overrides Action's own id, so a setId call never changes what this method returns.
     */
    public String getId()
    {
        return ID;
    }

    
    public String getText()
    {
        return "Open Workflow Composer";
    }
    

    /**
     * Brings up the XBaya
     */
    public void run()
    {
        try
        {
            // Opens with a null input; a failure is printed and shown.
            PlatformUI.getWorkbench().openWorkbenchWindow("edu.gallalin.itsc.xbaya.perspective", null);
        } catch (WorkbenchException e)
        {
            e.printStackTrace();
            MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", e.getMessage());
        }
    }
}
