/*
 * Checks two conversion paths of the Project Explorer pop-up: a GSF file converted straight to
 * GLD, and a MODIS L1B file converted through the ADaM algorithm dialog, answered once with OK and
 * once with Cancel. Each test copies a test file into a fresh project, picks the entry, then reads
 * the GLD with netCDF to check a known value and a fill value.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.gallalin.itsc.ivics.AlgorithmDialog;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

import ucar.ma2.Array;
import ucar.nc2.NetcdfFile;

public class AdamTest {

	/**
	 * The existence check comes first, so a missing output names the file instead of failing
	 * inside NetcdfFile.open. The variable is read whole before try-with-resources closes the
	 * file.
	 */
	private static Array read(IFile gld, String dataset) throws Exception {
		assertTrue(gld.getName() + " in the project", gld.exists());
		try (NetcdfFile file = NetcdfFile.open(gld.getLocation().toOSString())) {
			return file.findVariable(dataset).read();
		}
	}

	@Test
	public void convertGsfCarriesItsDatasets() throws Exception {
		IProject project = Ui.project("gsf");
		// Null means the action showed no dialog, which is how a quiet, successful conversion
		// looks.
		assertNull(Ui.popup("Convert GSF to GLD", Ui.data(project, "scene.gsf")));
		Array band = read(project.getFile("scene.gsf.gld"), "band_1");
		assertEquals(0.75f, band.getFloat(5), 1e-6);
		// Index 0 holds a fill value in the test file, which must come out as NaN.
		assertTrue(Float.isNaN(band.getFloat(0)));
		assertEquals(30f, read(project.getFile("scene.gsf.gld"), "Latitude").getFloat(0), 1e-6);
	}

	@Test
	public void calibrateModisWithAdamShowsItsParametersAndConvertsOnOk() throws Exception {
		IProject project = Ui.project("adam");
		IFile hdf = Ui.data(project, "modis_l1b.hdf");
		// The second argument is the button Ui presses in the dialog; the returned text must list
		// the input path and the output path with ".calibrated.gld" appended.
		String shown = Ui.popup("Convert MODIS L1B HDF with ADaM to GLD", "OK", hdf);
		String input = hdf.getLocation().toOSString();
		assertTrue(shown, shown.contains(input) && shown.contains(input + ".calibrated.gld"));
		Array bands = read(project.getFile("modis_l1b.hdf.calibrated.gld"), "EV_1KM_RefSB");
		assertEquals(50f, bands.getFloat(8), 1e-4);
		assertTrue(Float.isNaN(bands.getFloat(4)));
		// Parameter 1 of gsf_calibrate_modis is the output; its temporary file must be gone after
		// the run.
		AlgorithmDialog.parameter output = AlgorithmDialog.getCommands().get("gsf_calibrate_modis").getParameterVector().get(1);
		assertFalse(new File(output.getTempFilename()).exists());
	}

	@Test
	public void cancellingTheAdamDialogRunsNothing() throws Exception {
		IProject project = Ui.project("adam2");
		IFile hdf = Ui.data(project, "modis_l1b.hdf");
		String shown = Ui.popup("Convert MODIS L1B HDF with ADaM to GLD", "Cancel", hdf);
		assertTrue(shown, shown.contains("calibrated"));
		// With Cancel, no calibrated GLD may appear next to the input.
		assertFalse(new File(hdf.getLocation().toOSString() + ".calibrated.gld").exists());
	}
}
