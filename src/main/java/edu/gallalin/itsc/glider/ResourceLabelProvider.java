/*
 * Supplies the icon, text and description for the ResourceData property nodes of the .modis tree,
 * returning null for any other element.
 */
package edu.gallalin.itsc.glider;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.IDescriptionProvider;

/**
 * The label provider class provides labels to the Modis Content Provider
 */
public class ResourceLabelProvider extends LabelProvider
        implements ILabelProvider, IDescriptionProvider {

    public Image getImage(Object element) {
        if (element instanceof ResourceData) {
            // use the info image
            return PlatformUI.getWorkbench().getSharedImages().getImage(
                    ISharedImages.IMG_OBJS_INFO_TSK
            );
        }
        return null;
    }

    public String getText(Object element) {
        if (element instanceof ResourceData) {
            ResourceData data = (ResourceData) element;

            // A property named a with value 1 is shown as "a= 1".
            return data.getName() + "= " + data.getValue();
        }
        return null;
    }

    public String getDescription(Object anElement) {
        if (anElement instanceof ResourceData) {
            ResourceData data = (ResourceData) anElement;
            // For the same property the description reads "Property: a".
            return "Property: " + data.getName();
        }
        return null;
    }


}
