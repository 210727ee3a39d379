package edu.gallalin.itsc.glider.metadata;

import edu.gallalin.itsc.gliderobject.GliderObject;

import org.eclipse.core.internal.resources.File;

public class GliderMetadata {

	private String metadata;
	private File gliderFile;
	private GliderObject gliderObj;
	/**
	 * Metadata is read once here from the file's OS path. setGliderFile later does not refresh it.
	 */
	public GliderMetadata(File gliderFile) {
		this.gliderFile = gliderFile;
		gliderObj = new GliderObject();
		metadata = gliderObj.getAllMetadata(gliderFile.getLocation().toOSString());

	}
	/**
	 * @return the gliderFile
	 */
	public File getGliderFile() {
		return gliderFile;
	}
	/**
	 * @param gliderFile the gliderFile to set
	 */
	public void setGliderFile(File gliderFile) {
		this.gliderFile = gliderFile;
	}
	/**
	 * @return the metadata
	 */
	public String getMetadata() {
		return metadata;
	}
	/**
	 * @param metadata the metadata to set
	 */
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
}
