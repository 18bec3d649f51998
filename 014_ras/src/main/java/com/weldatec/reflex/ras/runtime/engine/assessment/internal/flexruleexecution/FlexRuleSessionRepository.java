package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.GlobalContext;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.DroolsVariableCalculationRequest;

import java.util.Collection;
import java.util.Objects;

import org.kie.api.runtime.KieSession;

/**
 * Repository used by FlexRules.
 */
public class FlexRuleSessionRepository {

	/**
	 * Gives flex rules typed lookups into the Drools working memory and lets them insert factors
	 * into it.
	 */
	private final KieSession session;
	private final InternalApiRepository afRepo;

	public FlexRuleSessionRepository(KieSession session, InternalApiRepository afRepo) {
		this.afRepo = Preconditions.checkNotNull(afRepo);
		this.session = Objects.requireNonNull(session);
	}

	/**
	 * Gets all AssessmentFactors from WorkingMemory.
	 */
	public Collection<AssessmentFactor> getAssessmentFactors() {
		return getObjectsOfType(AssessmentFactor.class);
	}

	/**
	 * Gets all InsuranceProducts from WorkingMemory.
	 */
	public Collection<InsuranceProduct> getIsuranceProducts() {
		return getObjectsOfType(InsuranceProduct.class);
	}

	/**
	 * Gets all objects of a specific type from the session.
	 *
	 * @param clazz the class of the objects
	 * @return the collection of objects of the specified type
	 */
	private <T> Collection<T> getObjectsOfType(Class<T> clazz) {
		// Matches subtypes too, because isAssignableFrom is used rather than an exact class check.
		Collection<? extends Object> res = session
				.getObjects(object -> clazz.isAssignableFrom(object.getClass()));

		// Collections2.transform returns a lazy view, so each cast runs only when an element is
		// read.
		return Collections2.transform(res, cast(clazz));
	}

	public Optional<DroolsVariableCalculationRequest> findVariableCalculationRequest(String scopeId,
			String variableId) {

		return Iterables.tryFind(getObjectsOfType(DroolsVariableCalculationRequest.class),
				request -> {
					if (!request.getName().equals(variableId)) {
						return false;
					}

					// A request in the global scope matches any scopeId; otherwise the scope name
					// must equal scopeId exactly.
					if ((request.getScope() instanceof GlobalContext)
							|| request.getScope().getName().equals(scopeId)) {
						return true;
					}

					return false;
				});
	}

	/**
	 * Cast an object to the given class.
	 * 
	 * @param type The type to cast to
	 * @return The casting function that can be used in a Guava transformer
	 *         function
	 * @throws ClassCastException if objects are not of specified type
	 */
	public static <S, T> Function<S, T> cast(Class<T> type) {
		return type::cast;
	}

	/**
	 * Creates a Predicate that accepts all Drools Objects with the exact given
	 * name.
	 *
	 * @param name the name to match
	 */
	public static Predicate<NamedInternalApiObject> withName(String name) {
		return input -> Objects.equals(input.getName(), name);
	}

	public GlobalContext getGlobalContext() {
		// Returns null if the session has no global named "GLOBAL_SCOPE"; a global of another type
		// throws ClassCastException.
		return (GlobalContext) session.getGlobal("GLOBAL_SCOPE");
	}

	/**
	 * Finds an AssessmentFactor by its AF ID.
	 *
	 * @param factorId the factor id to search for
	 */
	public Optional<AssessmentFactor> findAssessmentFactor(String factorId) {
		return Iterables.tryFind(getAssessmentFactors(), withName(factorId));
	}

	/**
	 * Finds an InsuranceProduct by its Product ID.
	 *
	 * @param productId the productId to search for
	 */
	public Optional<InsuranceProduct> findInsuranceProduct(String productId) {
		return Iterables.tryFind(getIsuranceProducts(), withName(productId));
	}

	/**
	 * Adds an AssessmentFactor to the session by its AF ID.
	 *
	 * @param factorId the id of the factor to add
	 */
	public void addFactor(String factorId) {
		// Adding a factor that is already present fails with IllegalArgumentException, so the
		// session never holds the same factor twice.
		Preconditions.checkArgument(!findAssessmentFactor(factorId).isPresent());

		AssessmentFactor factor = afRepo.retrieveFactorByName(factorId);

		session.insert(factor);
	}

	/**
	 * Checks for missing variables.
	 *
	 * @param context the accessing context
	 * @return <code>true</code> if the variable was already requested before
	 */
	public boolean hasMissingVariableFor(AssessmentVariableContext context, String variableId) {
		// Unlike findVariableCalculationRequest, the scope is compared with equals on the context
		// and GlobalContext gets no special case.
		return Iterables.tryFind(getObjectsOfType(Require.class),
				require -> require.getName().equals(variableId)
						&& require.getScope().equals(context))
								.isPresent();
	}
}
