package edu.gallalin.itsc.ssmiobject;

import edu.gallalin.itsc.gliderobject.HDFObjectMonitor;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ucar.nc2.Variable;

/**
 * Converts an SSM/I swath HDF file: Latitude, Longitude and every other numeric dataset of the swath's
 * shape (the 19-37 GHz channels of low-resolution files, the 85 GHz ones of high-resolution files).
 */
public class SSMIObjectMonitor extends HDFObjectMonitor {

	public SSMIObjectMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	protected String getProduct() {
		return "SSM/I";
	}

	protected List<Dataset> selectDatasets() throws IOException {
		List<Dataset> datasets = carry("Latitude", "Longitude");
		int[] swath = find("Latitude").getShape();
		for (Variable variable : getVariables())
			if (variable.getDataType().isNumeric() && Arrays.equals(variable.getShape(), swath)
					&& !variable.getShortName().matches("Latitude|Longitude"))
				datasets.add(scaled(variable));
		if (datasets.size() == 2)
			throw notProduct("channel dataset of the swath shape");
		return datasets;
	}
}
