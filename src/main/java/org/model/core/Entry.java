package org.model.core;

/**
 * One entry of a type described by a TypeDescriptor.
 */
public interface Entry {
}
