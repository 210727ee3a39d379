package edu.gallalin.itsc.glider.tests;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Drives the running workbench from the test thread as a user would: select files in the Project
 * Explorer, pick a menu or pop-up entry, wait, and read (and close) the message dialog it shows.
 */
public final class Ui {

	private Ui() {
	}

	/** Runs on the UI thread and hands back the result, or what it threw. */
	@SuppressWarnings("unchecked")
	public static <T> T sync(Callable<T> callable) throws Exception {
		Object[] result = new Object[2];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] != null)
			throw new AssertionError(result[1]);
		return (T) result[0];
	}

	/** Waits until no job is left and the UI thread has handled what was posted to it. */
	public static void waitIdle() throws Exception {
		for (int i = 0; i < 600 && !(sync(() -> true) && Job.getJobManager().isIdle()); i++)
			Thread.sleep(100);
		sync(() -> true);
	}

	/** The program's first window. */
	public static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	public static List<IWorkbenchWindow> windows() throws Exception {
		return sync(() -> new ArrayList<>(Arrays.asList(PlatformUI.getWorkbench().getWorkbenchWindows())));
	}

	/** The one window that is open now and was not among those given. */
	public static IWorkbenchWindow newWindow(List<IWorkbenchWindow> before) throws Exception {
		List<IWorkbenchWindow> now = windows();
		now.removeAll(before);
		if (now.size() != 1)
			throw new AssertionError("new windows: " + now.size());
		return now.get(0);
	}

	/** A new open project of that name (an older one is deleted). */
	public static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists())
			project.delete(true, null);
		project.create(null);
		project.open(null);
		return project;
	}

	public static IFile file(IProject project, String name, String text) throws Exception {
		return file(project, name, new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	/** A copy of the test data file of that name. */
	public static IFile data(IProject project, String name) throws Exception {
		return file(project, name, new FileInputStream(System.getenv("GLIDER_TEST_DATA") + "/" + name));
	}

	private static IFile file(IProject project, String name, InputStream contents) throws Exception {
		IFile file = project.getFile(name);
		file.create(contents, true, null);
		return file;
	}

	public static CommonNavigator explorer() throws Exception {
		return sync(() -> (CommonNavigator) window().getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER));
	}

	/** Selects the resources in the Project Explorer and picks the entry of its pop-up menu. */
	public static String popup(String label, IResource... resources) throws Exception {
		return popup(label, "OK", resources);
	}

	/** As popup, answering the dialog that the action opens with the button of that label. */
	public static String popup(String label, String button, IResource... resources) throws Exception {
		CommonNavigator explorer = select(resources);
		return click(sync(() -> find(explorer.getCommonViewer().getControl().getMenu(), label)), button);
	}

	/** Selects the resources (none: nothing) in the Project Explorer. */
	public static CommonNavigator select(IResource... resources) throws Exception {
		waitIdle();
		CommonNavigator explorer = explorer();
		sync(() -> {
			explorer.selectReveal(new StructuredSelection(resources));
			return null;
		});
		return explorer;
	}

	/** Picks an entry of the first window's menu bar, such as "View", "Open uDig". */
	public static String menu(String... path) throws Exception {
		return click(menuItem(path), "OK");
	}

	public static MenuItem menuItem(String... path) throws Exception {
		return sync(() -> find(window().getShell().getMenuBar(), path));
	}

	private static MenuItem find(Menu menu, String... path) {
		for (int i = 0; i < path.length; i++) {
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem found = null;
			for (MenuItem item : menu.getItems())
				if (item.getText().replace("&", "").replaceAll("\t.*", "").equals(path[i]))
					found = item;
			if (found == null || i == path.length - 1)
				return found;
			menu = found.getMenu();
		}
		return null;
	}

	/**
	 * Selects the item as a click would, answering the dialog that the action opens with the button
	 * of that label; gives back the dialog's text, or null when none was shown.
	 */
	public static String click(MenuItem item, String button) throws Exception {
		if (item == null)
			throw new AssertionError("no such menu entry");
		boolean[] done = new boolean[1];
		Throwable[] thrown = new Throwable[1];
		item.getDisplay().asyncExec(() -> {
			try {
				item.notifyListeners(SWT.Selection, new Event());
			} catch (Throwable t) {
				thrown[0] = t;
			} finally {
				done[0] = true;
			}
		});
		String message = null;
		while (!sync(() -> done[0])) {
			String shown = sync(() -> answer(button));
			message = shown != null ? shown : message;
			Thread.sleep(50);
		}
		if (thrown[0] != null)
			throw new AssertionError(thrown[0]);
		waitIdle();
		return message;
	}

	private static String answer(String button) {
		for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
			if (shell.getData() instanceof Dialog && !(shell.getData() instanceof ProgressMonitorDialog)) {
				return text(shell, button).trim();
			}
		return null;
	}

	/** The texts of the labels and fields of the control; presses the button of that label in it. */
	private static String text(Control control, String button) {
		if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(button))
			control.getDisplay().asyncExec(() -> control.notifyListeners(SWT.Selection, new Event()));
		if (control instanceof Label)
			return ((Label) control).getText() + "\n";
		if (control instanceof Text)
			return ((Text) control).getText() + "\n";
		String text = "";
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				text += text(child, button);
		return text;
	}
}
