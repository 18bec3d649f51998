/*
 * Creates the product attributes of one insurance product in the risk profile of a Drools session
 * context. initProductAttributes first merges the attribute descriptors of all insured covers with
 * those of the product itself. For each merged descriptor it then deserializes the literal value
 * with the profile's locale and creates a typed variable matching the descriptor's data type. The
 * merge requires that a name defined more than once by the covers is overridden by the product;
 * otherwise initialization fails before any variable is created.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.RiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.LiteralDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StringDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceCoverDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.ProductAttributeDescriptor;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductAttributeInitializer {

    private static final Logger LOG = LoggerFactory.getLogger(ProductAttributeInitializer.class);

    private final DroolsSessionContext context;

    public ProductAttributeInitializer(DroolsSessionContext context) {
        this.context = context;
    }

    /**
     * Variables are created in the collected order. An IllegalStateException from the merge stops
     * the method before the first variable exists.
     */
    public void initProductAttributes(InsuranceProductDescriptor productData, InsuranceProduct product) {
        Collection<ProductAttributeDescriptor> attributes = collectAttributes(productData);
        for (ProductAttributeDescriptor attribute : attributes) {
            initProductAttribute(attribute, product);
        }
    }

    /**
     * Returns one descriptor per attribute name, in HashMap order. Example: covers C1 and C2 both
     * define 'rate' and C1 alone defines 'limit', so 'rate' is flagged. If the product defines
     * 'rate', the flag is cleared and the product's descriptor wins, while 'limit' keeps C1's
     * descriptor. If the product does not define 'rate', an IllegalStateException lists [rate].
     */
    private Collection<ProductAttributeDescriptor> collectAttributes(InsuranceProductDescriptor product) {
        Map<String, ProductAttributeDescriptor> attributes = new HashMap<>();
        Set<String> attributesThatNeedOverwrite = new HashSet<>();

        // first add product attributes of covers, if the same name appears in two covers of
        // one product, the product itself must overwrite this attribute
        for (InsuranceCoverDescriptor cover : product.getInsuredCovers()) {
            for (ProductAttributeDescriptor attribute : cover.getProductAttributes()) {
                String attributeName = attribute.getName();
                if (attributes.containsKey(attributeName)) {
                    LOG.debug(
                        "At least two covers combined in a product define the same product attribute '{}'. Requires overwrite by product '{}'.",
                        attributeName, product.getName());
                    attributesThatNeedOverwrite.add(attributeName);
                }
                // A later cover's descriptor replaces an earlier one. The name is also flagged
                // when a single cover lists it twice.
                attributes.put(attributeName, attribute);
            }
        }

        // finally add product attributes from the product and overwrite if required
        for (ProductAttributeDescriptor attribute : product.getProductAttributes()) {
            String attributeName = attribute.getName();
            if (attributes.containsKey(attributeName)) {
                LOG.debug("Product '{}' overwrites the product attribute '{}'.", product.getName(), attributeName);
                attributesThatNeedOverwrite.remove(attributeName);
            }
            // Product attributes always win, whether the name came from one cover, from several
            // covers or from no cover at all.
            attributes.put(attributeName, attribute);
        }


        if (!attributesThatNeedOverwrite.isEmpty()) {
            throw new IllegalStateException("Product '" + product.getName() + "' fails to overwrite the following attributes: "
                    + attributesThatNeedOverwrite);
        }

        return attributes.values();
    }

    /**
     * The risk profile is fetched from the context on each call. The deserialized value's Java
     * type must fit the branch chosen by the data type: Boolean, String, BigDecimal, Date, String
     * or Set<String>. Otherwise the cast throws ClassCastException.
     */
    private void initProductAttribute(ProductAttributeDescriptor attribute, InsuranceProduct product) {
        RiskProfile riskProfile = context.getRiskProfile();
        String attributeName = attribute.getName();
        LiteralDescriptor literal = attribute.getValue();
        AbstractDataTypeDescriptor dataType = attribute.getAssessmentVariable().getDataType();

        // deserialize
        Object value = new LiteralMapper(riskProfile.getLocale()).deserializeLiteral(literal, dataType);

        if (dataType instanceof BooleanDataTypeDescriptor) {
            BooleanVariable variable = riskProfile.createBooleanProductAttribute(attributeName, product);
            variable.setValue((Boolean) value);
        } else if (dataType instanceof StringDataTypeDescriptor) {
            StringVariable variable = riskProfile.createStringProductAttribute(attributeName, product);
            variable.setValue((String) value);
        } else if (dataType instanceof NumberDataTypeDescriptor) {
            NumberDataTypeDescriptor numberDataType = (NumberDataTypeDescriptor) dataType;
            NumberVariable variable = riskProfile.createNumberProductAttribute(attributeName, product,
                numberDataType.getInternalPrecision(), numberDataType.getDisplayPrecision(), numberDataType.getRoundingMode());
            BigDecimal numberValue = (BigDecimal) value;
            numberValue = numberValue.setScale(numberValue.scale(), numberDataType.getRoundingMode());
            variable.setValue(numberValue);
        } else if (dataType instanceof DateDataTypeDescriptor) {
            DateDataTypeDescriptor dateDataType = (DateDataTypeDescriptor) dataType;
            DateVariable variable = riskProfile.createDateProductAttribute(attributeName, product, convertDatePrecision(dateDataType.getPrecision()),
                convertDateRoundingMode(dateDataType.getRoundingMode()));
            variable.setValue((Date) value);
        } else if (dataType instanceof SelectionDataTypeDescriptor) {
            // The selection descriptor decides between single and multiple selection. In both
            // branches the options are copied into a LinkedHashSet, which keeps the descriptor's
            // order and drops duplicate option strings.
            if (((SelectionDataTypeDescriptor) dataType).isSingleSelection()) {
                SelectionDataTypeDescriptor selectionDataType = (SelectionDataTypeDescriptor) dataType;
                LinkedHashSet<String> options = new LinkedHashSet<>(selectionDataType.getOptionsAsStrings());
                SingleSelectionVariable selectionVariable = riskProfile.createSingleSelectionProductAttribute(attributeName, product,
                    options);
                selectionVariable.setValue((String) value);
            } else {
                SelectionDataTypeDescriptor selectionDataType = (SelectionDataTypeDescriptor) dataType;
                LinkedHashSet<String> options = new LinkedHashSet<>(selectionDataType.getOptionsAsStrings());
                MultipleSelectionVariable selectionVariable = riskProfile.createMultipleSelectionProductAttribute(attributeName, product,
                    options);
                selectionVariable.setValue((Set<String>) value);
            }
        } else {
            // Any other descriptor subclass is rejected, so a new data type needs its own branch
            // here.
            throw new UnsupportedOperationException("Cannot initialize product attribute '" + attributeName + "' of type '"
                    + dataType.getClass().getSimpleName() + "'");
        }
    }

    /**
     * Date precision and rounding are mapped by enum constant name, so each pair of enums must use
     * identical names. A name with no counterpart makes valueOf throw IllegalArgumentException.
     */
    private DatePrecision convertDatePrecision(DateDataTypeDescriptor.Precision precision) {
        return DatePrecision.valueOf(precision.name());
    }

    private DateRounding convertDateRoundingMode(DateDataTypeDescriptor.RoundingMode roundingMode) {
        return DateRounding.valueOf(roundingMode.name());
    }

}
