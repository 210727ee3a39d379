/*
 * Stand-in for the World Wind globe view (gov.nasa.worldwind.eclipse.Earthview): a plain view, since
 * the globe cannot be had here.
 */
package gov.nasa.worldwind.eclipse.views;

import stubs.StandInView;

public class EarthView extends StandInView {
}
