/*
 * A structure variable whose value maps each member name to a member variable. The map is built
 * once in the constructor and must cover every member that the descriptor's structure data type
 * declares. The structure is optional only when all of its members are optional, and setOptional
 * is refused after construction. isValueSet, getSubjects, getAssessmentFactorAnswerValues and
 * assignTag all work by recursing into the members. setValue changes members in place on the
 * internal map, while getValue hands out a read-only view.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StructureDataTypeDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.ProxyLinkedHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class StructVariableImpl extends VariableImpl<Map<String, Variable<?>>, StructureDataTypeDescriptor>
        implements StructVariable {

    public StructVariableImpl(AssessmentVariableContext context, String name, Variable<?>[] members,
            AssessmentVariableDescriptor descriptor, String language) {
        super(context, name, descriptor, language);

        // A null member array fails here with a NullPointerException before any map is built.
        Objects.requireNonNull(members);

        Map<String, Variable<?>> value = new ProxyLinkedHashMap<>(members.length);
        for (Variable<?> var : members) {
            // Members are keyed by their own name, so two members with the same name leave only
            // the later one in the map.
            value.put(var.getName(), var);
        }

        // Only members that the descriptor declares but the array lacks are rejected; extra
        // members that the descriptor does not declare pass this check.
        if (hasMissingMembers(value, descriptor)) {
            throw new IllegalStateException("All members of the structure variable must be set upon initialisation.");
        }

        // This must call super.setValue. The override below walks super.getValue(), which is still
        // null at this point.
        super.setValue(value);
        // This calls super.setOptional because the override throws. Members A (optional) and B
        // (mandatory) give false. An empty member set gives true, because allMatch holds on an
        // empty stream.
        super.setOptional(hasOnlyOptionalMembers(getValue()));
    }

    private static boolean hasMissingMembers(Map<String, Variable<?>> value,
            AssessmentVariableDescriptor descriptor) {
        // The cast assumes that the descriptor's data type is a structure; any other type throws
        // ClassCastException.
        StructureDataTypeDescriptor dataType = (StructureDataTypeDescriptor) descriptor.getDataType();
        for (String name : dataType.getAssessmentVariables().keySet()) {
            if (!value.containsKey(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasOnlyOptionalMembers(Map<String, Variable<?>> members) {
        return members.values().stream().allMatch(Variable::isOptional);
    }

    public String getId() {
        return "StructVariable_" + getScopedId();
    }

    @Override
    public Variable.VariableType getType() {
        return Variable.VariableType.MAP;
    }

    @Override
    public Collection<AssessmentFactor> getAssessmentFactorAnswerValues() {
        List<AssessmentFactor> factors = new ArrayList<>();
        for (Variable<?> variable : getValue().values()) {
            factors.addAll(variable.getAssessmentFactorAnswerValues());
        }
        return factors;
    }

    @Override
    public boolean isValueSet() {
        if (getValue() == null || getValue().isEmpty()) {
            return false;
        }

        // An optional structure counts as set once any member is set. A mandatory one needs every
        // mandatory member set and ignores its optional members.
        return isOptional() ? isAnyMemberSet() : isAllMandatoryMembersSet();
    }

    private boolean isAnyMemberSet() {
        return getValue().values().stream().anyMatch(Variable::isValueSet);
    }

    private boolean isAllMandatoryMembersSet() {
        return getValue().values().stream()
                .filter(variable -> !variable.isOptional())
                .allMatch(Variable::isValueSet);
    }

    @Override
    public Collection<Subject> getSubjects() {
        // This structure comes first, then each member's subjects in map order, so nested
        // structures add their own members too.
        Collection<Subject> res = new LinkedList<>();
        res.add(this);
        for (Variable<?> variable : getValue().values()) {
            res.addAll(variable.getSubjects());
        }
        return res;
    }

    @Override
    public void assignTag(Tag tag, Deque<String> context) {
        // context is the path of member names from the root variable. On a mismatch, each member's
        // name is pushed, the member recurses, and the name is popped, so the deque is back as it
        // was for the next sibling. For example, a tag with context [address, street] starts at
        // [], fails, moves to address with [address], fails, then matches at street with [address,
        // street].
        if (context.equals(tag.getContext())) {
            getTags().add(tag);
        } else {
            for (Variable<?> variable : getValue().values()) {
                context.addLast(variable.getName());
                variable.assignTag(tag, context);
                context.removeLast();
            }
        }
    }

    /**
     * Updates the members of this structure. Members contained in the given map are replaced,
     * all other members get their value reset to null.
     * <p/>
     * <b>This method works on the internal map returned by super.getValue(), while getValue()
     * only exposes an unmodifiable view of it!</b>
     */
    @Override
    public void setValue(Map<String, Variable<?>> memberUpdates) {
        // This walks only the existing entries, so keys in memberUpdates that are not members are
        // ignored. entry.setValue swaps in the new member object. A member missing from the
        // updates is cleared with setValue(null), and for a nested structure that clears all of
        // its members in turn. A null map clears every member.
        for (Map.Entry<String, Variable<?>> entry : super.getValue().entrySet()) {
            Variable<?> variable = null;
            if (memberUpdates != null) {
                variable = memberUpdates.get(entry.getKey());
            }
            if (variable != null) {
                entry.setValue(variable);
            } else {
                entry.getValue().setValue(null);
            }
        }
    }

    @Override
    public void setOptional(boolean optional) {
        throw new UnsupportedOperationException(
                "For structure variables this value is derived from its members!");
    }

    /**
     * This property is special for structure variables. It represents a map of
     * member-names and their variables.
     *
     * @return an unmodifiable map of members of this structure variable
     */
    @Override
    public Map<String, Variable<?>> getValue() {
        // A new unmodifiable wrapper is made on each call. Writes must go through setValue or the
        // members themselves.
        return Collections.unmodifiableMap(super.getValue());
    }

}
