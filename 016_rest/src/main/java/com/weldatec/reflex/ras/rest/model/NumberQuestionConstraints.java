/*
 * Carries the numeric bounds, their violation messages and the input step for a number question as
 * Jackson-serialized fields, on top of what QuestionConstraints holds. The step is set only
 * through setStepForPrecision, which turns a count of decimal places into a step string.
 * restoreMissingStaticDataFrom lets the superclass restore its own data first, then fills each
 * field that is still null from another constraints object, so values already present win.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.math.BigDecimal;

public class NumberQuestionConstraints extends QuestionConstraints {

   @JsonPropertyDescription("The minimal value with which the number question may be answered.")
   @JsonProperty
   private BigDecimal minValue;

   @JsonPropertyDescription("The maximum value with which the number question may be answered.")
   @JsonProperty
   private BigDecimal maxValue;

   @JsonPropertyDescription("The potential violation message if the value would be less than the minValue.")
   @JsonProperty
   private String minValueViolationMessage;

   @JsonPropertyDescription("The potential violation message if the value would be greater than the maxValue.")
   @JsonProperty
   private String maxValueViolationMessage;

   @JsonPropertyDescription("The step by which an answer to the number question may be increased or decreased.")
   @JsonProperty
   private String step;

   public NumberQuestionConstraints() {}

   public BigDecimal getMinValue() {
      return minValue;
   }

   public void setMinValue(BigDecimal minValue) {
      this.minValue = minValue;
   }

   public BigDecimal getMaxValue() {
      return maxValue;
   }

   public void setMaxValue(BigDecimal maxValue) {
      this.maxValue = maxValue;
   }

   public String getStep() {
      return step;
   }

   /**
    * Moves the decimal point of one left by precision places: precision 2 gives "0.01", precision
    * 0 gives "1", precision -2 gives "100", and precision 7 gives "1E-7" because
    * BigDecimal.toString switches to exponent notation below 10^-6.
    */
   public void setStepForPrecision(int precision) {
      this.step = BigDecimal.ONE.movePointLeft(precision).toString();
   }

   public String getMinValueViolationMessage() {
      return minValueViolationMessage;
   }

   public void setMinValueViolationMessage(String minValueViolationMessage) {
      this.minValueViolationMessage = minValueViolationMessage;
   }

   public String getMaxValueViolationMessage() {
      return maxValueViolationMessage;
   }

   public void setMaxValueViolationMessage(String maxValueViolationMessage) {
      this.maxValueViolationMessage = maxValueViolationMessage;
   }

   @Override
   void restoreMissingStaticDataFrom(QuestionConstraints constraints) {
      super.restoreMissingStaticDataFrom(constraints);

      // The cast throws ClassCastException when another QuestionConstraints subtype is passed, so
      // callers must pair this with a number question's constraints.
      NumberQuestionConstraints other = (NumberQuestionConstraints) constraints;
      if (minValue == null) {
         minValue = other.minValue;
      }
      if (minValueViolationMessage == null) {
         minValueViolationMessage = other.minValueViolationMessage;
      }
      if (maxValue == null) {
         maxValue = other.maxValue;
      }
      if (maxValueViolationMessage == null) {
         maxValueViolationMessage = other.maxValueViolationMessage;
      }
      if (step == null) {
         step = other.step;
      }
   }

}
