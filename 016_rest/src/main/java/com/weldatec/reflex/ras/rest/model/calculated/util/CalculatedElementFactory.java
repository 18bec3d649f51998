/*
 * Builds one REST calculated element from one calculated assessment variable. A subclass supplies
 * the bare element through createCalculatedElement, and create then fills in the caption, the
 * non-inherited tags grouped by name, and the scope taken from the variable. The constructor
 * checks once that the variable is calculated.
 */
package com.weldatec.reflex.ras.rest.model.calculated.util;

import com.weldatec.reflex.ras.api.assessment.variable.AssessmentVariable;
import com.weldatec.reflex.ras.api.assessment.variable.Tag;
import com.weldatec.reflex.ras.api.assessment.variable.TagContainer;
import com.weldatec.reflex.ras.rest.model.ElementScope;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedElement;
import com.weldatec.reflex.ras.rest.model.calculated.CalculatedElementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * A Factory that creates and populates a {@link CalculatedElement} object from
 * a singe calculated {@link AssessmentVariable}.
 */
public abstract class CalculatedElementFactory<V extends AssessmentVariable, E extends CalculatedElement<?>> {
	protected final V rasCalculatedVariable;

	/**
	 * @param type the type of the calculated element that will be created by this factory
	 * @param rasCalculatedVariable the RAS variable
	 */
	protected CalculatedElementFactory(CalculatedElementType type, V rasCalculatedVariable) {
		// A variable that is not calculated is rejected here, so create never runs on one; a null
		// variable fails with NullPointerException on this call.
		if (! rasCalculatedVariable.isCalculated()) {
			throw new IllegalArgumentException("Calculated " + type + " could not be created: "
					+ "RAS variable is not calculated. [variable:" + rasCalculatedVariable.getScopedVariableId() + "]");
		}
		this.rasCalculatedVariable = rasCalculatedVariable;
	}

	/**
	 * Final, so every subclass follows the same order: the element is built first, then the shared
	 * fields are copied onto it.
	 */
	public final E create() {
		E calculatedElement = createCalculatedElement();
		calculatedElement.setCaption(rasCalculatedVariable.getLabel());
		calculatedElement.setTags(nonInheritedTags(rasCalculatedVariable));
		calculatedElement.setScope(ElementScope.from(rasCalculatedVariable.getScope()).create());
		return calculatedElement;
	}

	private Map<String, List<String>> nonInheritedTags(V rasCalculatedVariable) {
		TagContainer rasTagContainer = rasCalculatedVariable.getTags();
		if (rasTagContainer == null) {
			return Collections.emptyMap();
		}
		// Inherited tags are dropped and the rest are grouped by name; a tag with an absent value
		// still adds its name. For example, non-inherited a=x, a=(none), b=(none) yields {a:[x],
		// b:[]}, and a null container gives an empty map.
		return rasTagContainer
				.getAllTags()
				.stream()
				.filter(tag -> ! tag.isInherited())
				.collect(Collectors.groupingBy(Tag::getName, presentValuesToList()));
	}

	private static Collector<Tag, List<String>, List<String>> presentValuesToList() {
		Supplier<List<String>> listSupplier = ArrayList::new;
		BiConsumer<List<String>, Tag> tagConsumer = (list, t) -> {
			if (t.getValue().isPresent()) {
				list.add(t.getValue().get());
			}
		};
		// Used only when the stream is split for parallel collection; it appends the right list
		// onto the left in order.
		BinaryOperator<List<String>> combiner = (left, right) -> {
			left.addAll(right);
			return left;
		};
		// IDENTITY_FINISH lets the collecting list itself become the map value.
		return Collector.of(listSupplier, tagConsumer, combiner, Collector.Characteristics.IDENTITY_FINISH);
	}

	protected abstract E createCalculatedElement();

	protected final String elementId() {
		return rasCalculatedVariable.getScopedVariableId();
	}
}
