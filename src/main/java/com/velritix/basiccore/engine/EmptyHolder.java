/*
 * Declares an empty final class that has no fields or methods.
 */
package com.velritix.basiccore.engine;

public final class EmptyHolder {
}
