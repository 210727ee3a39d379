package edu.gallalin.itsc.modisobject;

import edu.gallalin.itsc.gliderobject.HDFObjectMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ucar.nc2.Variable;

/**
 * Converts a MODIS L1B HDF file: the EV_* band datasets present, each band scaled with its
 * reflectance (RefSB) or radiance (Emissive) scale and offset, Latitude, Longitude.
 */
public class ModisObjectMonitor extends HDFObjectMonitor {

	private static final String[] BANDS = { "EV_1KM_RefSB", "EV_250_Aggr1km_RefSB", "EV_500_Aggr1km_RefSB", "EV_1KM_Emissive" };

	public ModisObjectMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	protected String getProduct() {
		return "MODIS L1B";
	}

	protected List<Dataset> selectDatasets() throws IOException {
		List<Dataset> datasets = new ArrayList<>();
		for (String name : BANDS) {
			Variable bands = find(name);
			String kind = name.endsWith("Emissive") ? "radiance" : "reflectance";
			if (bands != null)
				datasets.add(scaled(bands, attribute(bands, kind + "_scales", 1), attribute(bands, kind + "_offsets", 0)));
		}
		if (datasets.isEmpty())
			throw notProduct("dataset of " + Arrays.toString(BANDS));
		datasets.addAll(carry("Latitude", "Longitude"));
		return datasets;
	}
}
