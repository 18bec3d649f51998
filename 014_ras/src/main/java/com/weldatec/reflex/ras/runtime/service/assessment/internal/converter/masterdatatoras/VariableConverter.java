/*
 * Turns master-data variable descriptors into assessment API variables. The constructor registers
 * a producer method for each supported data-type descriptor class. convertVariable looks up the
 * producer by the descriptor's exact runtime class, lets it build the typed variable, and then
 * copies the optional flag onto it. The list and structure producers call convertVariable again
 * for their prototype and members, so nested types are converted recursively under the same scope.
 * The static helpers map option strings and internal units to their API types and are used by the
 * number and selection producers.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.masterdatatoras;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.variable.AbstractAssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentFactorSearchVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.api.assessment.variable.ListVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariableType;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.api.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AssessmentFactorSearchDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.KeyDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StringDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StructureDataTypeDescriptor;
import com.weldatec.reflex.ras.api.assessment.variable.Unit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class VariableConverter {

    /**
     * Keys are matched with getClass(), so a subclass of a registered descriptor class finds no
     * entry and is rejected. The map is filled only in the constructor and is only read
     * afterwards.
     */
    private final Map<Class<? extends AbstractDataTypeDescriptor>, VariableProducer> typeToProducer;

    /**
     * Each entry binds a method reference to this instance, so the producers can reach
     * convertVariable for nested types.
     */
    public VariableConverter() {
        typeToProducer = new HashMap<>();
        typeToProducer.put(BooleanDataTypeDescriptor.class, this::createBooleanVariable);
        typeToProducer.put(DateDataTypeDescriptor.class, this::createDateVariable);
        typeToProducer.put(NumberDataTypeDescriptor.class, this::createNumberVariable);
        typeToProducer.put(SelectionDataTypeDescriptor.class, this::createSelectionVariable);
        typeToProducer.put(StringDataTypeDescriptor.class, this::createStringVariable);
        typeToProducer.put(ListDataTypeDescriptor.class, this::createListVariable);
        typeToProducer.put(AssessmentFactorSearchDataTypeDescriptor.class, this::createAssessmentFactorSearchVariable);
        typeToProducer.put(StructureDataTypeDescriptor.class, this::createStructVariable);
        typeToProducer.put(KeyDataTypeDescriptor.class, this::createKeyVariable);
    }

    /**
     * The variable id is the descriptor's name. The data type picks the producer, and the optional
     * flag is applied afterwards.
     */
    public AssessmentVariable convertVariable(final Scope scope, final AssessmentVariableDescriptor variableDescriptor) {

        final AssessmentVariableId id = new AssessmentVariableId(variableDescriptor.getName());
        final AbstractDataTypeDescriptor dataType = variableDescriptor.getDataType();

        // The check runs before any producer is called. An unregistered type raises
        // IllegalStateException with the data type's name and does not reach get().
        if(!typeToProducer.containsKey(dataType.getClass())) {
            throw new IllegalStateException("DataType " + dataType.getName() + " is not supported");
        }

        // Every producer receives the whole descriptor and casts getDataType() to the class it was
        // registered for. That cast cannot fail because the lookup key is that same class.
        final AbstractAssessmentVariable variable = typeToProducer.get(dataType.getClass()).produce(id, scope, variableDescriptor);
        // The optional flag is set here for every produced variable, so no producer has to read
        // isOptional itself.
        variable.setOptional(variableDescriptor.isOptional());

        return variable;
    }

    private BooleanVariable createBooleanVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor descriptor) {
        // A boolean needs nothing from the descriptor, so it is built from id and scope alone.
        return new BooleanVariable(id, scope, null, Collections.emptyList(), null, null, false);
    }

    private DateVariable createDateVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        final DateDataTypeDescriptor dateDataType = (DateDataTypeDescriptor) variableDescriptor.getDataType();
        // The precision is carried across by enum constant name. An internal precision with no
        // DateVariable.Precision constant of the same name makes valueOf throw
        // IllegalArgumentException.
        return new DateVariable(id, scope, DateVariable.Precision.valueOf(dateDataType.getPrecision().name()),
                DateVariableConstraints.NO_CONSTRAINTS, null, Collections.emptyList(), false);
    }

    private NumberVariable createNumberVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        final NumberDataTypeDescriptor numberDataType = (NumberDataTypeDescriptor) variableDescriptor.getDataType();
        // An absent default unit becomes null through orNull() and toUnit. The available units are
        // mapped by name, and the display precision comes from the number data type.
        return new NumberVariable(id, scope, new NumberVariableType(
                toUnit(variableDescriptor.getDefaultUnit().orNull()),
                toUnits(variableDescriptor.getAvailableUnits()), numberDataType.getDisplayPrecision()),
                NumberVariableConstraints.NO_CONSTRAINTS, null, Collections.emptyList(), false);
    }

    private AbstractAssessmentVariable createSelectionVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        final SelectionDataTypeDescriptor selectionDataType = (SelectionDataTypeDescriptor) variableDescriptor.getDataType();
        // One selection descriptor class feeds two variable types. isSingleSelection decides which
        // one is built, and both copy the same option strings.
        if(selectionDataType.isSingleSelection()) {
            return createSingleSelectionVariable(id, scope, variableDescriptor);
        } else {
            return createMultiSelectionVariable(id, scope, variableDescriptor);
        }
    }

    private SingleSelectionVariable createSingleSelectionVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        final SelectionDataTypeDescriptor selectionDataType = (SelectionDataTypeDescriptor) variableDescriptor.getDataType();
        // The selection data type's name is passed through along with the options.
        return new SingleSelectionVariable(id, scope, selectionDataType.getName(), null, Collections.emptyList(), false,
                toSelectionOptions(selectionDataType.getOptionsAsStrings()));
    }

    private MultiSelectionVariable createMultiSelectionVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        final SelectionDataTypeDescriptor selectionDataType = (SelectionDataTypeDescriptor) variableDescriptor.getDataType();
        return new MultiSelectionVariable(id, scope, selectionDataType.getName(), null,
                MultiSelectionVariableConstraints.NO_CONSTRAINTS, Collections.emptyList(), false,
                toSelectionOptions(selectionDataType.getOptionsAsStrings()));
    }

    private StringVariable createStringVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        return new StringVariable(id, scope, StringVariableConstraints.NO_CONSTRAINTS, null, Collections.emptyList(), false);
    }

    private ListVariable createListVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        final ListDataTypeDescriptor listDataType = (ListDataTypeDescriptor) variableDescriptor.getDataType();
        // The list prototype is converted first, recursively and under the same scope. A prototype
        // with an unsupported type therefore fails the whole list with IllegalStateException.
        return new ListVariable(id, scope, convertVariable(scope, listDataType.getPrototype()), ListVariableConstraints.NO_CONSTRAINTS,
                Collections.emptyList(), Collections.emptyList());
    }

    private AssessmentFactorSearchVariable createAssessmentFactorSearchVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        return new AssessmentFactorSearchVariable(id, scope, null, AssessmentFactorSearchVariableConstraints.NO_CONSTRAINTS, null,
                Collections.emptyList(), false, null);
    }

    private StructVariable createStructVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        List<AssessmentVariable> members = new LinkedList<>();
        final StructureDataTypeDescriptor structureDataType = (StructureDataTypeDescriptor) variableDescriptor.getDataType();
        // Members are converted in the iteration order of the descriptor map's values(), and each
        // one is handled recursively. An empty map yields a struct with no members.
        for (AssessmentVariableDescriptor memberDescriptor : structureDataType.getAssessmentVariables().values()) {
            members.add(convertVariable(scope, memberDescriptor));
        }

        return new StructVariable(id, scope, false, members, Collections.emptyList());
    }

    private AbstractAssessmentVariable createKeyVariable(final AssessmentVariableId id, final Scope scope,
            final AssessmentVariableDescriptor variableDescriptor) {
        return null;
    }

    /**
     * Each option string becomes one SelectionOption, in stream order. An empty collection gives
     * an empty array, and a null collection throws NullPointerException on stream().
     */
    public static SelectionOption[] toSelectionOptions(Collection<String> optionIDs) {
        Collection<SelectionOption> selectionOptions = optionIDs.stream()
                .map(SelectionOption::new)
                .collect(Collectors.toList());
        return selectionOptions.toArray(new SelectionOption[selectionOptions.size()]);
    }

    /**
     * Only the unit name is carried over. A null input returns null, so an absent default unit
     * passes through as null.
     */
    public static Unit toUnit(final com.weldatec.reflex.ras.internalapi.values.units.Unit internalUnit) {
        if(null == internalUnit) {
            return null;
        } else {
            return new Unit(internalUnit.getName());
        }
    }

    /**
     * Units are converted by name, and the list order is kept. A null list throws
     * NullPointerException on stream().
     */
    public static List<Unit> toUnits(List<com.weldatec.reflex.ras.internalapi.values.units.Unit> internalUnits) {
        return internalUnits.stream()
                .map(com.weldatec.reflex.ras.internalapi.values.units.Unit::getName)
                .map(Unit::new)
                .collect(Collectors.toList());
    }

}
