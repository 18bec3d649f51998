/*
 * Maps a calculated assessment variable to the factory that builds its REST calculated element,
 * choosing by the variable's runtime type. One shared instance is returned by calculatedElement().
 * Its from method passes the variable through an instanceof chain to the matching element class's
 * own from method.
 */
package com.weldatec.reflex.ras.rest.model.calculated.util;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.api.assessment.variable.MultiSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.api.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.api.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedDate;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedElement;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedMultiSelection;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedNumber;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedSingleSelection;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedString;

/**
 * Utility class that allows creation of {@link CalculatedElement} objects from
 * calculated {@link AssessmentVariable} objects.
 */
public final class CalculatedElementFactories {
	/**
	 * Created eagerly when the class loads; the class holds no state, so one instance serves every
	 * caller.
	 */
	private static final CalculatedElementFactories instance = new CalculatedElementFactories();

	public static CalculatedElementFactories calculatedElement() {
		return instance;
	}

	/**
	 * Singleton
	 */
	private CalculatedElementFactories() { }

	/**
	 * The first matching instanceof check wins, so a variable implementing several of these
	 * interfaces takes the earliest branch. Null and unlisted types throw IllegalArgumentException
	 * rather than returning null.
	 */
	public CalculatedElementFactory<? extends AssessmentVariable, ? extends CalculatedElement<?>> from(AssessmentVariable rasCalculatedVariable) {
		if (rasCalculatedVariable == null) {
			throw new IllegalArgumentException("Calculated assessment variable could not be mapped: null");
		} else if (rasCalculatedVariable instanceof BooleanVariable) {
			// Boolean variables become single-selection elements, through the BooleanVariable
			// overload rather than the SingleSelectionVariable one further down.
			return CalculatedSingleSelection.from((BooleanVariable) rasCalculatedVariable);
		} else if (rasCalculatedVariable instanceof DateVariable) {
			return CalculatedDate.from((DateVariable) rasCalculatedVariable);
		} else if (rasCalculatedVariable instanceof NumberVariable) {
			return CalculatedNumber.from((NumberVariable) rasCalculatedVariable);
		} else if (rasCalculatedVariable instanceof StringVariable) {
			return CalculatedString.from((StringVariable) rasCalculatedVariable);
		} else if (rasCalculatedVariable instanceof SingleSelectionVariable) {
			return CalculatedSingleSelection.from((SingleSelectionVariable) rasCalculatedVariable);
		} else if (rasCalculatedVariable instanceof MultiSelectionVariable) {
			return CalculatedMultiSelection.from((MultiSelectionVariable) rasCalculatedVariable);
		}
		// Reached only when no branch matched; the message carries the scoped variable ID and the
		// simple class name, such as "[type:FooVariable]", to identify the rejected input.
		throw new IllegalArgumentException("Calculated assessment variable could not be mapped: Unsupported variable type. "
				+ "[assessmentVariable:" + rasCalculatedVariable.getScopedVariableId() + "] "
				+ "[type:" + rasCalculatedVariable.getClass().getSimpleName() + "]");
	}
}
