/*
 * Turns any internal assessment variable into its API form. It picks a type-specific converter by
 * the variable's runtime class, lets that converter build the result, and then copies the
 * variable's tags onto it. Struct members come back through this same method from the struct
 * converter, so every level of a nested struct gets the same dispatch and tag handling. Variables
 * of unlisted classes are rejected instead of converted.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.weldatec.reflex.ras.api.assessment.variable.AbstractAssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.Unit;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AssessmentFactorSearchVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.BooleanVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DateVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.ListVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.MultipleSelectionVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.NumberVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.SingleSelectionVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.StringVariableImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.StructVariableImpl;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.VariableConversionContext;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "toRasApiVariableConverter")
public class VariableConverter
        extends AbstractEntityConverter<Variable<?>, AssessmentVariable, VariableConversionContext> {

    /**
     * One delegate per supported implementation class; each is reached only through its matching
     * instanceof branch in convert.
     */
    @Autowired
    private BooleanVariableConverter booleanVariableConverter;

    @Autowired
    private DateVariableConverter dateVariableConverter;

    @Autowired
    private NumberVariableConverter numberVariableConverter;

    @Autowired
    private SingleSelectionVariableConverter singleSelectionVariableConverter;

    @Autowired
    private MultipleSelectionVariableConverter multipleSelectionVariableConverter;

    @Autowired
    private StringVariableConverter stringVariableConverter;

    @Autowired
    private AssessmentFactorSearchVariableConverter assessmentFactorSearchVariableConverter;

    @Autowired
    private ListVariableConverter listVariableConverter;

    @Autowired
    private StructVariableConverter structVariableConverter;

    /**
     * The result is whatever the chosen delegate returns, mutated afterwards by adding the
     * filtered tags, so tags added here come on top of anything the delegate already set on it.
     */
    @Override
    public AssessmentVariable convert(
            final Variable<?> variable,
            final VariableConversionContext conversionContext) {

        // The context is checked before the variable; both failures give the same message, so the
        // message alone does not tell which argument was null.
        if (conversionContext == null) {
            throw new IllegalArgumentException("ConversionParameter and its source entity must not be null.");
        }

        if (variable == null) {
            throw new IllegalArgumentException("ConversionParameter and its source entity must not be null.");
        }

        final AbstractAssessmentVariable assessmentVariable;

        // Branches are tested top to bottom and the first match wins, so an object passing more
        // than one instanceof test goes to the earliest delegate.
        if (variable instanceof BooleanVariableImpl) {
            assessmentVariable = booleanVariableConverter.convert((BooleanVariableImpl) variable,
                    conversionContext);
        } else if (variable instanceof DateVariableImpl) {
            assessmentVariable = dateVariableConverter.convert((DateVariableImpl) variable,
                    conversionContext);
        } else if (variable instanceof NumberVariableImpl) {
            assessmentVariable = numberVariableConverter.convert((NumberVariableImpl) variable,
                    conversionContext);
        } else if (variable instanceof SingleSelectionVariableImpl) {
            assessmentVariable =
                    singleSelectionVariableConverter
                            .convert((SingleSelectionVariableImpl) variable,
                                    conversionContext);
        } else if (variable instanceof MultipleSelectionVariableImpl) {
            assessmentVariable =
                    multipleSelectionVariableConverter
                            .convert((MultipleSelectionVariableImpl) variable,
                                    conversionContext);
        } else if (variable instanceof StringVariableImpl) {
            assessmentVariable =
                    stringVariableConverter.convert((StringVariableImpl) variable,
                            conversionContext);
        } else if (variable instanceof AssessmentFactorSearchVariableImpl) {
            assessmentVariable =
                    assessmentFactorSearchVariableConverter
                            .convert((AssessmentFactorSearchVariableImpl) variable,
                                    conversionContext);
        } else if (variable instanceof ListVariableImpl) {
            assessmentVariable =
                    listVariableConverter
                            .convert((ListVariableImpl) variable,
                                    conversionContext);
        } else if (variable instanceof StructVariableImpl) {
            assessmentVariable =
                    structVariableConverter.convert((StructVariableImpl) variable,
                            conversionContext);
        } else {
            // Any other Variable implementation ends here with its canonical class name in the
            // message, so adding a new variable type needs both a new branch and a new delegate.
            throw new UnsupportedOperationException(
                    String.format("Conversion from variables of type %s is not yet supported",
                            variable.getClass().getCanonicalName()));
        }

        // Guava's Collections2.filter returns a live filtered view rather than a copy, so the
        // predicate runs while the loop iterates; tags named exactly AssignedTo are dropped, and
        // the null-tolerant equal lets a tag with a null name through.
        final Collection<Tag> tags = Collections2
                .filter(
                        variable.getTags(),
                        new Predicate<Tag>() {
                            @Override
                            public boolean apply(Tag tag) {
                                // AssignedTo tags are not passed on
                                return !Objects.equal(tag.getName(), "AssignedTo");
                            }
                        });

        for (Tag t : tags) {
            String name = t.getName();
            // The unit is resolved from the tag name and the conversion context by the inherited
            // helper, not from the tag itself.
            Unit unit = determineTagUnit(name, conversionContext);
            // An absent tag value becomes null and is passed on as null rather than as the text
            // null; present values are stored as their toString, so an Integer 5 becomes the
            // string 5.
            Object value = t.getValue().orNull();
            assessmentVariable.addTag(name, value == null ? null : value.toString(), t.isInherited(), unit);
        }

        return assessmentVariable;
    }
}
