/*
 * Converts one selected workspace file, opened as HDF by a ModisL2CloudMaskObjectMonitor, into a
 * file at the same OS path with ".gld" appended. selectionChanged keeps the latest selection. run
 * hands a workspace operation to the progress service, which runs it on a worker thread with a
 * cancelable monitor. The operation opens, dumps, converts and closes the input, then refreshes
 * the project. On cancellation it closes the input and deletes any partial output, and errors are
 * shown in dialogs on the UI thread.
 */
package edu.gallalin.itsc.glider.actions;

import edu.gallalin.itsc.modisl2cloudmask.ModisL2CloudMaskObjectMonitor;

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

public class ConvertModisL2CloudMaskHDFAction extends ActionDelegate {
    /**
     * Starts as EMPTY, so running the action before any selection event sees size 0 and gets the
     * invalid-count dialog rather than a null.
     */
    private IStructuredSelection selection = StructuredSelection.EMPTY;

    /**
     * A selection that is not structured, such as a text selection, becomes EMPTY, so run never
     * has to test its type.
     */
    public void selectionChanged(IAction action, ISelection sel) {
        if (sel instanceof IStructuredSelection)
            selection = (IStructuredSelection) sel;
        else
            selection = StructuredSelection.EMPTY;
    }

    public void run(IAction action) {
        WorkspaceModifyOperation convertModisL2CloudMaskHDFOperation = new WorkspaceModifyOperation() {
            protected void execute(IProgressMonitor monitor)
                    throws CoreException {
                // Exactly one element is accepted: an empty selection or two files give size 0 or
                // 2 and fall to the error dialog at the end.
                if (selection.size() == 1) {
                    Object firstElement = selection.getFirstElement();
                    if (firstElement instanceof IFile) {
                        IFile data = (IFile) firstElement;

						ModisL2CloudMaskObjectMonitor hdfObject = new ModisL2CloudMaskObjectMonitor(
								monitor);
                     	
						String HDFFileName = data.getLocation().toOSString();
                		System.out.println("HDF file  " + HDFFileName);
                		
                		// Only a suffix is appended, so /data/a.hdf becomes /data/a.hdf.gld in the
                		// same folder.
                		String gliderFileName = HDFFileName + ".gld";
                		System.out.println("glider file " + gliderFileName);

                		try {
							// FileNotFoundException must be caught before IOException because it
							// is a subclass; both paths return before the file was opened, so
							// nothing needs closing.
							try {
								hdfObject.openFile(HDFFileName);
	                		}
			                catch (FileNotFoundException e1) {
			                	System.out.println("File " + HDFFileName + " not found");
			                	e1.printStackTrace();
			                	// The progress service forks this operation off the UI thread, so
			                	// the dialog goes through syncExec, which also waits until the
			                	// user closes it.
			                	Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "File " + HDFFileName + " not found"));
	                			return;
			                }
			                catch (IOException e1) {
			                	System.out.println("Cannot read file " + HDFFileName);
			                	e1.printStackTrace();
			                	Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", e1.getMessage()));
	                			return;
			                }
			                
			               	hdfObject.dumpInfo();
                    		hdfObject.convertToGlider(gliderFileName);
							hdfObject.closeFile();
	               			// The file was written outside the workspace API, so a deep refresh of
	               			// the whole project makes the new file appear.
	               			data.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
							return;
                    	} catch (OperationCanceledException e) {
                    		// OperationCanceledException is unchecked and must stay above the
                    		// general Exception catch, or that catch would make this one
                    		// unreachable and the code would not compile.
                    		System.out.println("MODIS L2 Cloud Mask conversion cancelled ");
		                	if( monitor.isCanceled()){
			                	try {
									hdfObject.closeFile();
								} catch (IOException e1) {
				                	e1.printStackTrace();
								}
			                	// Clearing the flag keeps the refresh below, which gets the same
			                	// monitor, from being cancelled in turn.
			                	monitor.setCanceled( false);
		                    	// Existence is tested on the OS path because the output was
		                    	// written outside the workspace; delete with force true removes
		                    	// the resource even though it is out of sync.
		                    	File fp = new File( gliderFileName);
		                    	if( fp.exists()){
		                    		try {
		                    			// the partial output lies next to the source file in the workspace
		             					data.getProject().getFile( data.getProjectRelativePath().toString() + ".gld").delete( true, null);
									} catch (CoreException e1) {
										System.out.println("core exception ");
			            			}
		                    	}
			                	// A CoreException here is not caught and leaves execute, reaching
			                	// run as an InvocationTargetException.
			                	data.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			                	monitor.done();
                    		}
                    		return;
                		} catch( Exception e){
                    		// Besides conversion failures, a CoreException from the project
                    		// refresh on the success path also lands here.
                    		System.out.println("Convert Modis L2 Cloud Mask error: " + e.toString());
                    		e.printStackTrace();
                    		// The input is closed and the user told, as the conversion ends here.
                    		try {
                    			hdfObject.closeFile();
                    		} catch (IOException e1) {
                    			e1.printStackTrace();
                    		}
                    		Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "Convert Modis L2 Cloud Mask error: " + e.toString()));
                			return;               			
                		}

                    } else {
                        Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault()
                                .getActiveShell(), "Error ",
                                "The element that was selected was not of the right type."));
                    }
                } else {
                    Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault()
                            .getActiveShell(), "Error",
                            "An invalid number of files were selected."));
                }
            }
        };

        try {

            // The first true forks the operation onto a worker thread, and the second lets the
            // user cancel it from the progress dialog.
            PlatformUI.getWorkbench().getProgressService().run(true, true,
            		convertModisL2CloudMaskHDFOperation);
        } catch (InvocationTargetException e) {
            System.out.println( e.getMessage());
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    "Error", "Invocation Exception!");
        } catch (InterruptedException e) {
            System.out.println( e.toString());
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    "Error ", "Interrupted!");
        }
    }

    public static IWorkbenchPage getPage() throws Exception {
        // One-element arrays let the anonymous Runnable hand results back, since it may only
        // capture effectively final locals.
        final IWorkbenchPage[] page = new IWorkbenchPage[1];
        final String[] errorMessages = new String[1];
        errorMessages[0] = "";
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                try {
                    IWorkbench wb = PlatformUI.getWorkbench();
                    IWorkbenchWindow wbWindow = wb.getActiveWorkbenchWindow();
                    // With no active window wbWindow is null, so the NullPointerException is
                    // caught and its text becomes the exception thrown below.
                    page[0] = wbWindow.getActivePage();
                } catch (Exception e) {
                    errorMessages[0] = e.toString();
                }
            }
        });

        // An empty message means the lookup succeeded, though the page may still be null if the
        // window has no active page.
        if (errorMessages[0].length() > 0) {
            throw new Exception(errorMessages[0]);
        }

        return page[0];
    }
}
