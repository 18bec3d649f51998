package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.ExecutionScope;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceCover;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.InsuranceProduct;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.RiskProfile;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.AggregatedFlexRuleResult;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.result.AggregatedFlexRuleResultImpl;
import com.weldatec.reflex.ras.core.adapter.flexrule.internal.result.InternalResultMapper;
import com.weldatec.reflex.ras.core.domain.events.knowledgebase.KnowledgeBaseUndeployedEvent;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.result.AggregatedResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleExecutionInformation;
import com.weldatec.reflex.ras.internalapi.assessment.result.FlexRuleResult;
import com.weldatec.reflex.ras.internalapi.assessment.result.Result;
import com.weldatec.reflex.ras.internalapi.assessment.result.ResultGraph;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentCategoryDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.CacheMap;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.oracle.truffle.js.scriptengine.GraalJSScriptEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * This class represents the execution of flex rules on a given {@link RiskProfile} on
 * all {@link InsuranceCover}s, the riders and the {@link InsuranceProduct}s, and on the product collection in
 * that order.
 */
@Component
public class FlexRuleExecutionEngine {
	private static final Logger LOG = LoggerFactory.getLogger(FlexRuleExecutionEngine.class);

	private FlexRuleResultsValidator resultsValidator;

	/**
	 * Bounded cache keyed by knowledge base id; CacheMap is given a size of 50, and entries are
	 * only dropped explicitly on undeployment or by CacheMap itself.
	 */
	private final Map<KnowledgeBaseId, FlexRuleCollection> flexRuleCollectionCache
			= new CacheMap<>(50);

	private FlexRuleScriptLoader flexRuleScriptLoader;

	@Autowired
	public FlexRuleExecutionEngine(final FlexRuleResultsValidator validator, final FlexRuleScriptLoader scriptLoader) {

		this.resultsValidator = Objects.requireNonNull(validator);
		this.flexRuleScriptLoader = Objects.requireNonNull(scriptLoader);
	}

	/**
	 * A fresh supplier on every call; whether an engine is built per call or reused is decided
	 * inside FlexRuleCollection.getFlexRule.
	 */
	private Supplier<ScriptEngine> scriptEngineFactory() {
		return FlexRuleExecutionEngine::getEngine;
	}

	/**
	 * Returns a GraalJS {@code ScriptEngine} running in Nashorn compatibility mode.
	 *
	 * @return The scriptEngine for JavaScript.
	 */
	@SuppressWarnings({"deprecation"})
	public static ScriptEngine getEngine() {

		// Host access rules for scripts: public members, arrays, lists and interface
		// implementations are reachable, and a List argument may be passed where Object is
		// expected unchanged.
		org.graalvm.polyglot.HostAccess.Builder builder = HostAccess.newBuilder()
					.allowPublicAccess(true)
					.allowArrayAccess(true)
					.allowAllImplementations(true)
					.allowListAccess(true)
					.targetTypeMapping(List.class, Object.class, null, v -> v);

		// Nashorn compatibility is an experimental option, so allowExperimentalOptions must stay
		// enabled or context creation fails.
		return GraalJSScriptEngine.create(null,
				Context.newBuilder("js").allowHostClassLookup(FlexRuleExecutionEngine::filterForbiddenClasses)
						.allowHostAccess(builder.build())
						.allowExperimentalOptions(true)
						.option("js.nashorn-compat", "true")
		);
	}

	/**
	 * Class lookup filter for scripts: every host class may be looked up by name except
	 * java.math.BigDecimal.
	 */
	private static boolean filterForbiddenClasses(String s) {
		return !s.equals("java.math.BigDecimal");
	}

	private FlexRuleCollection getFlexRuleCollection(final KnowledgeBase knowledgeBase) throws FlexRuleExecutionException {
		// Double-checked insert: the outer check avoids locking on hits, the inner check under the
		// lock keeps two threads from loading the same knowledge base twice.
		if (!flexRuleCollectionCache.containsKey(knowledgeBase.getId())) {
			synchronized (flexRuleCollectionCache) {
				if (!flexRuleCollectionCache.containsKey(knowledgeBase.getId())) {
					flexRuleCollectionCache.put(knowledgeBase.getId(), flexRuleScriptLoader.readFlexRulesFromKnowledgeBase(knowledgeBase));
				}
			}
		}

		// Read after the lock is released, so a concurrent undeployment event can remove the entry
		// in between and this returns null.
		return flexRuleCollectionCache.get(knowledgeBase.getId());
	}

	/**
	 * Listens to the event, a knowledgeBase is unregistered.
	 * Removes all belonging flexrules from cache.
	 *
	 * @param event The event a knowledgeBase is removed.
	 */
	@EventListener
	public void knowledgeBaseUnregistered(final KnowledgeBaseUndeployedEvent event) {
		// Locks on the same map as the loader, so removal cannot interleave with a check-then-put
		// in getFlexRuleCollection.
		synchronized (flexRuleCollectionCache) {
			KnowledgeBaseId knowledgeBaseId = event.getKnowledgeBaseId();

			if (flexRuleCollectionCache.containsKey(knowledgeBaseId)) {
				LOG.info("Removing FlexRules of knowledge base {} from cache", knowledgeBaseId);
				flexRuleCollectionCache.remove(knowledgeBaseId);
			}
		}
	}

	/**
	 * Executes the FlexRuleExecutionEngine on all levels of the risk profile.
	 * Execution order: Covers, Riders, Products, Product Collection.
	 * Once the risk profile is dirty, the remaining levels are skipped.
	 *
	 * @param knowledgeBase The knowledgeBase used for the FlexRules.
	 * @param riskProfile    The riskProfile used for assessment.
	 * @param afRepo         The {@code InternalApiRepository} containing all variables influencing the risk profile.
	 * @throws FlexRuleExecutionException When Exception occurred during {@code ScriptEngine} execution.
	 */
	public void run(final KnowledgeBase knowledgeBase, final RiskProfile riskProfile, final InternalApiRepository afRepo) throws FlexRuleExecutionException {
		// Loads or fetches the cached rule collection before any level runs; a loading failure
		// aborts the whole run.
		FlexRuleCollection flexRuleCollection = getFlexRuleCollection(knowledgeBase);

		executeFlexRulesForCovers(flexRuleCollection, knowledgeBase, riskProfile, afRepo);
		// Each level runs only while the profile is still clean, so one dirty level skips all
		// later ones.
		if (!riskProfile.isDirty()) {
			executeFlexRulesForRiders(flexRuleCollection, knowledgeBase, riskProfile, afRepo);
			if (!riskProfile.isDirty()) {
				executeFlexRulesForProducts(flexRuleCollection, knowledgeBase, riskProfile, afRepo);
				if (!riskProfile.isDirty()) {
					executeFlexRulesForProductCollections(flexRuleCollection, knowledgeBase, riskProfile, afRepo);
				}
			}
		}
	}

	private void executeFlexRulesForProductCollections(final FlexRuleCollection flexRuleCollection, final KnowledgeBase knowledgeBase, final RiskProfile riskProfile, final InternalApiRepository afRepo) throws FlexRuleExecutionException {
		if (riskProfile.getInsuranceProductCollection().isPresent()) {
			executeAllFlexRules(flexRuleCollection,
					riskProfile.getInsuranceProductCollection().get(),
					knowledgeBase,
					riskProfile,
					afRepo);
		}
	}

	private boolean executeFlexRulesForProducts(final FlexRuleCollection flexRuleCollection, final KnowledgeBase knowledgeBase, final RiskProfile riskProfile, final InternalApiRepository afRepo) throws FlexRuleExecutionException {
		for (InsuranceProduct product : riskProfile.getInsuranceProducts()) {
			executeAllFlexRules(flexRuleCollection, product, knowledgeBase, riskProfile, afRepo);
		}
		// Always returns false; callers decide on continuing via riskProfile.isDirty(), not this
		// value.
		return false;
	}

	private boolean executeFlexRulesForRiders(final FlexRuleCollection flexRuleCollection, final KnowledgeBase knowledgeBase, final RiskProfile riskProfile, final InternalApiRepository afRepo) throws FlexRuleExecutionException {
		for (InsuranceProduct product : riskProfile.getInsuranceProducts()) {
			for (InsuranceProduct rider : product.getRiders()) {
				executeAllFlexRules(flexRuleCollection, rider, knowledgeBase, riskProfile, afRepo);
			}
		}
		return false;
	}

	/**
	 * Covers of the product itself are handled first, then the covers of each of its riders.
	 */
	private boolean executeFlexRulesForCovers(final FlexRuleCollection flexRuleCollection, final KnowledgeBase knowledgeBase, final RiskProfile riskProfile, final InternalApiRepository afRepo) throws FlexRuleExecutionException {
		for (InsuranceProduct product : riskProfile.getInsuranceProducts()) {
			for (InsuranceCover cover : product.getInsuranceCovers()) {
				executeAllFlexRules(flexRuleCollection, cover, knowledgeBase, riskProfile, afRepo);
			}

			for (InsuranceProduct rider : product.getRiders()) {
				for (InsuranceCover cover : rider.getInsuranceCovers()) {
					executeAllFlexRules(flexRuleCollection, cover, knowledgeBase, riskProfile, afRepo);
				}
			}
		}
		return false;
	}

	/**
	 * Calls the execution for all flex rules associated to an {@link ExecutionScope}.
	 *
	 * @param flexRuleCollection Collection of flexRules.
	 * @param scope              The {@code ExecutionScope} for which the flexRules will be executed.
	 * @param knowledgeBase      The {@code KnowledgeBase} the flexRules belong to.
	 * @param riskProfile        The {@code RiskProfile} used for assessment.
	 * @param afRepo             The {@code InternalApiRepository} containing all added variables to the {@code RiskProfile}.
	 * @throws FlexRuleExecutionException When a flexRule could not be executed.
	 */
	private void executeAllFlexRules(final FlexRuleCollection flexRuleCollection, final ExecutionScope scope, final KnowledgeBase knowledgeBase,
									 final RiskProfile riskProfile, final InternalApiRepository afRepo) throws FlexRuleExecutionException {
		// Clears previous execution information so the audit entries added below only describe
		// this run.
		scope.getResultGraph().resetFlexRuleExecutionInformation();

		for (String flexRuleId : scope.getFlexRuleIds()) {
			// A null id aborts the remaining rules of this scope with an unchecked exception, not
			// FlexRuleExecutionException.
			if (flexRuleId == null) {
				throw new IllegalArgumentException("FlexRuleId must not be null.");
			}

			executeFlexRule(flexRuleCollection, knowledgeBase, riskProfile, flexRuleId, scope, afRepo);
		}
	}


	/**
	 * Executes a single flex rule.
	 *
	 * @param flexRuleCollection Collection of flexRules.
	 * @param knowledgeBase      The {@code KnowledgeBase} used for the flexrule.
	 * @param riskProfile        The {@code RiskProfile} used for assessment.
	 * @param flexRuleId         Id of the flexRule to be executed.
	 * @param scope              The {@code ExecutionScope} the flexRule belongs to.
	 * @param afRepo             The {@code InternalApiRepository} containing all added variables to the {@code RiskProfile}.
	 * @throws FlexRuleExecutionException When the script fails or the script engine cannot be initialized.
	 */
	private void executeFlexRule(final FlexRuleCollection flexRuleCollection, final KnowledgeBase knowledgeBase,
								 final RiskProfile riskProfile, final String flexRuleId,
								 final ExecutionScope scope, final InternalApiRepository afRepo) throws FlexRuleExecutionException {
		ResultGraph resultGraph = scope.getResultGraph();
		// Snapshot of the graph before the rule runs; it is unmodifiable and detached from later
		// graph changes, so it serves both as selection input and as the audit's "before" state.
		Set<Result> unconsumedResults = Collections.unmodifiableSet(new LinkedHashSet<>(resultGraph.getResults()));

		try { /** Execute flex rule. */
			FlexRuleWrapper flexRule = flexRuleCollection.getFlexRule(flexRuleId, scriptEngineFactory());
			FlexRuleConditionResult conditionResult;
			FlexRuleComputationResult computationResults;

			// Created before selection so the audit captures the product and rider aggregated
			// results as they were before this rule.
			FlexRuleAudit audit = new FlexRuleAudit(scope, flexRuleId);
			audit.setBeforeResults(unconsumedResults);

			/** Call selection on every result. */
			Set<Result> selectedResults = selectFromResultList(flexRuleCollection, flexRuleId, unconsumedResults,
					scope, riskProfile, afRepo);

			/** Call condition. */
			conditionResult = flexRule.condition(selectedResults.stream().map(InternalResultMapper::createFromInternal).collect(Collectors.toSet()),
					riskProfile, scope, afRepo);

			// Variables requested by the condition are registered even when the condition is
			// false.
			riskProfile.requireVariables(conditionResult.getVariableRequires());

			/** Call computation if condition is true. */
			if (conditionResult.getResult()) {
				audit.setFlexRuleWasTriggered();

				/** Add new results from computation. */
				computationResults = flexRule.computation(selectedResults.stream().map(InternalResultMapper::createFromInternal
								).collect(Collectors.toSet()),
						riskProfile, scope, afRepo);

				// Validated before any side effect of the computation reaches the risk profile or
				// result graph.
				resultsValidator.validate(computationResults, knowledgeBase.getId());

				riskProfile.requireVariables(computationResults.getVariableRequires());

				riskProfile.instantiateTags(computationResults.getTagInstantiations());

				if (computationResults.containsGeneratedAssessmentFactors()) {
					for (AssessmentFactor af : computationResults.getGeneratedAssessmentFactors()) {
						riskProfile.addAssessmentFactorFromFlexRule(af.getName());
					}
				}

				/** Record aggregated result after computation. */
				if (scope.getExecutionLevel().equals(ExecutionScope.ExecutionLevel.PRODUCT)) {
					final AggregatedFlexRuleResult aggregatedFlexRuleApiResult
							= ((InsuranceProduct) scope).getAggregatedResult();

					audit.setAggregatedResultAfter(aggregatedFlexRuleApiResult);
				}

				Collection<FlexRuleResult> computedResults = computationResults.getResults();

				// Guards addResultsToResultGraph, which throws on null or empty input.
				if (computedResults != null && !computedResults.isEmpty()) {
					audit.setRemovedResults(addResultsToResultGraph(resultGraph, computedResults, selectedResults,
							flexRule, knowledgeBase));

					audit.setAddedResults(computedResults);
				}
			}

			// Recorded for every executed rule, triggered or not; skipped when an exception leaves
			// this method.
			audit.addAuditInformation();
		} catch (ScriptException e) {
			LOG.debug("ScriptException in JavaScript. FlexRule: {}", flexRuleId);
			throw new FlexRuleExecutionException(e);
		} catch (IllegalStateException e) {
			LOG.debug("Could not initialize FlexRuleExecutionEngine for JavaScript. FlexRule: {}", flexRuleId);
			throw new FlexRuleExecutionException(e);
		}
	}

	/**
	 * Set result category if not present and add results to the ResultGraph.
	 *
	 * @param resultGraph     The result graph to add results to.
	 * @param computedResults The results that result from a flex rule.
	 * @param selectedResults The input results the flex rule operated on.
	 * @return A list of previously valid results of the graph that were consumed
	 * by the flex rule.
	 */
	private Collection<Result> addResultsToResultGraph(ResultGraph resultGraph,
													   Collection<FlexRuleResult> computedResults,
													   Set<Result> selectedResults,
													   FlexRuleWrapper flexRule, KnowledgeBase knowledgeBase) {
		if (computedResults != null && !computedResults.isEmpty()) {
			// Only aggregation rules consume their inputs, i.e. remove the parent results from the
			// valid set of the graph.
			boolean consume = flexRule.getType().equals(FlexRuleType.AggregationRule);
			Set<Result> removed = new HashSet<>();

			for (FlexRuleResult result : computedResults) {

				/** select results as parents of new result, if not already set. */
				if(result.getParentResults() == null) {
					result.setParentResults(selectedResults);
				}

				/** extract assessment category. */
				if (result.getAssessmentCategory() == null) {
					// Category taken from the result's own assessment factors wins; otherwise the
					// parents' shared category, if any, is used.
					if (result.getAssessmentFactorNames() != null) {
						result.withCategory(extractCategory(result.getAssessmentFactorNames(), knowledgeBase));
					} else if (result.getParentResults() != null) {
						String category = getUniqueCategory(result.getParentResults());
						if (category != null) {
							result.withCategory(category);
						}
					}
				}

				/** extract assessment factor. */
				if (result.getAssessmentFactorNames() == null) {
					// Assessment factors are inherited from the parents only when the rule set
					// none; with no parent factors this yields an empty array.
					result.withAssessmentFactors(extractAFNames(result.getParentResults()));
				}

				// Collects what the graph reports as removed across all results, so duplicates
				// across results collapse in the set.
				removed.addAll(resultGraph.addFlexRuleResult(result, result.getParentResults(), consume));

			}
			return removed;
		}

		// Reached only for null or empty input; callers must check first.
		throw new IllegalArgumentException("ComputedResults must not be null or empty.");
	}

	/**
	 * Returns a single AssessmentCategory name for a collection of Result objects.
	 *
	 * @param results collection of Result objects to derive a category from
	 * @return the category name or null if the category cannot be clearly
	 * deduced.
	 */
	private String getUniqueCategory(Collection<Result> results) {
		// An empty or null collection has no category, so the result stays uncategorized.
		if (results == null || results.size() == 0) return null;

		Iterator<Result> iterator = results.iterator();
		String category = iterator.next().getAssessmentCategory();

		while (iterator.hasNext()) {
			String nextCategory = iterator.next().getAssessmentCategory();
			// Any difference, including null versus a name, makes the category ambiguous. Example:
			// categories A, A, B give null; A, A give A.
			if ((category == null && nextCategory != null)
					|| (category != null && !category.equals(nextCategory))) {
				return null;
			}
		}

		return category;
	}

	private String extractCategory(
			String[] assessmentFactorNames,
			KnowledgeBase knowledgeBase) {

		Set<String> categories = getCategoryFromAssessmentFactor(assessmentFactorNames, knowledgeBase);

		// A category is assigned only if all factors map to exactly one category; factors from two
		// categories give null.
		if (categories == null || categories.size() != 1) {
			return null;
		}

		return categories.iterator().next();
	}

	private String getCategoryFromAssessmentFactor(String assessmentFactorName,
												   KnowledgeBase knowledgeBase) {

		KnowledgeBaseDescriptor kbDescriptor = knowledgeBase.getMasterdata();

		// Assumes the name is known in the master data; there is no null check on the factor or
		// its category.
		AssessmentFactorDescriptor factor = kbDescriptor.getAssessmentFactor(assessmentFactorName);
		AssessmentCategoryDescriptor category = factor.getAssessmentCategory();
		return category.getName();
	}

	private Set<String> getCategoryFromAssessmentFactor(String[] assessmentFactorNames,
														KnowledgeBase knowledgeBase) {
		if (assessmentFactorNames == null) return null;

		Set<String> resultSet = new LinkedHashSet<>();
		for (String name : assessmentFactorNames) {
			resultSet.add(getCategoryFromAssessmentFactor(name, knowledgeBase));
		}

		return resultSet;
	}

	private String[] extractAFNames(Collection<Result> parents) {
		List<String> afNames = new ArrayList<>();
		for (Result res : parents) {
			if (res.getAssessmentFactorNames() != null) {
				for (String af : res.getAssessmentFactorNames()) {
					afNames.add(af);
				}
			}
		}
		String[] resultArray = new String[afNames.size()];

		for (int i = 0; i < afNames.size(); i++) {
			resultArray[i] = afNames.get(i);
		}

		return resultArray;
	}

	/**
	 * Filters the result list. If selection returns true the result will be used for executing the condition, otherwise
	 * it is ignored.
	 *
	 * @param flexRuleCollection Collection of flex rules.
	 * @param flexRuleId         Id of the flexRule to be executed.
	 * @param results            The results to be filtered.
	 * @param scope              The {@code ExecutionScope} the flexRule belongs to.
	 * @param riskProfile        The {@code RiskProfile} used for assessment.
	 * @param afRepo             The {@code InternalApiRepository} containing all variables influencing the risk profile.
	 * @return Filtered results.
	 * @throws ScriptException            Exception if an error occurred during the script execution.
	 * @throws FlexRuleExecutionException When the flexRule could not be obtained.
	 */
	private Set<Result> selectFromResultList(final FlexRuleCollection flexRuleCollection, final String flexRuleId,
											 final Set<Result> results, final ExecutionScope scope,
											 final RiskProfile riskProfile, final InternalApiRepository afRepo) throws ScriptException, FlexRuleExecutionException {
		if (flexRuleId == null) {
			throw new IllegalArgumentException("flexRuleId must not be null.");
		}

		Set<Result> filteredSet = new LinkedHashSet<>();
		FlexRuleWrapper flexRule;

		// The rule is looked up again for every result; the selection script is called once per
		// result, and the input order is kept in the returned set.
		for (Result result : results) {
			flexRule = flexRuleCollection.getFlexRule(flexRuleId, scriptEngineFactory());
			if (flexRule.selection(InternalResultMapper.createFromInternal(result), scope, riskProfile, afRepo)) {
				filteredSet.add(result);
			}
		}

		return filteredSet;
	}

	/**
	 * Collects per-rule audit data and writes it to the scope's result graph, plus a separate
	 * entry for each rider whose aggregated result changed.
	 */
	private static class FlexRuleAudit {
		private final ExecutionScope executionScope;
		private final String flexRuleId;
		private AggregatedResult aggregatedResultBefore = null;
		private AggregatedResult aggregatedResultAfter = null;
		private boolean flexRuleHasInfluencedResults = false;
		private boolean flexRuleWasTriggered = false;
		private Set<Result> beforeExecutionResults = null;
		private Collection<Result> removedResults = null;
		private Collection<FlexRuleResult> addedResults = null;
		private HashMap<InsuranceProduct, AggregatedFlexRuleResult> riderAggregatedResults = new HashMap<>();

		FlexRuleAudit(ExecutionScope executionScope, String flexRuleId) {
			// For product scopes the aggregated results of the product and its riders are captured
			// here, before the rule runs, for later comparison.
			if (executionScope.getExecutionLevel().equals(ExecutionScope.ExecutionLevel.PRODUCT)) {
				InsuranceProduct product = (InsuranceProduct) executionScope;

				AggregatedFlexRuleResult aggregatedFlexRuleApiResult
						= product.getAggregatedResult();

				if (aggregatedFlexRuleApiResult != null) {
					aggregatedResultBefore = ((AggregatedFlexRuleResultImpl) aggregatedFlexRuleApiResult).getDelegate();
					// Starts equal to the before value so an untriggered rule reports no change.
					aggregatedResultAfter = aggregatedResultBefore;
				}

				product.getRiders().forEach(rider -> riderAggregatedResults.put(rider, rider.getAggregatedResult()));
			}

			// The null check comes after executionScope was already dereferenced above, so a null
			// scope fails earlier with a NullPointerException.
			this.executionScope = Objects.requireNonNull(executionScope);
			this.flexRuleId = Objects.requireNonNull(flexRuleId);
		}

		void setBeforeResults(Set<Result> unconsumedResults) {
			this.beforeExecutionResults = unconsumedResults;
		}

		void setAggregatedResultAfter(AggregatedFlexRuleResult aggregatedResultAfter) {
			// Cleared first: an unchanged or absent result records after as null and does not mark
			// the rule as influencing.
			this.aggregatedResultAfter = null;

			if (aggregatedResultAfter == null || aggregatedResultAfter.equals(aggregatedResultBefore)) {
				return;
			}

			this.aggregatedResultAfter =
					((AggregatedFlexRuleResultImpl) aggregatedResultAfter).getDelegate();

			this.flexRuleHasInfluencedResults = true;
		}

		void setFlexRuleWasTriggered() {
			this.flexRuleWasTriggered = true;
		}

		void setRemovedResults(Collection<Result> removedResults) {
			this.removedResults = removedResults;
			this.flexRuleHasInfluencedResults = true;
		}

		void setAddedResults(Collection<FlexRuleResult> addedResults) {
			this.addedResults = addedResults;
			this.flexRuleHasInfluencedResults = true;
		}

		void addAuditInformation() {
			FlexRuleExecutionInformation.Builder executionInfoBuilder = new FlexRuleExecutionInformation.Builder();

			executionInfoBuilder.forFlexRule(flexRuleId)
					.setPreviousResults(this.beforeExecutionResults)
					.setAddedResults(this.addedResults)
					.setRemovedResults(this.removedResults)
					.setFlexRuleTriggeredFlag(this.flexRuleWasTriggered)
					.setFlexRuleHasInfluencedResultsFlag(this.flexRuleHasInfluencedResults)
					.setAggregatedResultBefore(this.aggregatedResultBefore)
					.setAggregatedResultAfter(this.aggregatedResultAfter);

			executionScope.getResultGraph().addExecutionInformation(executionInfoBuilder.build());

			riderAggregatedResults.forEach(this::addAuditInformationForRider);
		}

		private void addAuditInformationForRider(InsuranceProduct rider, AggregatedFlexRuleResult beforeAggregatedResult) {
			// Riders whose aggregated result is absent or unchanged get no entry; the entry names
			// the product scope as its source.
			if (rider.getAggregatedResult() == null || rider.getAggregatedResult().equals(beforeAggregatedResult)) {
				return;
			}

			FlexRuleExecutionInformation.Builder executionInfoBuilder = new FlexRuleExecutionInformation.Builder();

			executionInfoBuilder.forFlexRule(flexRuleId)
					.setAggregatedResultBefore(Optional.ofNullable(beforeAggregatedResult)
							.map(result -> ((AggregatedFlexRuleResultImpl) result).getDelegate())
							.orElse(null))
					.setAggregatedResultAfter(((AggregatedFlexRuleResultImpl) rider.getAggregatedResult()).getDelegate())
					.setFlexRuleSource(executionScope.getName());

			rider.getResultGraph().addExecutionInformation(executionInfoBuilder.build());
		}
	}
}
