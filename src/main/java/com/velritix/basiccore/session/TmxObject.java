/*
 * One parsed map object, with its position, its size and the name of its enclosing group, which is
 * null outside a group.
 */
package com.velritix.basiccore.session;

final class TmxObject {

	String name;
	String type;
	int x;
	int y;
	int width;
	int height;
	String group;
}
