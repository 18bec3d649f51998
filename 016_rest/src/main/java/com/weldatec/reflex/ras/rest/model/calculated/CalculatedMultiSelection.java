/*
 * Converts a multi-selection variable into a MULTI_SELECTION calculated element whose value is a
 * set of options. The factory from from(...) reads the variable's optional set of selection
 * options and turns it into options through Option's builder. It passes the result, with the
 * element id, to the constructor, which Jackson also uses when reading JSON.
 */
package com.weldatec.reflex.ras.rest.model.calculated;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.rest.model.Option;
import com.weldatec.reflex.ras.rest.model.calculated.util.CalculatedElementFactory;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public final class CalculatedMultiSelection extends CalculatedElement<Set<Option>> {

	public static MultiSelectionFactory from(MultiSelectionVariable rasCalculatedVariable) {
		return new MultiSelectionFactory(rasCalculatedVariable);
	}

	@JsonProperty("value")
	@JsonInclude(Include.ALWAYS)
	private Set<Option> value;

	@JsonCreator
	public CalculatedMultiSelection(@JsonProperty("id") String id, @JsonProperty("value") Set<Option> value) {
		super(id, CalculatedElementType.MULTI_SELECTION);
		this.value = value;
	}

	@Override
	public Set<Option> getValue() {
		return value;
	}

	public static final class MultiSelectionFactory
			extends CalculatedElementFactory<MultiSelectionVariable, CalculatedMultiSelection> {

		private MultiSelectionFactory(MultiSelectionVariable rasCalculatedVariable) {
			super(CalculatedElementType.MULTI_SELECTION, rasCalculatedVariable);
		}

		@Override
		protected CalculatedMultiSelection createCalculatedElement() {
			Set<Option> value = null;
			Optional<Set<SelectionOption>> optionalValue = rasCalculatedVariable.getValue();
			if (optionalValue.isPresent()) {
				// Collecting into a HashSet drops the list's order, and options equal under
				// Option.equals are kept only once.
				value = new HashSet<>(Option.from(optionalValue.get()).createList());
			}
			return new CalculatedMultiSelection(elementId(), value);
		}

	}
}
