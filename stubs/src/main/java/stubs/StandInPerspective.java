/*
 * Stand-in: the perspective of a host program that cannot be had here (World Wind, uDig, the
 * workflow composer). It shows the one view named after the colon of its class attribute.
 */
package stubs;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class StandInPerspective implements IPerspectiveFactory, IExecutableExtension {

	private String viewId;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		viewId = (String) data;
	}

	public void createInitialLayout(IPageLayout layout) {
		layout.addView(viewId, IPageLayout.LEFT, 0.7f, layout.getEditorArea());
	}
}
