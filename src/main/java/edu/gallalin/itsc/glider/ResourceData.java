package edu.gallalin.itsc.glider;

import org.eclipse.core.resources.IFile;

/**
 * One property of a .modis file, shown as a child of that file.
 */
public class ResourceData {

	private final String name;
	private final String value;
	private final IFile file;

	public ResourceData(String name, String value, IFile file) {
		this.name = name;
		this.value = value;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public IFile getFile() {
		return file;
	}
}
