package edu.gallalin.itsc.gliderobject;

import java.io.IOException;

import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Reads a GLIDER .gld file.
 */
public class GliderObject {

	/**
	 * The file's metadata as text: its global attributes, then each variable with its dimensions and
	 * attributes. Null, with the error printed, when the file cannot be read.
	 */
	public String getAllMetadata(String fileName) {
		try (NetcdfFile file = NetcdfFile.open(fileName)) {
			StringBuilder text = new StringBuilder();
			for (Attribute attribute : file.getGlobalAttributes())
				text.append(attribute).append('\n');
			for (Variable variable : file.getVariables()) {
				text.append('\n').append(variable.getShortName()).append(" (");
				for (Dimension dimension : variable.getDimensions())
					text.append(dimension.getShortName()).append('=').append(dimension.getLength()).append(' ');
				text.append(")\n");
				for (Attribute attribute : variable.getAttributes())
					text.append("    ").append(attribute).append('\n');
			}
			return text.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
