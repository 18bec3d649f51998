/*
 * Distributes prepared constraint objects onto a variable and, recursively, onto its struct
 * members, list prototype and list elements. Constraints are indexed by the scoped id of the
 * variable they belong to, and each one carries a context path. While the variable tree is walked,
 * a shared deque records the path from the root, using struct member keys, the word "prototype" or
 * a list index as steps. At each node, the constraints stored under the Require's scoped id whose
 * context equals the current path are cast to that node's constraint type and set on it.
 * applyConstraints starts each walk with an empty path.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultiSelectionVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DateVariableConstraintsImpl;

import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

public class VariableConstraints
{

    /**
     * Keyed by getScopedId of each constraint's variable. HashMultimap keeps several constraints
     * per id, drops entries equal to one already stored, and returns an empty collection for
     * unknown ids, so lookups need no null check.
     */
    private final Multimap<String, AssessmentVariableConstraints> constraintMap;

    public VariableConstraints(Collection<AssessmentVariableConstraints> constraints)
    {
        this.constraintMap = this.buildConstraintMap(constraints);
    }

    private Multimap<String, AssessmentVariableConstraints> buildConstraintMap(Collection<AssessmentVariableConstraints> allConstraints)
    {
        Multimap<String, AssessmentVariableConstraints> map = HashMultimap.create();
        for (AssessmentVariableConstraints constraints : allConstraints)
        {
            // All constraints of one root variable share this key; they are told apart only later,
            // by their context path.
            map.put(constraints.getVariable().getScopedId(), constraints);
        }
        return map;
    }

    /**
     * Entry point for setting the corresponding constraints in a variable by recursively calling the correct apply
     * methods for each variable type.
     *
     * @param variable    variable to apply constraints to
     * @param variableRef {@link Require} object that contains the corresponding AssessmentVariable for
     * every constraints.
     */
    public void applyConstraints(Variable<?> variable, Require variableRef)
    {
        // The root call starts with an empty path, so only constraints with an empty context apply
        // to the top-level variable itself. Types outside this chain are left unchanged. Each
        // branch creates its own deque because the helpers push onto it and pop from it.
        if (variable instanceof NumberVariable)
        {
            applyNumberConstraints((NumberVariable) variable, variableRef, new LinkedList<>());
        }
        else if (variable instanceof DateVariable)
        {
            applyDateConstraints((DateVariable) variable, variableRef, new LinkedList<>());
        }
        else if (variable instanceof StringVariable)
        {
            applyStringConstraints((StringVariable) variable, variableRef, new LinkedList<>());
        }
        else if (variable instanceof StructVariable)
        {
            applyStructVariableConstraints((StructVariable) variable, variableRef, new LinkedList<>());
        }
        else if (variable instanceof ListVariable)
        {
            applyListVariableConstraints((ListVariable) variable, variableRef, new LinkedList<>());
        }
        else if (variable instanceof MultipleSelectionVariable)
        {
            applyMultiSelectionVariableConstraints((MultipleSelectionVariable) variable, variableRef, new LinkedList<>());
        }
        else if (variable instanceof AssessmentFactorSearchVariable)
        {
            applyAssessmentFactorSearchVariableConstraints((AssessmentFactorSearchVariable) variable, variableRef, new LinkedList<>());
        }
    }

    private void applyStructVariableConstraints(StructVariable variable, Require variableRef, Deque<String> memberContext)
    {
        Map<String, Variable<?>> variableValue = variable.getValue();
        for (Map.Entry<String, Variable<?>> member : variableValue.entrySet())
        {
            // in extra step call apply methods of single variables
            memberContext.addLast(member.getKey());
            // Each member's key is pushed before descending and popped afterwards, so the deque
            // always equals the path to the node being visited. Example: a struct whose member
            // "limits" is itself a struct with member "max" reaches the number "max" with the path
            // [limits, max].
            if (member.getValue() instanceof NumberVariable)
                applyNumberConstraints((NumberVariable) member.getValue(), variableRef, memberContext);
            else if (member.getValue() instanceof DateVariable)
                applyDateConstraints((DateVariable) member.getValue(), variableRef, memberContext);
            else if (member.getValue() instanceof StringVariable)
                applyStringConstraints((StringVariable) member.getValue(), variableRef, memberContext);
            else if (member.getValue() instanceof StructVariable)
                applyStructVariableConstraints((StructVariable) member.getValue(), variableRef, memberContext);
            else if (member.getValue() instanceof MultipleSelectionVariable)
                applyMultiSelectionVariableConstraints((MultipleSelectionVariable) member.getValue(), variableRef, memberContext);
            else if (member.getValue() instanceof AssessmentFactorSearchVariable)
                applyAssessmentFactorSearchVariableConstraints((AssessmentFactorSearchVariable) member.getValue(), variableRef, memberContext);
            else if (member.getValue() instanceof ListVariable)
                applyListVariableConstraints((ListVariable) member.getValue(), variableRef, memberContext);
            // Restores the parent's path before the next member; if the pushes and pops were
            // unbalanced, every later sibling would be matched against a wrong path.
            memberContext.removeLast();
        }
    }

    private void applyListVariableConstraints(ListVariable variable, Require variableRef, Deque<String> listContext)
    {
        // Scans every constraint of the root variable and takes those whose context equals this
        // list's own path. The list itself is constrained before its contents are visited. If
        // several constraints match, each is set in turn, and the last one in HashMultimap
        // iteration order remains.
        for (AssessmentVariableConstraints constraint : constraintMap.get(variableRef.getScopedId()))
        {
            if (constraint.getContext().equals(listContext))
            {
                ListVariableConstraints constraints = ((ListVariableConstraints) constraint);
                variable.setConstraints(constraints);
            }
        }
        Variable<?> prototype = variable.getPrototype();
        // The prototype is visited under the step "prototype", so its constraints need a context
        // ending in that word; for example, a list held by struct member "items" gives [items,
        // prototype].
        listContext.addLast("prototype");
        applyConstraintsInList(prototype, variableRef, listContext);
        listContext.removeLast();
        // Elements are visited under their zero-based position as a string, so the third element
        // of that list has the path [items, 2]; a constraint addressed to one index matches only
        // that element.
        int i = 0;
        for (Variable<?> actualElement : variable.getValue())
        {
            listContext.addLast(Integer.toString(i));
            applyConstraintsInList(actualElement, variableRef, listContext);
            listContext.removeLast();
            i++;
        }
    }

    private void applyConstraintsInList(Variable<?> variable, Require variableRef,
                                        Deque<String> listContext)
    {
        // Same dispatch as the struct loop, but without pushing a step, because the caller has
        // already pushed "prototype" or the index.
        if (variable instanceof NumberVariable)
            applyNumberConstraints((NumberVariable) variable, variableRef, listContext);
        else if (variable instanceof DateVariable)
            applyDateConstraints((DateVariable) variable, variableRef, listContext);
        else if (variable instanceof StringVariable)
            applyStringConstraints((StringVariable) variable, variableRef, listContext);
        else if (variable instanceof StructVariable)
            applyStructVariableConstraints((StructVariable) variable, variableRef, listContext);
        else if (variable instanceof MultipleSelectionVariable)
            applyMultiSelectionVariableConstraints((MultipleSelectionVariable) variable, variableRef, listContext);
        else if (variable instanceof AssessmentFactorSearchVariable)
            applyAssessmentFactorSearchVariableConstraints((AssessmentFactorSearchVariable) variable, variableRef, listContext);
    }

    private void applyAssessmentFactorSearchVariableConstraints(AssessmentFactorSearchVariable variable,
                                                                Require variableRef,
                                                                Deque<String> memberContext)
    {
        // Each leaf helper follows the same pattern: filter by context equality, then cast to the
        // constraint type for this variable kind. The cast throws ClassCastException if a
        // constraint stored under the same path has a different type.
        for (AssessmentVariableConstraints constraint : constraintMap.get(variableRef.getScopedId()))
        {
            if (constraint.getContext().equals(memberContext))
            {
                AssessmentFactorSearchVariableConstraints constraints = ((AssessmentFactorSearchVariableConstraints) constraint);
                variable.setConstraints(constraints);
            }
        }
    }

    private void applyMultiSelectionVariableConstraints(MultipleSelectionVariable variable,
                                                        Require variableRef,
                                                        Deque<String> memberContext)
    {
        for (AssessmentVariableConstraints constraint : constraintMap.get(variableRef.getScopedId()))
        {
            if (constraint.getContext().equals(memberContext))
            {
                MultiSelectionVariableConstraints constraints = ((MultiSelectionVariableConstraints) constraint);
                variable.setConstraints(constraints);
            }
        }
    }

    private void applyNumberConstraints(NumberVariable numberVariable, Require variableRef,
                                        Deque<String> memberContext)
    {
        // Lookups happen at every node, so the cost grows with the number of constraints of the
        // root variable times the number of nodes visited.
        for (AssessmentVariableConstraints constraint : constraintMap.get(variableRef.getScopedId()))
        {
            if (constraint.getContext().equals(memberContext))
            {
                NumberVariableConstraints constraints = ((NumberVariableConstraints) constraint);
                numberVariable.setConstraints(constraints);
            }
        }
    }

    private void applyDateConstraints(DateVariable dateVariable, Require variableRef, Deque<String> memberContext)
    {
        for (AssessmentVariableConstraints constraint : constraintMap.get(variableRef.getScopedId()))
        {
            if (constraint.getContext().equals(memberContext))
            {
                // Casts to the implementation class DateVariableConstraintsImpl rather than an
                // interface, so only instances of that class or its subclasses pass.
                DateVariableConstraintsImpl constraints = ((DateVariableConstraintsImpl) constraint);
                dateVariable.setConstraints(constraints);
            }
        }
    }

    private void applyStringConstraints(StringVariable stringVariable, Require variableRef,
                                        Deque<String> memberContext)
    {
        for (AssessmentVariableConstraints constraint : constraintMap.get(variableRef.getScopedId()))
        {
            if (constraint.getContext().equals(memberContext))
            {
                StringVariableConstraints constraints = ((StringVariableConstraints) constraint);
                stringVariable.setConstraints(constraints);
            }
        }
    }
}
