/*
 * Models a question answered with a single BigDecimal, optionally tagged with one unit chosen from
 * a list of available units. Raw answer data is parsed, limited to 101 integer and 100 fractional
 * digits, and its unit id is checked against the available units before anything is stored. The
 * nested Factory fills precision, min/max constraints and messages, step, default unit and
 * available units from a RAS number variable. The nested Converter builds a RAS number variable
 * instance that carries a unit only when both an answer and a unit are present. The restore
 * methods merge the unit and static data from another question of the same kind.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariableConstraints;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariableType;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstanceFactory;
import com.weldatec.reflex.ras.rest.model.provided.AnswerData;
import com.weldatec.reflex.ras.rest.model.util.ModelConversionException;
import com.weldatec.reflex.ras.rest.model.util.QuestionConverter;
import com.weldatec.reflex.ras.rest.model.util.QuestionFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.validation.constraints.Digits;

/**
 * A model representation of a question which requires a numeric input answer.
 * <ul>
 * <li>A numeric value without any option reference will be expected.</li>
 * <li>Optional constraints may bound the answer by a minimum or maximum.</li>
 * </ul>
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class NumberQuestion extends Question<BigDecimal, NumberQuestionConstraints> {

    /**
     * Maximum number of integer digits allowed in an answer.
     */
    private static final int MAX_INTEGER_DIGITS = 101;

    /**
     * Maximum number of fractional digits allowed in an answer.
     */
    private static final int MAX_FRACTIONAL_DIGITS = 100;

    /**
     * Creates a new model question {@link Factory} for the given RAS core runtime {@code Question} node,
     * expecting a number type answer input.
     *
     * @param rasQuestionNode the runtime {@code com.weldatec.reflex.ras.runtime.api.questionnaire.Question} containing
     * the appropriate question data.
     * @return a {@link Factory} representing the given RAS runtime question, ready for customization and/or creation.
     */
    public static Factory from(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
        return new Factory(rasQuestionNode);
    }

    /**
     * Creates a new model question {@link Factory} for the given RAS core {@code NumberVariable}.
     *
     * @param rasAssessmentVariable the RAS assessment variable that shall be used to derive the model question from
     * @return a {@link Factory} representing the given RAS assessment variable adjusted to the model,
     * ready for customization and/or creation.
     */
    public static Factory from(NumberVariable rasAssessmentVariable) {
        return new Factory(rasAssessmentVariable);
    }

    @JsonPropertyDescription("The numerical answer to the question.")
    @JsonProperty
    @Digits(integer = MAX_INTEGER_DIGITS, fraction = MAX_FRACTIONAL_DIGITS)
    private BigDecimal answer;

    /**
     * Number of relevant decimal places, which Factory takes from the RAS type's display
     * precision. restoreMissingStaticDataFrom treats zero as unset.
     */
    @JsonPropertyDescription("The number of relevant decimal places for the question's numerical answer.")
    @JsonProperty
    private int precision;

    /**
     * Id of the unit chosen for the current answer, compared against the available unit ids in
     * setAnswer(AnswerData).
     */
    @JsonPropertyDescription("The name of the optional unit in which answers to this question are expressed.")
    @JsonProperty
    private String unit;

    /**
     * Its id becomes the unit when restoreVolatileDataFrom leaves an answered question without
     * one.
     */
    @JsonPropertyDescription("The name of the optional unit in which answers to this question are expressed.")
    @JsonProperty
    private Unit defaultUnit;

    /**
     * The units an answer may be given in. When this is null or empty, any unit in answer data is
     * rejected.
     */
    @JsonPropertyDescription("The name of the optional unit in which answers to this question are expressed.")
    @JsonProperty
    private List<Unit> availableUnits;

    /**
     * Final and created eagerly, so Factory fills it in place and getConstraints never returns
     * null.
     */
    @JsonPropertyDescription("The constraints that apply to this question.")
    @JsonProperty
    private final NumberQuestionConstraints constraints = new NumberQuestionConstraints();

    public NumberQuestion(String id, int precision) {
        super(id, QuestionnaireElementType.NUMBER_QUESTION);
        this.precision = precision;
    }

    @SuppressWarnings("unused")
    private NumberQuestion() {
    }

    /**
     * Returns the amount of decimal places relevant for this number question.
     *
     * @return the number of relevant decimal places.
     */
    public int getPrecision() {
        return precision;
    }

    @Override
    public void setAnswer(BigDecimal answer) {
        // Stored as given, with no digit or min/max check and no change to the unit.
        this.answer = answer;
    }

    @Override
    public void setAnswer(BigDecimal answer, AnswerModificationInfo answerModificationInfo) {
        // The answer is set first, then the modification info.
        setAnswer(answer);
        setAnswerModificationInfo(answerModificationInfo);
    }

    @Override
    public boolean setAnswer(AnswerData answerData, Questionnaire context) {
        // A missing value clears only the answer; the unit keeps its previous value.
        if (!answerData.hasValue()) {
            setAnswer((BigDecimal) null);
            return true;
        }
        BigDecimal number;
        try {
            // A value that cannot be read as a number becomes an error message and false, leaving
            // the answer unchanged.
            number = answerData.valueAsNumber();
        } catch (InvalidFormatException e) {
            answerData.setErrorMessage("Invalid answer value format");
            return false;
        }
        // Checks only digit counts, not the min/max values in the constraints.
        if (!validateAnswerValueWithinBounds(number)) {
            answerData.setErrorMessage("Answer value out of bounds");
            return false;
        }

        String providedUnit = answerData.getUnit();
        List<Unit> availableUnits = getAvailableUnits();
        // With no unit given, the number is stored and the current unit is left as it is.
        if (providedUnit != null) {
            // A unit is rejected outright if the question has no available units.
            if (availableUnits == null || availableUnits.isEmpty()) {
                answerData.setErrorMessage("Invalid unit value");
                return false;
            }

            boolean providedUnitIsValid = false;
            for (Unit availableUnit : availableUnits) {
                // Exact, case-sensitive match on unit id, so "kg" does not match "KG".
                if (availableUnit.getId().equals(providedUnit)) {
                    providedUnitIsValid = true;
                    break;
                }
            }

            // Answer and unit are stored together, and only after both checks pass.
            if (providedUnitIsValid) {
                setAnswer(number);
                setUnit(providedUnit);
                return true;
            } else {
                // For an unknown unit, the method returns false and the answer and unit stay
                // untouched.
                answerData.setErrorMessage("Invalid unit value");
                return false;
            }
        } else {
            setAnswer(number);
        }
        return true;
    }

    @Override
    public boolean setAnswer(AnswerData answerData) {
        return setAnswer(answerData, (Questionnaire) null);
    }

    @Override
    public void removeAnswer() {
        this.answer = null;
    }

    @Override
    public BigDecimal getAnswer() {
        return answer;
    }

    @Override
    public boolean hasAnswer() {
        // Any non-null value counts as answered; no range is checked.
        return answer != null;
    }

    @Override
    public boolean mayBePartiallyAnswered() {
        // A number answer is either complete or absent.
        return false;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Unit getDefaultUnit() {
        return defaultUnit;
    }

    public void setDefaultUnit(Unit unit) {
        this.defaultUnit = unit;
    }

    public List<Unit> getAvailableUnits() {
        if (this.availableUnits == null) {
            return null;
        }

        // Read-only view of the live list, or null when the list was never set.
        return Collections.unmodifiableList(availableUnits);
    }

    public Unit getAvailableUnit(String unitId) {
        if (unitId == null) {
            return null;
        }
        if (this.availableUnits == null) {
            return null;
        }
        // Linear search by id, which returns null for a null id, a missing list or no match.
        for (Unit unit : availableUnits) {
            if (unitId.equals(unit.getId())) {
                return unit;
            }
        }

        return null;
    }

    public void setAvailableUnits(List<Unit> availableUnits) {
        // Stores the list itself, not a copy, so later changes to the caller's list show through.
        this.availableUnits = availableUnits;
    }

    @Override
    public NumberQuestionConstraints getConstraints() {
        return constraints;
    }

    @Override
    public NumberQuestion.Converter convert() {
        return new NumberQuestion.Converter(this);
    }

    @Override
    boolean restoreVolatileDataFrom(QuestionnaireElement questionnaireElement) {
        // When the superclass call returns true, that result is returned at once and the unit is
        // left alone.
        if (super.restoreVolatileDataFrom(questionnaireElement)) {
            return true;
        }

        // Without an answer the unit is not restored.
        if (!hasAnswer()) {
            return false;
        }

        if (questionnaireElement instanceof NumberQuestion) {
            // The other question's unit overwrites this one even when it is null, and the default
            // unit then fills the gap. For example, another unit of null with default "m" gives
            // unit "m".
            setUnit(((NumberQuestion) questionnaireElement).getUnit());
            if (getUnit() == null && getDefaultUnit() != null) {
                setUnit(getDefaultUnit().getId());
            }
        }
        // Past the superclass check, this always returns false, whether or not a unit was copied.
        return false;
    }

    @Override
    void restoreMissingStaticDataFrom(Question<?, ?> question) {
        super.restoreMissingStaticDataFrom(question);

        // The cast expects a question of the same type; any other type throws ClassCastException.
        NumberQuestion other = (NumberQuestion) question;

        // Zero counts as missing, so a positive precision from the other question replaces it,
        // while a zero or negative one never does.
        if (this.precision == 0 && other.precision > 0) {
            this.precision = other.precision;
        }
        if (unit == null) {
            unit = other.unit;
        }
        // A missing default unit is taken over as the same object; an existing one only has its
        // own gaps filled.
        if (defaultUnit == null) {
            defaultUnit = other.defaultUnit;
        } else if (other.defaultUnit != null) {
            this.defaultUnit.restoreMissingStaticDataFrom(other.defaultUnit);
        }

        if (this.availableUnits == null && other.availableUnits != null) {
            // The other question's units are copied into a new list holding the same Unit objects,
            // so adding to or removing from one list does not affect the other.
            this.availableUnits = new ArrayList<Unit>();
            this.availableUnits.addAll(other.availableUnits);
        } else if (other.availableUnits != null) {
            // Otherwise, gaps are filled in units with matching ids, and units found only in the
            // other question are not added.
            for (Unit otherAvailableUnit : other.availableUnits) {
                Unit availableUnit = getAvailableUnit(otherAvailableUnit.getId());
                if (availableUnit != null) {
                    availableUnit.restoreMissingStaticDataFrom(otherAvailableUnit);
                }
            }
        }
    }

    private boolean validateAnswerValueWithinBounds(BigDecimal value) {
        // Precision minus scale gives the integer digits, and scale gives the fractional ones; for
        // example, 123.45 has precision 5 and scale 2, which gives 3 and 2. A negative scale, as
        // in 1E+3 (precision 1, scale -3), counts as 4 integer and 0 fractional digits.
        return ((value.precision() - value.scale() <= MAX_INTEGER_DIGITS)
                && Math.max(0, value.scale()) <= MAX_FRACTIONAL_DIGITS);
    }

    public static final class Factory extends QuestionFactory<Factory, NumberQuestion, NumberVariable> {
        private Factory(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            super(rasQuestionNode);
        }

        private Factory(NumberVariable rasAssessmentVariable) {
            super(rasAssessmentVariable);
        }

        @Override
        protected NumberQuestion createQuestion() {
            // The precision comes from the RAS number type's display precision.
            NumberQuestion restQuestion = new NumberQuestion(questionnaireElementId(), rasAssessmentVariable.getNumberVariableType().getDisplayPrecision());

            NumberVariableConstraints rasConstraints = rasAssessmentVariable.getConstraints();

            // RAS constraints may be absent, and each bound or message is copied only when
            // present.
            if (rasConstraints != null) {
                Optional<BigDecimal> minimumValue = rasConstraints.getMinimumValue();
                minimumValue.ifPresent(restQuestion.getConstraints()::setMinValue);
                Optional<BigDecimal> maximumValue = rasConstraints.getMaximumValue();
                maximumValue.ifPresent(restQuestion.getConstraints()::setMaxValue);
                Optional<String> minimumValueViolationMessage = rasConstraints.getMinimumValueViolationMessage();
                minimumValueViolationMessage.ifPresent(restQuestion.getConstraints()::setMinValueViolationMessage);
                Optional<String> maximumValueViolationMessage = rasConstraints.getMaximumValueViolationMessage();
                maximumValueViolationMessage.ifPresent(restQuestion.getConstraints()::setMaxValueViolationMessage);
            }

            // Runs after the bounds are copied, using the precision set above, and runs even when
            // there were no RAS constraints.
            restQuestion.getConstraints().setStepForPrecision(restQuestion.getPrecision());

            NumberVariableType rasNumberType = rasAssessmentVariable.getNumberVariableType();
            Optional<com.weldatec.reflex.ras.api.assessment.variable.Unit> defaultUnit = rasNumberType.getDefaultUnit();
            if (defaultUnit.isPresent()) {
                // The default unit is set only when the RAS type has one; otherwise it stays null.
                restQuestion.setDefaultUnit(Unit.from(defaultUnit.get()).create());
            }

            // Available units are set on every creation from the RAS type's list.
            restQuestion.setAvailableUnits(Unit.from(rasNumberType.getAvailableUnits()).createList());

            return restQuestion;
        }

        @Override
        protected List<String> createReflexiveOn(com.weldatec.reflex.ras.runtime.api.questionnaire.Question rasQuestionNode) {
            // Number questions never report options that cause sub-questions.
            return null;
        }
    }

    public static final class Converter extends QuestionConverter<NumberQuestion, AssessmentVariableInstance<BigDecimal>> {
        private Converter(NumberQuestion restQuestion) {
            super(restQuestion);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public AssessmentVariableInstance<BigDecimal> toRASAssessmentVariable() {
            try {
                String unit = restQuestion.getUnit();
                // A unit without an answer is ignored, so an unanswered question converts to a
                // plain number variable with a null value.
                boolean ignoreUnit = !restQuestion.hasAnswer();
                if (ignoreUnit || unit == null) {
                    // Raw cast of the factory result to AssessmentVariableInstance<BigDecimal>,
                    // which the suppressed warnings cover.
                    return (AssessmentVariableInstance) AssessmentVariableInstanceFactory.createNumberVariable(toRASAssessmentVariableId(), toRASScope(), restQuestion.getAnswer());
                }
                // When both an answer and a unit are present, the unit id travels with the value.
                return (AssessmentVariableInstance) AssessmentVariableInstanceFactory.createNumberVariableWithUnit(toRASAssessmentVariableId(), toRASScope(), restQuestion.getAnswer(), unit);
            } catch (RuntimeException e) {
                // Any runtime failure is rethrown as a ModelConversionException that carries this
                // question.
                throw new ModelConversionException(restQuestion, e);
            }
        }
    }
}
