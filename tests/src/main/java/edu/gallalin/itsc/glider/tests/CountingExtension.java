package edu.gallalin.itsc.glider.tests;

import edu.gallalin.itsc.glider.IGliderExtension;

/** Contributed to edu.gallalin.itsc.glider.gliderextension; counts the program's refresh calls. */
public class CountingExtension implements IGliderExtension {

	static int refreshes;

	public void refresh() {
		refreshes++;
	}
}
