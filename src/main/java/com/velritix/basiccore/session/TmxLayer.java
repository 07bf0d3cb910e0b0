/*
 * One parsed layer: its size, opacity, a gid grid indexed [row][column] and its properties.
 */
package com.velritix.basiccore.session;

import java.util.HashMap;

final class TmxLayer {
	
	public String name;
	public double opacity;
	public int width;
	public int height;
	public int[][] data;

	HashMap properties;
}
