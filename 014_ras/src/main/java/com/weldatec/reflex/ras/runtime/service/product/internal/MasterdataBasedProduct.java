/*
 * Presents a masterdata product descriptor as a public product type. Numeric limits and selection
 * lists are read from the descriptor's product attributes by a fixed attribute name on every call.
 * One shared lookup serves the integer, float and multi-selection getters, and each returns null
 * when the attribute is absent, has another data type or has no value. Names come from a
 * translation table whose row for this product holds the product names and whose other rows hold
 * the cover names. Whether the product is a rider is decided by the caller and only stored here.
 */
package com.weldatec.reflex.ras.runtime.service.product.internal;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.Table;
import com.weldatec.reflex.ras.api.product.CoverType;
import com.weldatec.reflex.ras.api.product.ProductType;
import com.weldatec.reflex.ras.api.product.cdi.data.FloatSlot;
import com.weldatec.reflex.ras.api.product.cdi.data.IntegerSlot;
import com.weldatec.reflex.ras.api.product.cdi.meta.FloatType;
import com.weldatec.reflex.ras.api.product.cdi.meta.IntType;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.LiteralDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceCoverDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.ProductAttributeDescriptor;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Simple service-internal data holder object
 */
final class MasterdataBasedProduct implements ProductType {

    private final InsuranceProductDescriptor productDescriptor;
    /**
     * Rows are keyed by product or cover name and columns by language; the service fills one such
     * table for each product.
     */
    private final Table<String, Language, String> nameTranslations;
    /**
     * Set by the service when any product in the knowledge base lists this product's name as a
     * rider.
     */
    private final boolean isRider;

    MasterdataBasedProduct(InsuranceProductDescriptor productDescriptor,
            Table<String, Language, String> nameTranslations, boolean isRider) {
        this.productDescriptor = productDescriptor;
        this.nameTranslations = nameTranslations;
        this.isRider = isRider;
    }

    @Override
    public String getProductTypeId() {
        return productDescriptor.getName();
    }

    @Override
    public boolean isRider() {
        return isRider;
    }

    @Override
    public boolean isMainCover() {
        // Always the negation of the rider flag, so every product is exactly one of main cover or
        // rider.
        return !isRider;
    }

    @Override
    public IntegerSlot getMinAgeAtExpiration() {
        // Attribute names are matched exactly against the attribute descriptor names; a missing or
        // non-numeric attribute yields null, not zero.
        return getIntegerProductAttribute("MinimumAgeAtExpiration");
    }

    @Override
    public IntegerSlot getMaxAgeAtExpiration() {
        return getIntegerProductAttribute("MaximumAgeAtExpiration");
    }

    @Override
    public FloatSlot getMinInsuredSum() {
        return getFloatProductAttribute("MinSumInsured");
    }

    @Override
    public FloatSlot getMaxInsuredSum() {
        return getFloatProductAttribute("MaxSumInsured");
    }

    @Override
    public IntegerSlot getMinDuration() {
        return getIntegerProductAttribute("MinDuration");
    }

    @Override
    public IntegerSlot getMaxDuration() {
        return getIntegerProductAttribute("MaxDuration");
    }

    @Override
    public Collection<String> getQuestionScenarios() {
        return productDescriptor.getAvailableQuestionScenarioIds().stream().map(Utils.toQuestionScenarioId())
                .collect(Collectors.toList());
    }

    /**
     * @deprecated use getTypesOfRiskCovered() instead
     */
    @Deprecated
    @Override
    public String getTypeOfRiskCovered() {
        // Uses only the first insured cover in the collection's iteration order, and
        // iterator().next() throws NoSuchElementException when the product has no covers.
        return productDescriptor.getInsuredCovers().iterator().next()
                .getTypeOfRiskCovered().getName();
    }

    @Override
    public Collection<String> getTypesOfRiskCovered() {
        // Gives one entry per insured cover, so two covers with the same risk type produce a
        // repeated entry in the list.
        return productDescriptor.getInsuredCovers().stream().map(Utils.toTorcId()).collect(Collectors.toList());
    }

    @Override
    public Collection<CoverType> getCoversIncluded() {
        // The default language is parsed from the descriptor's language name and handed to each
        // cover, which then reads its default name from its own row of the table.
        return productDescriptor.getInsuredCovers().stream()
                .map(Utils.toCoverTypes(Language.parse(productDescriptor.getDefaultLanguage().getName()),
                        nameTranslations))
                .collect(Collectors.toList());
    }

    @Override
    public Set<String> getMandatoryRiders() {
        // Riders not flagged optional count as mandatory. The LinkedHashSet keeps descriptor order
        // and drops repeated rider ids.
        Set<String> mandatoryRiders = productDescriptor.getRiders().stream()
                .filter(Predicate.not(Utils.riderIsOptional())).map(Utils.toRiderId())
                .collect(Collectors.toCollection(LinkedHashSet::new));
        return Collections.unmodifiableSet(mandatoryRiders);
    }

    @Override
    public Set<String> getOptionalRiders() {
        Set<String> optionalRiders = productDescriptor.getRiders().stream().filter(Utils.riderIsOptional())
                .map(Utils.toRiderId()).collect(Collectors.toCollection(LinkedHashSet::new));
        return Collections.unmodifiableSet(optionalRiders);
    }

    @Override
    public String getDefaultName() {
        // Null when this product's row has no entry for the default language, for example when the
        // default language is not among the available languages the service used to fill the
        // table.
        return getNameTranslations().get(Language.parse(productDescriptor.getDefaultLanguage().getName()));
    }

    @Override
    public Map<Language, String> getNameTranslations() {
        // row() gives a view of the table, and the wrapper makes it read-only; a product name with
        // no row yields an empty map.
        return Collections.unmodifiableMap(nameTranslations.row(productDescriptor.getName()));
    }

    @Override
    public IntegerSlot getMinAge() {
        return getIntegerProductAttribute("MinimumAge");
    }

    @Override
    public IntegerSlot getMaxAge() {
        return getIntegerProductAttribute("MaximumAge");
    }

    @Override
    public Set<String> getAllowedMotives() {
        // Returns null rather than an empty set when the attribute is missing, is not a selection,
        // is single-selection or has no values.
        return getMultiSelectionProductAttribute("AvailableInsuranceMotives");
    }

    @Override
    public Set<String> getRequiredFields() {
        return getMultiSelectionProductAttribute("RequiredFields");
    }

    @Override
    public Set<Language> getAvailableLanguages() {
        Set<Language> availableLanguages = productDescriptor.getAvailableLanguages().stream()
                .map(Utils.toRasApiLanguage()).collect(Collectors.toCollection(LinkedHashSet::new));
        return Collections.unmodifiableSet(availableLanguages);
    }

    @Override
    public Language getDefaultLanguage() {
        return Utils.toRasApiLanguage().apply(productDescriptor.getDefaultLanguage());
    }

    @Override
    public String getDefaultQuestionScenario() {
        return productDescriptor.getDefaultQuestionScenario().getName();
    }

    private IntegerSlot getIntegerProductAttribute(String attributeId) {
        // Both slot builders share this lookup and differ only in the slot type they wrap the
        // number in; for example a stored "65" becomes an IntegerSlot holding 65.
        BigDecimal value = getNumberProductAttributeValue(attributeId);
        if (value == null) {
            return null;
        }

        return new IntegerSlot(value, IntType.INTEGER);
    }

    private FloatSlot getFloatProductAttribute(String attributeId) {
        BigDecimal value = getNumberProductAttributeValue(attributeId);
        if (value == null) {
            return null;
        }

        return new FloatSlot(value, FloatType.FLOAT);
    }

    private BigDecimal getNumberProductAttributeValue(String attributeId) {
        // If several attributes share the name, findFirst picks the first in the descriptor's
        // order.
        Optional<ProductAttributeDescriptor> attribute = productDescriptor.getProductAttributes().stream()
                .filter(Utils.productWithId(attributeId)).findFirst();
        if (attribute.isPresent()) {
            AbstractDataTypeDescriptor dataType = attribute.get().getAssessmentVariable().getDataType();
            // An attribute whose assessment variable is not numeric yields null even when it
            // carries a value.
            if (dataType instanceof NumberDataTypeDescriptor) {
                LiteralDescriptor literal = attribute.get().getValue();
                if (literal != null && literal.getValue() != null) {
                    return new BigDecimal(literal.getValue());
                }
            }
        }

        return null;
    }

    /**
     * Package-private because the service also reads the SupportedCurrencies attribute through
     * this method.
     */
    Set<String> getMultiSelectionProductAttribute(String attributeId) {
        Optional<ProductAttributeDescriptor> attribute = productDescriptor.getProductAttributes().stream()
                .filter(Utils.productWithId(attributeId)).findFirst();
        if (attribute.isPresent()) {
            AbstractDataTypeDescriptor dataType = attribute.get().getAssessmentVariable().getDataType();
            if (dataType instanceof SelectionDataTypeDescriptor) {
                LiteralDescriptor literal = attribute.get().getValue();
                // The null check is on getValues, which is returned for
                // multi-selection.
                if (literal != null && literal.getValues() != null) {
                	// Single-selection attributes give null even when values are present, so only
                	// multi-selection lists reach callers.
                	if(!((SelectionDataTypeDescriptor) dataType).isSingleSelection()) {
                		// The literal's set is handed back without the read-only wrapper that the
                		// other set getters apply.
                		return literal.getValues();
                	}
                }
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MasterdataBasedProduct other = (MasterdataBasedProduct) obj;
        // The rider flag and the whole translation table take part in equality as well as the
        // descriptor, and the hash code uses the same three.
        return Objects.equal(productDescriptor, other.productDescriptor) && Objects.equal(isRider, other.isRider)
                && Objects.equal(nameTranslations, other.nameTranslations);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productDescriptor, isRider, nameTranslations);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", productDescriptor.getName()).toString();
    }
}
