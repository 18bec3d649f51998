package com.weldatec.reflex.ras.api.assessment.variable;

import java.util.Collection;

/**
 * A variable whose value is chosen from a fixed set of options.
 */
public interface SelectionVariable extends AssessmentVariable {

    /**
     * 
     * @return the selectable options
     */
    Collection<SelectionOption> getOptionIds();

    /**
     * @return the selection type
     */
    String getSelectionType();

}
