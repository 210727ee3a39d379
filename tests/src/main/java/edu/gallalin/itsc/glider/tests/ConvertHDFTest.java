/*
 * Runs one test per HDF Convert entry of the pop-up menu. Each row gives the entry, a test file, a
 * dataset of the output, a flat index with a known physical value and a flat index holding a fill
 * value. The test converts the file in a fresh project, opens the GLD and checks both indices.
 * This covers the scaling to physical units and the mapping of fill values to NaN for every
 * product.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import ucar.ma2.Array;
import ucar.nc2.NetcdfFile;

/** Each Convert entry of the *.hdf pop-up, on a test file of its product (see tests/data/make_test_data.py). */
@RunWith(Parameterized.class)
public class ConvertHDFTest {

	/**
	 * The {0} pattern names each run by its pop-up entry, so a failure report names the product.
	 */
	@Parameters(name = "{0}")
	public static Object[][] jobs() {
		return new Object[][] {
				// pop-up entry, test file, dataset, index of a known value, that value, index of a fill value
				{ "Convert AMSU HDF to GLD", "amsu.hdf", "brightness_temp", 3, 250f, 10 },
				{ "Convert CALIPSO Lidar HDF to GLD", "calipso.hdf", "Total_Attenuated_Backscatter_532", 11, 0.5f, 0 },
				{ "Convert MODIS L1B HDF to GLD", "modis_l1b.hdf", "EV_1KM_RefSB", 8, 50f, 4 },
				{ "Convert MODIS L2 Aerosol HDF to GLD", "mod04.hdf", "Optical_Depth_Land_And_Ocean", 4, 0.25f, 2 },
				{ "Convert MODIS L2 Cloud Mask HDF to GLD", "mod35.hdf", "Cloud_Mask", 2, 2f, 3 },
				{ "Convert SSM/I HDF to GLD", "ssmi_hi.hdf", "tb85v", 2, 230f, 3 },
				{ "Convert SSM/I Low Resolution HDF to GLD", "ssmi_lo.hdf", "tb37h", 2, 230f, 3 },
				{ "Convert TMI HDF to GLD", "tmi.hdf", "Longitude", 9, -120.5f, 0 } };
	}

	/**
	 * JUnit fills these public fields from each row, by position, before every run.
	 */
	@Parameter(0) public String entry;
	@Parameter(1) public String file;
	@Parameter(2) public String dataset;
	@Parameter(3) public int index;
	@Parameter(4) public float value;
	@Parameter(5) public int fill;

	@Test
	public void leavesAGldOfPhysicalValues() throws Exception {
		// All runs share this project name; Ui.project deletes the older project first, so no run
		// sees another's output.
		IProject project = Ui.project("convert");
		assertNull(Ui.popup(entry, Ui.data(project, file)));
		IFile gld = project.getFile(file + ".gld");
		assertTrue("seen in the project", gld.exists());
		try (NetcdfFile converted = NetcdfFile.open(gld.getLocation().toOSString())) {
			Array values = converted.findVariable(dataset).read();
			// The tolerance of 1e-4 allows for float rounding of scaled values such as 0.25.
			assertEquals(value, values.getFloat(index), 1e-4);
			assertTrue(Float.isNaN(values.getFloat(fill)));
		}
	}
}
