/*
 * Checks an assessment request against insurer master data and reports every semantic problem at
 * once rather than stopping at the first. validate() walks the request in a fixed order: products
 * and their riders, then language, assessment factors, and finally each variable instance. Each
 * check appends to the shared errors list, and the list is thrown as one
 * RequestValidationException at the end. Structural nulls are different: Guava checkNotNull throws
 * immediately, and any errors collected so far are dropped. Variables are checked for scope,
 * existence, and type, and list and structure values recurse into their element or member
 * descriptors.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.assessment.RequestValidationException;
import com.weldatec.reflex.ras.api.assessment.variable.SelectionOption;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorSearchVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.BooleanAssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.DateAssessmentVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.ListVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.MultipleSelectionVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.NumberVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.NumberWithUnitVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.SingleSelectionVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.StringVariableInstance;
import com.weldatec.reflex.ras.api.assessment.variable.instance.StructVariableInstance;
import com.weldatec.reflex.ras.api.product.InsuranceProduct;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentRequest;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AssessmentFactorSearchDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StringDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StructureDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class performing semantic validation of an AssessmentRequest against the masterdata of an insurer. Validation errors will be collected in an internal error list.
 * <p>
 * Validates the {@link InsuranceProduct}s, {@link AssessmentFactor}s and any {@link AssessmentVariableInstance} encountered in the request against the underlying
 * {@link KnowledgeBase}.
 */
public class AssessmentRequestValidator {
    /**
     * Local reference for the current {@link KnowledgeBase}
     */
    private final KnowledgeBaseDescriptor masterData;
    /**
     * Local reference to the current {@link AssessmentRequest}
     */
    private final AssessmentRequest request;
    /**
     * Internal error list, to which validation errors will be collected.
     */
    private final List<RequestValidationException.ValidationError> errors = new LinkedList<>();

    /**
     * Constructor of the {@link AssessmentRequestValidator}.
     *
     * @param request    the assessment request to validate
     * @param masterData the knowledge base to validate against
     */
    public AssessmentRequestValidator(final AssessmentRequest request, final KnowledgeBaseDescriptor masterData) {
        // No null checks happen here; a null request is only caught when validate() runs, and a
        // null masterData fails at its first lookup.
        this.request = request;
        this.masterData = masterData;
    }

    /**
     * Adds an error for the request validation.
     *
     * @param error the exception
     */
    protected final void addError(final RequestValidationException.ValidationError error) {
        // Gives subclasses a way to add to the same list the private checks use, so their errors
        // are thrown together at the end of validate(). Only the unit check in this class calls
        // it; the other checks write to errors directly.
        this.errors.add(error);
    }

    /**
     * Triggers the validation of this {@link AssessmentRequest}.
     */
    public void validate() {
        // errors is never cleared, so calling validate() a second time on the same instance
        // reports the first run's errors again along with any new ones.
        Preconditions.checkNotNull(this.request, "'request' must not be null");

        // Products are checked before the risk profile null check, so a request with a null risk
        // profile still has its product errors collected before the NullPointerException discards
        // them.
        this.validateInsuranceProducts(this.request.getInsuranceProductIds());

        // The three remaining steps all read the risk profile, so it must be non-null from here
        // on.
        Preconditions.checkNotNull(this.request.getRiskProfile(), "'riskProfile' must not be null");

        // Language is validated before factors and variables, so its error comes first in the
        // thrown list; the LinkedList keeps errors in insertion order.
        this.validateLanguage();
        this.validateAssessmentFactors(this.request.getRiskProfile().getAssessmentFactors());
        this.validateAssessmentVariables(this.request.getRiskProfile().getAssessmentVariables());

        // Collected errors surface only here, as one exception carrying all of them; with no
        // errors the method returns normally.
        if (!this.errors.isEmpty()) {
            throw new RequestValidationException(this.errors);
        }
    }

    /**
     * Validates the given insurance products.
     *
     * @param insuranceProductIds the Ids of the insurance products to validate
     */
    private void validateInsuranceProducts(final Collection<Identifier<InsuranceProduct>> insuranceProductIds) {
        // The duplicate scan runs before the per-element null checks. HashSet accepts null, so a
        // null element is only rejected in the second loop, after any duplicate errors were added.
        Preconditions.checkNotNull(insuranceProductIds, "'insuranceProductIds' must not be null");

        // A product listed n times yields n-1 duplicate entries. For [A, B, A, A], getDuplicates
        // returns [A, A], so two MultipleSelectionOfProduct errors are recorded for A.
        for (final Identifier<InsuranceProduct> duplicateProduct : this.getDuplicates(insuranceProductIds)) {
            this.errors.add(
                    RequestValidationException.MultipleSelectionOfProduct.create("Duplicate product %s in request", duplicateProduct.getValue()));
        }

        // Each product is checked independently: an undefined product adds an error but its riders
        // are still examined.
        for (final Identifier<InsuranceProduct> insuranceProduct : insuranceProductIds) {
            Preconditions.checkNotNull(insuranceProduct, "return value of getInsuranceProductIds() must not contain null elements");
            Preconditions.checkNotNull(insuranceProduct.getValue(), "insuranceProduct.getValue() must not return null");

            // Existence is tested by the raw identifier value, which is why getValue() must be
            // non-null just above.
            if (!this.masterData.hasInsuranceProduct(insuranceProduct.getValue())) {
                this.errors.add(RequestValidationException.UndefinedInsuranceProduct
                                        .create("InsuranceProduct with ID '%s' does not exist in KnowledgeBase", insuranceProduct.getValue()));
            }

            // Rider checks only look for duplicates within this product's rider list. Whether a
            // rider exists in master data is not checked here.
            this.validateRidersOfProduct(insuranceProduct);
        }
    }

    /**
     * Validates the Riders of the given {@link InsuranceProduct}
     *
     * @param insuranceProduct the {@link InsuranceProduct}
     */
    private void validateRidersOfProduct(final Identifier<InsuranceProduct> insuranceProduct) {
        // Riders are grouped per product by the request, so the same rider id under two different
        // products is not treated as a duplicate.
        final Collection<Identifier<InsuranceProduct>> productRiderIds = this.request.getRiderIds(insuranceProduct);

        // Reuses the product duplicate scan because riders are also Identifier<InsuranceProduct>.
        // The error names both the repeated rider and the owning product.
        for (final Identifier<InsuranceProduct> duplicateRider : this.getDuplicates(productRiderIds)) {
            this.errors.add(RequestValidationException.DuplicateSelectionOfRider
                                    .create("Duplicate rider %s on product %s in request", duplicateRider.getValue(), insuranceProduct.getValue()));
        }
    }

    /**
     * Returns a list of duplicate {@link InsuranceProduct} Ids from the given list.
     *
     * @param productIdentifiers product identifiers to check for duplicates
     *
     * @return List of Ids that were detected as duplicates in the request
     */
    private List<Identifier<InsuranceProduct>> getDuplicates(final Collection<Identifier<InsuranceProduct>> productIdentifiers) {
        // Relies on Identifier equality and hashCode: two identifier objects with the same value
        // count as duplicates only if Identifier defines equality that way.
        final HashSet<Identifier<InsuranceProduct>> filterSet = new HashSet<>();
        final List<Identifier<InsuranceProduct>> duplicateProducts = new ArrayList<>();

        for (final Identifier<InsuranceProduct> product : productIdentifiers) {
            // Set.add returns false when the element is already present, so every occurrence after
            // the first lands in the result. Entries are in encounter order and may repeat.
            if (!filterSet.add(product)) {
                duplicateProducts.add(product);
            }
        }

        // An empty input, or one without repeats, returns an empty list and the callers add no
        // errors.
        return duplicateProducts;
    }

    /**
     * Validates the requested language against the combination of selected products and riders. There must be a common language in the selected products and riders which the client
     * has selected the language from
     */
    private void validateLanguage() {
        // The language must be present even when no products are selected, although the
        // intersection check below is skipped in that case.
        Preconditions.checkNotNull(this.request.getLanguage(), "'getLanguage' must not be null");

        // With no products there is nothing to intersect, so any non-null language is accepted.
        if (!this.request.getInsuranceProductIds().isEmpty()) {
            final AvailableLanguageIntersection intersection = new AvailableLanguageIntersection(this.masterData, this.request);

            // An empty intersection produces only the missing-common-language error. The else
            // branch ensures the selected language is not also reported as invalid in that case.
            if (intersection.isEmpty()) {
                this.errors.add(RequestValidationException.MissingCommonLanguageInProductRiderCombination
                                        .create(
                                                "The given combination of InsuranceProducts and Riders is invalid, as there is no common available language. Make sure "
                                                        + "that all Products, mandatory and optional Riders in the request do at least have one common available language."));

            } else if (!intersection.contains(this.request.getLanguage())) {
                // The message lists the intersection via its toString so the client sees which
                // languages the product and rider combination allows.
                this.errors.add(RequestValidationException.InvalidLanguageSelected
                                        .create(
                                                "Language '%s' cannot be assessed as it is not a valid available language. Possible available languages for the given "
                                                        + "InsuranceProduct, mandatory and optional Rider combination are: %s",
                                                this.request.getLanguage(), intersection.toString()));
            }
        }
    }

    /**
     * Executes the validation of the {@link AssessmentFactor}s contained inside this request.
     *
     * @param assessmentFactors the assessment factors to validate
     */
    private void validateAssessmentFactors(final Collection<AssessmentFactor> assessmentFactors) {
        // Factors are only checked for existence by id; null elements or ids abort validation
        // instead of being collected.
        Preconditions.checkNotNull(assessmentFactors, "'getAssessmentFactors' must not be null");

        for (final AssessmentFactor assessmentFactor : assessmentFactors) {
            Preconditions.checkNotNull(assessmentFactor, "return value of getAssessmentFactors() must not contain null elements");
            Preconditions.checkNotNull(assessmentFactor.getId(), "assessmentFactor.getId() must not return null");

            // Each unknown factor id adds one error. A factor listed twice is checked twice, and
            // duplicates are not detected here.
            if (!this.masterData.hasAssessmentFactor(assessmentFactor.getId())) {
                this.errors.add(RequestValidationException.UndefinedAssessmentFactor
                                        .create("AssessmentFactor with ID '%s' does not exist in KnowledgeBase", assessmentFactor.getId()));
            }
        }
    }

    /**
     * Validates the given {@link AssessmentVariableInstance} collection with the {@link KnowledgeBase} of the current {@link AssessmentRequestValidator}.
     *
     * @param assessmentVariables the variables to validate
     */
    private void validateAssessmentVariables(final Collection<AssessmentVariableInstance<?>> assessmentVariables) {
        // These null checks must pass before validateVariable because validateScope switches on
        // the scope type, and a switch on a null enum throws.
        Preconditions.checkNotNull(assessmentVariables, "'getAssessmentVariables' must not be null");

        for (final AssessmentVariableInstance<?> assessmentVariableInstance : assessmentVariables) {
            // Checks the instance itself, not its id, whatever the message says.
            Preconditions.checkNotNull(assessmentVariableInstance, "id of AssessmentVariable must not be null");

            Preconditions.checkNotNull(assessmentVariableInstance.getScope(), "scope of AssessmentVariable must not be null");
            Preconditions.checkNotNull(assessmentVariableInstance.getScope().getScopeType(), "scopeType of AssessmentVariable must not be null");

            // Goes through the one-argument overload, which adds scope and master data lookup;
            // nested list and structure elements later use only the two-argument overload.
            this.validateVariable(assessmentVariableInstance);
        }
    }

    /**
     * Validates the given {@link AssessmentVariableInstance}.
     *
     * @param variable the variable to validate
     */
    private void validateVariable(final AssessmentVariableInstance<?> variable) {
        // Scope is validated before existence, so an unknown variable can receive scope errors as
        // well as the UndefinedVariable error below. validateScope tolerates a missing descriptor
        // by skipping its global and non-global checks.
        this.validateScope(variable);

        // A null descriptor means the id is unknown; type checks are then skipped entirely because
        // there is no declared type to compare against.
        final AssessmentVariableDescriptor variableDescriptor = this.getVariableMasterdata(variable);
        if (variableDescriptor == null) {
            this.errors.add(
                    RequestValidationException.UndefinedVariable.create("Variable '%s' does not exist in KnowledgeBase", variable.getVariableId()));
        } else {
            // Hands off to the overload that compares the instance's runtime class with the
            // declared data type.
            this.validateVariable(variable, variableDescriptor);
        }
    }

    /**
     * Resolves the {@link AssessmentVariableDescriptor} for the given {@link AssessmentVariableInstance}.
     *
     * @param variable the {@link AssessmentVariableDescriptor}
     *
     * @return the {@link AssessmentVariableDescriptor} or null, if the {@link AssessmentVariableInstance} cannot be found in the {@link KnowledgeBase}
     */
    private AssessmentVariableDescriptor getVariableMasterdata(final AssessmentVariableInstance<?> variable) {
        // Returns whatever the master data yields for the variable id; the caller treats null as
        // not defined.
        return this.masterData.getAssessmentVariable(variable.getVariableId());
    }

    /**
     * Validates the given {@link AssessmentVariableInstance} in combination with the {@link AssessmentVariableDescriptor} in the {@link KnowledgeBase}.
     *
     * @param variable           the variable to validate
     * @param variableDescriptor the masterdata variable descriptor
     */
    private void validateVariable(final AssessmentVariableInstance<?> variable, final AssessmentVariableDescriptor variableDescriptor) {
        // A calculated variable gets exactly one error and no type check, because the else-if
        // chain stops here. The same rule applies to list elements and structure members, since
        // they also pass through this overload.
        if (variableDescriptor.isCalculated()) {
            this.errors.add(RequestValidationException.CalculatedVariableAnswered
                                    .create("Variable '%s' is defined as calculated Variable in knowledgebase but was provided by the client",
                                            variable.getVariableId()));
        }

        else if (variable instanceof AssessmentFactorSearchVariableInstance) {
            // The instanceof chain takes the first matching branch, so a new instance type whose
            // class extends one already listed must be placed before that supertype to reach its
            // own check.
            this.validateAssessmentFactorSearchVariable((AssessmentFactorSearchVariableInstance)variable, variableDescriptor.getDataType());
        }

        else if (variable instanceof BooleanAssessmentVariableInstance) {
            this.validateBooleanVariable((BooleanAssessmentVariableInstance)variable, variableDescriptor.getDataType());
        }

        else if (variable instanceof DateAssessmentVariableInstance) {
            this.validateDateVariable((DateAssessmentVariableInstance)variable, variableDescriptor.getDataType());
        }

        else if (variable instanceof ListVariableInstance) {
            this.validateListVariable((ListVariableInstance)variable, variableDescriptor.getDataType());
        }

        else if (variable instanceof MultipleSelectionVariableInstance) {
            this.validateMultipleSelectionVariable((MultipleSelectionVariableInstance)variable, variableDescriptor.getDataType());
        }

        else if (variable instanceof NumberVariableInstance) {
            this.validateNumberVariable((NumberVariableInstance)variable, variableDescriptor.getDataType());
        }

        else if (variable instanceof NumberWithUnitVariableInstance) {
            // Unlike its siblings this branch receives the whole descriptor, because unit
            // validation needs the descriptor's available units and not just its data type.
            this.validateNumberWithUnitVariable((NumberWithUnitVariableInstance)variable, variableDescriptor);
        }

        else if (variable instanceof SingleSelectionVariableInstance) {
            this.validateSingleSelectionVariable((SingleSelectionVariableInstance)variable, variableDescriptor.getDataType());
        }

        else if (variable instanceof StringVariableInstance) {
            this.validateStringVariable((StringVariableInstance)variable, variableDescriptor.getDataType());
        }

        else if (variable instanceof StructVariableInstance) {
            this.validateStructVariable((StructVariableInstance)variable, variableDescriptor.getDataType());
        }

        else {
            // Reached only when the instance class matches none of the branches above; the error
            // reports the simple class name.
            this.errors.add(RequestValidationException.UndefinedVariableType
                                    .create("Variable '%s' is of unsupported type '%s'", variable.getId(), variable.getClass().getSimpleName()));
        }
    }

    /**
     * Validates the scope of the given {@link AssessmentVariableInstance}.
     *
     * @param assessmentVariableInstance the variable to validate
     */
    private void validateScope(final AssessmentVariableInstance<?> assessmentVariableInstance) {
        // Looks up the same descriptor that validateVariable fetches again afterwards. Null here
        // only disables the global and non-global comparisons; the unknown-variable error is added
        // later by the caller.
        final AssessmentVariableDescriptor variableDescriptor = this.masterData.getAssessmentVariable(assessmentVariableInstance.getVariableId());

        // Each scope type has two independent checks, so one variable can add up to two scope
        // errors.
        switch (assessmentVariableInstance.getScope().getScopeType()) {
            case ASSESSMENTFACTOR:

                // A factor-scoped instance is wrong if master data marks the variable as global.
                if (variableDescriptor != null && variableDescriptor.isGlobal()) {
                    this.errors.add(RequestValidationException.InvalidVariableScope
                                            .create("Client provided variable '%s' as factor scoped variable but variable is defined as global variable in the "
                                                            + "KnowledgeBase", assessmentVariableInstance.getVariableId()));
                }

                // getId() is a Guava Optional; orNull turns an absent id into null so checkNotNull
                // aborts validation. A missing factor scope id is therefore a thrown
                // NullPointerException, not a collected error.
                final String factorId = Preconditions.checkNotNull(assessmentVariableInstance.getScope().getId().orNull(),
                                                                   "scope id of AssessmentVariable must not be null in case of AssessmentFactors scope");

                // The scope id must name an assessment factor known to master data. It does not
                // have to be one of the factors listed in this request.
                if (!this.masterData.hasAssessmentFactor(factorId)) {
                    this.errors.add(RequestValidationException.InvalidVariableScope
                                            .create("AssessmentFactor with ID '%s' used as scope for AssessmentVariable '%s' does not exist in KnowledgeBase", factorId,
                                                    assessmentVariableInstance.getVariableId()));
                }
                break;
            case INSURANCEPRODUCT:

                // Mirrors the factor case: a product-scoped instance is rejected if the variable
                // is defined as global.
                if (variableDescriptor != null && variableDescriptor.isGlobal()) {
                    this.errors.add(RequestValidationException.InvalidVariableScope
                                            .create("Client provided variable '%s' as product scoped variable but variable is defined as global variable in the "
                                                            + "KnowledgeBase", assessmentVariableInstance.getVariableId()));
                }

                // An absent product scope id aborts validation here, just as an absent factor id
                // does above.
                final String productId = Preconditions.checkNotNull(assessmentVariableInstance.getScope().getId().orNull(),
                                                                    "scope id of AssessmentVariable must not be null in case of InsuranceProduct scope");

                // Checks against all master data products, not only those selected in the request.
                if (!this.masterData.hasInsuranceProduct(productId)) {
                    this.errors.add(RequestValidationException.InvalidVariableScope
                                            .create("InsuranceProduct with ID '%s' used as scope for AssessmentVariable '%s' does not exist in KnowledgeBase",
                                                    productId, assessmentVariableInstance.getVariableId()));
                }
                break;
            case GLOBAL:

                // The check is reversed here: a global-scoped instance is wrong when the
                // descriptor is present and not global.
                if (variableDescriptor != null && !variableDescriptor.isGlobal()) {
                    this.errors.add(RequestValidationException.InvalidVariableScope.create(
                            "Client provided variable '%s' as global variable but it is not defined as global variable in the KnowledgeBase",
                            assessmentVariableInstance.getVariableId()));
                }

                // A global scope must carry no id. If one is present, it is echoed in the error so
                // the client can see what was sent.
                if (assessmentVariableInstance.getScope().getId().isPresent()) {
                    this.errors.add(RequestValidationException.InvalidVariableScope
                                            .create("AssessmentVariable '%s' uses Global scope but client did provide a scope id '%s' for the variable",
                                                    assessmentVariableInstance.getVariableId(), assessmentVariableInstance.getScope().getId().get()));
                }

                break;
            default:
                // Any scope type added later must get its own case, otherwise every variable using
                // it aborts validation with this exception.
                throw new IllegalStateException(String.format("Scope of type '%s' not supported by AssessmentRequestValidator",
                                                              assessmentVariableInstance.getScope().getScopeType()));
        }
    }

    /**
     * Validates an {@link AssessmentFactorSearchVariableInstance}.
     *
     * @param variable            the variable to validate
     * @param dataTypeDescriptor the assigned data type for the variable
     */
    private void validateAssessmentFactorSearchVariable(final AssessmentFactorSearchVariableInstance variable,
                                                        final AbstractDataTypeDescriptor dataTypeDescriptor) {
        if (!(dataTypeDescriptor instanceof AssessmentFactorSearchDataTypeDescriptor)) {
            // Each simple type check compares only the descriptor's class. The literal names the
            // type the client sent, and the descriptor's name is reported as the expected type.
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "Search");
        }
    }

    /**
     * Adds a {@link RequestValidationException.InvalidVariableType} to the error list.
     *
     * @param id               the Id of the variable
     * @param expectedDataType expected data type
     * @param actualDataType   actual data type
     */
    private void addErrorWrongType(final AssessmentVariableId id, final String expectedDataType, final String actualDataType) {
        // The format arguments are ordered differently from the parameters: the client's type
        // fills the first '%s' and the expected type the second. For example, a Boolean instance
        // against a descriptor named X reads "passed by client as type 'Boolean' but is defined as
        // type 'X'".
        this.errors.add(RequestValidationException.InvalidVariableType.create(
                "Variable '%s' was passed by client as type '%s' but is defined as type '%s' in the KnowledgeBase", id.getVariableId(), actualDataType,
                expectedDataType));
    }

    /**
     * Validates a {@link BooleanAssessmentVariableInstance}.
     *
     * @param variable            the variable to validate
     * @param dataTypeDescriptor the assigned data type for the variable
     */
    private void validateBooleanVariable(final BooleanAssessmentVariableInstance variable, final AbstractDataTypeDescriptor dataTypeDescriptor) {
        // Only the declared type is compared; the boolean value itself is not inspected.
        if (!(dataTypeDescriptor instanceof BooleanDataTypeDescriptor)) {
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "Boolean");
        }
    }

    /**
     * Validates a {@link DateAssessmentVariableInstance}.
     *
     * @param variable            the variable to validate
     * @param dataTypeDescriptor the assigned data type for the variable
     */
    private void validateDateVariable(final DateAssessmentVariableInstance variable, final AbstractDataTypeDescriptor dataTypeDescriptor) {
        // Only the declared type is compared; the date value is not range-checked.
        if (!(dataTypeDescriptor instanceof DateDataTypeDescriptor)) {
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "Date");
        }
    }

    /**
     * Validates a {@link ListVariableInstance}.
     *
     * @param variable            the variable to validate
     * @param dataTypeDescriptor the assigned data type for the variable
     */
    private void validateListVariable(final ListVariableInstance variable, final AbstractDataTypeDescriptor dataTypeDescriptor) {
        // On a type mismatch the elements are not inspected, so a wrong list produces a single
        // error however many elements it has.
        if (!(dataTypeDescriptor instanceof ListDataTypeDescriptor)) {
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "List");
        }

        else {
            // getValue() must be non-null here, since the loop dereferences it directly.
            for (final AssessmentVariableInstance listElement : variable.getValue()) {
                final ListDataTypeDescriptor dataType = (ListDataTypeDescriptor)dataTypeDescriptor;
                // Every element is checked against the list's prototype descriptor, bypassing
                // scope validation and master data lookup. A calculated prototype therefore adds
                // one error per element, and nested lists or structures recurse through this same
                // overload.
                this.validateVariable(listElement, dataType.getPrototype());
            }
        }
    }

    /**
     * Validates a {@link MultipleSelectionVariableInstance}.
     *
     * @param variable            the variable to validate
     * @param dataTypeDescriptor the assigned data type for the variable
     */
    private void validateMultipleSelectionVariable(final MultipleSelectionVariableInstance variable, final AbstractDataTypeDescriptor dataTypeDescriptor) {
        // Multiple and single selection share SelectionDataTypeDescriptor; the selection mode is
        // distinguished below by a flag, not by class.
        if (!(dataTypeDescriptor instanceof SelectionDataTypeDescriptor)) {
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "MultiSelection");
        }

        else {
            final SelectionDataTypeDescriptor selectionDataType = (SelectionDataTypeDescriptor)dataTypeDescriptor;

            // A single-selection descriptor adds a wrong-type error, but the options are still
            // checked, so one variable can report both. The " (SingleSelection)" suffix tells the
            // client which mode was declared.
            if (selectionDataType.isSingleSelection()) {
                this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName() + " (SingleSelection)", "MultiSelection");
            }

            // A null value is accepted without any option check; only provided options are
            // validated.
            if (variable.getValue() != null) {
                for (final SelectionOption selectionOption : variable.getValue()) {
                    // The message is formatted on every iteration, even when the option is
                    // non-null. A null element aborts validation instead of being collected.
                    Preconditions.checkNotNull(selectionOption, String.format("Variable with id '%s' is invalid. Variable.getValue() must return an array that contains no "
                                                                                      + "null elements", variable.getVariableId()));

                    final String optionId = selectionOption.getId();
                    // Each invalid option adds its own error, so two bad options produce two
                    // errors. The outer quotes in the format combined with the "', '" separator
                    // render the valid options as a quoted list, e.g. 'x', 'y', using their string
                    // forms.
                    if (!selectionDataType.hasOptionWithId(optionId)) {
                        this.errors.add(RequestValidationException.InvalidSelectionOption
                                                .create("'%s' is not a valid selection option for variable '%s'. Valid options are: '%s'", optionId,
                                                        variable.getVariableId(), Joiner.on("', '").join(selectionDataType.getOptions())));
                    }
                }
            }
        }
    }

    /**
     * Validates a {@link NumberVariableInstance}.
     *
     * @param variable            the variable to validate.
     * @param dataTypeDescriptor the assigned data type for the variable
     */
    private void validateNumberVariable(final NumberVariableInstance variable, final AbstractDataTypeDescriptor dataTypeDescriptor) {
        // Plain numbers are only type-checked; no unit is validated here, unlike the with-unit
        // variant.
        if (!(dataTypeDescriptor instanceof NumberDataTypeDescriptor)) {
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "Number");
        }
    }

    /**
     * Validates a {@link NumberWithUnitVariableInstance}.
     *
     * @param variable           the variable to validate
     * @param variableDescriptor the masterdata variable descriptor
     */
    private void validateNumberWithUnitVariable(final NumberWithUnitVariableInstance variable, final AssessmentVariableDescriptor variableDescriptor) {
        // The NumberDataTypeDescriptor check below is what makes the cast in determineValidUnits
        // safe, which is why that call happens only in the else branch.
        final AbstractDataTypeDescriptor dataTypeDescriptor = variableDescriptor.getDataType();
        if (!(dataTypeDescriptor instanceof NumberDataTypeDescriptor)) {
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "Number");
        }

        else {
            // Three situations funnel into one flag so that exactly one InvalidUnit error is
            // added: a missing unit, an unknown unit name, and a known unit not allowed for this
            // variable.
            boolean error = false;

            final String providedUnit = variable.getUnit();

            // Computed before the unit is inspected because the error message needs the list of
            // valid units in every failure case.
            final Collection<Unit> validUnits = this.determineValidUnits(variableDescriptor);

            // A null or empty unit always fails, even when the valid set is empty; a unitless
            // answer is never accepted here.
            if (Strings.isNullOrEmpty(providedUnit)) {
                error = true;
            }

            else {
                // Unit.getUnit throws IllegalArgumentException for a name it cannot resolve; that
                // case is caught and treated as an invalid unit rather than letting it escape
                // validate().
                try {
                    final Unit unit = Unit.getUnit(providedUnit);
                    if (!validUnits.contains(unit)) {
                        error = true;
                    }

                } catch (final IllegalArgumentException e) {
                    error = true;
                }
            }

            // When validUnits is empty, every provided unit fails and the message ends with an
            // empty valid units list.
            if (error) {
                // Reports units by their getName value, which may differ from the raw string the
                // client provided in providedUnit.
                final Collection<String> unitIds = validUnits.stream().map(Unit::getName).collect(Collectors.toList());
                final String validUnitString = Joiner.on(", ").join(unitIds);

                this.addError(
                        RequestValidationException.InvalidUnit.create("'%s' is not a valid unit for variable '%s'. Valid units are: %s", providedUnit,
                                                                      variable.getId().getVariableId(), validUnitString));
            }
        }
    }

    /**
     * Collects the list of valid units of the given variable descriptor.
     *
     * @param variableDescriptor the variable descriptor
     *
     * @return a collection containing the valid units.
     */
    private Collection<Unit> determineValidUnits(final AssessmentVariableDescriptor variableDescriptor) {
        // Explicitly configured units take precedence; the data type's base unit is used only when
        // none are configured.
        final List<Unit> availableUnits = variableDescriptor.getAvailableUnits();

        // The caller has already verified that the data type is a NumberDataTypeDescriptor, so the
        // cast in this branch cannot fail on that path.
        if (availableUnits.isEmpty()) {
            final Unit baseUnit = ((NumberDataTypeDescriptor)variableDescriptor.getDataType()).getUnit();
            // A base unit equal to OneUnit.ONE with no configured units yields an empty set, so no
            // provided unit can match and every with-unit answer for this variable fails.
            if (baseUnit.equals(OneUnit.ONE)) {
                return Collections.emptyList();
            }
            // Otherwise the base unit alone is valid. For example, with no configured units and
            // base unit U, only a name that Unit.getUnit resolves to something equal to U passes.
            return Collections.singleton(baseUnit);

        } else {
            // The descriptor's list is returned as is; callers only read it through contains and
            // stream.
            return availableUnits;
        }
    }

    /**
     * Validates a {@link SingleSelectionVariableInstance}.
     *
     * @param variable           the variable to validate.
     * @param dataTypeDescriptor the assigned data type for the variable
     */
    private void validateSingleSelectionVariable(final SingleSelectionVariableInstance variable, final AbstractDataTypeDescriptor dataTypeDescriptor) {
        // Mirrors the multiple-selection check with the roles swapped: the descriptor class must
        // match, and the mode flag is checked separately.
        if (!(dataTypeDescriptor instanceof SelectionDataTypeDescriptor)) {
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "SingleSelection");
        }

        else {
            final SelectionDataTypeDescriptor selectionDataType = (SelectionDataTypeDescriptor)dataTypeDescriptor;

            // A multi-selection descriptor adds a wrong-type error, but the option below is still
            // validated.
            if (selectionDataType.isMultiSelection()) {
                this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName() + " (MultiSelection)", "SingleSelection");
            }

            // A null selection is allowed; otherwise the single option id must exist in the
            // descriptor, reported with the same quoted options list as the multiple-selection
            // case.
            if (variable.getValue() != null) {
                final String optionId = variable.getValue().getId();
                if (!selectionDataType.hasOptionWithId(optionId)) {
                    this.errors.add(RequestValidationException.InvalidSelectionOption
                                            .create("'%s' is not a valid selection option for variable '%s'. Valid options are: '%s'", optionId,
                                                    variable.getVariableId(), Joiner.on("', '").join(selectionDataType.getOptions())));
                }
            }
        }
    }

    /**
     * Validates a {@link StringVariableInstance}.
     *
     * @param variable            the variable to validate
     * @param dataTypeDescriptor the assigned data type for the variable
     */
    private void validateStringVariable(final StringVariableInstance variable, final AbstractDataTypeDescriptor dataTypeDescriptor) {
        // Only the declared type is compared; string content and length are not checked.
        if (!(dataTypeDescriptor instanceof StringDataTypeDescriptor)) {
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "String");
        }
    }

    /**
     * Validates a {@link StructVariableInstance}.
     *
     * @param variable           the variable to validate.
     * @param dataTypeDescriptor the assigned data type for the variable
     */
    private void validateStructVariable(final StructVariableInstance variable, final AbstractDataTypeDescriptor dataTypeDescriptor) {
        // On a type mismatch no members are examined, so one error covers the whole structure.
        if (!(dataTypeDescriptor instanceof StructureDataTypeDescriptor)) {
            this.addErrorWrongType(variable.getId(), dataTypeDescriptor.getName(), "Structure");
        }

        else {
            final StructureDataTypeDescriptor structureType = (StructureDataTypeDescriptor)dataTypeDescriptor;

            // Only members present in the value are visited; members defined in the descriptor but
            // absent from the request are not reported.
            for (final Map.Entry<String, ? extends AssessmentVariableInstance<?>> entry : variable.getValue().entrySet()) {
                final String memberId = entry.getKey();

                // Member ids are matched against the structure descriptor's own variable map, not
                // the global master data, and an unknown member is reported as UndefinedVariable.
                if (!structureType.getAssessmentVariables().containsKey(memberId)) {
                    this.errors.add(RequestValidationException.UndefinedVariable
                                            .create("Member '%s' of Structure '%s' does not exist in KnowledgeBase", memberId, variable.getVariableId()));
                }

                else {
                    final AssessmentVariableDescriptor memberVariable = structureType.getAssessmentVariables().get(memberId);
                    // Recurses through the two-argument overload, so members are checked for
                    // calculated status and type, with nested lists and structures validated to
                    // any depth, but without scope checks.
                    this.validateVariable(entry.getValue(), memberVariable);
                }
            }
        }
    }
}
