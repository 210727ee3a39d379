package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.gliderobject.HDFObjectMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ucar.nc2.Variable;

/**
 * Converts an ADaM grid file (.gsf: an HDF4 file of float datasets) into a .gld, carrying every
 * numeric dataset.
 */
public class GsfObjectMonitor extends HDFObjectMonitor {

	public GsfObjectMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	protected String getProduct() {
		return "ADaM GSF";
	}

	protected List<Dataset> selectDatasets() throws IOException {
		List<Dataset> datasets = new ArrayList<>();
		for (Variable variable : getVariables())
			if (variable.getDataType().isNumeric())
				datasets.add(scaled(variable));
		if (datasets.isEmpty())
			throw notProduct("numeric dataset");
		return datasets;
	}

	public void OpenReadOnlyFile(String fileName) throws IOException {
		openFile(fileName);
	}

	public void close() throws IOException {
		closeFile();
	}
}
