/*
 * Adapts an assessment's output risk profile and its Drools KIE session to the RiskProfile API
 * used by FlexRules. Most methods forward to the wrapped OutputRiskProfile, unwrapping API
 * arguments and wrapping internal results. requireVariables is the exception: it checks each
 * require against the knowledge base, looks for an already set value in a snapshot of session
 * variables, and otherwise inserts require facts, calculation requests and graph dependencies into
 * the session. A shared AtomicInteger numbers every inserted dependency. The handles of inserted
 * facts are collected as transient dependencies, and a dirty flag records changes that may affect
 * the assessment.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.ExecutionScope;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProductCollection;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.RiskProfile;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.Subject;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.AssessmentFactorSearchVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.BooleanVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.DateVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.ListVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.MultipleSelectionVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.NumberVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.SingleSelectionVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.StringVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.StructVariable;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.variable.Variable;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.AssessmentFactorSearchVariableImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.BooleanVariableImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.DateVariableImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.InternalVariableMapper;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.ListVariableImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.MultipleSelectionVariableImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.NumberVariableImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.SingleSelectionVariableImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.StringVariableImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.variable.StructVariableImpl;
import com.weldatec.reflex.ras.internalapi.FlexRuleContainingObject;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.ContextFactory;
import com.weldatec.reflex.ras.internalapi.assessment.GlobalContext;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.StructuringFormGroup;
import com.weldatec.reflex.ras.internalapi.assessment.TagAssignable;
import com.weldatec.reflex.ras.internalapi.assessment.VariableManager;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphContext;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphDependency;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.assessment.date.DateRounding;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.result.AssessmentFactorRuleCoverResult;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.LabelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.SearchAssessmentVariableQuery;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.drools.DroolsSessionHelper;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleSessionRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleTagInstantiation;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleVariableRequire;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.DroolsRequire;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.TagFactImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DroolsVariableCalculationRequest;

import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.rule.FactHandle;

/**
 * Holds two snapshots of session variables taken once in the constructor. Variables inserted into
 * the session afterwards are not visible to requireVariable or to the calculated-variable lookups.
 */
public class RiskProfileImpl implements RiskProfile {
  /**
   * Knowledge-base master data used to resolve variable descriptors, factors and products by id.
   */
  private final KnowledgeBaseDescriptor masterdata;
  /**
   * Output risk profile that nearly every public accessor and factory method forwards to.
   */
  private final OutputRiskProfile delegate;
  /**
   * Drools session that receives require facts, calculation requests, dependencies and tag facts.
   */
  private final KieSession session;
  /**
   * Built over the same session; finds factors, products, the global context, calculation requests
   * and missing-variable facts already in it.
   */
  private final FlexRuleSessionRepository sessionRepository;
  /**
   * Snapshot of calculated session variables that had a value at construction; searched by
   * findVariable.
   */
  private final Collection<Variable<?>> calculatedVariablesInSession;
  /**
   * Snapshot of every session variable at construction, set or not; searched by
   * tryFindVariableInSession, which then requires a set value.
   */
  private final Collection<Variable<?>> allVariablesInSession;

  private final ContextFactory contextFactory;
  private final VariableManager variableManager;
  /**
   * Shared counter supplying ids for inserted dependencies and calculation requests;
   * getAndIncrement keeps the ids distinct as long as every caller uses this same instance.
   */
  private final AtomicInteger index;

  /**
   * Whether the risk profile had been modified in any way that might have influenced the
   * assessment.
   */
  private boolean dirty;
  /**
   * Handles of facts inserted by this instance and recorded as transient. Not every insert is
   * recorded: DroolsRequire facts, calculation requests and their dependencies, and factor
   * dependencies created with isTransient false are left out.
   */
  private final Collection<FactHandle> transientDependencies = new LinkedList<>();

  private final String language;

  /**
   * Both session snapshots are taken here, before the null checks on contextFactory,
   * variableManager and index run. Only those three arguments are checked for null.
   */
  public RiskProfileImpl(KnowledgeBaseDescriptor masterdata, OutputRiskProfile riskProfile,
      KieSession session, ContextFactory contextFactory, VariableManager variableManager,
      AtomicInteger index, InternalApiRepository afRepo, String language) {
    this.masterdata = masterdata;
    this.session = session;
    this.delegate = riskProfile;
    // The predicate runs on the mapped API variables, so only calculated variables whose value is
    // already set end up in this collection.
    this.calculatedVariablesInSession = getVariablesFromDroolsSession(
        variable -> variable.isCalculated() && variable.isValueSet());
    this.allVariablesInSession = getVariablesFromDroolsSession(variable -> true);
    this.contextFactory = Objects.requireNonNull(contextFactory);
    this.variableManager = Objects.requireNonNull(variableManager);
    this.index = Objects.requireNonNull(index);
    // The session repository is created per instance and reads the same session that this class
    // inserts into.
    this.sessionRepository = new FlexRuleSessionRepository(session, afRepo);
    this.language = language;
  }

  @Override
  public Collection<FactHandle> getTransientDependencies() {
    return transientDependencies;
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }

  /**
   * The flag is only ever set in this class; nothing here clears it.
   */
  private void dirty() {
    this.dirty = true;
  }

  /**
   * Reads every internal Variable fact from the session, maps each through InternalVariableMapper
   * and keeps those passing the predicate, as an unordered list.
   */
  private Collection<Variable<?>> getVariablesFromDroolsSession(
      Predicate<Variable<?>> predicate) {
    return DroolsSessionHelper.getObjectsFromSession(session,
        com.weldatec.reflex.ras.internalapi.assessment.variable.Variable.class)
            .stream()
            .map(variable -> InternalVariableMapper.createFromInternal(variable))
            .filter(predicate)
            .collect(Collectors.toList());
  }

  /**
   * Returns the first match from the calculated snapshot or null. The context must be an
   * AssessmentFactor with the given name, so global or product-scoped calculated variables are
   * never found here.
   */
  private Variable<?> findVariable(String variableName, String assessmentFactorName) {

    return calculatedVariablesInSession
        .stream()
        .filter(variable -> {
          AssessmentVariableContext context = variable.getContext();
          return context instanceof AssessmentFactor &&
              context.getName().equals(assessmentFactorName)
              && variable.getName().equals(variableName);
        })
        .findAny()
        .orElse(null);
  }

  /**
   * May return null for an id the knowledge base does not define; callers that skip validate check
   * for null themselves.
   */
  private AssessmentVariableDescriptor getVariableDescriptor(
      String variableName) {
    return masterdata.getAssessmentVariable(variableName);
  }

  @Override
  public void requireVariables(LinkedHashSet<FlexRuleVariableRequire> variableRequires) {
    for (FlexRuleVariableRequire variableRequire : variableRequires) {
      requireVariable(variableRequire);
    }
  }

  /**
   * Chooses among three outcomes: a set value already exists, a calculated variable needs a
   * calculation request, or an input variable is registered as missing. Non-calculated variables
   * always also get a graph dependency at the end.
   */
  private void requireVariable(FlexRuleVariableRequire variableRequire) {
    /*
     * Fail on unknown variables or unknown scopes.
     */
    validate(variableRequire);

    // Not null here, because validate has already rejected unknown variable ids.
    AssessmentVariableDescriptor descriptor = getVariableDescriptor(variableRequire.getVariableId());
    // Matches against the constructor snapshot, so a value set during this call sequence is not
    // seen.
    Optional<Variable<?>> variable = tryFindVariableInSession(variableRequire);

    if (!variable.isPresent()) {
      // Calculated variables are never inserted as DroolsRequire facts; the calculation request
      // makes the engine compute them instead.
      if (descriptor.isCalculated()) {
        // Create nodes so that the variable will be calculated

        Optional<DroolsVariableCalculationRequest> calculationRequest =
            sessionRepository.findVariableCalculationRequest(
                variableRequire.getEffectiveScopeId(), variableRequire.getVariableId());

        // A request already present for the same scope and variable is reused, so only its context
        // and the context's dependency are ensured instead of inserting a duplicate request.
        if (!calculationRequest.isPresent()) {
          addCalculationRequestToSession(variableRequire);
        } else {
          // Create dependency from parent to required
          findOrCreateContextFor(variableRequire, false, true);
        }
      } else {
        // Create InternalApi variable and incorporate as missing variable
        AssessmentVariableContext context =
            (AssessmentVariableContext) findOrCreateContextFor(variableRequire, false, true).get();

        // Skips the insert when a missing-variable fact already exists for this context and id, so
        // repeated requires of the same input produce one DroolsRequire; only a real insert marks
        // the profile dirty.
        if (!sessionRepository.hasMissingVariableFor(context, variableRequire.getVariableId())) {
          session.insert(
              new DroolsRequire.Builder()
                  .withVariable(context, variableRequire.getVariableId())
                  .withOptional(variableRequire.isOptional())
                  .withForceQuestion(variableRequire.isForceDisplay())
                  .build());
          dirty();
        }
      }
    } else {
      /*
       * variable already present in risk profile; add to the output risk profile as necessary
       */

      if (variableRequire.isForceDisplay()) {
        // Force display puts an already answered variable on the delegate's required list as well,
        // so it is still shown.
        delegate.addRequiredVariable(getDelegate(variable.get()));
      }

      // Every require that finds a set value records that variable as used, whether or not it is
      // forced.
      delegate.addUsedVariable(getDelegate(variable.get()));
    }

    // Runs for input variables in both branches, so an already answered input still gets a
    // dependency from its parent node. Calculated variables get their dependency inside
    // addCalculationRequestToSession instead.
    if (!descriptor.isCalculated()) {
      createDependency(variableRequire);
    }
  }

  /**
   * Throws IllegalStateException through Preconditions.checkState when the variable is unknown,
   * when a scoped non-global variable names a scope that is neither a factor nor a product, or
   * when an unscoped require names a non-global variable.
   */
  private void validate(FlexRuleVariableRequire variableRequire) {
    AssessmentVariableDescriptor variable = masterdata.getAssessmentVariable(
        variableRequire.getVariableId());

    Preconditions.checkState(variable != null,
        "The variable '%s' required by a FlexRule is not defined in the KnowledgeBase",
        variableRequire.getVariableId());

    if (variableRequire.hasEffectiveScopeId()) {
      // A global variable that carries an effective scope passes this check;
      // findOrCreateContextFor rejects it later only if the scope was given explicitly.
      if (!variable.isGlobal()) {
        AssessmentFactorDescriptor assessmentFactor = masterdata.getAssessmentFactor(
            variableRequire.getEffectiveScopeId());

        InsuranceProductDescriptor insuranceProduct = masterdata.getInsuranceProduct(
            variableRequire.getEffectiveScopeId());

        // The id is looked up as both kinds, so one matching either a factor or a product is
        // enough.
        Preconditions.checkState(assessmentFactor != null || insuranceProduct != null,
            "The scope '%s' was required for variable '%s' by a FlexRule but the scope is not defined in the KnowledgeBase (neither as AssessmentFactor nor as InsuranceProduct)",
            variableRequire.getEffectiveScopeId(), variableRequire.getVariableId());
      }
    } else {
      Preconditions.checkState(variable.isGlobal(),
          "The variable '%s' was required as global variable by a FlexRule but is not defined global in the KnowledgeBase",
          variableRequire.getVariableId());
    }
  }

  /**
   * Converts the java.util Optional from findAny into a Guava Optional, the type the rest of this
   * class uses.
   */
  private Optional<Variable<?>> tryFindVariableInSession(FlexRuleVariableRequire variableRequire) {
    return Optional.fromJavaUtil(
        allVariablesInSession.stream()
            .filter(variable -> {
              if (!variable.getName().equals(variableRequire.getVariableId())) {
                return false;
              }
              // Global variables match on name alone; any other variable's context name must equal
              // the require's effective scope id.
              if (variable.getScope() != Variable.Scope.GLOBAL
                  && !variable.getContext().getName().equals(variableRequire.getEffectiveScopeId())) {
                return false;
              }

              // An unset variable with the right name and scope counts as absent, which sends
              // requireVariable down the missing-variable or calculation path.
              return variable.isValueSet();
            })
            .findAny());
  }

  /**
   * Inserts a FLEX_RULES dependency from the parent node to a require node for this variable and
   * records its handle as transient.
   */
  private void createDependency(FlexRuleVariableRequire variableRequire) {
    Optional<? extends AssessmentVariableContext> parentContext =
        findOrCreateContextFor(variableRequire, true, true);

    // Falls back to ROOT when there is no parent variable id or when the parent's context cannot
    // be found; for a factor scope the parent lookup never creates a factor.
    VariableGraphNode parent =
        variableRequire.getParentVariableId() != null && parentContext.isPresent()
            ? variableManager
                .newRequireBuilder()
                .withVariable((AssessmentVariableContext) parentContext.get(),
                    variableRequire.getParentVariableId())
                .build()
            : VariableGraphNode.ROOT;

    // Called again for the variable's own context, so for a factor scope this adds another
    // transient factor dependency, even if requireVariable already made one.
    AssessmentVariableContext context =
        (AssessmentVariableContext) findOrCreateContextFor(variableRequire, false, true).get();

    // The id comes from the shared counter: with index at 9 the id is "9" and the counter moves to
    // 10. The trailing booleans pass true and the require's force-display flag.
    VariableGraphDependency dependency =
        contextFactory.createVariableDependency(
            parent,
            variableManager.newRequireBuilder()
                .withVariable(context, variableRequire.getVariableId())
                .build(),
            Integer.toString(index.getAndIncrement()),
            VariableGraphContext.FLEX_RULES,
            true,
            variableRequire.isForceDisplay());

    transientDependencies.add(session.insert(dependency));
  }

  /**
   * Inserts a calculation request for a calculated variable plus a dependency from the parent node
   * to it, then marks the profile dirty. Neither handle is kept as transient.
   */
  private void addCalculationRequestToSession(FlexRuleVariableRequire require) {
    Optional<? extends AssessmentVariableContext> parentContext =
        findOrCreateContextFor(require, true, true);

    VariableGraphNode parent =
        require.getParentVariableId() != null && parentContext.isPresent()
            ? variableManager
                .newRequireBuilder()
                .withVariable((AssessmentVariableContext) parentContext.get(),
                    require.getParentVariableId())
                .build()
            : VariableGraphNode.ROOT;

    // Passes isTransient false, so a factor dependency created here stays out of the transient
    // list; it also runs before the ids below are drawn.
    AssessmentVariableContext context =
        (AssessmentVariableContext) findOrCreateContextFor(require, false, false).get();

    // The request id is the counter value followed by a dot. With index at 5 and a global variable
    // it gets "5." and the dependency below gets "6", leaving 7; with a new factor scope the
    // factor dependency takes 5 first, giving "6." and "7".
    DroolsVariableCalculationRequest child = new DroolsVariableCalculationRequest(
        context,
        require.getVariableId(),
        true,
        require.isOptional(),
        VariableGraphContext.FLEX_RULES,
        parent,
        Integer.toString(index.getAndIncrement()) + ".",
        require.isForceDisplay());

    // This dependency uses true for its last flag regardless of force display, unlike
    // createDependency.
    session.insert(
        contextFactory.createVariableDependency(
            parent,
            child,
            Integer.toString(index.getAndIncrement()),
            VariableGraphContext.FLEX_RULES,
            true,
            true));

    // The request is inserted after the dependency that points to it.
    session.insert(child);

    dirty();
  }

  /**
   * Resolves the context for the required variable or, with forParent, for its parent variable.
   * Only the non-parent factor case can create a factor and insert a dependency; the parent path
   * only looks things up.
   */
  private Optional<? extends AssessmentVariableContext> findOrCreateContextFor(
      FlexRuleVariableRequire require,
      boolean forParent,
      boolean isTransient) {
    // The parent variable id may be null, and the descriptor lookup decides what happens then.
    String variableId = forParent
        ? require.getParentVariableId()
        : require.getVariableId();

    String explicitScope = forParent
        ? require.getParentVariableExplicitScope()
        : require.getExplicitScopeId();

    // The implicit scope is shared by the variable and its parent, while each has its own explicit
    // scope.
    String implicitScope = require.getImplicitScopeId();

    AssessmentVariableDescriptor descriptor = getVariableDescriptor(variableId);
    // An undefined variable or parent yields absent, which callers turn into a ROOT parent or, for
    // the variable itself, a failing get.
    if (descriptor == null) {
      return Optional.absent();
    }

    Optional<? extends AssessmentVariableContext> context;
    if (descriptor.isGlobal()) {
      String message = String.format(
          "FlexRule refers to global variable '%s', but provided the explicit scope '%s'.",
          variableId, explicitScope);

      // A global variable with any non-empty explicit scope throws IllegalStateException instead
      // of ignoring the scope.
      Preconditions.checkState(Strings.isNullOrEmpty(explicitScope), message);

      context = Optional.of(sessionRepository.getGlobalContext());
    } else {
      // An explicit scope overrides the implicit one; empty counts the same as null. Example:
      // explicit "" and implicit "F1" resolves to "F1".
      String effectiveScope = Strings.isNullOrEmpty(explicitScope)
          ? implicitScope
          : explicitScope;

      // Factor ids are tested first, so an id defined as both a factor and a product is treated as
      // a factor.
      if (masterdata.hasAssessmentFactor(effectiveScope)) {
        // Parent contexts are only looked up, so an absent factor leaves the caller with a ROOT
        // parent.
        if (forParent) {
          context = sessionRepository.findAssessmentFactor(effectiveScope);
        } else {
          Optional<AssessmentFactor> ctx = sessionRepository.findAssessmentFactor(effectiveScope);

          // A factor missing from the session is added through the session repository, which also
          // marks the profile dirty.
          context = ctx.isPresent()
              ? ctx
              : Optional.fromNullable(createFactorContext(effectiveScope));

          Optional<? extends AssessmentVariableContext> parentContext =
              findOrCreateContextFor(require, true, true);

          // Recursion depth is one here, because the forParent call never reaches this branch.
          VariableGraphNode parent =
              require.getParentVariableId() != null && parentContext.isPresent()
                  ? variableManager
                      .newRequireBuilder()
                      .withVariable((AssessmentVariableContext) parentContext.get(),
                          require.getParentVariableId())
                      .build()
                  : VariableGraphNode.ROOT;

          // Links the parent node to the factor context itself, which is cast to a graph node,
          // with the next counter id; this runs on every non-parent call, even when the factor
          // already existed.
          FactHandle dependency = session.insert(
              contextFactory.createDependency(
                  parent,
                  (VariableGraphNode) context.get(),
                  Integer.toString(index.getAndIncrement()),
                  VariableGraphContext.FLEX_RULES));

          // Callers pass false only from addCalculationRequestToSession, where the handle is not
          // kept.
          if (isTransient) {
            transientDependencies.add(dependency);
          }
        }
      } else {
        // A scope that is neither a factor nor a product throws IllegalStateException with the
        // scope and variable id.
        if (!masterdata.hasInsuranceProduct(effectiveScope)) {
          throw new IllegalStateException(
              String.format(
                  "Scope '%s' for variable '%s' is not declared in the knowledge base",
                  effectiveScope, variableId));
        }

        Optional<InsuranceProduct> insuranceProduct =
            sessionRepository.findInsuranceProduct(effectiveScope);

        // Products are never created here; only a product already in the session can serve as
        // scope.
        if (insuranceProduct.isPresent()) {
          context = Optional.of(insuranceProduct.get().getAsScope());
        } else {
          context = Optional.absent();
        }

        // An absent product throws IllegalStateException, so the product branch never returns
        // absent.
        Preconditions.checkState(
            context.isPresent(),
            "Product with id '%s' is not used in the current request and can not be used as scope for variable '%s'",
            effectiveScope,
            variableId);
      }
    }

    return context;
  }

  /**
   * Adds the factor through the session repository, marks the profile dirty and reads it back; get
   * fails if the repository does not then find it.
   */
  private AssessmentVariableContext createFactorContext(String factorId) {
    sessionRepository.addFactor(factorId);
    dirty();

    return sessionRepository.findAssessmentFactor(factorId).get();
  }

  /**
   * Returns null when the variable is undefined. Calculated variables come from the constructor
   * snapshot and must match the requested type and have a value; other variables come from the
   * delegate using the internal type name.
   */
  @Override
  public Variable<?> getVariableOfAssessmentFactor(String variableName,
      String variableType,
      String assessmentFactorName) {

    AssessmentVariableDescriptor descriptor =
        getVariableDescriptor(variableName);

    if (descriptor == null) {
      return null;
    }

    // Translated before the branch but only used for the delegate lookup; the calculated branch
    // uses the original name.
    String internalType = literalVariableTypeWorkaround(variableType);

    if (descriptor.isCalculated()) {
      Variable<?> var = findVariable(variableName, assessmentFactorName);
      // Enum valueOf throws IllegalArgumentException for a type name that is not a VariableType
      // constant.
      Variable.VariableType requestedType = Variable.VariableType.valueOf(variableType);
      if (var != null && var.getType().equals(requestedType) && var.isValueSet()) {
        return var;
      } else {
        return null;
      }
    }

    // The delegate's result is wrapped through InternalVariableMapper with no null check in this
    // class.
    return InternalVariableMapper.createFromInternal(
        delegate.getVariableOfAssessmentFactor(variableName, internalType, assessmentFactorName));
  }

  /**
   * Same lookup without a type filter: calculated variables come from the snapshot and may be
   * returned unset only if the snapshot held them, which it does only when they had a value.
   */
  @Override
  public Variable<?> getVariableOfAssessmentFactor(
      String variableName, String assessmentFactorName) {

    AssessmentVariableDescriptor descriptor = getVariableDescriptor(variableName);
    if (descriptor == null) {
      return null;
    }

    if (descriptor.isCalculated()) {
      return findVariable(variableName, assessmentFactorName);
    }

    return InternalVariableMapper.createFromInternal(
        delegate.getVariableOfAssessmentFactor(variableName, assessmentFactorName));
  }

  /**
   * Requires the product to be an InsuranceProductImpl; any other implementation throws
   * ClassCastException.
   */
  @Override
  public Variable<? extends Object> getProductVariable(
      com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct product,
      String variableName) {
    return InternalVariableMapper.createFromInternal(
        delegate.getProductVariable(
            ((InsuranceProductImpl) product).getDelegate(),
            variableName));
  }

  /**
   * Unwraps the scope to its internal object and asks for the variable under the internal type
   * name, so "NUMBER" is requested as "BIGDECIMAL".
   */
  @Override
  public Variable<? extends Object> getProductVariable(ExecutionScope scope, String variableName,
      String variableType) {

    String requiredType = literalVariableTypeWorkaround(variableType);

    return InternalVariableMapper.createFromInternal(
        delegate.getProductVariable(
            getDelegate(scope),
            variableName,
            requiredType));
  }

  /**
   * Failure to unwrap the scope surfaces as IllegalStateException from getDelegate.
   */
  @Override
  public Variable<? extends Object> getProductVariable(ExecutionScope scope, String variableName) {
    return InternalVariableMapper.createFromInternal(
        delegate.getProductVariable(getDelegate(scope), variableName));
  }

  /**
   * Global lookups bypass the master data and the session snapshot and go straight to the
   * delegate.
   */
  @Override
  public Variable<? extends Object> getGlobalVariable(String variableName) {
    return InternalVariableMapper.createFromInternal(
        delegate.getGlobalVariable(variableName));
  }

  /**
   * Only the type name is translated; the variable name passes through unchanged.
   */
  @Override
  public Variable<? extends Object> getGlobalVariable(String variableName,
      String variableType) {

    String requiredType = literalVariableTypeWorkaround(variableType);

    return InternalVariableMapper.createFromInternal(
        delegate.getGlobalVariable(variableName, requiredType));
  }

  /**
   * Returned directly from the delegate without wrapping.
   */
  @Override
  public Map<String, Object>[] getListOfStructuresAssessmentFactorVariable(String variableName,
      String assessmentFactorName) {
    return delegate.getListOfStructuresAssessmentFactorVariable(variableName, assessmentFactorName);
  }

  @Override
  public Map<String, Object>[] getListOfStructuresGlobalAssessmentVariable(String variableName) {
    return delegate.getListOfStructuresGlobalAssessmentVariable(variableName);
  }

  @Override
  public boolean hasAssessmentFactorWithName(String name) {
    return delegate.hasAssessmentFactorWithName(name);
  }

  /**
   * Wraps each internal variable; the result is a new set, so changes to it do not reach the
   * delegate.
   */
  @Override
  public Set<Variable<?>> getVariables() {
    return delegate.getVariables()
        .stream()
        .map(InternalVariableMapper::createFromInternal)
        .collect(Collectors.toSet());
  }

  /**
   * Wraps each internal factor in a new AssessmentFactorImpl collected into a new set.
   */
  @Override
  public Set<com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor> getAssessmentFactors() {
    return delegate.getAssessmentFactors()
        .stream()
        .map(AssessmentFactorImpl::new)
        .collect(Collectors.toSet());
  }

  @Override
  public GlobalContext getGlobalContext() {
    return delegate.getGlobalContext();
  }

  @Override
  public Optional<InsuranceProductCollection> getInsuranceProductCollection() {
    // Guava transform keeps absent as absent and wraps a present collection.
    return delegate.getInsuranceProductCollection().transform(InsuranceProductCollectionImpl::new);
  }

  /**
   * Every product must be an InsuranceProductImpl; the cast in the stream throws
   * ClassCastException otherwise.
   */
  @Override
  public void setInsuranceProductCollection(String uniqueIdentifier,
      Collection<com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct> products,
      List<String> dependingFlexRules) {

    Collection<com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct> collect =
        products
            .stream()
            .map(InsuranceProductImpl.class::cast)
            .map(InsuranceProductImpl::getDelegate)
            .collect(Collectors.toList());

    delegate.setInsuranceProductCollection(uniqueIdentifier, collect, dependingFlexRules);
  }

  @Override
  public Locale getLocale() {
    return delegate.getLocale();
  }

  @Override
  public List<com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct> getInsuranceProducts() {
    return delegate.getInsuranceProducts()
        .stream()
        .map(InsuranceProductImpl::new)
        .collect(Collectors.toList());
  }

  @Override
  public Map<String, com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct> getInsuranceProductsIndexedByName() {
    // Maps.uniqueIndex throws IllegalArgumentException if two products share a name, and the map
    // it builds is immutable.
    return Maps.uniqueIndex(getInsuranceProducts(), ExecutionScope::getName);
  }

  @Override
  public List<Variable<?>> getNextAssessmentVariables() {
    return delegate.getNextAssessmentVariables()
        .stream()
        .map(InternalVariableMapper::createFromInternal)
        .collect(Collectors.toList());
  }

  @Override
  public Set<Message> getMessages() {
    return delegate.getMessages();
  }

  /**
   * Creates the factor on the delegate only; unlike addAssessmentFactorFromFlexRule, it inserts no
   * dependency and does not mark the profile dirty.
   */
  @Override
  public com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor addAssessmentFactor(
      String assessmentFactorName) {
    return new AssessmentFactorImpl(delegate.addAssessmentFactor(assessmentFactorName));
  }

  @Override
  public com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor addAssessmentFactor(
      com.weldatec.reflex.ras.core.adapter.flexrule.api.AssessmentFactor assessmentFactor) {
    // The argument must be an AssessmentFactorImpl so its internal factor can be handed to the
    // delegate.
    return new AssessmentFactorImpl(
        delegate.addAssessmentFactor(((AssessmentFactorImpl) assessmentFactor).getDelegate()));
  }

  /**
   * The variable factory methods below follow one pattern: forward to the delegate and wrap its
   * result in the matching API implementation; the create and addNext variants differ only in the
   * delegate method they call.
   */
  @Override
  public NumberVariable createNumberVariable(String name, AssessmentVariableContext context,
      int internalPrecision, int displayPrecision, RoundingMode displayRoundingMode) {

    return new NumberVariableImpl(delegate.createNumberVariable(name, context,
        internalPrecision, displayPrecision, displayRoundingMode));
  }

  /**
   * Not added to the session and not marking the profile dirty; only the delegate is changed.
   */
  @Override
  public NumberVariable addNextNumberVariable(String name, AssessmentVariableContext context,
      int internalPrecision, int displayPrecision, RoundingMode displayRoundingMode) {
    return new NumberVariableImpl(delegate.addNextNumberVariable(name, context,
        internalPrecision, displayPrecision, displayRoundingMode));
  }

  @Override
  public NumberVariable addNextNumberVariable(String name, AssessmentVariableContext context,
      int internalPrecision, int displayPrecision, RoundingMode displayRoundingMode,
      Unit unit, Unit baseUnit, List<Unit> units) {
    return new NumberVariableImpl(delegate.addNextNumberVariable(name, context,
        internalPrecision, displayPrecision, displayRoundingMode, unit, baseUnit, units));
  }

  @Override
  public BooleanVariable createBooleanVariable(String name, AssessmentVariableContext context) {
    return new BooleanVariableImpl(delegate.createBooleanVariable(name, context));
  }

  @Override
  public BooleanVariable addNextBooleanVariable(String name, AssessmentVariableContext context) {
    return new BooleanVariableImpl(delegate.addNextBooleanVariable(name, context));
  }

  @Override
  public StringVariable createStringVariable(String name, AssessmentVariableContext context) {
    return new StringVariableImpl(delegate.createStringVariable(name, context));
  }

  @Override
  public StringVariable addNextStringVariable(String name, AssessmentVariableContext context) {
    return new StringVariableImpl(delegate.addNextStringVariable(name, context));
  }

  @Override
  public DateVariable createDateVariable(String name, AssessmentVariableContext context,
      DatePrecision datePrecision, DateRounding dateRounding) {
    return new DateVariableImpl(delegate.createDateVariable(name, context, datePrecision,
        dateRounding));
  }

  @Override
  public DateVariable addNextDateVariable(String name, AssessmentVariableContext context,
      DatePrecision datePrecision, DateRounding dateRounding) {
    return new DateVariableImpl(delegate.addNextDateVariable(name, context, datePrecision,
        dateRounding));
  }

  @Override
  public SingleSelectionVariable createSingleSelectionVariable(String name,
      AssessmentVariableContext context, Set<String> options) {
    return new SingleSelectionVariableImpl(delegate.createSingleSelectionVariable(
        name, context, options));
  }

  @Override
  public SingleSelectionVariable addNextSingleSelectionVariable(String name,
      AssessmentVariableContext context, Set<String> options) {
    return new SingleSelectionVariableImpl(delegate.addNextSingleSelectionVariable(
        name, context, options));
  }

  @Override
  public MultipleSelectionVariable createMultipleSelectionVariable(String name,
      AssessmentVariableContext context, Set<String> options) {
    return new MultipleSelectionVariableImpl(delegate.createMultipleSelectionVariable(
        name, context, options));
  }

  @Override
  public MultipleSelectionVariable addNextMultipleSelectionVariable(String name,
      AssessmentVariableContext context, Set<String> options) {
    return new MultipleSelectionVariableImpl(delegate.addNextMultipleSelectionVariable(
        name, context, options));
  }

  /**
   * The prototype is unwrapped to its internal variable; a null prototype is passed on as null.
   */
  @Override
  public ListVariable createListVariable(String name, AssessmentVariableContext context,
      Variable<?> prototype) {
    return new ListVariableImpl(delegate.createListVariable(name, context,
        getDelegate(prototype)));
  }

  @Override
  public ListVariable addNextListVariable(String name, AssessmentVariableContext context,
      Variable<?> prototype) {
    return new ListVariableImpl(delegate.addNextListVariable(name, context,
        getDelegate(prototype)));
  }

  /**
   * A null structure array is passed to the delegate as null, and null elements stay null.
   */
  @Override
  public StructVariable createStructVariable(String name, AssessmentVariableContext context,
      Variable<?>[] structure) {
    return new StructVariableImpl(delegate.createStructVariable(name, context,
        getDelegates(structure)));
  }

  @Override
  public StructVariable addNextStructVariable(String name, AssessmentVariableContext context,
      Variable<?>[] structure) {
    return new StructVariableImpl(delegate.addNextStructVariable(name, context,
        getDelegates(structure)));
  }

  /**
   * Search variables are created without a query; only the addNext variant passes one.
   */
  @Override
  public AssessmentFactorSearchVariable createAssessmentFactorSearchVariable(String name,
      AssessmentVariableContext context) {
    return new AssessmentFactorSearchVariableImpl(
        delegate.createAssessmentFactorSearchVariable(name, context));
  }

  @Override
  public AssessmentFactorSearchVariable addNextAssessmentFactorSearchVariable(String name,
      AssessmentVariableContext context, SearchAssessmentVariableQuery searchQuery) {
    return new AssessmentFactorSearchVariableImpl(
        delegate.addNextAssessmentFactorSearchVariable(name, context, searchQuery));
  }

  /**
   * The subject must wrap an internal messages Subject, otherwise the cast throws
   * ClassCastException.
   */
  @Override
  public void addMessage(
      Message.Type errorType, String messageTemplate, Subject subject) {
    delegate.addMessage(errorType, messageTemplate,
        (com.weldatec.reflex.ras.internalapi.assessment.messages.Subject) subject.getDelegate());
  }

  /**
   * Every variable is unwrapped first, so one that is not an InternalApiWrapper fails the whole
   * call with IllegalStateException before the delegate is called.
   */
  @Override
  public boolean addNextVariables(Collection<Variable<?>> variables) {
    return delegate.addNextVariables(variables
        .stream()
        .map(this::getDelegate)
        .collect(Collectors.toList()));
  }

  @Override
  public StructuringFormGroup addStructuringFormGroup(StructuringFormGroup structuringFormGroup) {
    return delegate.addStructuringFormGroup(structuringFormGroup);
  }

  @Override
  public List<StructuringFormGroup> getStructuringFormGroups() {
    return delegate.getStructuringFormGroups();
  }

  @Override
  public Label addLabel(LabelDescriptor label, String contextName) {
    return delegate.addLabel(label, contextName);
  }

  @Override
  public List<Label> getLabels() {
    return delegate.getLabels();
  }

  @Override
  public Collection<AssessmentFactorRuleCoverResult> resetResults() {
    return delegate.resetResults();
  }

  /**
   * Only the delegate is changed; the session snapshots still hold the variable as it was.
   */
  @Override
  public void unsetVariable(Variable<?> variable) {
    delegate.unsetVariable(getDelegate(variable));
  }

  @Override
  public void addMessages(Collection<Message> messages) {
    delegate.addMessages(messages);
  }

  @Override
  public Collection<String> getInferredFactorsFromFlexRules() {
    return delegate.getInferredFactorsFromFlexRules();
  }

  @Override
  public void inferAssessmentFactorFromFlexRule(String inferredAf) {
    delegate.inferAssessmentFactorFromFlexRule(inferredAf);
  }

  /**
   * Each name gets its own ROOT dependency, even when the same name appears twice.
   */
  @Override
  public void addAssessmentFactorsFromFlexRule(Collection<String> assessmentFactorNames) {
    for (String assessmentFactorName : assessmentFactorNames) {
      addAssessmentFactorFromFlexRule(assessmentFactorName);
    }
  }

  /**
   * Adds the factor when it is missing and always links it from ROOT, so the engine keeps it in
   * the variable graph for this FlexRule run.
   */
  @Override
  public void addAssessmentFactorFromFlexRule(String assessmentFactorName) {
    Optional<
        com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor> maybeFactor =
            delegate.getAssessmentFactor(assessmentFactorName);

    com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor factor;

    // Only a new factor is recorded as inferred from FlexRules and marks the profile dirty; an
    // existing one is reused unchanged.
    if (maybeFactor.isPresent()) {
      factor = maybeFactor.get();
    } else {
      factor = delegate.addAssessmentFactor(assessmentFactorName);
      delegate.inferAssessmentFactorFromFlexRule(assessmentFactorName);

      dirty();
    }

    // Always ROOT here: the factor is not tied to any parent variable.
    VariableGraphNode parent = VariableGraphNode.ROOT;

    FactHandle dependency =
        session.insert(contextFactory.createDependency(
            parent,
            factor,
            Integer.toString(index.getAndIncrement()),
            VariableGraphContext.FLEX_RULES));

    // Recorded as transient whether the factor was new or existing.
    transientDependencies.add(dependency);
  }

  /**
   * Product attribute methods need an InsuranceProductImpl to unwrap; any other product type
   * throws ClassCastException.
   */
  @Override
  public BooleanVariable createBooleanProductAttribute(String name,
      com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct product) {
    return new BooleanVariableImpl(delegate.createBooleanProductAttribute(name,
        ((InsuranceProductImpl) product).getDelegate()));
  }

  @Override
  public StringVariable createStringProductAttribute(String name,
      com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct product) {
    return new StringVariableImpl(delegate.createStringProductAttribute(name,
        ((InsuranceProductImpl) product).getDelegate()));
  }

  @Override
  public NumberVariable createNumberProductAttribute(String name,
      com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct product,
      int internalPrecision, int displayPrecision, RoundingMode roundingMode) {
    return new NumberVariableImpl(delegate.createNumberProductAttribute(
        name, ((InsuranceProductImpl) product).getDelegate(),
        internalPrecision, displayPrecision, roundingMode));
  }

  @Override
  public DateVariable createDateProductAttribute(String name,
      com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct product,
      DatePrecision datePrecision, DateRounding dateRounding) {
    return new DateVariableImpl(delegate.createDateProductAttribute(name,
        ((InsuranceProductImpl) product).getDelegate(), datePrecision, dateRounding));
  }

  @Override
  public SingleSelectionVariable createSingleSelectionProductAttribute(String name,
      com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct product,
      LinkedHashSet<String> options) {
    return new SingleSelectionVariableImpl(delegate.createSingleSelectionProductAttribute(name,
        ((InsuranceProductImpl) product).getDelegate(), options));
  }

  @Override
  public MultipleSelectionVariable createMultipleSelectionProductAttribute(String name,
      com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct product,
      LinkedHashSet<String> options) {
    return new MultipleSelectionVariableImpl(delegate.createMultipleSelectionProductAttribute(name,
        ((InsuranceProductImpl) product).getDelegate(), options));
  }

  @Override
  public NumberVariable createNumberVariable(String name, AssessmentVariableContext context,
      int internalPrecision, int displayPrecision, RoundingMode roundingMode, Unit unit,
      Unit baseUnit, List<Unit> units) {
    return new NumberVariableImpl(delegate.createNumberVariable(name, context,
        internalPrecision, displayPrecision, roundingMode, unit, baseUnit, units));
  }

  /**
   * Inserts one tag fact per instantiation in set order; a factor not present in the session
   * repository is skipped silently, and no new factor is created.
   */
  @Override
  public void instantiateTags(LinkedHashSet<FlexRuleTagInstantiation> instantiations) {
    for (FlexRuleTagInstantiation tag : instantiations) {
      String factorId = tag.getFactorId();
      String tagName = tag.getTagName();
      Object value = tag.getValue();
      Optional<
      com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor> af =
      sessionRepository.findAssessmentFactor(factorId);
      // Each tag fact gets its own new, empty deque as context.
      Deque<String> context = new LinkedList<>();

      // Tag facts are recorded as transient but do not mark the profile dirty.
      if (af.isPresent()) {
        transientDependencies.add(
            session.insert(new TagFactImpl((TagAssignable) af.get(), tagName, value, context)));
      }
    }
  }

  @Override
  public String getLanguage() {
    return language;
  }

  @Override
  public Collection<Variable<?>> getCalculatedVariables() {
    return delegate.getCalculatedVariables()
        .stream()
        .map(InternalVariableMapper::createFromInternal)
        .collect(Collectors.toList());
  }

  /**
   * Replaces the delegate's calculated variables with the unwrapped list; the calculated snapshot
   * used by findVariable is left as it was.
   */
  @Override
  public void setCalculatedVariables(Collection<Variable<?>> calculatedVariables) {
    delegate.setCalculatedVariables(
        calculatedVariables
            .stream()
            .map(this::getDelegate)
            .collect(Collectors.toList()));
  }

  /**
   * Unwraps an API scope to the internal object that carries FlexRules. Both casts are inside the
   * try, so a scope that is not an InternalApiWrapper, or whose delegate is not a
   * FlexRuleContainingObject, ends as IllegalStateException.
   */
  private FlexRuleContainingObject getDelegate(ExecutionScope scope) {
    try {
      return (FlexRuleContainingObject) ((InternalApiWrapper) scope).getDelegate();
    } catch (ClassCastException e) {
      throw new IllegalStateException(
          "Could not infer 'delegate' from execution scope '" + scope + "'");
    }
  }

  /**
   * Returns null for a null variable. Otherwise the variable must be an InternalApiWrapper whose
   * delegate is an internal Variable, or IllegalStateException is thrown.
   */
  private com.weldatec.reflex.ras.internalapi.assessment.variable.Variable<?> getDelegate(
      Variable<?> variable) {

    try {
      // The cast runs inside map, which is still within the try, so its ClassCastException is
      // caught below.
      return java.util.Optional.ofNullable(variable).map(
          var -> (com.weldatec.reflex.ras.internalapi.assessment.variable.Variable) ((InternalApiWrapper) var)
              .getDelegate()).orElse(
                  null);
    } catch (ClassCastException e) {
      throw new IllegalStateException(
          "Could not infer 'delegate' from variable '" + variable + "'");
    }
  }

  /**
   * Keeps array length and order: a two-element array with a null second entry becomes a
   * two-element internal array whose second entry is null.
   */
  private com.weldatec.reflex.ras.internalapi.assessment.variable.Variable[] getDelegates(
      Variable<?>[] variables) {
    if (variables == null) {
      return null;
    }

    // One failing element throws IllegalStateException for the whole array.
    return Arrays.stream(variables)
        .map(this::getDelegate)
        .toArray(com.weldatec.reflex.ras.internalapi.assessment.variable.Variable[]::new);
  }

  // The internal API names the number type "BIGDECIMAL"
  private String literalVariableTypeWorkaround(
      String variableType) {
    // Only an exact, case-sensitive "NUMBER" is rewritten; "number" and every other name pass
    // through unchanged, and a null name throws NullPointerException from equals.
    String requiredType = variableType;
    if (variableType.equals("NUMBER")) {
      requiredType = "BIGDECIMAL";
    }
    return requiredType;
  }
}
