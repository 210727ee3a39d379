package edu.gallalin.itsc.glider.actions;

import edu.gallalin.itsc.glider.GliderAdaptable;
import edu.gallalin.itsc.ivics.ImageViewRGB;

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
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * This class implements {@link IWorkbenchWindowActionDelegate}, which provides a
 * way of programmatically running actions that are connected to a
 * {@link WorkbenchWindow}. It allows you to add actions to a MyActionSet, in
 * this case, a file menu "Open in IVICS" and this "OpenIVICSAction" encapsulates
 * what happens when that menu item is selected.
 * 
 */
public class OpenIVICSAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Starts as EMPTY so a run before any selection event finds size 0 and shows the "invalid
	 * number" dialog rather than dereferencing null.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		// Any non-structured selection resets to EMPTY, so a file selected earlier is never opened
		// by mistake.
		if (sel instanceof IStructuredSelection) {
			selection = (IStructuredSelection) sel;
		} else {
			selection = StructuredSelection.EMPTY;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		WorkspaceModifyOperation openIVICSOperation = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {

				// The task is sized at 5 units but only one is reported; done() in the finally
				// block always closes the task, even when execute throws.
				monitor.beginTask("Opening IVICS..................", 5);
				try
				{
					// Exactly one element is required; zero or several end in the error dialog.
					if (selection.size() == 1) {
						Object firstElement = selection.getFirstElement();
						IFile data = null;
						if (firstElement instanceof IFile) {
							data = (IFile) firstElement;							
							
							monitor.worked(1);
							
							GliderAdaptable gAdaptable = new GliderAdaptable(); 
							// The IVICS perspective window is opened first so the view lookup
							// below can find the view; getPage reads whichever window is active at
							// that moment.
							PlatformUI.getWorkbench().openWorkbenchWindow("edu.gallalin.itsc.ivics.perspective", gAdaptable);

		// find our IVICS view and set the image
							try 
							{
							    // Any failure here is printed and shown to the user. That includes
							    // no active window, a view that is not found (null reaches
							    // setImage), or a view of another type.
							    ImageViewRGB view = (ImageViewRGB)getPage().findView( "ImageViewRGB.view");
							    
							    System.out.println( data.getLocation().toOSString() );
							    
							    // set the image in IVICS OpenGL view
							    view.setImage(data.getLocation().toOSString());

							} catch (Exception e)
							{
								System.out.println( "findView error " + e.toString());
								e.printStackTrace();
								MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "findView error " + e.toString());
							}

						} else {
							MessageDialog.openError(Display.getDefault()
									.getActiveShell(), "Error ",
									"The element that was selected was not of the right type.");

						}
					} else {
						MessageDialog.openError(Display.getDefault()
								.getActiveShell(), "Error",
								"An invalid number of files were selected.");
					}

				}
				finally {
					monitor.done();
				}
			}
		};
		try {
			// fork=false keeps execute on the UI thread, where the window, the view and the dialogs
			// are used; cancelable=false. Exceptions thrown from execute arrive here wrapped in
			// InvocationTargetException.
			PlatformUI.getWorkbench().getProgressService().run(false, false,	openIVICSOperation);
		} catch (InvocationTargetException e) {
			System.out.println(e.getMessage());
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Error", "Invocation Exception!");
		} catch (InterruptedException e) {
			System.out.println(e.toString());
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Error ", "Interrupted!");

		}
	}

    /**
     * Fetches the active page on the UI thread through syncExec, which blocks until the Runnable
     * finishes. The one-element arrays carry the result and the error text out of the Runnable.
     */
    public static IWorkbenchPage getPage() throws Exception
    {
        final IWorkbenchPage[] page = new IWorkbenchPage[1];
        final String[] errorMessages = new String[] { "" };
        Display.getDefault().syncExec( new Runnable(){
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
        // An empty message means the lookup did not throw. The page may still be null. Only the
        // exception's text is rethrown; its stack trace is lost.
        if (errorMessages[0].length() > 0)
        {
            throw new Exception( errorMessages[0] );
        }
        return page[0];
    }	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.
	 * IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

}
