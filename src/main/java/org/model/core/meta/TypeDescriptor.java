/*
 * Exposes a type's Java class, its Entry array and its parent descriptor.
 */
package org.model.core.meta;

import org.model.core.Entry;

public interface TypeDescriptor {

    Class getJavaClass();
    Entry[] getEntries();
    TypeDescriptor getParent();
}
