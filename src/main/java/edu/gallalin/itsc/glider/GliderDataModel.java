package edu.gallalin.itsc.glider;

/**
 * This is the interface that different renderers can implement in order
 * to be used within the Glider framework.
 * 
 *
 */
public interface GliderDataModel {

}
