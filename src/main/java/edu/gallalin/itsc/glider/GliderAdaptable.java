package edu.gallalin.itsc.glider;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Represents a Glider Project that can be adapted to a Glider Data Model.
 * 
 *
 */
public class GliderAdaptable implements IAdaptable {
	
	private GliderDataModel gliderDM = null;

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Only GliderDataModel is supported; any other adapter type yields null.
		if (adapter == GliderDataModel.class) {
			// Created lazily once, then the same instance is returned on every later call.
			if (gliderDM == null) {
				gliderDM = new GliderDataSource(this);
			}
			return gliderDM;
		}
		return null;
	}

}
