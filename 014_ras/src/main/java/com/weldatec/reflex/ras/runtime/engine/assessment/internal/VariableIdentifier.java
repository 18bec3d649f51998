/*
 * Value key that identifies a variable by name, type and assessment context, used to index
 * answered variables in a hash map. equals and hashCode both use exactly these three fields and
 * tolerate null, so two identifiers built from equal parts find the same map entry. toString
 * renders the name, prefixed by the context name and a dot when the context is not global.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VariableIdentifier {

    private final String name;
    private final Variable.VariableType variableType;
    private final AssessmentVariableContext context;

    public VariableIdentifier(String name, Variable.VariableType variableType,
                              AssessmentVariableContext context) {
        super();
        this.name = name;
        this.variableType = variableType;
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public AssessmentVariableContext getContext() {
        return context;
    }

    @Override
    public int hashCode() {
        // Standard multiply-by-31 combination of the same three fields that equals compares; a
        // null field contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((context == null) ? 0 : context.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result =
                prime * result + ((variableType == null) ? 0 : variableType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VariableIdentifier other = (VariableIdentifier) obj;
        if (context == null) {
            if (other.context != null)
                return false;
        } else if (!context.equals(other.context))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (variableType != other.variableType)
            return false;
        return true;
    }

    public static Map<VariableIdentifier, Variable<?>> mapOfAnsweredVariables(
            Collection<Variable<?>> variables) {
        Map<VariableIdentifier, Variable<?>> map =
                new HashMap<VariableIdentifier, Variable<?>>();

        if (variables == null)
            return map; // no variables given: return an empty map
        // Null entries and variables without a set value are skipped. Two variables with the same
        // name, type and context collapse to one entry, and the later one in iteration order
        // replaces the earlier.
        for (Variable<?> variable : variables)
            if (variable != null && variable.isValueSet())
                map.put(new VariableIdentifier(variable.getName(), variable.getType(),
                        variable.getContext()), variable);

        return map;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        // Example: a variable "speed" in a non-global context named "weld" prints as weld.speed,
        // while a global one prints as speed. The context is dereferenced here without a null
        // check, so this method needs a non-null context.
        if (((AssessmentVariableContext) this.context).getScope() != Variable.Scope.GLOBAL) {
            b.append(this.context.getName());
            b.append(".");
        }
        b.append(this.name);
        return b.toString();
    }

}
