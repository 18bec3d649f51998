/*
 * A named tag with optional value and unit, marked inherited or directly assigned.
 */
package com.weldatec.reflex.ras.api.assessment.variable;

import com.google.common.base.Optional;

public interface Tag {

    String getName();

    Optional<String> getValue();

    Optional<Unit> getUnit();

    boolean isInherited();

}
