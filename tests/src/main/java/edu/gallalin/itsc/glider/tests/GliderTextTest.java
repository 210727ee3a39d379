/*
 * Checks that GliderText reads a workspace file's whole contents as a string. It also checks that
 * two TextEditorInputs over the same file are equal and named by its OS path, and that bytes are
 * decoded in the platform's default encoding.
 */
package edu.gallalin.itsc.glider.tests;

import static org.junit.Assert.assertEquals;

import edu.gallalin.itsc.glider.text.GliderText;
import edu.gallalin.itsc.glider.text.TextEditorInput;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.junit.Test;

public class GliderTextTest {

	@Test
	public void readsTheWholeFileAndKeysInputsByItsPath() throws Exception {
		IFile file = Ui.file(Ui.project("text"), "notes.txt", "line one\nline two\n");
		GliderText text = new GliderText((File) file);
		assertEquals("line one\nline two\n", text.getData());
		TextEditorInput input = new TextEditorInput(text);
		// Equality across separate GliderText objects shows that inputs compare by file, not by
		// instance.
		assertEquals(input, new TextEditorInput(new GliderText((File) file)));
		assertEquals(file.getLocation().toOSString(), input.getName());
		// a character of several bytes: the text is read whole, in the platform's encoding
		IFile accented = Ui.file(file.getProject(), "accented.txt", "caf\u00e9\n");
		// Ui.file writes UTF-8 and new String(bytes) decodes with the platform default, so this is
		// the text as the platform would read the file.
		assertEquals(new String("caf\u00e9\n".getBytes("UTF-8")), new GliderText((File) accented).getData());
	}
}
