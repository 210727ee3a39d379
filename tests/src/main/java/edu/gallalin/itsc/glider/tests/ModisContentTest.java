/*
 * Checks the Project Explorer content for .modis files. Expanding one shows a child per key=value
 * line, labelled "key= value", with the info icon and the file as parent. The children follow
 * edits, a deleted file has none, and other files get none. children expands the tree on the UI
 * thread and returns sorted labels, checking each child's image and parent as it goes.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.gallalin.itsc.glider.ResourceData;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.Test;

public class ModisContentTest {

	/** The labels of the file's children in the Project Explorer, once expanded. */
	private static List<String> children(IFile file) throws Exception {
		// Lets pending jobs and UI events finish, so the tree reflects the latest resource change
		// before expanding.
		Ui.waitIdle();
		CommonViewer viewer = Ui.explorer().getCommonViewer();
		return Ui.sync(() -> {
			// One level is enough to create the file's direct child items.
			viewer.expandToLevel(file, 1);
			List<String> labels = new ArrayList<>();
			for (TreeItem child : ((TreeItem) viewer.testFindItem(file)).getItems()) {
				labels.add(child.getText());
				assertSame(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK), child.getImage());
				ResourceData data = (ResourceData) child.getData();
				assertEquals(file, ((ITreeContentProvider) viewer.getContentProvider()).getParent(data));
			}
			// Sorting makes the comparison independent of line order and provider order.
			Collections.sort(labels);
			return labels;
		});
	}

	@Test
	public void expandingAModisFileShowsOneChildPerProperty() throws Exception {
		IFile file = Ui.file(Ui.project("modis"), "granule.modis", "band=31\nresolution=1km\n");
		assertEquals(Arrays.asList("band= 31", "resolution= 1km"), children(file));
	}

	@Test
	public void childrenFollowEditsAndDeletesAndOnlyModisFilesHaveThem() throws Exception {
		IProject project = Ui.project("modis2");
		IFile file = Ui.file(project, "granule.modis", "band=31\n");
		assertEquals(Arrays.asList("band= 31"), children(file));
		// After the edit, the children must show the changed value and the added key.
		file.setContents(new ByteArrayInputStream("band=32\nday=2009\n".getBytes()), true, false, null);
		assertEquals(Arrays.asList("band= 32", "day= 2009"), children(file));

		// The provider is fetched directly, because a deleted file has no tree item left to
		// expand.
		ITreeContentProvider provider = Ui.explorer().getNavigatorContentService()
				.getContentExtensionById("edu.gallalin.itsc.glider.modisContent").getContentProvider();
		file.delete(true, null);
		Ui.waitIdle();
		assertEquals(0, provider.getChildren(file).length);

		// The same contents under a .txt name must give no children.
		assertTrue(children(Ui.file(project, "granule.txt", "band=31\n")).isEmpty());
	}
}
