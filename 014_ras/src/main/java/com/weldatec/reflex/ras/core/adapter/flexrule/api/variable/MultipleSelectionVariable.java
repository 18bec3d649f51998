package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import java.util.Set;

import org.apiguardian.api.API;

/**
 * A selection variable that allows more than one option to be selected.
 */
@API(status = API.Status.MAINTAINED)
public interface MultipleSelectionVariable extends SelectionVariable<Set<String>> {

    /**
     * @return The set of selected options.
     */
    @API(status = API.Status.MAINTAINED)
    Set<String> getValue();

    /**
     * Replaces the whole selection with the given set of option values.
     */
    @API(status = API.Status.MAINTAINED)
    void setValue(Set<String> selectedOptions);

}
