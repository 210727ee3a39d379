/*
 * Checks the first window right after start: the Glider perspective, a Project Explorer over the
 * workspace root, and the Exit, uDig and Workflow Composer menu entries. It also checks that each
 * contributed extension's refresh ran once.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

public class StartTest {

	@Test
	public void windowOpensInGliderPerspectiveWithExplorerAndMenus() throws Exception {
		Ui.sync(() -> {
			IWorkbenchPage page = Ui.window().getActivePage();
			assertEquals("edu.gallalin.itsc.glider.perspective", page.getPerspective().getId());
			assertNotNull(page.findView(IPageLayout.ID_PROJECT_EXPLORER));
			assertEquals(ResourcesPlugin.getWorkspace().getRoot(), page.getInput());
			return null;
		});
		assertNotNull(Ui.menuItem("File", "Exit"));
		assertNotNull(Ui.menuItem("View", "Open uDig"));
		assertNotNull(Ui.menuItem("View", "Open Workflow Composer"));
	}

	@Test
	public void gliderExtensionsAreRefreshedOnceAtStart() {
		// The counter is static and never reset, so any later refresh anywhere in the run would
		// raise it above 1.
		assertEquals(1, CountingExtension.refreshes);
	}
}
