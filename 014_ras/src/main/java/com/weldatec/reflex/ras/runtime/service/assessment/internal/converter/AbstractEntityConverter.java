/*
 * Gives the concrete entity converters a common base with three things. The first is thin wrappers
 * over Guava preconditions and the commons-lang blank check. The second is a result comparator
 * ordered by id. The third is a lookup that turns a numeric tag's unit from the knowledge base
 * into a translated API Unit. Subclasses still supply convert from EntityConverter.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter;

import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.result.Result;
import com.weldatec.reflex.ras.api.assessment.variable.Unit;
import com.weldatec.reflex.ras.api.common.BasicIdentifiable;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.TagDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.unit.UnitDescriptor;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.InternalToRasConversionContext;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractEntityConverter<S, T, V extends EntityConversionContext> implements EntityConverter<S, T, V> {

	/**
	 * Orders results by the natural ordering of whatever getId returns, so sorted result lists
	 * come out in id order.
	 */
	protected static final Comparator<Result> RESULT_COMPARATOR = Comparator.comparing(BasicIdentifiable::getId);

	/**
	 * Throws IllegalArgumentException carrying String.valueOf(errorMessage) when expression is
	 * false, otherwise does nothing.
	 */
	public void checkArgument(boolean expression, Object errorMessage) {
		Preconditions.checkArgument(expression, errorMessage);
	}

	public boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * Returns the reference unchanged so the check can be used inline; a null reference raises
	 * NullPointerException with the given message.
	 */
	public <R> R checkNotNull(R reference, Object errorMessage) {
		return Preconditions.checkNotNull(reference, errorMessage);
	}

	/**
	 * Determines the {@link Unit} of the tag named {@code tagName}, translated into the context language.
	 * <p/>
	 * Returns {@code null} if the tag is not numeric or its unit is {@link OneUnit#ONE}.
	 *
	 * @param tagName
	 *            tag name
	 * @param context
	 *            conversion context providing the knowledge base and the language
	 */
	public Unit determineTagUnit(String tagName, InternalToRasConversionContext context) {
		KnowledgeBaseDescriptor masterdata = context.getKnowledgeBaseDescriptor();
		TagDescriptor tagDescriptor = masterdata.getTag(tagName);
		// An unknown tag name is treated as a broken knowledge base and raises
		// IllegalStateException instead of returning null.
		Preconditions.checkState(tagDescriptor != null, "Tag '%s' could not be found in KnowledgeBase", tagName);
		if (tagDescriptor.getDataType() instanceof NumberDataTypeDescriptor) {
			NumberDataTypeDescriptor dataType = (NumberDataTypeDescriptor) tagDescriptor.getDataType();
			// The dimensionless ONE unit produces no Unit, so callers get null exactly as for
			// non-numeric tags.
			if (OneUnit.ONE.equals(dataType.getUnit())) {
				return null;
			}
			// The unit descriptor comes from the same knowledge base as the tag, and the label and
			// help text are both resolved in the language's toString form.
			UnitDescriptor unitDescriptor = context.getKnowledgeBaseDescriptor()
					.getUnitDescriptor(dataType.getUnit());
			String language = context.getLanguage().toString();
			String unitTranslation = TranslationService.translate(language, unitDescriptor);
			// The internal unit name becomes the Unit id, paired with the translated label and the
			// help text in the same language.
			return new Unit(dataType.getUnit().getName(), unitTranslation,
					unitDescriptor.getHelpText(language));
		}
		// Tags whose data type is not numeric carry no unit.
		return null;
	}

}
