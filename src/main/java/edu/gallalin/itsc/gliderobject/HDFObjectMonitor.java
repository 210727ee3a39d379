package edu.gallalin.itsc.gliderobject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.IndexIterator;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;
import ucar.nc2.iosp.netcdf3.N3iosp;

/**
 * Reads an HDF4 product and writes the datasets it carries into a GLIDER .gld file (netCDF-3) as
 * physical values. Each product's monitor names the product and picks its datasets.
 */
public abstract class HDFObjectMonitor {

	/** Reads the physical values of one dataset of the .gld. */
	protected interface Values {
		Array read() throws IOException;
	}

	/** A float dataset of the .gld: its name, the input dataset it comes from, and the input dimensions it keeps. */
	protected static class Dataset {
		final String name;
		final Variable source;
		final List<Dimension> dimensions;
		final Values values;

		public Dataset(String name, Variable source, List<Dimension> dimensions, Values values) {
			this.name = name;
			this.source = source;
			this.dimensions = dimensions;
			this.values = values;
		}
	}

	private final IProgressMonitor monitor;
	private NetcdfFile file;
	private List<Dataset> datasets;

	protected HDFObjectMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/** The product's name, written as the .gld's "product" attribute. */
	protected abstract String getProduct();

	/** The datasets of the open file that the .gld carries; IOException when the file is not the product. */
	protected abstract List<Dataset> selectDatasets() throws IOException;

	public void openFile(String fileName) throws IOException {
		if (!new File(fileName).isFile())
			throw new FileNotFoundException(fileName);
		try {
			file = NetcdfFile.open(fileName);
		} catch (IOException e) {
			throw new IOException(fileName + " is not an HDF file", e);
		}
		try {
			datasets = selectDatasets();
		} catch (IOException e) {
			closeFile();
			throw e;
		}
	}

	public void closeFile() throws IOException {
		if (file != null)
			file.close();
		file = null;
	}

	/** Prints the product, its datasets and their sizes to the console. */
	public void dumpInfo() {
		System.out.println(getProduct() + " file " + file.getLocation());
		for (Dataset dataset : datasets) {
			List<Integer> sizes = new ArrayList<>();
			for (Dimension dimension : dataset.dimensions)
				sizes.add(dimension.getLength());
			System.out.println("  " + dataset.name + " " + sizes);
		}
	}

	/**
	 * Writes the .gld: the product, the source file and its global attributes, then each dataset as
	 * floats. Throws OperationCanceledException once the monitor is cancelled, and then removes the file.
	 */
	public void convertToGlider(String gliderFileName) throws IOException {
		monitor.beginTask("Converting " + getProduct() + " file to GLIDER...", datasets.size());
		NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, gliderFileName);
		boolean cancelled = false;
		try {
			writer.addGroupAttribute(null, new Attribute("product", getProduct()));
			writer.addGroupAttribute(null, new Attribute("source_file", file.getLocation()));
			for (Attribute attribute : file.getGlobalAttributes())
				if (N3iosp.isValidNetcdf3ObjectName(attribute.getShortName()) && attribute.getDataType() != DataType.LONG)
					writer.addGroupAttribute(null, attribute);
			Map<String, Dimension> dimensions = new HashMap<>();
			List<Variable> variables = new ArrayList<>();
			for (Dataset dataset : datasets) {
				List<Dimension> shape = new ArrayList<>();
				for (Dimension dimension : dataset.dimensions) {
					String name = N3iosp.makeValidNetcdf3ObjectName(dimension.getShortName() == null ? "dim" : dimension.getShortName());
					if (dimensions.containsKey(name) && dimensions.get(name).getLength() != dimension.getLength())
						name += "_" + dimension.getLength();
					if (!dimensions.containsKey(name))
						dimensions.put(name, writer.addDimension(null, name, dimension.getLength()));
					shape.add(dimensions.get(name));
				}
				Variable variable = writer.addVariable(null, dataset.name, DataType.FLOAT, shape);
				for (String name : new String[] { "long_name", "units" })
					if (dataset.source.findAttribute(name) != null)
						writer.addVariableAttribute(variable, dataset.source.findAttribute(name));
				variables.add(variable);
			}
			writer.create();
			for (int i = 0; i < datasets.size(); i++) {
				if (cancelled = monitor.isCanceled())
					throw new OperationCanceledException();
				monitor.subTask(datasets.get(i).name);
				writer.write(variables.get(i), datasets.get(i).values.read());
				monitor.worked(1);
			}
		} catch (InvalidRangeException e) {
			throw new IOException(e);
		} finally {
			writer.close();
			// A cancelled conversion leaves no partial .gld behind.
			if (cancelled)
				new File(gliderFileName).delete();
		}
	}

	/** The dataset of that short name, wherever it lies in the file's groups, or null. */
	protected Variable find(String name) {
		for (Variable variable : file.getVariables())
			if (variable.getShortName().equals(name))
				return variable;
		return null;
	}

	protected List<Variable> getVariables() {
		return file.getVariables();
	}

	/** The file is not this product: it lacks what is named. */
	protected IOException notProduct(String missing) {
		return new IOException(file.getLocation() + " is not a " + getProduct() + " file: it has no " + missing);
	}

	/** The dataset of that short name; IOException naming it when the file lacks it. */
	protected Variable require(String name) throws IOException {
		Variable variable = find(name);
		if (variable == null)
			throw notProduct("dataset " + name);
		return variable;
	}

	/** The named datasets, each carried whole and scaled; IOException naming the first one missing. */
	protected List<Dataset> carry(String... names) throws IOException {
		List<Dataset> carried = new ArrayList<>();
		for (String name : names)
			carried.add(scaled(require(name)));
		return carried;
	}

	/** The dataset carried whole, scaled by its own scale_factor and add_offset. */
	protected Dataset scaled(Variable variable) {
		return new Dataset(variable.getShortName(), variable, variable.getDimensions(), () -> physical(variable, variable.read()));
	}

	/** The dataset carried whole, scaled by one factor and offset, or by one pair per index of its first dimension. */
	protected Dataset scaled(Variable variable, double[] scales, double[] offsets) {
		return new Dataset(variable.getShortName(), variable, variable.getDimensions(),
				() -> physical(variable, variable.read(), scales, offsets));
	}

	/** The attribute's values, or the default alone when the dataset lacks it. */
	protected static double[] attribute(Variable variable, String name, double otherwise) {
		Attribute attribute = variable.findAttribute(name);
		if (attribute == null)
			return new double[] { otherwise };
		double[] values = new double[attribute.getLength()];
		for (int i = 0; i < values.length; i++)
			values[i] = attribute.getNumericValue(i).doubleValue();
		return values;
	}

	/** Values read from the dataset, as physical values by its own scale_factor and add_offset. */
	protected static Array physical(Variable variable, Array stored) {
		return physical(variable, stored, attribute(variable, "scale_factor", 1), attribute(variable, "add_offset", 0));
	}

	/**
	 * The stored values as floats, scale x (stored - offset) as the HDF4 products state it, and NaN
	 * where the stored value is the dataset's _FillValue. Several scales apply to successive equal
	 * blocks, one per index of the first dimension.
	 */
	protected static Array physical(Variable variable, Array stored, double[] scales, double[] offsets) {
		stored.setUnsigned(variable.isUnsigned());
		double fill = Double.NaN;
		Attribute fillValue = variable.findAttribute("_FillValue");
		if (fillValue != null) {
			Array fillArray = fillValue.getValues();
			fillArray.setUnsigned(variable.isUnsigned());
			fill = fillArray.getDouble(0);
		}
		Array values = Array.factory(DataType.FLOAT, stored.getShape());
		long block = Math.max(1, stored.getSize() / scales.length);
		IndexIterator it = stored.getIndexIterator();
		for (int i = 0; it.hasNext(); i++) {
			double value = it.getDoubleNext();
			int k = (int) (i / block);
			values.setFloat(i, value == fill ? Float.NaN : (float) (scales[k] * (value - offsets[k])));
		}
		return values;
	}
}
