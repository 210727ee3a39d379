/*
 * Runs a calibration step through AlgorithmDialog on a single selected workspace file, then
 * converts each output that step declares with GsfObjectMonitor. selectionChanged stores the
 * latest structured selection. run hands a WorkspaceModifyOperation to the progress service with
 * fork off, so execute, the dialog it opens and every error message run on the UI thread without
 * syncExec. For each output parameter, the temp file is opened, converted to the parameter's final
 * file name and closed, and the temp file is then deleted. The project is refreshed once after the
 * loop. getPage fetches the active workbench page on the UI thread.
 */
package edu.gallalin.itsc.glider.actions;

import edu.gallalin.itsc.gsf.GsfObjectMonitor;
import edu.gallalin.itsc.ivics.AlgorithmDialog;

import java.io.File;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class ConvertModisHDFActionGSF extends ActionDelegate {
	/**
	 * Never null, because selectionChanged stores the empty selection in place of anything
	 * unstructured; execute therefore tests size() directly.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public ConvertModisHDFActionGSF() {
		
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
	 * Blocks until the operation ends. With fork off, the parameter dialog and every conversion
	 * run inside this call on the UI thread.
	 */
	public void run(IAction action) {
		
		// Define an operation to do the conversion
		WorkspaceModifyOperation convertModisHDFOperation = 
			new WorkspaceModifyOperation() {

			protected void execute(IProgressMonitor monitor) throws CoreException {
				
				// Ensure that there is only one file selected.
				if (selection.size() == 1) {
					Object firstElement = selection.getFirstElement();
					if (firstElement instanceof IFile) {
			    		IFile data = (IFile)firstElement;
			    		// A CoreException from the refresh, an IOException from close, and any
			    		// runtime failure from a conversion are all reported by the catch at the
			    		// end.
			    		try {
		                    String HDFFileName = data.getLocation().toOSString();
		                    System.out.println("HDF file  " + HDFFileName);
		                    
		                    IWorkbench wb = PlatformUI.getWorkbench();
		                    // The parameter dialog is parented to the active window's shell, which
		                    // is available here because execute runs on the UI thread.
		                    Shell  shell = wb.getActiveWorkbenchWindow().getShell();
		                    AlgorithmDialog adamDialog = new AlgorithmDialog(shell, HDFFileName);
		        			// On Cancel nothing ran, and there is nothing to convert.
		        			if (adamDialog.open("gsf_calibrate_modis", "Utility") != AlgorithmDialog.OK)
		        				return;
		                 		
		        			// The command is looked up in the static map under the same key passed
		        			// to open, where it was put once OK ran it.
		        			AlgorithmDialog.command com = AlgorithmDialog.getCommands().get("gsf_calibrate_modis");
		        			
		        			// Convert every output produced by the calibration step
		        			for(int ind = 0; ind < com.getParameterVector().size(); ind++) {
		        				// Only entries flagged as outputs are converted. For example, with
		        				// three entries where only index 2 is an output, one file is
		        				// converted and one temp file is deleted.
		        				if(com.getParameterVector().get(ind).isOutputType()) {
		        					// A fresh reader is created for each output, all sharing the
		        					// operation's progress monitor.
		        					GsfObjectMonitor gsf = new GsfObjectMonitor(monitor);
		        					try {
		        						gsf.OpenReadOnlyFile(com.getParameterVector().get(ind).getTempFilename());
		        					} catch (FileNotFoundException e1) {
		        						System.out.println("File "+com.getParameterVector().get(ind).getTempFilename()+" not found");
		        						MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "File "+com.getParameterVector().get(ind).getTempFilename()+" not found");
		        						// Returning ends the whole operation: later outputs are
		        						// not converted and the project is not refreshed.
		        						return;
		        					} catch (IOException e1) {
		        						System.out.println("Cannot read file "+com.getParameterVector().get(ind).getTempFilename());
		        						MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", e1.getMessage());
		        						return;
		        					}
		        				
		        					// beginTask is called again for each output, so progress is
		        					// reported per conversion out of 100 units.
		        					monitor.beginTask("Converting MODIS file to GLIDER...",100);
		        					monitor.setTaskName("Converting MODIS file to GLIDER...");
		        					try {
		        						gsf.convertToGlider(com.getParameterVector().get(ind).getFinalFilename());
		        					} finally {
		        						gsf.close();
			    				
		        						// The temp file is removed once its conversion has ended, whether
		        						// or not it completed.
		        						File fileTempForDelete = new File(com.getParameterVector().get(ind).getTempFilename());
		        						fileTempForDelete.delete();
		        					}
		        				}
		        			}
		        			// A single refresh after the loop makes the workbench list any new
		        			// files written under the project.
		        			data.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
						} catch (Exception e) {
			    			
			    			System.out.println("findView error " + e.toString());
							e.printStackTrace();
							// Opened directly without syncExec, because with fork off this code is
							// already on the UI thread.
							MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "Convert MODIS with ADaM error: " + e.toString());
			    		}
					} else {
			    		MessageDialog.openError(Display.getDefault().getActiveShell(), "Error ", "The element that was selected was not of the right type.");			    			
			    	}
			    } else {
			    	MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "An invalid number of files were selected.");			    			
				}
			}

		};
		
		// Use Eclipse facilities to run the long-running operation with
		// a dialog to show progress, and otherwise make it look nice.
		try {
			// fork=false keeps execute on the UI thread, which the direct MessageDialog calls and
			// the AlgorithmDialog rely on; cancelable=true still lets a cancel request reach the
			// monitor.
			PlatformUI.getWorkbench().getProgressService().run(false, true, convertModisHDFOperation);
		} catch (InvocationTargetException e) {
			System.out.println(e.getMessage());
	    	MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "Invocation Exception!");			    			
		} catch (InterruptedException e) {
			System.out.println(e.toString());
	    	MessageDialog.openError(Display.getDefault().getActiveShell(), "Error ", "Interrupted!");			    			
		}	
	}
	
	/**
	 * Returns the active workbench page and may be called from any thread, because the lookup is
	 * posted to the UI thread with syncExec. Final one-element arrays pass the page and any error
	 * text back out of the Runnable. An exception inside, for example when there is no active
	 * window, resurfaces as an Exception whose message is that exception's toString.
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
		// The error text starts empty and is set only in the Runnable's catch, so any non-empty
		// value means the lookup failed.
		if (errorMessages[0].length() > 0) {
			throw new Exception(errorMessages[0]);
		}
		return page[0];
	}
}
