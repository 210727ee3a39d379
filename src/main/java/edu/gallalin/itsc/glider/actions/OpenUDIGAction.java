package edu.gallalin.itsc.glider.actions;

import edu.gallalin.itsc.glider.Activator;
import edu.gallalin.itsc.glider.ICommandIds;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

/**
 * This class extends {@link Action}, which provides a
 * way of programmatically running actions that are connected to a
 * {@link WorkbenchWindow}. It allows you to add actions to a MyActionSet, in
 * this case, a menu item "Open in UDIG" and this "OpenUDIGAction" encapsulates
 * what happens when this menu item is selected.
 * 
 */
public class OpenUDIGAction extends Action
{
    private final IWorkbenchWindow window;
    private int instanceNum = 0;
    private String perspectiveID;
    private IAdaptable adaptable;

    /**
     * Holds what run needs to open a new workbench window with the given perspective and adaptable
     * as its input.
     */
    public OpenUDIGAction(IWorkbenchWindow window, String label,
        String perspectiveId, IAdaptable adaptable)
    {
        this.window = window;
        this.adaptable = adaptable;

        perspectiveID = perspectiveId;
        setText(label);
        // The id is used to refer to the action in a menu or toolbar
        setId(ICommandIds.CMD_OPEN_UDIG);
        // Associate the action with a pre-defined command, to allow key
        // bindings.
        setActionDefinitionId(ICommandIds.CMD_OPEN_UDIG);
        setImageDescriptor(Activator
            .getImageDescriptor("/icons/sample2.gif"));
    }

    public void run()
    {
        // A null window makes run do nothing, and a WorkbenchException from opening the window is
        // shown in a dialog.
        if (window != null)
        {
            try
            {
                window.getWorkbench().openWorkbenchWindow(perspectiveID,
                    adaptable);
            } catch (WorkbenchException e)
            {
                MessageDialog.openError(window.getShell(), "Error", e.getMessage());
            }
        }
    }

}
