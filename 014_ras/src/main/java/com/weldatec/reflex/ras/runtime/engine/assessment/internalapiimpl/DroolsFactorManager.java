package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.FactorManager;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;

import java.util.Collection;

import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.ObjectFilter;

/**
 *
 * An implementation of {@link FactorManager} for the drools engine implementation.
 *
 */
public class DroolsFactorManager implements FactorManager {

    /**
     * This must be set through setDroolsSession before isAvailable(String) is called, or that call
     * fails with a NullPointerException.
     */
    private KieSession droolsSession;
    private final InternalApiRepository afRepo;

    /**
     * Initializes an instance of {@link DroolsFactorManager}.
     *
     * @param afRepo
     *            Repository used to retrieve {@link AssessmentFactor}s by name.
     */
    public DroolsFactorManager(InternalApiRepository afRepo) {
        // A repository is required; null fails at construction.
        this.afRepo = Preconditions.checkNotNull(afRepo);
    }

    /**
     * Sets the valid {@link KieSession}.
     *
     * @param droolsSession
     *            Drools session to be used this factor manager is used for.
     */
    public void setDroolsSession(KieSession droolsSession) {
        this.droolsSession = droolsSession;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.FactorManager#isAvailable(java.lang.String)
     */
    public boolean isAvailable(String id) {
        // Checks the facts in the running session, not the repository, so a factor that exists
        // only in the repository counts as unavailable.
        return findAssessmentFactorByName(id).isPresent();
    }

    public AssessmentFactor getFactor(String id) {
        // Reads from the repository and does not consult the session.
        return this.afRepo.retrieveFactorByName(id);
    }

    /**
     * Finds an already existing assessment factor with name id in the current drools session.
     *
     * @param id
     *            Id of the factor to be retrieved.
     * @return {@link Optional} filled with a retrieved assessment factor or absent.
     */
    private Optional<AssessmentFactor> findAssessmentFactorByName(String id) {
        final Collection<? extends Object> factors = this.droolsSession.getObjects(new ObjectFilter() {

            /*
             * (non-Javadoc)
             * @see org.kie.api.runtime.ObjectFilter#accept(java.lang.Object)
             */
            @Override
            public boolean accept(Object object) {
                // Matches by exact, case-sensitive name; a factor with a null name would throw
                // here.
                return (object instanceof AssessmentFactor) && ((AssessmentFactor) object).getName().equals(id);
            }
        });
        // More than one session fact with the same name is an error and throws
        // IllegalArgumentException.
        Preconditions.checkArgument(factors.size() <= 1);
        final AssessmentFactor factor = (AssessmentFactor) Iterables.getFirst(factors, null);
        return Optional.fromNullable(factor);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.weldatec.reflex.ras.internalapi.assessment.FactorManager#isAvailable(java.util.Collection,
     * java.lang.String)
     */
    public boolean isAvailable(Collection<AssessmentFactor> factors, String id) {
        final AssessmentFactor factor = getFactor(factors, id);
        return factor != null;
    }

    /**
     * Retrieves the factor from the factor collection if it is available.
     *
     * @param factors
     *            Factor collection in which to search the requested factor.
     * @param id
     *            Id of the factor to be retrieved.
     * @return Provided factor or null if it was not found.
     */
    private AssessmentFactor getFactor(Collection<AssessmentFactor> factors, String id) {
        AssessmentFactor retval = null;
        // The first factor matching the name in iteration order wins; later matches are ignored.
        for (final AssessmentFactor factor : factors) {
            if (factor.getName().equals(id)) {
                retval = factor;
                break;
            }
        }
        return retval;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.assessment.FactorManager#createFactor(java.lang.String)
     */
    public AssessmentFactor createFactor(String id) {
        // Nothing is created here; the factor is fetched from the repository by name, the same as
        // getFactor.
        return this.afRepo.retrieveFactorByName(id);
    }

}
