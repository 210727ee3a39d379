package edu.gallalin.itsc.glider.actions;

import edu.gallalin.itsc.gsf.GsfObjectMonitor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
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
 * Workbench action that converts the single selected GSF file into a GLIDER file written beside
 * it, with ".gld" appended to its name.
 */
public class ConvertGSFAction extends ActionDelegate {
	/**
	 * Starts as EMPTY so a run before any selection event sees size 0 rather than null.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;
	public ConvertGSFAction() {
		
	}

	// -------------------------------------------------------------------------
	//  selectionChanged
	// -------------------------------------------------------------------------
	public void selectionChanged(IAction action, ISelection sel) {
		
		// Ensure that the incoming selection is an IStructuredSelection - if
		// not create an EMPTY selection from which we can get a first element
		// to avoid any NullPointerExceptions.
		if (sel instanceof IStructuredSelection) {
			selection = (IStructuredSelection) sel;
		} else {
			selection = StructuredSelection.EMPTY;
		}
	}

	public void run(IAction action) {
		
		// Define an operation to do the conversion
		WorkspaceModifyOperation convertGSFOperation = 
			new WorkspaceModifyOperation() {

			// Runs inside a workspace operation, so resource change events are batched until it
			// returns. Conversion errors are shown here, so none of them reach the progress
			// service as an InvocationTargetException.
			protected void execute(IProgressMonitor monitor) throws CoreException {
				
				// Ensure that there is only one file selected.
				if (selection.size() == 1) {
					Object firstElement = selection.getFirstElement();
					if (firstElement instanceof IFile) {
			    		IFile data = (IFile)firstElement;
			    		// Set up before the try, so that the error handler below can close the input.
			    		GsfObjectMonitor gsf = new GsfObjectMonitor(monitor);
			    		try {
				    		String gsfFileName = data.getLocation().toOSString();
				    		System.out.println("gsf file  " + gsfFileName);
				    		// For example "/data/track.gsf" becomes "/data/track.gsf.gld".
				    		String gliderFileName = gsfFileName+".gld";
				    		System.out.println("glider file " + gliderFileName);
				    		System.out.println("1");
							System.out.println("2");
				    		
							try {
								gsf.OpenReadOnlyFile(gsfFileName);
							} catch (FileNotFoundException e) {
								System.out.println("File "+gsfFileName+" not found");
								Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "File " + gsfFileName + " not found"));
								// Returning here skips the conversion and the refresh, once the
								// user is told.
								return;
							} catch (IOException e) {
								System.out.println("Cannot read file "+gsfFileName);
								Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", e.getMessage()));
								return;
							}
							System.out.println("3");
							
							gsf.convertToGlider(gliderFileName);
							System.out.println("4");
							
							gsf.close();
							// The output is written outside the workspace API, so a deep refresh
							// is needed before it shows in the project.
							data.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			    		} catch (Exception e) {
			    			
			    			System.out.println("findView error " + e.toString());
							e.printStackTrace();
							try {
								gsf.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "Convert GSF error: " + e.toString()));
			    		}
					} else {
			    		Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error ", "The element that was selected was not of the right type."));			    			
			    	}
			    } else {
			    	Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "An invalid number of files were selected."));			    			
				}
			}

		};
		
		// Use Eclipse facilities to run the long-running operation with
		// a dialog to show progress, and otherwise make it look nice.
		try {
			// fork is true, so execute runs off the UI thread. cancelable is false, so no Cancel
			// button is offered.
			PlatformUI.getWorkbench().getProgressService().run(true, false, convertGSFOperation);
		} catch (InvocationTargetException e) {
			System.out.println(e.getMessage());
	    	MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "Invocation Exception!");			    			
		} catch (InterruptedException e) {
			System.out.println(e.toString());
	    	MessageDialog.openError(Display.getDefault().getActiveShell(), "Error ", "Interrupted!");			    			
		}	
	}
	
	/**
	 * Fetches the active page on the UI thread and blocks until that finishes. Results come back
	 * through one-element arrays because the anonymous Runnable can only capture final locals. An
	 * exception there, such as having no active window, is turned into its string and rethrown
	 * here as a plain Exception. The page may still be null without any error.
	 */
	public static IWorkbenchPage getPage() throws Exception {
		final IWorkbenchPage[] page = new IWorkbenchPage[1];
		final String[] errorMessages = new String[]{""};
		Display.getDefault().syncExec(
				new Runnable() {
					public void run() {
						try {
							IWorkbench wb = PlatformUI.getWorkbench();
							IWorkbenchWindow wbWindow = wb.getActiveWorkbenchWindow();
							page[0] = wbWindow.getActivePage();
						} catch (Exception e) {
							errorMessages[0] = e.toString();
						}
					}
				});
		if (errorMessages[0].length() > 0) {
			throw new Exception(errorMessages[0]);
		}
		return page[0];
	}
}
