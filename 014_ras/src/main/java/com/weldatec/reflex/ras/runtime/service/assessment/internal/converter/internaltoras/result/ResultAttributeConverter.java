/*
 * Turns internal result attributes into their API counterparts and gives each a translated label.
 * The public convert method picks a typed doConvert overload for boolean, date, number, string or
 * key attributes and throws for any other kind. Date and number conversion look up the attribute's
 * descriptor in the knowledge base's masterdata, for the date precision or the number unit. Key
 * conversion and label translation use the descriptor held in the context. The nested context
 * carries the knowledge base, descriptor, language, optional scenario id and translation
 * placeholders, and every attribute converted with it shares them.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.result;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.api.assessment.variable.Unit;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.result.BooleanResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.DateResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.KeyResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.NumberResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultAttribute;
import com.weldatec.reflex.ras.internalapi.assessment.result.StringResultAttribute;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.internalapi.masterdata.unit.UnitDescriptor;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.EntityConversionContext;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Date;

import org.springframework.stereotype.Component;

@Component
public class ResultAttributeConverter extends
		AbstractEntityConverter<ResultAttribute<?>,
		com.weldatec.reflex.ras.api.assessment.result.attributes.ResultAttribute<?>, ResultAttributeConverter.ResultAttributeConversionContext> {

	@SuppressWarnings("unchecked")
	@Override
	public com.weldatec.reflex.ras.api.assessment.result.attributes.ResultAttribute<?> convert(
			ResultAttribute<?> attribute, ResultAttributeConversionContext conversionContext) {
		com.weldatec.reflex.ras.api.assessment.result.attributes.ResultAttribute<?> res = null;
		// Each branch hands off to the overload for that kind; the final else throws, so the label
		// lookup below is reached only for the five handled kinds.
		if(attribute instanceof BooleanResultAttribute) {
			res = this.doConvert((BooleanResultAttribute) attribute);
		} else if (attribute instanceof DateResultAttribute) {
			res = this.doConvert((DateResultAttribute) attribute, conversionContext);
		} else if (attribute instanceof NumberResultAttribute) {
			res = this.doConvert((NumberResultAttribute) attribute, conversionContext);
		} else if (attribute instanceof StringResultAttribute) {
			res = this.doConvert((StringResultAttribute) attribute);
		} else if (attribute instanceof KeyResultAttribute) {
			res = this.doConvert((KeyResultAttribute) attribute, conversionContext);
		} else {
			res = this.doConvert(attribute);
		}
		// The label comes from the descriptor found by attribute name and is translated with the
		// context's full placeholder collection, so every attribute converted with one context
		// sees the same placeholder values.
		ResultAttributeDescriptor descriptor = conversionContext.getKnowledgeBaseDescriptor().getResultAttribute(attribute.getName());
		String translation = TranslationService.translate(conversionContext.getLanguage().toString(),
				descriptor,
				conversionContext.getPlaceholders().toArray(new TranslationPlaceholder[] {}));
		res.setLabel(translation);
		return res;
	}
	
	/**
	 * Fallback for attribute kinds with no dedicated overload; it never returns and stops
	 * conversion of the whole result with an IllegalStateException.
	 */
	protected com.weldatec.reflex.ras.api.assessment.result.attributes.ResultAttribute<Serializable> doConvert(ResultAttribute<?> attribute) {
		throw new IllegalStateException(String.format("Cannot convert result attribute %s", attribute));
	}
	
	/**
	 * Boolean and string attributes need no knowledge base data: name and value are carried over
	 * as they are.
	 */
	protected com.weldatec.reflex.ras.api.assessment.result.attributes.BooleanResultAttribute doConvert(BooleanResultAttribute attribute) {
		return new com.weldatec.reflex.ras.api.assessment.result.attributes.BooleanResultAttribute(
				attribute.getName(), attribute.getValue());
	}
	
	protected com.weldatec.reflex.ras.api.assessment.result.attributes.DateResultAttribute doConvert(DateResultAttribute attribute,
			ResultAttributeConversionContext conversionContext) {
		// This reads the descriptor through the knowledge base's masterdata rather than the
		// context's descriptor, as determineResultAttributeUnit does.
		KnowledgeBaseDescriptor kbDesc = conversionContext.getKnowledgeBase().getMasterdata();
		ResultAttributeDescriptor resultAttributeDesc = kbDesc.getResultAttribute(attribute.getName());
		// The cast requires a date attribute to be declared with a date data type in masterdata;
		// any other data type fails here with a ClassCastException.
		DateDataTypeDescriptor dataTypeDesc = (DateDataTypeDescriptor) resultAttributeDesc.getDataType();
		// The Date value is taken as an instant and placed at UTC offset, so the API value always
		// carries a zero offset whatever the server zone.
		return new com.weldatec.reflex.ras.api.assessment.result.attributes.DateResultAttribute(
				attribute.getName(), this.map(dataTypeDesc.getPrecision()), ZonedDateTime.ofInstant(attribute.getValue().toInstant(),
						ZoneOffset.UTC));
	}
	
	private DateVariable.Precision map(DateDataTypeDescriptor.Precision precision) {
		// Precision is mapped by constant name, so both enums must keep matching names; a name
		// missing from DateVariable.Precision makes valueOf throw IllegalArgumentException.
		return DateVariable.Precision.valueOf(precision.name());
	}
	
	protected com.weldatec.reflex.ras.api.assessment.result.attributes.KeyResultAttribute doConvert(KeyResultAttribute attribute,
			ResultAttributeConversionContext conversionContext) {
		Language language = conversionContext.getLanguage();
		String value = attribute.getValue();
		String valueTranslation = value;
		// The attribute value is used as a message key; when no message descriptor exists for it,
		// the raw key is kept as the display value.
		MessageDescriptor translationDescriptor = conversionContext.getKnowledgeBaseDescriptor().getMessageDescriptor(value);
		if (translationDescriptor != null) {
			valueTranslation = TranslationService.translate(language.toString(), translationDescriptor,
					conversionContext.getPlaceholders().toArray(new TranslationPlaceholder[] {}));
		}
		// The API attribute keeps both the translated text and the original key, so clients can
		// show one and match on the other.
		return new com.weldatec.reflex.ras.api.assessment.result.attributes.KeyResultAttribute(
				attribute.getName(), valueTranslation, value);
	}
	
	protected com.weldatec.reflex.ras.api.assessment.result.attributes.StringResultAttribute doConvert(StringResultAttribute attribute) {
		String value = attribute.getValue();
		return new com.weldatec.reflex.ras.api.assessment.result.attributes.StringResultAttribute(
				attribute.getName(), value);
	}
	
	protected com.weldatec.reflex.ras.api.assessment.result.attributes.NumberResultAttribute doConvert(NumberResultAttribute attribute,
			ResultAttributeConversionContext conversionContext) {
		Unit unit = this.determineResultAttributeUnit(attribute.getName(), conversionContext);
		return new com.weldatec.reflex.ras.api.assessment.result.attributes.NumberResultAttribute(
				attribute.getName(), attribute.getValue(), unit);
	}
	
	/**
	 * Public so other code can ask for an attribute's unit without converting the attribute
	 * itself.
	 */
	public Unit determineResultAttributeUnit(String raName, ResultAttributeConversionContext context) {
		KnowledgeBaseDescriptor masterdata = context.getKnowledgeBase().getMasterdata();
		ResultAttributeDescriptor raDescriptor = masterdata.getResultAttribute(raName);
		// Unlike the date path, a missing descriptor here fails with an IllegalStateException
		// naming the attribute.
		Preconditions.checkState(raDescriptor != null, "ResultAttribute '%s' could not be found in KnowledgeBase", raName);
		if (raDescriptor.getDataType() instanceof NumberDataTypeDescriptor) {
			NumberDataTypeDescriptor dataType = (NumberDataTypeDescriptor) raDescriptor.getDataType();
			// An attribute whose unit is OneUnit.ONE gets no unit at all, the same as an attribute
			// whose data type is not numeric.
			if (dataType.getUnit().equals(OneUnit.ONE)) {
				return null;
			}
			// The unit's display name is translated without placeholders, unlike labels and key
			// values.
			UnitDescriptor unitDescriptor = context.getKnowledgeBaseDescriptor().getUnitDescriptor(dataType.getUnit());
			String unitTranslation = TranslationService.translate(context.getLanguage().toString(), unitDescriptor);
			// The result carries the unit's internal name plus its translation; the third argument
			// is always null here.
			return new Unit(dataType.getUnit().getName(), unitTranslation, null);
		}
		return null;
	}
	
	/**
	 * Built once per result by the result converter and reused for each of that result's
	 * attributes.
	 */
	public static class ResultAttributeConversionContext implements EntityConversionContext {
		
		private final KnowledgeBase knowledgeBase;
		
		private final KnowledgeBaseDescriptor knowledgeBaseDescriptor;
		
		private final Language language;
		
		private final Optional<String> scenarioId;
		
		private final Collection<TranslationPlaceholder> placeholders;

		public ResultAttributeConversionContext(KnowledgeBase knowledgeBase,
				KnowledgeBaseDescriptor knowledgeBaseDescriptor, Language language, String scenarioId,
				Collection<TranslationPlaceholder> placeholders) {
			super();
			this.knowledgeBase = knowledgeBase;
			this.knowledgeBaseDescriptor = knowledgeBaseDescriptor;
			this.language = language;
			// A null scenario id becomes an absent Guava Optional, so callers of getScenarioId
			// never receive null.
			this.scenarioId = Optional.fromNullable(scenarioId);
			// The collection is kept as passed in, so the same placeholder list given here is the
			// one every translation made with this context reads.
			this.placeholders = placeholders;
		}

		public Optional<String> getScenarioId() {
			return scenarioId;
		}

		public Collection<TranslationPlaceholder> getPlaceholders() {
			return placeholders;
		}

		public KnowledgeBase getKnowledgeBase() {
			return this.knowledgeBase;
		}

		public Language getLanguage() {
			return this.language;
		}

		public KnowledgeBaseDescriptor getKnowledgeBaseDescriptor() {
			return this.knowledgeBaseDescriptor;
		}
		
	}

}
