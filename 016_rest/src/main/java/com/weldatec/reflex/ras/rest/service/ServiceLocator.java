/*
 * Holds one static reference to the assessment factor search service and hands it out. A getter
 * that finds no reference fails instead of returning null. The search service stores itself here
 * from its post-construct hook.
 */
package com.weldatec.reflex.ras.rest.service;

import com.weldatec.reflex.ras.rest.service.assessmentfactor.AssessmentFactorSearchService;

/**
 * Static access to services for code that cannot get them injected.
 */
public class ServiceLocator {

    private static AssessmentFactorSearchService assessmentFactorSearchService;
    private static ServiceLocator instance;

    /**
     * Throws IllegalStateException until the setter has stored a non-null service, so calls made
     * before the search component is initialized fail fast.
     */
    public static AssessmentFactorSearchService assessmentFactorSearchService() {
        if ( assessmentFactorSearchService != null ) {
            return assessmentFactorSearchService;
        }
        throw new IllegalStateException("Application Context not yet ready!");
    }

    /**
     * The last call wins, and passing null makes the getter throw again.
     */
    public static void setAssessmentFactorSearchService(AssessmentFactorSearchService assessmentFactorSearchService) {
        ServiceLocator.assessmentFactorSearchService = assessmentFactorSearchService;
    }
}
