package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.assessment.Scope;
import com.weldatec.reflex.ras.api.assessment.message.Message;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.api.assessment.variable.instance.DateAssessmentVariableInstance;
import com.weldatec.reflex.ras.runtime.api.variable.template.DateVariableTemplate;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Optional;

public class DateVariable extends AbstractAssessmentVariable implements DateVariableTemplate {

    /**
     * The precision decides which format pattern applies to the value.
     */
    private final Precision precision;
    private final DateVariableConstraints constraints;
    private final ZonedDateTime value;
    private final boolean calculated;

    /**
     * Constructs a new DateVariable instance.
     *
     * @param id
     *            The unique id of the date variable. Must not be {@code null}.
     * @param scope
     *            The scope to which the variable is attached. Must not be {@code null}.
     * @param precision
     *            The {@link Precision} of this date variable. Must not be {@code null}.
     * @param constraints
     *            The constraints of this variable. Must not be {@code null}.
     * @param value
     *            The initially set value of the variable. Nullable.
     * @param messages
     *            A collection of messages that are attached to this variable. Must not be {@code null}.
     * @param calculated
     *            Whether or not the variable is calculated by a rule. If this is set to {@code true} it can not be edited by the user.
     */
    public DateVariable(final AssessmentVariableId id, final Scope scope, final Precision precision, final DateVariableConstraints constraints, final ZonedDateTime value,
            final Collection<Message> messages, final boolean calculated) {
        super(id, scope, messages);
        // Unlike DateResultAttribute, this constructor does not check precision or constraints for
        // null.
        this.precision = precision;
        this.constraints = constraints;
        this.value = value;
        this.calculated = calculated;
    }

    @Override
    public Precision getPrecision() {
        return precision;
    }

    public DateVariableConstraints getConstraints() {
        return constraints;
    }

    @Override
    public boolean isCalculated() {
        return calculated;
    }

    @Override
    public Optional<ZonedDateTime> getValue() {
        return Optional.ofNullable(value);
    }

    public enum Precision {
        /**
         * "uuuu" is the proleptic year in java.time patterns, so years are not tied to an era the
         * way "yyyy" is.
         */
        YEAR("uuuu"),
        MONTH("uuuu-MM"),
        DAY("uuuu-MM-dd"),
        /**
         * The quoted 'T' is a literal separator; for example 2020-05-01T13 at HOUR precision.
         */
        HOUR("uuuu-MM-dd'T'HH"),
        MINUTE("uuuu-MM-dd'T'HH:mm");

        private final String formatPattern;

        Precision(final String formatPattern) {
            this.formatPattern = formatPattern;
        }

        public String getFormatPattern() {
            return formatPattern;
        }
    }

    @Override
    public DateAssessmentVariableInstance createInstance(final ZonedDateTime date) {
        return AssessmentVariableInstanceFactory.createDateVariable(getVariableId(), getScope(), date);
    }
}
