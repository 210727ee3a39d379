/*
 * Names the MODIS L2 Aerosol product and picks its datasets, which HDFObjectMonitor converts to a
 * .gld as scaled floats, fill values becoming NaN.
 */
package edu.gallalin.itsc.modisl2aerosol;

import edu.gallalin.itsc.gliderobject.HDFObjectMonitor;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Converts a MODIS L2 aerosol (MOD04_L2) HDF file: Optical_Depth_Land_And_Ocean, Latitude, Longitude.
 */
public class ModisL2AerosolObjectMonitor extends HDFObjectMonitor {

	public ModisL2AerosolObjectMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	protected String getProduct() {
		return "MODIS L2 Aerosol";
	}

	protected List<Dataset> selectDatasets() throws IOException {
		// The listed order sets the .gld's variable order.
		return carry("Optical_Depth_Land_And_Ocean", "Latitude", "Longitude");
	}
}
