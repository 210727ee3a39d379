/*
 * start hands the main thread to the program's own Application, after starting a daemon thread
 * that waits for the first window and then runs the tests. One listener writes a line per test as
 * results arrive. The runner thread stops the program in a finally block, so the run ends on its
 * own even when the runner fails.
 */
package edu.gallalin.itsc.glider.tests;

import edu.gallalin.itsc.glider.Application;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the program through its own Application; once the workbench runs, a background thread runs
 * every *Test class of this bundle, writes PASS/FAIL lines and a DONE line to $GLIDER_TEST_RESULTS,
 * then ends the program through Application.stop.
 */
public class TestApplication implements IApplication {

	private final Application application = new Application();

	public Object start(IApplicationContext context) throws Exception {
		// As a daemon, the runner does not keep the JVM alive once the program's own threads have
		// ended.
		Thread runner = new Thread(this::runTests, "glider-tests");
		runner.setDaemon(true);
		runner.start();
		return application.start(context);
	}

	public void stop() {
		application.stop();
	}

	private void runTests() {
		// The writer flushes on every println, so each result reaches the file at once.
		try (PrintWriter out = new PrintWriter(new FileWriter(System.getenv("GLIDER_TEST_RESULTS")), true)) {
			// Polls every 200 ms until the workbench runs and has a window, since the tests use
			// the first window.
			while (!PlatformUI.isWorkbenchRunning() || Ui.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindowCount()) == 0)
				Thread.sleep(200);
			Ui.waitIdle();
			Bundle bundle = FrameworkUtil.getBundle(getClass());
			List<Class<?>> classes = new ArrayList<>();
			// Collects every class file ending in Test anywhere in the bundle. A path such as
			// "/edu/gallalin/itsc/glider/tests/StartTest.class" loses its leading slash and the 6
			// characters of ".class", then slashes become dots.
			for (Enumeration<URL> e = bundle.findEntries("/", "*Test.class", true); e.hasMoreElements();) {
				String path = e.nextElement().getPath();
				classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
			JUnitCore core = new JUnitCore();
			core.addListener(new RunListener() {
				// Holds the failure of the test in progress until testFinished writes it out, then
				// is cleared.
				private Failure failure;

				public void testFailure(Failure f) {
					failure = f;
					// A failure without a method name belongs to the class as a whole, for which
					// no testFinished follows, so its line is written here.
					if (f.getDescription().getMethodName() == null)
						testFinished(f.getDescription());
				}

				public void testFinished(Description d) {
					// Keeps only the simple class name, giving names such as
					// "StartTest.gliderExtensionsAreRefreshedOnceAtStart".
					String name = d.getClassName().replaceAll(".*\\.", "") + "." + d.getMethodName();
					// The trace is cut at the first JUnit runner frame, and its lines are
					// tab-indented so they stay grouped under the FAIL line.
					out.println(failure == null ? "PASS " + name : "FAIL " + name + " " + failure.getTrace().replaceAll("(?s)\n\tat org\\.junit\\.runners.*", "").replace("\n", "\n\t"));
					failure = null;
				}
			});
			Result result = core.run(classes.toArray(new Class<?>[0]));
			out.println("DONE run=" + result.getRunCount() + " failed=" + result.getFailureCount());
		} catch (Throwable t) {
			// Failures of the runner itself go to standard error; the finally block still ends the
			// program.
			t.printStackTrace();
		} finally {
			application.stop();
		}
	}
}
