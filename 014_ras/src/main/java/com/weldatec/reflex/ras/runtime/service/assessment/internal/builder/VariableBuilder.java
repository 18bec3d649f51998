/*
 * Turns API-level assessment variable instances into internal Variable objects held by the
 * internal repository. The Factory looks up the variable's descriptor in the knowledge base and
 * creates a top-level builder, and build() picks a type-specific method by the instance's runtime
 * class. A top-level variable is fetched from the repository by its context and id. List elements
 * and struct members are instead created as new members through nested builders, which share the
 * parent's collaborators and keep a link to it for qualified ids. Numbers are converted into the
 * data type's base unit, and search answers are resolved to factors through search before they are
 * looked up in the repository.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.builder;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.api.assessment.InvalidAssessmentFactorException;
import com.weldatec.reflex.ras.api.assessment.Scope;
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
import com.weldatec.reflex.ras.api.search.AssessmentFactorSearchParameters;
import com.weldatec.reflex.ras.api.search.AssessmentFactorSearchResult;
import com.weldatec.reflex.ras.api.search.Paging;
import com.weldatec.reflex.ras.api.search.SearchService;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentRequest;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorReference;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.BooleanVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.DateVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.NumberVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StringVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StructureDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.values.units.OneUnit;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;
import com.weldatec.reflex.ras.internalapi.values.units.UnitConverters;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.AssessmentFactorReferenceImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.GlobalContextImpl;
import com.weldatec.reflex.ras.runtime.engine.search.SearchEngine;
import com.weldatec.reflex.ras.runtime.engine.search.SearchParameters;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.declarativestatement.KnowledgeBaseFormatProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Each builder handles exactly one instance and its descriptor; recursion into lists and structs
 * happens by creating child builders rather than reusing this one.
 */
public class VariableBuilder {

  private final KnowledgeBaseDescriptor kbDescriptor;
  private final AssessmentRequest request;
  private final AssessmentVariableDescriptor variableDescriptor;
  private final InternalApiRepository repo;
  /**
   * Null for a top-level builder. When set, it changes how the variable is obtained in
   * createCurrentVariable and makes getQualifiedVariableId prefix the parent's id.
   */
  private final VariableBuilder parentBuilder;
  private final AssessmentVariableInstance<?> instance;
  private final SearchService searchService;
  private final SearchEngine searchEngine;
  private final KnowledgeBase knowledgeBase;
  private final KnowledgeBaseFormatProvider kbFormatProvider;
  /**
   * Set only through withName, which buildListVariable uses for list elements. When absent,
   * createCurrentVariable falls back to the descriptor's name.
   */
  private Optional<String> name = Optional.absent();

  private VariableBuilder(KnowledgeBaseDescriptor kbDescriptor, KnowledgeBase knowledgeBase, SearchService searchService,
                          SearchEngine searchEngine, AssessmentRequest request, AssessmentVariableDescriptor variableDescriptor,
                          InternalApiRepository repo, AssessmentVariableInstance<?> instance, VariableBuilder parentBuilder) {
    this.kbDescriptor = kbDescriptor;
    this.knowledgeBase = knowledgeBase;
    this.request = request;
    this.variableDescriptor = variableDescriptor;
    this.repo = repo;
    this.instance = instance;
    this.parentBuilder = parentBuilder;
    this.searchService = searchService;
    this.searchEngine = searchEngine;
    // Built once per builder from the knowledge base descriptor and handed to the repository
    // whenever a nested member is created.
    this.kbFormatProvider = new KnowledgeBaseFormatProvider(kbDescriptor);
  }

  /**
   * The child shares every collaborator and the request but gets the member's descriptor and
   * instance. Its name starts absent, and it links back to this builder as parent.
   */
  private VariableBuilder forNestedVariable(AssessmentVariableDescriptor nestedVariableDescriptor, AssessmentVariableInstance<?> instance) {
    return new VariableBuilder(kbDescriptor, knowledgeBase, searchService, searchEngine, request, nestedVariableDescriptor, repo, instance, this);
  }

  /**
   * Joins the last dot-separated segment of each ancestor's id with dots, from the root down. For
   * example, a parent id "risk.person" and a child id "person.age" give "person.age", because each
   * part is cleaned to "person" and "age".
   */
  private String getQualifiedVariableId() {
    if (parentBuilder == null) {
      return cleanMemberVariableId(instance.getVariableId());
    } else {
      return parentBuilder.getQualifiedVariableId() + "." + cleanMemberVariableId(instance.getVariableId());
    }
  }

  public Variable<?> build() {
    // The Factory and the nested builders pass the instance through unchecked, so a null instance
    // fails here with IllegalStateException.
    Preconditions.checkState(instance != null);

    // The checks run in order and the first matching instance class wins. Plain numbers and
    // numbers with a unit are distinct instance classes with their own conversion paths, and any
    // other class throws UnsupportedOperationException.
    if (instance instanceof AssessmentFactorSearchVariableInstance) {
      return buildSearchVariable();
    } else if (instance instanceof BooleanAssessmentVariableInstance) {
      return buildBooleanVariable();
    } else if (instance instanceof DateAssessmentVariableInstance) {
      return buildDateVariable();
    } else if (instance instanceof ListVariableInstance) {
      return buildListVariable();
    } else if (instance instanceof MultipleSelectionVariableInstance) {
      return buildMultiSelectionVariable();
    } else if (instance instanceof NumberVariableInstance) {
      return buildNumberVariableWithDefaultUnit();
    } else if (instance instanceof NumberWithUnitVariableInstance) {
      return buildNumberVariableWithProvidedUnit();
    } else if (instance instanceof SingleSelectionVariableInstance) {
      return buildSingleSelectionVariable();
    } else if (instance instanceof StringVariableInstance) {
      return buildStringVariable();
    } else if (instance instanceof StructVariableInstance) {
      return buildStructVariable();
    } else {
      throw new UnsupportedOperationException("Unknown variable instance class " + instance.getClass().getCanonicalName());
    }
  }

  /**
   * Each API reference is resolved to a knowledge-base factor by search, then looked up internally
   * by that factor's id and label. The internal reference keeps the label the caller supplied. A
   * null value leaves the variable unset, while an empty list sets an empty value.
   */
  private Variable<?> buildSearchVariable() {
    AssessmentFactorSearchVariable variable = createCurrentVariable(AssessmentFactorSearchVariable.class);
    List<AssessmentFactorReference> internalFactors = new ArrayList<AssessmentFactorReference>();

    if (instance.getValue() != null) {
      for (com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference assessmentFactorReference : ((AssessmentFactorSearchVariableInstance) instance).getValue()) {
        // The qualified id names the search question whose answers must include this factor when a
        // label is given.
        AssessmentFactor apiAssessmentFactor = findAssessmentFactor(assessmentFactorReference, getQualifiedVariableId());
        com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor internalFactor = repo.retrieveFactorByName(apiAssessmentFactor.getId(), apiAssessmentFactor.getLabel());

        internalFactors.add(new AssessmentFactorReferenceImpl(internalFactor, assessmentFactorReference.getLabel()));
      }

      variable.setValue(internalFactors);
    }

    return variable;
  }

  private Variable<?> buildBooleanVariable() {
    BooleanVariable variable = createCurrentVariable(BooleanVariable.class);

    if (instance.getValue() != null) {
      variable.setValue(((BooleanAssessmentVariableInstance) instance).getValue());
    }

    return variable;
  }

  private Variable<?> buildDateVariable() {
    DateVariable variable = createCurrentVariable(DateVariable.class);

    if (instance.getValue() != null) {
      // The instant is stored as a Date and the zone is stored separately as a TimeZone, because a
      // Date carries no zone of its own.
      Date date = Date.from(((DateAssessmentVariableInstance)instance).getValue().toInstant());
      TimeZone timeZone = TimeZone.getTimeZone(((DateAssessmentVariableInstance)instance).getValue().getZone());

      variable.setValue(date);
      variable.setTimeZone(timeZone);
    }

    return variable;
  }

  /**
   * Elements are built before the list variable itself. Each element uses the list type's
   * prototype descriptor, so all elements share one descriptor whatever their position.
   */
  private Variable<?> buildListVariable() {
    List<? extends AssessmentVariableInstance<?>> memberInstances = ((ListVariableInstance) instance).getValue();
    ListDataTypeDescriptor listDataType = getDataTypeDescriptor(ListDataTypeDescriptor.class);
    List<Variable<?>> listMembers = new ArrayList<Variable<?>>();

    for (int i = 0; i < memberInstances.size(); i++) {
      AssessmentVariableInstance<?> memberInstance = memberInstances.get(i);
      // The element is named by its index ("0", "1", …), and that name becomes its member name in
      // createCurrentVariable.
      Variable<?> listMember = forNestedVariable(listDataType.getPrototype(), memberInstance).withName(Integer.toString(i)).build();

      listMembers.add(listMember);
    }

    ListVariable variable = createCurrentVariable(ListVariable.class);
    variable.setValue(listMembers);

    return variable;
  }

  /**
   * Mutates this builder and returns it, so a call can be chained between forNestedVariable and
   * build.
   */
  private VariableBuilder withName(String name) {
      this.name = Optional.of(name);
    return this;
  }

  private Variable<?> buildMultiSelectionVariable() {
    MultipleSelectionVariable variable = createCurrentVariable(MultipleSelectionVariable.class);

    if (instance.getValue() != null) {
      SelectionOption[] valuesArray = ((MultipleSelectionVariableInstance) instance).getValue();
      // Only the option ids are kept, collected into a HashSet. Duplicate ids collapse to one and
      // the array's order is not preserved.
      variable.setValue(Sets.newHashSet(Iterables.transform(Arrays.asList(valuesArray), SELECTION_OPTION_TO_STRING)));
    }

    return variable;
  }

  /**
   * Plain numbers carry no unit of their own. The value is interpreted in the descriptor's default
   * unit, converted to the base unit, and then tagged with the base unit. Without a default unit it
   * is tagged as OneUnit.ONE.
   */
  private Variable<?> buildNumberVariableWithDefaultUnit() {
    Unit unit = OneUnit.ONE;
    if (variableDescriptor.getDefaultUnit().isPresent()) {
      unit = getDataTypeDescriptor(NumberDataTypeDescriptor.class).getUnit();
    }

    NumberVariable variable = createCurrentVariable(NumberVariable.class);

    if (instance.getValue() != null) {
      // Conversion happens only when the descriptor has a default unit and the converters report
      // that conversion is needed; otherwise the raw value is stored.
      variable.setValue(convertNumberInitial(((NumberVariableInstance)instance).getValue()));
      variable.setUnit(unit);
    }

    return variable;
  }

  private Variable<?> buildNumberVariableWithProvidedUnit() {
    // The cast fails with ClassCastException if the descriptor's data type is not numeric.
    NumberDataTypeDescriptor dataType = getDataTypeDescriptor(NumberDataTypeDescriptor.class);
    // The caller's unit is resolved by Unit.getUnit. The value is then converted to the data
    // type's base unit using its internal precision and rounding mode, so it is always stored
    // tagged with the base unit.
    Unit providedUnit = Unit.getUnit(((NumberWithUnitVariableInstance) instance).getUnit());
    BigDecimal value = UnitConverters.convert(providedUnit, dataType.getUnit(), ((NumberWithUnitVariableInstance) instance).getValue(), dataType.getInternalPrecision(),
        dataType.getRoundingMode());
    NumberVariable variable = createCurrentVariable(NumberVariable.class);

    if (instance.getValue() != null) {
      variable.setValue(value);
      variable.setUnit(dataType.getUnit());
    }

    return variable;
  }

  private Variable<?> buildSingleSelectionVariable() {
    SingleSelectionVariable variable = createCurrentVariable(SingleSelectionVariable.class);

    if (instance.getValue() != null) {
      // Only the selected option's id is stored, not the option object.
      variable.setValue(((SingleSelectionVariableInstance) instance).getValue().getId());
    }

    return variable;
  }

  private Variable<?> buildStringVariable() {
    StringVariable variable = createCurrentVariable(StringVariable.class);

    if (instance.getValue()!= null) {
      variable.setValue(((StringVariableInstance) instance).getValue());
    }

    return variable;
  }

  private Variable<?> buildStructVariable() {
    // Iteration follows the descriptor's member order, and the LinkedHashMap keeps that order in
    // the result.
    StructureDataTypeDescriptor structDescriptor = getDataTypeDescriptor(StructureDataTypeDescriptor.class);
    Map<String, Variable<?>> members = new LinkedHashMap<String, Variable<?>>();

    for (AssessmentVariableDescriptor memberDescriptor : structDescriptor.getAssessmentVariables().values()) {
      // Members are matched by descriptor name. Members with no instance are skipped, and instance
      // entries that match no descriptor member are never read.
      AssessmentVariableInstance<?> memberInstance = ((StructVariableInstance) instance).getValue().get(memberDescriptor.getName());

      if (memberInstance != null) {
        Variable<?> member = forNestedVariable(memberDescriptor, memberInstance).build();

        // Only non-struct members get the optional flag, even when the descriptor marks a struct
        // member optional.
        if (memberDescriptor.isOptional() && ! (member instanceof StructVariable)) {
          member.setOptional(true);
        }

        // The map key is the member instance's variable id as given, not the descriptor name used
        // for the lookup.
        members.put(memberInstance.getVariableId(), member);
      }
    }

    StructVariable variable = createCurrentVariable(StructVariable.class);
    variable.setValue(members);

    return variable;
  }

  /**
   * The context comes from the instance's scope. A top-level variable already exists in the
   * repository and is fetched by context and id. A nested variable is created fresh as a member,
   * named by withName or the descriptor. as(clazz) narrows the result to the requested variable
   * type.
   */
  private <T extends Variable<?>> T createCurrentVariable(Class<T> clazz) {
    AssessmentVariableContext context = determineVariableContext(instance);
    if (parentBuilder == null) {
      return repo.getVariable(context, instance.getVariableId()).as(clazz);
    } else {
       return repo.createMember(variableDescriptor, name.or(variableDescriptor.getName()), context, kbFormatProvider).as(clazz);
    }
  }

  /**
   * Delegates to the string overload on the instance's variable id.
   */
  private String cleanMemberVariableId(AssessmentVariableInstance<?> memberVariable) {
    String variableId = memberVariable.getVariableId();

    return cleanMemberVariableId(variableId);
  }

  /**
   * Keeps the text after the last dot. "risk.height" becomes "height", while an id with no dot, or
   * one ending in a dot such as "risk.", is returned unchanged.
   */
  private String cleanMemberVariableId(String variableId) {
    String cleanedVariableId = variableId;
    int lastDotPos = variableId.lastIndexOf('.');
    if (lastDotPos >= 0 && variableId.length() > (lastDotPos+1)) {
      cleanedVariableId = variableId.substring(lastDotPos+1);
    }

    return cleanedVariableId;
  }

  /**
   * A plain cast, so asking for the wrong descriptor class fails with ClassCastException rather
   * than returning null.
   */
  private <T extends AbstractDataTypeDescriptor> T getDataTypeDescriptor(Class<T> clazz) {
    return clazz.cast(variableDescriptor.getDataType());
  }

  /**
   * Defaults to the global context. A factor scope resolves to the factor itself, and an
   * insurance-product scope resolves to the product's scope object. In either case a scope without
   * an id fails on Optional.get(), and an unknown id fails checkNotNull with a message naming both
   * ids.
   */
  private AssessmentVariableContext determineVariableContext(AssessmentVariableInstance<?> variableInstance) {
    AssessmentVariableContext result = new GlobalContextImpl();
    if (variableInstance.getScope().getScopeType().equals(Scope.ScopeType.ASSESSMENTFACTOR)) {
      String assessmentFactorId = variableInstance.getScope().getId().get();
      com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor assessmentFactor = repo.retrieveFactorByName(assessmentFactorId);

      Preconditions.checkNotNull(assessmentFactor, String.format("AssessmentFactor '%s' referenced by variable '%s' could not be found", assessmentFactorId, variableInstance.getVariableId()));

      result = assessmentFactor;
    }
    if (variableInstance.getScope().getScopeType().equals(Scope.ScopeType.INSURANCEPRODUCT)) {
      String insuranceProductId = variableInstance.getScope().getId().get();
      InsuranceProduct insuranceProduct = repo.getInsuranceProduct(insuranceProductId);

      Preconditions.checkNotNull(insuranceProduct, String.format("InsuranceProduct '%s' referenced by variable '%s' could not be found", insuranceProductId, variableInstance.getVariableId()));

      result = insuranceProduct.getAsScope();
    }

    return result;
  }

  @Deprecated
  private BigDecimal convertNumberInitial(BigDecimal value) {
    // With no default unit the value passes through unchanged. For example, a value of 2 with
    // default unit km and base unit m would come back converted into metres.
    if (variableDescriptor.getDefaultUnit().isPresent()) {
      Unit defaultUnit = variableDescriptor.getDefaultUnit().get();
      NumberDataTypeDescriptor dataType = (NumberDataTypeDescriptor) variableDescriptor.getDataType();
      Unit baseUnit = dataType.getUnit();
      if (UnitConverters.isConversionNeeded(defaultUnit, baseUnit)) {
        return UnitConverters.convert(defaultUnit, baseUnit, value, dataType.getInternalPrecision(), dataType.getRoundingMode());
      }
    }

    return value;
  }

  /**
   * Shared and stateless, used to map selection options to their ids when building multi-selection
   * values.
   */
  private static final Function<SelectionOption, String> SELECTION_OPTION_TO_STRING = new Function<SelectionOption, String>(){

    @Override
    public String apply(SelectionOption input) {
      return input.getId();
    }
  };

  private AssessmentFactor findAssessmentFactor(com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentFactorReference assessmentFactorReference, String searchVariableId) {
    // An empty label is treated like a missing one, so the lookup switches to an exact id search.
    String assessmentFactorLabel = Strings.emptyToNull(assessmentFactorReference.getLabel());

    AssessmentFactor foundAssessmentFactor;
    if (assessmentFactorLabel == null) {
      SearchParameters searchParameters = new SearchParameters();
      // Searches the local engine for the factor id. No hit throws
      // InvalidAssessmentFactorException, and more than one hit makes getOnlyElement throw
      // IllegalArgumentException.
      searchParameters.setSearchTerm("id:" + assessmentFactorReference.getAssessmentFactorId());

      Collection<AssessmentFactor> assessmentFactors = searchEngine.searchAssessmentFactors(knowledgeBase, searchParameters).documents;
      if (assessmentFactors.isEmpty()) {
        throw new InvalidAssessmentFactorException("AssessmentFactor with id '%s' was not found in the knowledgebase", assessmentFactorReference.getAssessmentFactorId());
      }

      foundAssessmentFactor = Iterables.getOnlyElement(assessmentFactors);
    } else {
      // With a label, the search service is asked in the request's language, restricted to the
      // given search variable and the risk profile's variables, using default paging. No argument
      // is passed for the fourth parameter.
      AssessmentFactorSearchParameters assessmentFactorSearchParameters = new AssessmentFactorSearchParameters(
              request.getLanguage(),
              assessmentFactorReference.getLabel(),
              new AssessmentVariableId(searchVariableId),
              null,
              request.getRiskProfile().getAssessmentVariables(),
              Paging.DEFAULT_PAGING
      );
      AssessmentFactorSearchResult assessmentFactorSearchResult = searchService.findAssessmentFactors(request.getKnowledgeBaseId(), assessmentFactorSearchParameters);

      // Only a perfect match is accepted; partial results count as a failure and name the question
      // and language in the message.
      if (!assessmentFactorSearchResult.getPerfectMatch().isPresent()) {
        throw new InvalidAssessmentFactorException(
                "AssessmentFactor with id '%s' and label '%s' cannot be used as an answer to search question '%s' in language '%s'",
                assessmentFactorReference.getAssessmentFactorId(),
                assessmentFactorReference.getLabel(),
                searchVariableId,
                request.getLanguage());
      }

      foundAssessmentFactor = assessmentFactorSearchResult.getPerfectMatch().get();
    }

    return foundAssessmentFactor;
  }

  /**
   * Holds the collaborators shared by one assessment request, so callers only supply an instance
   * per variable.
   */
  public static class Factory {
    private final KnowledgeBaseDescriptor kbDescriptor;
    private final KnowledgeBase knowledgeBase;
    private final AssessmentRequest request;
    private final InternalApiRepository repo;
    private final SearchService searchService;
    private final SearchEngine searchEngine;

    public Factory(KnowledgeBaseDescriptor kbDescritptor, KnowledgeBase knowledgeBase, SearchService searchService,
                   SearchEngine searchEngine, AssessmentRequest request, InternalApiRepository repo) {
      this.kbDescriptor = kbDescritptor;
      this.knowledgeBase = knowledgeBase;
      this.request = request;
      this.repo = repo;
      this.searchService = searchService;
      this.searchEngine = searchEngine;
    }

    public VariableBuilder forVariable(AssessmentVariableInstance<?> instance) {
      // The descriptor is looked up by the instance's full variable id; nested builders later
      // receive member descriptors directly instead of repeating this lookup.
      AssessmentVariableDescriptor variableDescriptor = kbDescriptor.getAssessmentVariable(instance.getVariableId());
      return new VariableBuilder(kbDescriptor, knowledgeBase, searchService, searchEngine, request, variableDescriptor, repo, instance, null);
    }
  }
}
