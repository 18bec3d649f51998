/*
 * Models one label element of a questionnaire for the REST layer and builds it from a runtime
 * questionnaire label node. The static from method wraps the runtime node in a Factory, which
 * hands the node and its variable to the generic QuestionnaireElementFactory base. The factory's
 * overrides then create the Label and convert the node's scope. The private no-argument
 * constructor lets Jackson create an instance before it fills the fields.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.api.assessment.variable.LabelVariable;
import com.weldatec.reflex.ras.rest.model.util.QuestionnaireElementFactory;

public class Label extends QuestionnaireElement {

    @JsonPropertyDescription("Unique id of label hence LabelVariable in RAS does have a globally unique id.")
    @JsonProperty
    private String uniqueLabelId;

    public static Factory from(com.weldatec.reflex.ras.runtime.api.questionnaire.Label rasLabelNode) {
        return new Factory(rasLabelNode);
    }

    public Label( String id ) {
        super(id, QuestionnaireElementType.LABEL);
    }

    private Label() {
        super();
    }

    public String getUniqueLabelId() {
        return this.uniqueLabelId;
    }

    public void setUniqueLabelId( String uniqueLabelId ) {
        this.uniqueLabelId = uniqueLabelId;
    }

    public static final class Factory extends QuestionnaireElementFactory<Factory, Label, LabelVariable> {

        private Factory(com.weldatec.reflex.ras.runtime.api.questionnaire.Label rasLabelNode) {
            // The cast assumes a label node always carries a LabelVariable, and any other variable
            // type fails here with a ClassCastException.
            super(rasLabelNode, (LabelVariable) rasLabelNode.getVariable());
        }

        @Override
        protected Label createQuestionnaireElement() {
            // The element id is the scoped variable id, while uniqueLabelId keeps the node's
            // globally unique label id.
            Label restLabel = new Label(this.rasQuestionnaireObject.getScopedVariableId());
            restLabel.setUniqueLabelId(this.rasQuestionnaireObject.getUniqueLabelId());

            return restLabel;
        }

        @Override
        protected ElementScope elementScope() {
            return ElementScope.from(this.rasQuestionnaireObject.getScope()).create();
        }
    }

}
