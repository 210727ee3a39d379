/*
 * Shows each .modis file in a workspace tree as a file node whose children are its key/value
 * properties. getChildren reads a per-file cache of ResourceData arrays and fills it on demand
 * through updateModel, which parses the file as java.util.Properties. The constructor registers
 * for workspace POST_CHANGE events; visit then reparses each changed .modis file and schedules a
 * UI job that refreshes that file's node, while dispose drops the cache and unregisters.
 */
package edu.gallalin.itsc.glider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.UIJob;

/**
 * Provides the properties of .modis files as tree children.
 */
public class ModisContentProvider
        implements ITreeContentProvider, IResourceChangeListener, IResourceDeltaVisitor {

    /**
     * Shared empty result for leaves and for anything that is neither a ResourceData nor a
     * readable .modis file.
     */
    private static final Object[] NO_CHILDREN = new Object[0];
    /**
     * getFileExtension returns null for a file without an extension, and equals(null) is false, so
     * such files are never treated as .modis files.
     */
    private static final Object MODIS_EXT = "modis"; //$NON-NLS-1$

    /**
     * Maps each .modis IFile to its ResourceData children; filled by updateModel on the listener
     * thread and read by the viewer on the UI thread, so every access is synchronized.
     */
    private final Map cachedModelMap = Collections.synchronizedMap(new HashMap());
    /**
     * Set by inputChanged and read by the refresh job, which checks for null before using it.
     */
    private StructuredViewer viewer;

    public ModisContentProvider() {

        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                IResourceChangeEvent.POST_CHANGE
        );
    }

    public Object[] getChildren(Object parentElement) {
        Object[] children = null;
        if (parentElement instanceof ResourceData) {
            children = NO_CHILDREN;
        } else if (parentElement instanceof IFile) {
            IFile modelFile = (IFile) parentElement;
            // is our file a .modis file
            if (MODIS_EXT.equals(modelFile.getFileExtension())) {
                // A cache hit returns the stored array without reading the file again; a miss
                // falls through to a parse.
                children = (ResourceData[]) cachedModelMap.get(modelFile);

                if (children == null) {
                    // updateModel returns null when the file is missing or cannot be read or
                    // parsed, so the node then shows no children instead of failing.
                    if (updateModel(modelFile) != null) {
                        children = (ResourceData[]) cachedModelMap.get(
                                modelFile
                        );
                    }
                }
            }
        }
        return children != null ? children : NO_CHILDREN;

    }

    /**
     * Parses the file and replaces its cache entry, or removes the entry once the file no longer
     * exists. For a file holding "a=1" and "b=2" it stores two ResourceData objects, (a, 1, file)
     * and (b, 2, file), and returns the Properties; their order follows propertyNames, which need
     * not match the file's order.
     */
    private synchronized Properties updateModel(IFile modelFile) {
        if (MODIS_EXT.equals(modelFile.getFileExtension())) {
            Properties model = new Properties();
            if (modelFile.exists()) {
                try {

                    try (InputStream contents = modelFile.getContents()) {
                        model.load(contents);
                    }

                    List properties = new ArrayList();
                    Enumeration names = model.propertyNames();
                    while (names.hasMoreElements()) {
                        String propertyName = (String) names.nextElement();
                        properties.add(new ResourceData(
                                propertyName,
                                model.getProperty(propertyName),
                                modelFile
                        ));
                    }
                    ResourceData[] propertiesTreeData = (ResourceData[]) properties
                            .toArray(new ResourceData[properties.size()]);
                    cachedModelMap.put(modelFile, propertiesTreeData);
                    // On a read or parse error the old cache entry is left as it was and null is
                    // returned.
                    return model;
                } catch (IOException e) {
                    // ignore
                } catch (CoreException e) {
                    // ignore
                }
            } else
            // remove cached model
            {
                cachedModelMap.remove(modelFile);
            }
        }
        return null;
    }

    public Object getParent(Object element) {
        if (element instanceof ResourceData) {
            ResourceData data = (ResourceData) element;
            return data.getFile();
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof ResourceData) {
            //properties can't have children
            return false;
        }
        if (element instanceof IFile) {
            // True for every .modis file, even an empty or unreadable one, without parsing it;
            // getChildren then yields an empty array.
            return MODIS_EXT.equals(((IFile) element).getFileExtension());
        }

        // Default return false
        return false;
    }

    public Object[] getElements(Object inputElement) {
        // The input is treated like any parent, so a .modis file given as input shows its
        // properties at the top level.
        return getChildren(inputElement);
    }


    public void dispose() {
        cachedModelMap.clear();
        // Undoes the constructor's registration so the workspace stops calling back into this
        // provider.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);

    }

    public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {

        // since we can only handle one input let's clear our cache of models
        if ((oldInput != null) && (!oldInput.equals(newInput))) {
            cachedModelMap.clear();
        }
        // The cast requires a StructuredViewer; any other Viewer throws ClassCastException here.
        this.viewer = (StructuredViewer) aViewer;

    }

    public void resourceChanged(IResourceChangeEvent event) {

        IResourceDelta delta = event.getDelta();
        try {
            delta.accept(this);
        } catch (CoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true for the workspace root, projects and folders so the delta walk descends into
     * them, and false for files, which have nothing below them.
     */
    public boolean visit(IResourceDelta delta) {
        IResource source = delta.getResource();
        switch (source.getType()) {
            case IResource.ROOT:
            case IResource.PROJECT:
            case IResource.FOLDER:
                return true;
            case IResource.FILE:
                final IFile file = (IFile) source;
                if (MODIS_EXT.equals(file.getFileExtension())) {

                    // For a deleted .modis file exists() is false in updateModel, which removes
                    // its cache entry before the refresh.
                    updateModel(file);
                    UIJob job = new UIJob("Update Properties Model in CommonViewer") {
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            // The job runs later on the UI thread, so the viewer may still be
                            // unset or its control already disposed by then.
                            if (viewer == null || viewer.getControl().isDisposed())
                                return Status.OK_STATUS;
                            viewer.refresh(file);
                            return Status.OK_STATUS;
                        }
                    };
                    job.schedule();
                }

        }

        return false;
    }
}
