/*
 * Builds SINGLE_SELECTION calculated elements from two kinds of variables, chosen by the
 * overloaded from(...) methods. BooleanFactory maps a true value to the variable's true option and
 * a false value to its false option, stamping them with Option.ID.Yes and Option.ID.No.
 * SingleSelectionFactory converts the selected option directly. Both pass the element id and the
 * option, or null when the variable has no value, to the shared constructor that Jackson also
 * uses.
 */
package com.weldatec.reflex.ras.rest.model.calculated;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldatec.reflex.ras.api.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.api.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.rest.model.Option;
import com.weldatec.reflex.ras.rest.model.calculated.util.CalculatedElementFactory;

import java.util.Optional;

public final class CalculatedSingleSelection extends CalculatedElement<Option> {

	public static BooleanFactory from(BooleanVariable rasCalculatedVariable) {
		return new BooleanFactory(rasCalculatedVariable);
	}

	public static SingleSelectionFactory from(SingleSelectionVariable rasCalculatedVariable) {
		return new SingleSelectionFactory(rasCalculatedVariable);
	}

	@JsonProperty("value")
	@JsonInclude(Include.ALWAYS)
	private Option value;

	@JsonCreator
	public CalculatedSingleSelection(@JsonProperty("id") String id, @JsonProperty("value") Option value) {
		super(id, CalculatedElementType.SINGLE_SELECTION);
		this.value = value;
	}

	@Override
	public Option getValue() {
		return value;
	}

	public static final class BooleanFactory
			extends CalculatedElementFactory<BooleanVariable, CalculatedSingleSelection> {

		private BooleanFactory(BooleanVariable rasCalculatedVariable) {
			super(CalculatedElementType.SINGLE_SELECTION, rasCalculatedVariable);
		}

		@Override
		protected CalculatedSingleSelection createCalculatedElement() {
			Option value = null;
			Optional<Boolean> optionalValue = rasCalculatedVariable.getValue();
			if (optionalValue.isPresent()) {
				// Example: a present value of true yields yesOption(), built from getTrueOption()
				// with id Yes; an empty Optional skips both helpers and leaves the value null.
				value = optionalValue.get().booleanValue() ? yesOption() : noOption();
			}
			return new CalculatedSingleSelection(elementId(), value);
		}

		private Option yesOption() {
			return Option.from(rasCalculatedVariable.getTrueOption()).usingId(Option.ID.Yes).create();
		}

		private Option noOption() {
			return Option.from(rasCalculatedVariable.getFalseOption()).usingId(Option.ID.No).create();
		}

	}

	public static final class SingleSelectionFactory
			extends CalculatedElementFactory<SingleSelectionVariable, CalculatedSingleSelection> {

		private SingleSelectionFactory(SingleSelectionVariable rasCalculatedVariable) {
			super(CalculatedElementType.SINGLE_SELECTION, rasCalculatedVariable);
		}

		@Override
		protected CalculatedSingleSelection createCalculatedElement() {
			Option value = null;
			Optional<SelectionOption> optionalValue = rasCalculatedVariable.getValue();
			if (optionalValue.isPresent()) {
				// No usingId call is made here, unlike the boolean case, so the id is left to
				// Option's builder.
				value = Option.from(optionalValue.get()).create();
			}
			return new CalculatedSingleSelection(elementId(), value);
		}
	}

}
