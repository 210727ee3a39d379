/*
 * Stand-in: a plain view in place of a host program's view (the uDig map, the workflow composer)
 * that cannot be had here. It only says what it stands in for.
 */
package stubs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class StandInView extends ViewPart {

	private Label label;

	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.WRAP);
		label.setText("Stand-in for the " + getPartName() + ": the real host is not part of this build.");
	}

	public void setFocus() {
		label.setFocus();
	}
}
