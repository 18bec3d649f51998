/*
 * Read access to an insertion-ordered set of items, with lookup by string id.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.dataset;

import java.util.LinkedHashSet;

public interface Dataset<T> {

    T findById(String id);

    LinkedHashSet<T> getData();

}
