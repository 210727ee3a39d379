package edu.gallalin.itsc.tmiobject;

import edu.gallalin.itsc.gliderobject.HDFObjectMonitor;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ucar.nc2.Variable;

/**
 * Converts a TRMM TMI 1B11 HDF file: lowResCh, highResCh, and geolocation, whose last dimension holds
 * latitude and longitude, written as Latitude and Longitude.
 */
public class TMIObjectMonitor extends HDFObjectMonitor {

	public TMIObjectMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	protected String getProduct() {
		return "TRMM TMI 1B11";
	}

	protected List<Dataset> selectDatasets() throws IOException {
		List<Dataset> datasets = carry("lowResCh", "highResCh");
		Variable geolocation = require("geolocation");
		int last = geolocation.getRank() - 1;
		String[] names = { "Latitude", "Longitude" };
		for (int index = 0; index < names.length; index++) {
			int at = index;
			datasets.add(new Dataset(names[index], geolocation, geolocation.getDimensions().subList(0, last),
					() -> physical(geolocation, geolocation.read().slice(last, at))));
		}
		return datasets;
	}
}
