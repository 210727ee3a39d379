/*
 * Runs the launcher script on a fresh workspace, passing the application id, extra bundle, results
 * path and data directory through environment variables, and waits up to five minutes. It then
 * reads the results file and turns each PASS or FAIL entry into a dynamic test. A last test checks
 * the exit code and the saved workspace tree.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Starts the program once with the test bundle (./glider, under xvfb-run when there is no display)
 * and turns each line of the in-workbench results into a test.
 */
class WorkbenchIT {

	@TestFactory
	List<DynamicTest> inWorkbench() throws Exception {
		Path target = Paths.get("target").toAbsolutePath(), results = target.resolve("results.txt"),
				log = target.resolve("workbench.log"), workspace = target.resolve("workspace");
		if (Files.exists(workspace))
			try (Stream<Path> walk = Files.walk(workspace)) {
				// Reverse order deletes children before their directory, since File.delete fails
				// on a non-empty directory.
				walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		// Removing old results stops a stale DONE line from passing a run that wrote nothing.
		Files.deleteIfExists(results);
		List<String> command = new ArrayList<>();
		// Without a display, xvfb-run picks a free server number (-a) and a 1280x1024, 24-bit
		// virtual screen.
		if (System.getenv("DISPLAY") == null)
			command.addAll(List.of("xvfb-run", "-a", "-s", "-screen 0 1280x1024x24"));
		command.addAll(List.of(Paths.get("../glider").toAbsolutePath().toString(), workspace.toString()));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile());
		builder.environment().put("GLIDER_APPLICATION", "edu.gallalin.itsc.glider.tests.application");
		builder.environment().put("GLIDER_EXTRA_BUNDLES", System.getProperty("testBundle"));
		builder.environment().put("GLIDER_TEST_RESULTS", results.toString());
		builder.environment().put("GLIDER_TEST_DATA", Paths.get("data").toAbsolutePath().toString());
		Process process = builder.start();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			// Under xvfb-run the program is a child process, so descendants are killed too, not
			// just the wrapper.
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
		List<String> lines = Files.exists(results) ? Files.readAllLines(results) : List.of();
		List<String> logLines = Files.readAllLines(log);
		// Keeps at most the last 60 log lines for failure messages.
		String tail = String.join("\n", logLines.subList(Math.max(0, logLines.size() - 60), logLines.size()));
		if (lines.isEmpty() || !lines.get(lines.size() - 1).startsWith("DONE"))
			fail("the in-workbench run did not finish; log tail:\n" + tail);

		List<DynamicTest> tests = new ArrayList<>();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (!line.startsWith("PASS ") && !line.startsWith("FAIL "))
				continue;
			// substring(5) drops the five-character "PASS " or "FAIL " prefix.
			StringBuilder trace = new StringBuilder(line.substring(5));
			// Tab-indented lines after an entry are its trace; advancing i keeps them from being
			// read as entries.
			while (i + 1 < lines.size() && lines.get(i + 1).startsWith("\t"))
				trace.append('\n').append(lines.get(++i));
			// The test name is the first word, so "FAIL foo expected 1" gives "foo".
			String name = line.substring(5).split(" ", 2)[0];
			tests.add(DynamicTest.dynamicTest(name, () -> {
				if (line.startsWith("FAIL "))
					fail(trace.toString());
			}));
		}
		tests.add(DynamicTest.dynamicTest("closingTheWorkbenchSavesTheWorkspace", () -> {
			assertEquals(0, process.exitValue(), tail);
			assertTrue(Files.exists(workspace.resolve(".metadata/.plugins/org.eclipse.core.resources/.root/1.tree")), tail);
		}));
		return tests;
	}
}
