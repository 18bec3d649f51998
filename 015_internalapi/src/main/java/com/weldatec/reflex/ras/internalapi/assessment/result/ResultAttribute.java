package com.weldatec.reflex.ras.internalapi.assessment.result;

import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.ProvidesTranslationPlaceholders;

/**
 * This is a portion of the actual results considered during assessment.
 * It simply holds data, no execution methods are provided.
 *
 */
public interface ResultAttribute<T> extends ProvidesTranslationPlaceholders {
	/**
	 * The result this attribute belongs to.
	 */
	Result getParentResult();

	/**
	 * The attribute name, which Result.getAttributeWithName and the tag getters look up.
	 */
	String getName();

	/**
	 * Gets the value of this attribute.
	 *
	 * Be aware that its descriptor's type might NOT be the
	 * return type and can be seen as "placeholder".
	 * 
	 * @return the value, casted to the attribute-specific generic type
	 */
	T getValue();

	/**
	 * Mutates the value in place; use createCopy first when the original must stay unchanged.
	 */
	void setValue(T value);

	/**
	 * Duplicates this instance.
	 * 
	 * @return the duplicated attribute
	 */
	ResultAttribute<T> createCopy();

	/**
	 * Gets whether the descriptor of this ResultAttribute matches the given descriptor.
	 * 
	 * @param matching the descriptor to compare with
	 * @return whether this attribute is of the given descriptor type
	 */
	boolean isOfDescriptorType(ResultAttributeDescriptor matching);

}
