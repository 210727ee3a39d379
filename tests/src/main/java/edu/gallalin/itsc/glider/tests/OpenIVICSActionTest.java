/*
 * Drives File > Open in IVICS. A selected GLD must open a new window in the IVICS perspective with
 * an ImageViewRGB view, and the test reads back the image or text that view shows. Converted MODIS
 * L1B data must appear in colour and cloud mask data in grey. A file that is not netCDF must show
 * a message starting "Cannot show", and an empty selection must be refused with a message.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.gallalin.itsc.ivics.ImageViewRGB;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

public class OpenIVICSActionTest {

	/**
	 * The GLD is expected beside the input under its name with ".gld" appended.
	 */
	private static IFile converted(IProject project, String entry, String data) throws Exception {
		Ui.popup(entry, Ui.data(project, data));
		return project.getFile(data + ".gld");
	}

	/** Picks File > Open in IVICS with the resource selected; gives the view's image, or its text. */
	private static Object shownInIvics(IResource selected) throws Exception {
		// Windows are listed first, so newWindow can find the single one the action adds.
		List<IWorkbenchWindow> before = Ui.windows();
		Ui.select(selected);
		assertNull(Ui.menu("File", "Open in IVICS"));
		IWorkbenchWindow window = Ui.newWindow(before);
		return Ui.sync(() -> {
			IWorkbenchPage page = window.getActivePage();
			assertEquals("edu.gallalin.itsc.ivics.perspective", page.getPerspective().getId());
			assertTrue(page.findView("ImageViewRGB.view") instanceof ImageViewRGB);
			Label label = label(window.getShell());
			// An unreadable file shows text on the same label instead of an image. The window is
			// closed here, on the UI thread, so later tests start with only the first window.
			Object shown = label.getImage() != null ? label.getImage().getImageData() : label.getText();
			window.close();
			return shown;
		});
	}

	/**
	 * Depth-first search for the first Label that is the content of a ScrolledComposite; gives
	 * null when there is none.
	 */
	private static Label label(Control control) {
		if (control instanceof ScrolledComposite && ((ScrolledComposite) control).getContent() instanceof Label)
			return (Label) ((ScrolledComposite) control).getContent();
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				if (label(child) != null)
					return label(child);
		return null;
	}

	@Test
	public void showsAConvertedFileAsRedGreenAndBlue() throws Exception {
		IProject project = Ui.project("ivics");
		ImageData image = (ImageData) shownInIvics(converted(project, "Convert MODIS L1B HDF to GLD", "modis_l1b.hdf"));
		assertEquals(3, image.width);
		assertEquals(2, image.height);
		// Pixel (2,0) of the 3-by-2 image, looked up through the palette, must have exactly these
		// components.
		assertEquals(new RGB(128, 255, 102), image.palette.getRGB(image.getPixel(2, 0)));
		assertEquals(new RGB(0, 0, 204), image.palette.getRGB(image.getPixel(1, 1)));
	}

	@Test
	public void oneImageIsGreyAnUnreadableFileShowsItsErrorAndNoFileIsRefused() throws Exception {
		IProject project = Ui.project("ivics2");
		ImageData image = (ImageData) shownInIvics(converted(project, "Convert MODIS L2 Cloud Mask HDF to GLD", "mod35.hdf"));
		// Equal red, green and blue show that the one dataset is drawn as grey.
		assertEquals(new RGB(170, 170, 170), image.palette.getRGB(image.getPixel(2, 0)));
		String error = (String) shownInIvics(Ui.file(project, "notes.gld", "not netCDF"));
		assertTrue(error, error.startsWith("Cannot show"));
		// With nothing selected, the action must refuse with a message instead of opening a
		// window.
		Ui.select();
		assertEquals("An invalid number of files were selected.", Ui.menu("File", "Open in IVICS"));
	}
}
