/*
 * Holds a shared knowledge base tag name; the class cannot be instantiated.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.contract;

public class KnowledgeBaseContract {

    public static final String ASSIGNED_TO_TAG = "AssignedTo";

    private KnowledgeBaseContract() {
    }

}
