package edu.gallalin.itsc.ivics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the parameters of an ADaM toolkit command for one input file and, on OK, runs the
 * toolkit's program (in the folder named by the system property adam.home) with them. The commands
 * and their parameters are described in algorithms.properties at the plug-in's root.
 */
public class AlgorithmDialog extends Dialog {

	/** The commands that ran, by name, with the files they wrote. */
	private static final Map<String, command> commands = new HashMap<>();

	/** One parameter of a command: the input file, or a file the program writes. */
	public static class parameter {
		private final String name;
		private final boolean output;
		private String tempFilename;
		private String finalFilename;

		parameter(String name, boolean output) {
			this.name = name;
			this.output = output;
		}

		public boolean isOutputType() {
			return output;
		}

		/** Where the program writes this output. */
		public String getTempFilename() {
			return tempFilename;
		}

		/** The .gld file this output becomes. */
		public String getFinalFilename() {
			return finalFilename;
		}
	}

	/** A command of the toolkit and its parameters, in the order the program takes them. */
	public static class command {
		private final Vector<parameter> parameters = new Vector<>();

		public Vector<parameter> getParameterVector() {
			return parameters;
		}
	}

	private final String inputFilename;
	private String title;
	private command command;
	private final List<Text> finalNames = new ArrayList<>();

	public AlgorithmDialog(Shell parentShell, String inputFilename) {
		super(parentShell);
		this.inputFilename = inputFilename;
	}

	public static Map<String, command> getCommands() {
		return commands;
	}

	/**
	 * Shows the command's parameters; on OK runs it, waits for it and keeps it in the commands. On
	 * Cancel nothing runs.
	 */
	public int open(String name, String category) throws IOException, InterruptedException {
		commands.remove(name);
		title = category + ": " + name;
		command = new command();
		Properties descriptor = new Properties();
		try (InputStream in = AlgorithmDialog.class.getResourceAsStream("/algorithms.properties")) {
			descriptor.load(in);
		}
		// each parameter is "input" or "output:<name>"
		for (String kind : descriptor.getProperty(name + ".parameters").trim().split("\\s+")) {
			parameter p = new parameter(kind.replaceFirst("^output:", ""), kind.startsWith("output:"));
			p.finalFilename = p.output ? inputFilename + "." + p.name + ".gld" : inputFilename;
			command.parameters.add(p);
		}
		int code = open();
		if (code == OK) {
			run(name);
			commands.put(name, command);
		}
		return code;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		finalNames.clear();
		for (parameter p : command.parameters) {
			new Label(area, SWT.NONE).setText(p.output ? p.name + " (.gld)" : "Input file");
			Text text = new Text(area, SWT.BORDER | (p.output ? SWT.NONE : SWT.READ_ONLY));
			text.setText(p.finalFilename);
			text.setLayoutData(new GridData(500, SWT.DEFAULT));
			if (p.output)
				finalNames.add(text);
		}
		return area;
	}

	protected void okPressed() {
		int i = 0;
		for (parameter p : command.parameters)
			if (p.output)
				p.finalFilename = finalNames.get(i++).getText();
		super.okPressed();
	}

	/** Runs <adam.home>/<name> with the input and each output's temporary file; prints what it writes. */
	private void run(String name) throws IOException, InterruptedException {
		List<String> line = new ArrayList<>();
		line.add(new File(System.getProperty("adam.home"), name).getPath());
		for (parameter p : command.parameters) {
			if (p.output)
				p.tempFilename = File.createTempFile(p.name, ".gsf").getPath();
			line.add(p.output ? p.tempFilename : inputFilename);
		}
		Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			for (String text = out.readLine(); text != null; text = out.readLine())
				System.out.println(text);
		}
		System.out.println(name + " exited with " + process.waitFor());
	}
}
