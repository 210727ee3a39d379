/*
 * Names the AMSU-A L1B product and selects its datasets, which HDFObjectMonitor reads and writes
 * to a .gld as physical floats.
 */
package edu.gallalin.itsc.amsuobject;

import edu.gallalin.itsc.gliderobject.HDFObjectMonitor;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Converts an AMSU-A L1B swath HDF file: brightness_temp, Latitude, Longitude.
 */
public class AMSUObjectMonitor extends HDFObjectMonitor {

	public AMSUObjectMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	protected String getProduct() {
		return "AMSU-A L1B";
	}

	protected List<Dataset> selectDatasets() throws IOException {
		// Fails with IOException naming the first missing dataset.
		return carry("brightness_temp", "Latitude", "Longitude");
	}
}
