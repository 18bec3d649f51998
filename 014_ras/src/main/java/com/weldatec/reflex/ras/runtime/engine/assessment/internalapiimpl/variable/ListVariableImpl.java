package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable;

import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariableConstraints;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholderImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

/**
 * Variable that holds a List of values. All variables inside the ListVariable need to be of the same type.
 */
public class ListVariableImpl extends VariableImpl<List<Variable<?>>, ListDataTypeDescriptor> implements
        ListVariable {
    /**
     * Prototype of this list. It contains all the questions already initialized and can be used as a template to create
     * more data sets.
     */
    private Variable<?> prototype;

    /**
     * Constraints of this list.
     */
    private ListVariableConstraints constraints;

    /**
     * Creates a variable whose value is a list of values. The list is empty.
     * 
     * @param assessmentVariableContext
     *            Context of the {@link Variable} containing this list.
     * @param variableName
     *            Name/Id of list
     * @param typeDescriptor
     *            Descriptor of the used data type
     * @param language
     *            Language of the instantiated variable
     * @throws NullPointerException
     *             If the given {@code variableName} is {@code null}
     */
    public ListVariableImpl(AssessmentVariableContext assessmentVariableContext, String variableName,
            AssessmentVariableDescriptor typeDescriptor, String language) {
        // Starts with an empty mutable list; the superclass holds it and getValue below only hands
        // out a read-only view.
        super(assessmentVariableContext, variableName, Lists.newArrayList(), typeDescriptor, language);
    }

    public String getId() {
        // Prefixed so the id differs from the plain scoped id of other variables with the same
        // name.
        return "ListVariable_" + super.getScopedId();
    }

    @Override
    public Variable<?> getPrototype() {
        return prototype;
    }

    public void setPrototype(Variable<?> variable) {
        prototype = variable;
    }

    @Override
    public Variable.VariableType getType() {
        return Variable.VariableType.LIST;
    }

    @Override
    public boolean isValueSet() {
        // the value is only set if there is at least one element and every element is set or optional.
        if (this.getValue() == null || this.getValue().isEmpty()) {
            return false;
        } else {
            // An element counts when it is answered or optional, so a list of only optional,
            // unanswered elements still counts as set.
            return this.getValue().stream().allMatch(variable -> variable.isValueSet() || variable.isOptional());
        }
    }

    @Override
    public List<Variable<?>> getValue() {
        // Callers cannot add or remove elements through this view; changes must go through the
        // superclass.
        return Collections.unmodifiableList(super.getValue());
    }

    @Override
    public Collection<AssessmentFactor> getAssessmentFactorAnswerValues() {
        List<AssessmentFactor> factors = new ArrayList<>();

        for (Variable<?> variable : getValue()) {
            factors.addAll(variable.getAssessmentFactorAnswerValues());
        }

        return factors;
    }

    @Override
    public int getNumberOfAnswers() {
        // A list whose elements are not all answered or optional reports zero answers, not its
        // element count.
        return isValueSet() ? getValue().size() : 0;
    }

    @Override
    public Collection<Subject> getSubjects() {
        final Collection<Subject> res = new LinkedList<>();
        // The list itself comes first, followed by each element's subjects in list order.
        res.add(this);

        for (Variable<?> variable : getValue()) {
            res.addAll(variable.getSubjects());
        }

        return res;
    }

    @Override
    public void assignTag(Tag tag, Deque<String> context) {
        // Check if tag is assigned to this sub variable
        if (context.equals(tag.getContext())) {
            this.getTags().add(tag);
        } else {
            // send tag to prototype
            context.addLast("prototype");
            this.prototype.assignTag(tag, context);
            context.removeLast();

            // send tag to every element
            Integer i = 0;
            for (Variable<?> element : this.getValue()) {
                // Elements are addressed by zero-based index, e.g. the second element sees the
                // path ending in "1".
                context.addLast(i.toString());
                element.assignTag(tag, context);
                context.removeLast();
                i++;
            }
        }
    }

    @Override
    public ListVariableConstraints getConstraints() {
        return this.constraints;
    }

    @Override
    public void setConstraints(ListVariableConstraints constraints) {
        this.constraints = constraints;
    }

    private <T> Function<T, TranslationPlaceholder> createPlaceholder(StaticTranslationPlaceholderIds id) {
        // Placeholders use toString, so sizes show as the stored BigDecimal, unlike the locale
        // formatting in the constraint messages.
        return value -> new TranslationPlaceholderImpl(id, value.toString());
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        List<TranslationPlaceholder> placeholders = new ArrayList<>();

        if (this.getConstraints() != null) {
            this.getConstraints().getMinSize().map(createPlaceholder(StaticTranslationPlaceholderIds.MINIMUM))
                    .ifPresent(placeholders::add);
            this.getConstraints().getMaxSize().map(createPlaceholder(StaticTranslationPlaceholderIds.MAXIMUM))
                    .ifPresent(placeholders::add);
        }

        // Only size bounds are offered; a list has no answer placeholder.
        return placeholders.toArray(new TranslationPlaceholder[placeholders.size()]);
    }
}
