/*
 * Adapts an internal struct variable, a map from member name to variable, to the flex rule API.
 * Reads wrap each member through InternalVariableMapper into a ProxyHashMap, and writes unwrap
 * each member back to its delegate. getSubjects walks the members to collect the struct and every
 * nested subject.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.ProxyHashMap;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class StructVariableImpl extends VariableImpl<StructVariable, Map<String, Variable<?>>, Map<String, com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>>> implements com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.StructVariable {
    public StructVariableImpl(StructVariable delegate) {
        super(delegate);
    }

    @Override
    public Map<String, com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>> getValue() {
        // A null map stays null. Otherwise each call builds a new map of freshly created wrappers.
        return Optional.ofNullable(delegate.getValue()).map(this::convertToApi).orElse(null);
    }

    @Override
    public void setValue(Map<String, com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>> value) {
        delegate.setValue(Optional.ofNullable(value).map(this::convertToInternal).orElse(null));
    }

    @Override
    public Collection<Subject> getSubjects() {
        // Returns this struct first, then each member's subjects in map iteration order, recursing
        // into nested structs. A struct with members a and b gives [this, subjects of a, subjects
        // of b]. Every member wrapper must implement Subject, otherwise the cast throws
        // ClassCastException.
        Collection<Subject> res = new LinkedList<>();
        res.add(this);
        Map<String, com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>> value = getValue();
        if (value == null) {
            return res;
        }
        for (com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?> variable : value.values()) {
            res.addAll(((Subject) variable).getSubjects());
        }
        return res;
    }

    private Map<String, com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>> convertToApi(Map<String, Variable<?>> internal) {
        ProxyHashMap<String, com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>> proxyMap = new ProxyHashMap<>();
        internal.forEach((key, variable) -> proxyMap.put(key, InternalVariableMapper.createFromInternal(variable)));
        return proxyMap;
    }

    private Map<String, Variable<?>> convertToInternal(Map<String, com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable<?>> internal) {
        // Each member must be a VariableImpl, otherwise the cast fails. A member mapped to null
        // makes Collectors.toMap throw NullPointerException.
        return internal.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> ((VariableImpl<?, ?, ?>) entry.getValue()).getDelegate()));
    }

}
