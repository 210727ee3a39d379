/*
 * Turns a single selected workspace file into a GLIDER file, using ModisL2AerosolObjectMonitor to
 * read it and writing the result beside the input, at the same path with ".gld" appended.
 * selectionChanged keeps the current structured selection in a field. run reads that field from a
 * WorkspaceModifyOperation that the progress service runs off the UI thread with cancel enabled,
 * so each dialog inside execute goes through Display.syncExec. A successful run opens, calls
 * dumpInfo, converts, closes and refreshes the project. On cancel the input is closed, a partial
 * output is deleted and the project refreshed, and on any other error the input is closed and the
 * failure shown. getPage looks up the active workbench page on the UI thread.
 */
package edu.gallalin.itsc.glider.actions;

import edu.gallalin.itsc.modisl2aerosol.ModisL2AerosolObjectMonitor;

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

public class ConvertModisL2AerosolHDFAction extends ActionDelegate {
	/**
	 * Always holds a selection object: the empty selection at start, and again whenever
	 * selectionChanged receives something that is not structured.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public ConvertModisL2AerosolHDFAction() {
		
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

	/**
	 * Runs on the UI thread when the action fires. It waits for the progress service to finish the
	 * operation, so its own catch blocks show dialogs without syncExec.
	 */
	public void run(IAction action) {
		
		// Define an operation to do the conversion
		WorkspaceModifyOperation convertModisL2AerosolHDFOperation = 
			new WorkspaceModifyOperation() {

			protected void execute(IProgressMonitor monitor) throws CoreException {
				
				// Ensure that there is only one file selected.
				if (selection.size() == 1) {
					Object firstElement = selection.getFirstElement();
					if (firstElement instanceof IFile) {
			    		IFile data = (IFile)firstElement;
		    			// Declared outside the try so the cancel handler and the general error
		    			// handler can both close this reader.
		    			ModisL2AerosolObjectMonitor hdfObject = new ModisL2AerosolObjectMonitor(monitor);
		    			String HDFFileName = data.getLocation().toOSString();
		    			System.out.println("HDF file  " + HDFFileName);
		    			// Appends ".gld" to the absolute input path, e.g. /data/aerosol.hdf gives
		    			// /data/aerosol.hdf.gld, placing the output in the same project folder as
		    			// the input.
		    			String gliderFileName = HDFFileName+".gld";
		    			System.out.println("glider file " + gliderFileName);
				    		
						try {
			    			try {
								hdfObject.openFile(HDFFileName);
							} catch (FileNotFoundException e1) {
								System.out.println("File "+HDFFileName+" not found");
								e1.printStackTrace();
								Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "File " + HDFFileName + " not found"));
								// Returning here skips the conversion and the refresh, once the
								// failure is shown.
								return;
							} catch (IOException e1) {
								System.out.println("Cannot read file "+HDFFileName);
								e1.printStackTrace();
								Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", e1.getMessage()));
								return;
							}
			    			hdfObject.dumpInfo();
			    			hdfObject.convertToGlider(gliderFileName);
							
			    			hdfObject.closeFile();
							// The output is created by a file-system path rather than through the
							// workspace, so this refresh is what makes it appear in the workbench.
							data.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			    		}catch(OperationCanceledException oce){
			    			System.out.println("MODIS L2 Aerosol conversion cancelled ");
			    			// Only a monitor actually flagged as cancelled triggers the cleanup;
			    			// if the flag is not set, this exception is logged and otherwise
			    			// ignored.
			    			if (monitor.isCanceled()) {
			    				try {
			    		    		hdfObject.closeFile();
				    			} catch (IOException e1) {
				    				e1.printStackTrace();
				    			}
			                    // Resets the cancel flag, because the refresh below runs with this
			                    // monitor and would otherwise see the pending cancel.
			                    monitor.setCanceled(false);		               
			                    // Remove the partially written output file
			                    File fp = new File(gliderFileName);
			                    if ( fp.exists() ){
			                    	try {		                    		
			                    		// The existence check uses the absolute output path, while
			                    		// the delete goes through the workspace file at the
			                    		// project-relative input path plus ".gld"
			                    		// (data/aerosol.hdf becomes data/aerosol.hdf.gld), forced,
			                    		// so the workspace tracks the removal. A CoreException is
			                    		// only logged.
			                    		data.getProject().getFile(data.getProjectRelativePath() + ".gld").delete(true, null);
			                    		
									} catch (CoreException e) {
										System.out.println("core exception ");
									}
			                    }
			 
			                	data.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			                	monitor.done();
			                }	
			    		}catch (Exception e) {
			    			
			    			// Any failure after the open succeeded arrives here, whether from
			    			// dumpInfo, convertToGlider, closeFile or the refresh.
			    			System.out.println("Convert MODIS L2 Aerosol error: " + e.toString());
							e.printStackTrace();
							// The input is closed and the user told, as the conversion ends here.
							try {
								hdfObject.closeFile();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "Convert MODIS L2 Aerosol error: " + e.toString()));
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
			// fork=true moves execute to a worker thread, hence its syncExec calls;
			// cancelable=true lets the user request a cancel, which execute reads from
			// monitor.isCanceled().
			PlatformUI.getWorkbench().getProgressService().run(true, true, convertModisL2AerosolHDFOperation);
		} catch (InvocationTargetException e) {
			System.out.println(e.getMessage());
	    	MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "Invocation Exception!");			    			
		} catch (InterruptedException e) {
			System.out.println(e.toString());
	    	MessageDialog.openError(Display.getDefault().getActiveShell(), "Error ", "Interrupted!");			    			
		}	
	}
	
	/**
	 * Fetches the active workbench page from any thread by running the lookup on the UI thread
	 * with syncExec. Single-element final arrays carry the page and the error text out of the
	 * anonymous Runnable. A failure such as no active window is rethrown as a plain Exception with
	 * that failure's toString text.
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
		// The text stays empty unless the Runnable caught an exception, so a non-empty value
		// signals failure.
		if (errorMessages[0].length() > 0) {
			throw new Exception(errorMessages[0]);
		}
		return page[0];
	}
}
