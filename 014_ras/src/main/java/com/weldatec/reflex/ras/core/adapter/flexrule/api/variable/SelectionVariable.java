/*
 * Base contract for selection variables, generic over the value type: single selection uses String
 * and multiple selection uses Set of String, while both share getOptions.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.api.variable;

import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;

import java.util.Set;

import org.apiguardian.api.API;

@API(status = API.Status.MAINTAINED)
public interface SelectionVariable<T> extends Variable<T> {

    /**
     * @return All possible options of this selection variable.
     */
    @API(status = API.Status.INTERNAL)
    Set<SelectionDataTypeDescriptor.SelectionOptionDescriptor> getOptions();

}
