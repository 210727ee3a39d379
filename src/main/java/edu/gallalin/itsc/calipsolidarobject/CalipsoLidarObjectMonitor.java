package edu.gallalin.itsc.calipsolidarobject;

import edu.gallalin.itsc.gliderobject.HDFObjectMonitor;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Converts a CALIPSO lidar L1B HDF file: the 532 nm total attenuated backscatter (with the
 * perpendicular 532 nm and the 1064 nm backscatter when present), Latitude, Longitude.
 */
public class CalipsoLidarObjectMonitor extends HDFObjectMonitor {

	public CalipsoLidarObjectMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	protected String getProduct() {
		return "CALIPSO Lidar L1B";
	}

	protected List<Dataset> selectDatasets() throws IOException {
		List<Dataset> datasets = carry("Total_Attenuated_Backscatter_532", "Latitude", "Longitude");
		for (String name : new String[] { "Perpendicular_Attenuated_Backscatter_532", "Attenuated_Backscatter_1064" })
			if (find(name) != null)
				datasets.add(scaled(find(name)));
		return datasets;
	}
}
