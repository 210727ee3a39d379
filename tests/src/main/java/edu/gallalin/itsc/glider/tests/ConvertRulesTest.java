/*
 * Covers the rules converters keep, apart from their values. A file of another product, or one
 * that is not HDF, gives a message and no GLD, and two selected files are refused. A failed write
 * is reported and leaves the input closed, and a converted file's metadata names its product and
 * the shapes of its datasets. Called directly, a converter rejects a missing or foreign file and
 * stops on a cancelled monitor without leaving output.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.gallalin.itsc.amsuobject.AMSUObjectMonitor;
import edu.gallalin.itsc.glider.metadata.GliderMetadata;
import edu.gallalin.itsc.modisl2aerosol.ModisL2AerosolObjectMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.Test;

public class ConvertRulesTest {

	/**
	 * The same directory Ui.data copies its files from.
	 */
	private static final String DATA = System.getenv("GLIDER_TEST_DATA") + "/";

	@Test
	public void otherProductsAndNonHdfFilesLeaveNoGldAndTwoFilesAreRefused() throws Exception {
		IProject project = Ui.project("refused");
		// An AMSU converter given a MODIS aerosol file must refuse it, naming the dataset it
		// lacks.
		assertTrue(Ui.popup("Convert AMSU HDF to GLD", Ui.data(project, "mod04.hdf")).endsWith("has no dataset brightness_temp"));
		// notes.hdf holds plain text, so the refusal must say it is not an HDF file.
		assertTrue(Ui.popup("Convert AMSU HDF to GLD", Ui.file(project, "notes.hdf", "not HDF")).endsWith("notes.hdf is not an HDF file"));
		assertFalse(project.getFile("mod04.hdf.gld").exists() || project.getFile("notes.hdf.gld").exists());
		assertEquals("An invalid number of files were selected.",
				Ui.popup("Convert TMI HDF to GLD", project.getFile("mod04.hdf"), project.getFile("notes.hdf")));
	}

	@Test
	public void aConversionThatFailsIsShownAndClosesItsInput() throws Exception {
		IProject project = Ui.project("failed");
		IFile hdf = Ui.data(project, "amsu.hdf");
		// A folder already at the output path makes the write of amsu.hdf.gld fail; the dialog
		// must name that path.
		project.getFolder("amsu.hdf.gld").create(true, true, null);
		String shown = Ui.popup("Convert AMSU HDF to GLD", hdf);
		assertTrue(shown, shown != null && shown.contains("amsu.hdf.gld"));
		// Canonical paths let links in the workspace path match the descriptors' targets.
		// /proc/self/fd lists this process's open files, so this check needs Linux.
		String input = new File(hdf.getLocation().toOSString()).getCanonicalPath();
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse("still open", input.equals(fd.getCanonicalPath()));
	}

	@Test
	public void metadataOfAConvertedFileNamesTheProductAndItsDatasets() throws Exception {
		IProject project = Ui.project("metadata");
		Ui.popup("Convert MODIS L2 Aerosol HDF to GLD", Ui.data(project, "mod04.hdf"));
		// GliderMetadata takes the internal File class, hence the cast from IFile.
		String metadata = new GliderMetadata((org.eclipse.core.internal.resources.File) project.getFile("mod04.hdf.gld")).getMetadata();
		assertTrue(metadata, metadata.contains("product = \"MODIS L2 Aerosol\""));
		// Each dimension is listed as name=length followed by a space, as this expected string
		// shows.
		assertTrue(metadata, metadata.contains("Optical_Depth_Land_And_Ocean (Cell_Along_Swath=2 Cell_Across_Swath=3 )"));
	}

	@Test
	public void convertersRefuseMissingAndForeignFilesAndStopWhenCancelled() throws Exception {
		try {
			// Reaching fail() would mean openFile accepted a path that does not exist.
			new AMSUObjectMonitor(new NullProgressMonitor()).openFile(DATA + "missing.hdf");
			fail();
		} catch (FileNotFoundException e) {
		}
		try {
			// The file is valid HDF but lacks the AMSU dataset, so the IOException message must
			// name brightness_temp.
			new AMSUObjectMonitor(new NullProgressMonitor()).openFile(DATA + "mod04.hdf");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("brightness_temp"));
		}
		NullProgressMonitor monitor = new NullProgressMonitor();
		ModisL2AerosolObjectMonitor converter = new ModisL2AerosolObjectMonitor(monitor);
		converter.openFile(DATA + "mod04.hdf");
		// createTempFile creates an empty file, so its absence afterwards shows the cancelled
		// conversion removed the output.
		File gld = File.createTempFile("cancelled", ".gld");
		// The monitor is cancelled before conversion starts, so convertToGlider must throw
		// OperationCanceledException.
		monitor.setCanceled(true);
		try {
			converter.convertToGlider(gld.getPath());
			fail();
		} catch (OperationCanceledException e) {
			assertFalse(gld.exists());
		} finally {
			// Runs whether the assertions pass or not, so the HDF opened above is always released.
			converter.closeFile();
		}
	}
}
