package edu.gallalin.itsc.modisl2cloudmask;

import edu.gallalin.itsc.gliderobject.HDFObjectMonitor;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.IndexIterator;
import ucar.nc2.Variable;

/**
 * Converts a MODIS L2 cloud mask (MOD35_L2) HDF file: the first byte of Cloud_Mask decoded, Latitude,
 * Longitude.
 */
public class ModisL2CloudMaskObjectMonitor extends HDFObjectMonitor {

	public ModisL2CloudMaskObjectMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	protected String getProduct() {
		return "MODIS L2 Cloud Mask";
	}

	protected List<Dataset> selectDatasets() throws IOException {
		Variable mask = require("Cloud_Mask");
		List<Dataset> datasets = carry("Latitude", "Longitude");
		datasets.add(0, new Dataset("Cloud_Mask", mask, mask.getDimensions().subList(1, mask.getRank()),
				() -> decode(mask.read().slice(0, 0))));
		return datasets;
	}

	/**
	 * Bit 0 of the first byte tells whether the pixel was determined; bits 1-2 are its cloudiness: 0
	 * cloudy, 1 probably cloudy, 2 probably clear, 3 confident clear. Undetermined pixels are NaN.
	 */
	private static Array decode(Array firstByte) {
		Array values = Array.factory(DataType.FLOAT, firstByte.getShape());
		IndexIterator it = firstByte.getIndexIterator();
		for (int i = 0; it.hasNext(); i++) {
			int bits = it.getIntNext();
			values.setFloat(i, (bits & 1) == 0 ? Float.NaN : (bits >> 1) & 3);
		}
		return values;
	}
}
