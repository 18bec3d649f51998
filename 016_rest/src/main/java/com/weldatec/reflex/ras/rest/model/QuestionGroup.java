/*
 * Models a questionnaire group node whose content is its child elements, with the element type
 * QUESTION_GROUP. The nested Factory is obtained from a runtime FormGroup. It passes the node and
 * the node's variable, cast to FormGroupVariable, to the shared element factory base. It also
 * supplies the element itself, identified by the node's scoped variable id, and a scope derived
 * from the node's scope.
 */
package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.variable.FormGroupVariable;
import com.weldatec.reflex.ras.rest.model.util.QuestionnaireElementFactory;
import com.weldatec.reflex.ras.runtime.api.questionnaire.FormGroup;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;

public class QuestionGroup extends QuestionnaireElement {

    public static Factory from(FormGroup rasFormGroupNode) {
        return new Factory(rasFormGroupNode);
    }

    public QuestionGroup(String id) {
        super(id, QuestionnaireElementType.QUESTION_GROUP);
    }

    @SuppressWarnings("unused")
    private QuestionGroup() {
        // Default constructor for Jackson JSON.
    }

    /**
     * A group counts as empty exactly when it has no child elements.
     */
    public boolean isEmpty() {
        return getChildElements().isEmpty();
    }

    public static final class Factory
            extends QuestionnaireElementFactory<Factory,QuestionGroup,FormGroupVariable> {

        private Factory(FormGroup rasFormGroupNode) {
            // The variable cast throws ClassCastException if the form group's variable is not a
            // FormGroupVariable.
            super((QuestionnaireNode) rasFormGroupNode, (FormGroupVariable) rasFormGroupNode.getVariable());
        }

        @Override
        protected QuestionGroup createQuestionnaireElement() {
            return new QuestionGroup(rasQuestionnaireObject.getScopedVariableId());
        }

        @Override
        protected ElementScope elementScope() {
            return ElementScope.from(rasQuestionnaireObject.getScope()).create();
        }
    }
}
