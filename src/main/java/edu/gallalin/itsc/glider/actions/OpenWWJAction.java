package edu.gallalin.itsc.glider.actions;

import edu.gallalin.itsc.glider.GliderAdaptable;

import gov.nasa.worldwind.eclipse.views.EarthView;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Action delegate that opens the selected file's World Wind perspective.
 * 
 * @see ActionDelegate
 */
public class OpenWWJAction extends ActionDelegate
{
	/**
	 * Starts as EMPTY so running before any selection event reaches the "invalid number" dialog
	 * instead of a null dereference.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;	

	/**
	 * Notifies this action delegate that the selection in the workbench has
	 * changed.
	 * 
	 * @param action
	 *            the action proxy that handles the presentation portion of the
	 *            action
	 * @param sel
	 *            the current selection; anything other than an
	 *            <code>IStructuredSelection</code> is treated as
	 *            <code>StructuredSelection.EMPTY</code>
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		// Non-structured selections become EMPTY, so a file selected earlier is never acted on.
		if (sel instanceof IStructuredSelection) {
			selection = (IStructuredSelection) sel;
		} else {
			selection = StructuredSelection.EMPTY;
		}
	}

	/**
	 * Performs this action.
	 * <p>
	 * This method is called when the delegating action is triggered.
	 * </p>
	 * 
	 * @param action
	 *            the action proxy that handles the presentation portion of the
	 *            action
	 */
	public void run(IAction action) {
		WorkspaceModifyOperation openWWJOperation = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {

				// Sized at 5 units; at most two are reported before done() closes the task.
				monitor.beginTask("Opening WW..................", 5);
				try
				{
					if (selection.size() == 1) {
						Object firstElement = selection.getFirstElement();
						IFile data = null;
						if (firstElement instanceof IFile) {
							data = (IFile) firstElement;	
							
							
							monitor.worked(1);


							GliderAdaptable gAdaptable = new GliderAdaptable(); 
							
							// The perspective window opens before the accessibility check. An
							// inaccessible file therefore still gets the window, followed by the
							// error dialog.
							PlatformUI.getWorkbench().openWorkbenchWindow("gov.nasa.worldwind.eclipse.Perspective", gAdaptable);

					// isAccessible is false when the file does not exist or its project is closed.
					if ((data != null) && (data.isAccessible() == true))
					{
    try 
    {	
       // A failed lookup is only printed. The second progress unit is reported whether or not the
       // lookup succeeds.
       EarthView view = ( EarthView )getPage().findView( "gov.nasa.worldwind.eclipse.Earthview" );
    } catch (Exception e)
    {
    	System.out.println( "findView error " + e.toString());
    }
    
    monitor.worked(1);							
					}
					else
					{
                    	MessageDialog.openError(Display.getDefault().getActiveShell(),"Error","The file was not accessible!");						
					}
						} else {
							MessageDialog.openError(Display.getDefault().getActiveShell(),
									"Error ",
									"The element that was selected was not of the right type.");

						}
					} else {
						MessageDialog.openError(Display.getDefault().getActiveShell(),
								"Error ",
								"An invalid number of resources were selected.");
					}

				}
				finally {
					monitor.done();
				}
			}
		};
		try {

			// fork=false keeps execute on the UI thread, where the window and the dialogs open;
			// cancelable=false. Exceptions thrown from execute arrive wrapped in
			// InvocationTargetException.
			PlatformUI.getWorkbench().getProgressService().run(false, false,
					openWWJOperation);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(),"Error","Invocation Target Exception!");

		} catch (InterruptedException e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(),"Error","Thread Interrupted Exception!");
		}
	}
	
	/**
	 * Same as OpenIVICSAction.getPage: syncExec blocks until the UI thread has read the active
	 * page, and a failure comes back as a plain Exception carrying only its text.
	 */
	public static IWorkbenchPage getPage() throws Exception
	{
		final IWorkbenchPage[] page = new IWorkbenchPage[1];
		final String[] errorMessages = new String[] { "" };
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					IWorkbench wb = PlatformUI.getWorkbench();
					IWorkbenchWindow wbWindow = wb.getActiveWorkbenchWindow();
					page[0] = wbWindow.getActivePage();
				} catch (Exception e)
				{
					errorMessages[0] = e.toString();
				}
			}
		});
		if (errorMessages[0].length() > 0)
		{
			throw new Exception(errorMessages[0]);
		}
		return page[0];
	}	
	
}
