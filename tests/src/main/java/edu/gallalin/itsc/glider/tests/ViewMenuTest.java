/*
 * Checks the two View menu entries. Open uDig must open a new window in the uDig map perspective,
 * whose page input is a GliderAdaptable. That input adapts to GliderDataModel as a
 * GliderDataSource and gives the same instance when asked again. Open Workflow Composer must open
 * a window in its own perspective. Each test closes the window it opened.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.gallalin.itsc.glider.GliderAdaptable;
import edu.gallalin.itsc.glider.GliderDataModel;
import edu.gallalin.itsc.glider.GliderDataSource;

import java.util.List;

import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

public class ViewMenuTest {

	@Test
	public void openUDigShowsTheMapPerspectiveOverAGliderAdaptable() throws Exception {
		List<IWorkbenchWindow> before = Ui.windows();
		Ui.menu("View", "Open uDig");
		IWorkbenchWindow window = Ui.newWindow(before);
		Ui.sync(() -> {
			assertEquals("net.refractions.udig.ui.mapPerspective", window.getActivePage().getPerspective().getId());
			GliderAdaptable input = (GliderAdaptable) window.getActivePage().getInput();
			Object model = input.getAdapter(GliderDataModel.class);
			assertTrue(model instanceof GliderDataSource);
			// assertSame shows the adaptable hands out one shared model, not a new one on each
			// request.
			assertSame(model, input.getAdapter(GliderDataModel.class));
			return window.close();
		});
	}

	@Test
	public void openWorkflowComposerShowsItsPerspective() throws Exception {
		List<IWorkbenchWindow> before = Ui.windows();
		Ui.menu("View", "Open Workflow Composer");
		IWorkbenchWindow window = Ui.newWindow(before);
		Ui.sync(() -> {
			// sync needs a result, so the lambda returns the value of closing the window.
			assertEquals("edu.gallalin.itsc.xbaya.perspective", window.getActivePage().getPerspective().getId());
			return window.close();
		});
	}
}
