package edu.gallalin.itsc.glider;

/**
 * The Glider Extension interface is used for classes that could enable 
 * the extension of the Glider program to other use cases and other
 * behaviors.
 * 
 *
 */
public interface IGliderExtension {
	
	/**
	 * Refresh the data for the extension.
	 * The use of this method may simply be for initial
	 * launching of a system or may be used to refresh data
	 */
	public void refresh();
	

}
