package edu.gallalin.itsc.glider;

import edu.gallalin.itsc.glider.actions.OpenUDIGAction;
import edu.gallalin.itsc.glider.actions.OpenXBayaAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Makes the File menu (the action sets' additions, then Exit) and the View menu.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private static final String UDIG_PERSPECTIVE_ID = "net.refractions.udig.ui.mapPerspective"; //$NON-NLS-1$

	private IWorkbenchAction exitAction;
	private OpenUDIGAction openUDIGAction;
	private OpenXBayaAction openXBayaAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		// Registered actions are disposed with the window, and their command ids get handlers.
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
		openUDIGAction = new OpenUDIGAction(window, "Open uDig", UDIG_PERSPECTIVE_ID, new GliderAdaptable());
		register(openUDIGAction);
		openXBayaAction = new OpenXBayaAction();
		register(openXBayaAction);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		MenuManager viewMenu = new MenuManager("&View", "view"); //$NON-NLS-1$
		menuBar.add(fileMenu);
		menuBar.add(viewMenu);

		// Action sets such as "Open in IVICS" land in the File menu's additions group.
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);

		viewMenu.add(openUDIGAction);
		viewMenu.add(openXBayaAction);
	}
}
