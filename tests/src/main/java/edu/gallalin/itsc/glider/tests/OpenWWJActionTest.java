/*
 * Checks the Open in World Wind pop-up entry. One selected file must open one new window in the
 * World Wind perspective, holding an EarthView under the id gov.nasa.worldwind.eclipse.Earthview.
 * Two selected files must be refused with a message, and no window may open.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nasa.worldwind.eclipse.views.EarthView;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

public class OpenWWJActionTest {

	@Test
	public void oneFileOpensTheWorldWindWindow() throws Exception {
		IFile file = Ui.file(Ui.project("wwj"), "track.txt", "1 2");
		List<IWorkbenchWindow> before = Ui.windows();
		assertNull(Ui.popup("Open in World Wind", file));
		IWorkbenchWindow window = Ui.newWindow(before);
		// sync needs a result, so the lambda returns the value of closing the window.
		Ui.sync(() -> {
			IWorkbenchPage page = window.getActivePage();
			assertEquals("gov.nasa.worldwind.eclipse.Perspective", page.getPerspective().getId());
			assertTrue(page.findView("gov.nasa.worldwind.eclipse.Earthview") instanceof EarthView);
			return window.close();
		});
	}

	@Test
	public void twoFilesAreRefused() throws Exception {
		IProject project = Ui.project("wwj2");
		List<IWorkbenchWindow> before = Ui.windows();
		assertEquals("An invalid number of resources were selected.",
				Ui.popup("Open in World Wind", Ui.file(project, "a.txt", "a"), Ui.file(project, "b.txt", "b")));
		// Equal window lists show that the refusal opened no window.
		assertEquals(before, Ui.windows());
	}
}
