package edu.gallalin.itsc.glider;

/**
 * Glider Data Model backed by a Glider Adaptable.
 * 
 *
 */
public class GliderDataSource implements GliderDataModel{
	
	private GliderAdaptable gliderAdaptable;
	
	/**
	 * The Glider Data Source Constructor
	 * 
	 * @param gliderAdaptable
	 */
	public GliderDataSource(GliderAdaptable gliderAdaptable){
		// Keeps a back reference to the adaptable that created this source.
		this.gliderAdaptable = gliderAdaptable;
	}
	

}
