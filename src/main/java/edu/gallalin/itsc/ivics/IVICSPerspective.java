package edu.gallalin.itsc.ivics;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The IVICS perspective: the image view beside the editor area.
 */
public class IVICSPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.addView("ImageViewRGB.view", IPageLayout.LEFT, 0.75f, layout.getEditorArea()); //$NON-NLS-1$
	}
}
