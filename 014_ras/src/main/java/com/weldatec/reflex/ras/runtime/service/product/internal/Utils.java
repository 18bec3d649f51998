/*
 * Package-local helpers that return small predicates and mapping functions for the stream
 * pipelines of the product service and the product view. They match attributes by name, test
 * riders by their optional flag, turn descriptors into ids, languages and currencies, and wrap
 * covers with their translations.
 */
package com.weldatec.reflex.ras.runtime.service.product.internal;

import com.google.common.collect.Table;
import com.weldatec.reflex.ras.api.common.Currency;
import com.weldatec.reflex.ras.api.product.CoverType;
import com.weldatec.reflex.ras.api.product.ProductType;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.LanguageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.QuestionScenarioDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceCoverDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.ProductAttributeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.RiderDescriptor;

import java.util.function.Function;
import java.util.function.Predicate;

class Utils {

    static Predicate<ProductAttributeDescriptor> productWithId(String attributeId) {
        // Calls equals on the attribute's name, so an attribute descriptor with a null name throws
        // NullPointerException.
        return (ProductAttributeDescriptor input) -> input.getName().equals(attributeId);
    }

    static Predicate<RiderDescriptor> riderIsOptional() {
        return RiderDescriptor::isOptional;
    }

    static Function<QuestionScenarioDescriptor, String> toQuestionScenarioId() {
        return AbstractModelDescriptor::getName;
    }

    static Function<InsuranceCoverDescriptor, String> toTorcId() {
        return (InsuranceCoverDescriptor input) -> input.getTypeOfRiskCovered().getName();
    }

    static Function<InsuranceCoverDescriptor, CoverType> toCoverTypes(Language defaultLanguage,
            Table<String, Language, String> nameTranslations) {
        // Each cover receives only its own row of the table, keyed by language; a cover absent
        // from the table gets an empty map and so a null default name.
        return (InsuranceCoverDescriptor input) -> new MasterdataBasedCover(input, defaultLanguage,
                nameTranslations.row(input.getName()));
    }

    static Function<RiderDescriptor, String> toRiderId() {
        return AbstractModelDescriptor::getName;
    }

    static Function<LanguageDescriptor, Language> toRasApiLanguage() {
        // Parses the descriptor's name, the same way the product view parses its default language,
        // so both paths yield equal Language values.
        return (LanguageDescriptor input) -> Language.parse(input.getName());
    }

    static Function<String, Currency> toCurrency() {
        return Currency::getInstance;
    }

    static Function<MasterdataBasedProduct, ProductType> toProductType() {
        // The identity function, used only to widen the stream's element type to the public
        // interface.
        return (MasterdataBasedProduct input) -> input;
    }
}
