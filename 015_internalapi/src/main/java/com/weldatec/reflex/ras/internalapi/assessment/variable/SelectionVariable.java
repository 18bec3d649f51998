package com.weldatec.reflex.ras.internalapi.assessment.variable;

import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;

import java.util.Set;

/**
 * Variable which holds values that only can be selected from a fixed set of Options (all
 * modes (BO, masks, customer).
 *
 * @param <T> set or single value
 */
public interface SelectionVariable<T> extends Variable<T> {

    /**
     * The set of options that is available for this variable.
     * 
     * @return The options
     */
    Set<SelectionDataTypeDescriptor.SelectionOptionDescriptor> getOptions();
}
