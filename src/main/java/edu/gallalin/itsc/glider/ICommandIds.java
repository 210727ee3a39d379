package edu.gallalin.itsc.glider;

/**
 * Command ID's for the View Menu
 */
public interface ICommandIds {
	/**
	 * Plain string ids; anything referring to these commands must use the same text.
	 */
	public static final String CMD_OPEN_UDIG = "openUDIG"; //$NON-NLS-1$
	public static final String CMD_OPEN_WWJ = "openWWJ"; //$NON-NLS-1$
	public static final String CMD_OPEN_IVICS = "openIVICS"; //$NON-NLS-1$
	
}
