package edu.gallalin.itsc.glider;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

	//Start glider extension 
	private static final String IGLIDER_EXTENSION_ID = "edu.gallalin.itsc.glider.gliderextension"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) throws Exception {
		// The display is created before the extensions run, so every extension refreshes before
		// the workbench exists.
		Display display = PlatformUI.createDisplay();
		
		// Glider extension registry
		runGliderExtension();
		
		// The finally block disposes the display even when the workbench throws.
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// Only a restart request maps to EXIT_RESTART; every other return code ends as
			// EXIT_OK.
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public void stop() {
		// Before the workbench is created or after it has closed there is nothing to stop.
		final IWorkbench workbench = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench() : null;
		if (workbench == null)
			return;
		final Display display = workbench.getDisplay();
		// stop may be called off the UI thread, so closing is marshalled onto the display thread.
		display.syncExec(new Runnable() {
			public void run() {
				// The display may already be torn down by the time the runnable executes.
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}
	
	/**
	 * Run the functions in each glider extension
	 */
	private void runGliderExtension(){
		try {
			System.out.println("Ready to run Glider Extensions"); //$NON-NLS-1$
			IConfigurationElement[] config = 
				Platform.getExtensionRegistry().getConfigurationElementsFor(IGLIDER_EXTENSION_ID);
			for(IConfigurationElement e : config) {
				// An extension that fails is reported, and the ones after it still run.
				try {
					Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
					// Contributed classes that do not implement IGliderExtension are created but
					// ignored.
					if(o instanceof IGliderExtension) {
						((IGliderExtension)o).refresh();
					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
}
