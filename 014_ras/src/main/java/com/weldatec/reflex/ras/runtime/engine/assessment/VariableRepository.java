/*
 * Builds runtime variable objects for assessment variables described in the knowledge base and
 * caches the top-level ones. getVariable resolves the descriptor by name, enforces the
 * global-scope rule, and keys the cache by the string form of a ScopedVariableId made from the
 * context and name, so repeated lookups with an equal key return the same instance. createVariable
 * chooses an implementation from the descriptor's data type and recurses for list prototypes and
 * structure members. The language and one format provider are handed to the implementations that
 * take them.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.ScopedVariableId;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable.Scope;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AssessmentFactorSearchDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StringDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StructureDataTypeDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AssessmentFactorSearchVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.BooleanVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DateVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.ListVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.MultipleSelectionVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.NumberVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.SingleSelectionVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.StringVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.StructVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.VariableImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.declarativestatement.KnowledgeBaseFormatProvider;

import java.util.HashMap;
import java.util.Map;

public class VariableRepository {

    private final KnowledgeBaseDescriptor kbDescriptor;
    /**
     * Cache of created variables keyed by scoped id string; this class only adds entries and never
     * removes them.
     */
    private final Map<String, Variable<?>> variables;
    private final String language;
    /**
     * Built once from the knowledge base in the constructor and reused for every number and date
     * variable, nested ones included.
     */
    private final KnowledgeBaseFormatProvider kbFormatProvider;

    /**
     * kbDescriptor must be non-null or checkNotNull throws NullPointerException; language is not
     * checked and is passed unchanged to every variable created here.
     */
    VariableRepository(KnowledgeBaseDescriptor kbDescriptor, String language) {
        variables = new HashMap<>();
        this.kbDescriptor = checkNotNull(kbDescriptor);
        this.language = language;
        this.kbFormatProvider = new KnowledgeBaseFormatProvider(kbDescriptor);
    }

    /**
     * A null context throws IllegalArgumentException, and a name with no assessment variable in
     * the knowledge base throws IllegalStateException, both before the cache is consulted.
     */
    public Variable<?> getVariable(AssessmentVariableContext context, String name) {
        checkArgument(context != null);

        AssessmentVariableDescriptor variableDescriptor = kbDescriptor.getAssessmentVariable(name);
        checkState(variableDescriptor != null);

        String scopedId = new ScopedVariableId(context, name).toString();

        // If a variable is used as global variable in the declarative statement there have to be a global definition in
        // the KB.
        Scope variableScope = context.getScope();
        // This check runs on every call, cached hits included, so a non-global, non-calculated
        // variable requested with a GLOBAL context always fails with IllegalStateException.
        if (variableScope == Scope.GLOBAL) {
            Preconditions.checkState(variableDescriptor.isGlobal() || variableDescriptor.isCalculated(),
                    "Variable %s was used as global variable but it is not defined global in the KB", name);
        }

        // Creation happens once per key; the new variable takes its name from the descriptor
        // rather than from the name argument.
        if (!variables.containsKey(scopedId)) {
            Variable<?> newVariable = createVariable(variableDescriptor, variableDescriptor.getName(), context,
                    kbFormatProvider);
            variables.put(scopedId, newVariable);
        }

        return variables.get(scopedId);
    }

    /**
     * Dispatches on the data type with instanceof; a data type that matches none of the branches,
     * including null, reaches the final else and throws UnsupportedOperationException.
     */
    Variable<?> createVariable(AssessmentVariableDescriptor variable, String variableName, AssessmentVariableContext context,
            KnowledgeBaseFormatProvider kbFormatProvider) {
        Variable<?> newVariable;

        AbstractDataTypeDescriptor dataType = variable.getDataType();
        if (dataType instanceof BooleanDataTypeDescriptor) {
            newVariable = new BooleanVariableImpl(context, variableName, variable, language);
        } else if (dataType instanceof NumberDataTypeDescriptor) {
            newVariable = new NumberVariableImpl(context, variableName, variable, language, kbFormatProvider);
        } else if (dataType instanceof StringDataTypeDescriptor) {
            newVariable = new StringVariableImpl(context, variableName, variable, language);
        } else if (dataType instanceof DateDataTypeDescriptor) {
            newVariable = new DateVariableImpl(context, variableName, variable, language, kbFormatProvider);
        } else if (dataType instanceof SelectionDataTypeDescriptor) {
            // One selection descriptor type yields two implementations, chosen by its
            // single-selection flag.
            if (((SelectionDataTypeDescriptor) dataType).isSingleSelection()) {
                newVariable = new SingleSelectionVariableImpl(context, variableName, variable, language);
            } else {
                newVariable = new MultipleSelectionVariableImpl(context, variableName, variable, language);
            }
        } else if (dataType instanceof ListDataTypeDescriptor) {
            ListDataTypeDescriptor listDataType = (ListDataTypeDescriptor) dataType;
            // The list's element template is built recursively from the prototype descriptor under
            // the fixed name "prototype" in the same context; it is not put into the cache.
            Variable<?> prototype = createVariable(listDataType.getPrototype(), "prototype", context, kbFormatProvider);

            ListVariableImpl res = new ListVariableImpl(context, variable.getName(), variable, language);
            res.setPrototype(prototype);
            newVariable = res;
        } else if (dataType instanceof StructureDataTypeDescriptor) {
            StructureDataTypeDescriptor structureDataType = (StructureDataTypeDescriptor) dataType;
            // This local array shadows the cache field, so structure members are stored only
            // inside the struct and never become separate cache entries; slots are filled in the
            // map's iteration order.
            Variable<?>[] variables = new VariableImpl[structureDataType.getAssessmentVariables().size()];

            int i = 0;
            for (Map.Entry<String, AssessmentVariableDescriptor> entry : structureDataType.getAssessmentVariables()
                    .entrySet()) {
                // Each member is built recursively, so members that are lists or structs get their
                // own prototypes and members in turn.
                variables[i] = createVariable(entry.getValue(), entry.getValue().getName(), context, kbFormatProvider);
                // here comes the hack: Since we can mark a variable as optional, as well as a struct
                // we have to make sure that the optionality only is applied to the leaves, not to the
                // struct itself.
                if (!(variables[i] instanceof StructVariable)) {
                    // Example: struct A holds struct B, which holds leaf c; when B is built, c
                    // gets its optional flag, while B itself keeps whatever its own construction
                    // set.
                    variables[i].setOptional(entry.getValue().isOptional());
                }
                i++;
            }

            // The struct wraps the filled member array under the caller's name.
            newVariable = new StructVariableImpl(context, variableName, variables, variable, language);
        } else if (dataType instanceof AssessmentFactorSearchDataTypeDescriptor) {
            newVariable = new AssessmentFactorSearchVariableImpl(context, variableName, variable, language);
        } else {
            throw new UnsupportedOperationException("Data type not supported here: " + dataType);
        }

        return newVariable;
    }
}
