/*
 * Turns a single selected Calipso Lidar HDF file into a .gld file in the same folder. The latest
 * structured selection is stored by selectionChanged; run packs the conversion into a workspace
 * operation and runs it through the progress service, forked and cancelable, so execute works on a
 * background thread and reaches the UI only through Display.syncExec dialogs.
 * CalipsoLidarObjectMonitor opens, converts and closes the input, after which the project is
 * refreshed; a cancel closes the input and removes an output file that already exists.
 */
package edu.gallalin.itsc.glider.actions;

import edu.gallalin.itsc.calipsolidarobject.CalipsoLidarObjectMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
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
 * Converts a Calipso Lidar HDF file to a Glider GLD file
 */
public class ConvertCalipsoLidarHDFAction extends ActionDelegate{
	
	/**
	 * Initialised empty so a run with no selection event yet ends in the invalid-count dialog
	 * rather than on a null.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		// Save off selected file
		if(sel instanceof IStructuredSelection) {
			selection= ((IStructuredSelection)sel);
		}
		else {
			// Anything other than a structured selection is stored as an empty one.
			selection= StructuredSelection.EMPTY;
		}
	}
	
	public void run(IAction action) {
		// Invoke Calipso Lidar object monitor

		WorkspaceModifyOperation convertCalipsoLidarHDFOperation = new WorkspaceModifyOperation()  {
			
			// Implement the convert method
			protected void execute(IProgressMonitor monitor) throws CoreException {
				String HDFFileName;
				
				// Get the selected file
				if (selection.size() == 1) {
					Object modelObject= selection.getFirstElement();
					if(modelObject instanceof IFile) {
						IFile selectedFile = (IFile)modelObject;
						
						// Setup up the Calipso Lidar object monitor
						CalipsoLidarObjectMonitor hdfObject = new CalipsoLidarObjectMonitor(monitor);
						
						// Calculate the location of the HDF input file
						HDFFileName = selectedFile.getLocation().toOSString();
						System.out.println("HDF file  "+HDFFileName);
						
						// Calculate the converted file name
						String gliderFileName = HDFFileName + ".gld";
						System.out.println("glider file "+gliderFileName);

						try
						{
							// Open the input HDF file
							try {
								hdfObject.openFile(HDFFileName);
							} catch(FileNotFoundException e1) {
								System.out.println("File "+HDFFileName+" not found");
								e1.printStackTrace();
								Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "File " + HDFFileName + " not found"));
								// An open failure is shown, and nothing is converted.
								return;
							} catch(IOException e1) {
								System.out.println("Cannot read file "+HDFFileName);
								e1.printStackTrace();
								Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", e1.getMessage()));
								return;
							}
							
							//Can dump info to the console
							hdfObject.dumpInfo();
							
							//Convert and save data
							hdfObject.convertToGlider(gliderFileName);

							// Close the HDF file
							hdfObject.closeFile();
							
							// Refreshing the project to full depth lets the workspace see the file
							// written straight to disk.
							selectedFile.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
							
						} catch (OperationCanceledException e) {
							System.out.println("Calipso Lidar conversion cancelled ");
							// When the monitor is not marked canceled, nothing beyond the log line
							// happens.
							if (monitor.isCanceled()) {
								try {
									hdfObject.closeFile();
								} catch(IOException e1) {
									e1.printStackTrace();
								}

								// Resets the cancel flag, since the same monitor is reused by
								// refreshLocal further down.
								monitor.setCanceled(false);
								File fp = new File(gliderFileName);
								if (fp.exists()) {
									//delete file
									try
									{
									// Builds the output's workspace path from the input's
									// project-relative path plus ".gld", which names the file at
									// gliderFileName when the input lies under the project's
									// location.
									selectedFile.getProject().getFile(selectedFile.getProjectRelativePath() + ".gld").delete(true,null);
									} catch (CoreException e1) {
										System.out.println("core exception ");
									}
								}
								selectedFile.getProject().refreshLocal(IResource.DEPTH_INFINITE,monitor);
								monitor.done();
							} 
						} catch (Exception e) {
							System.out.println("Convert Calipso Lidar error: " + e.toString());
							e.printStackTrace();
							// The input is closed and the user told, as the conversion ends here.
							try {
								// The input is closed here whichever step after opening threw,
								// including the conversion and the refresh.
								hdfObject.closeFile();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "Convert Calipso Lidar error: " + e.toString()));
						}
						
					} else
					{
						// Selection was not a file
					Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(),  "Error ","The element that was selected was not of the right type."));
					}
				} else {
					Display.getDefault().syncExec(() -> MessageDialog.openError( Display.getDefault().getActiveShell(), "Error","An invalid number of files were selected."));
				}
			}
		};
		
		try {
		// With fork and cancelable both true the operation runs in the background with a cancel
		// button, and this call returns only when it has finished.
		PlatformUI.getWorkbench().getProgressService().run(true, true, convertCalipsoLidarHDFOperation);
		} catch (InvocationTargetException  e) {
			// Any exception thrown out of execute, for example a CoreException from the refresh in
			// the cancel path, is delivered wrapped as an InvocationTargetException.
			System.out.println(e.getMessage());
			MessageDialog.openError( Display.getDefault().getActiveShell(), "Error","Invocation Exception!");
		} catch (InterruptedException  e) {
			System.out.println(e.toString());
			MessageDialog.openError( Display.getDefault().getActiveShell(), "Error ","Interrupted!");
		}
		
				
		
	}
	
	/**
	 * Looks up the active page of the active workbench window by running on the UI thread with
	 * syncExec. One-element arrays pass the page and any error text out of the anonymous Runnable,
	 * since it can only capture final locals. An exception inside, such as a NullPointerException
	 * when no window is active, comes back as a plain Exception carrying its text; a window with
	 * no active page returns null.
	 */
	public static IWorkbenchPage getPage() throws Exception {
		final IWorkbenchPage[] page = new IWorkbenchPage[1];
		final String[] errorMessages = new String[1];
		errorMessages[0] = "";
		page[0] = null;
		Display.getDefault().syncExec(new Runnable() {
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
		} else {
			return page[0];
		}
    }

}
