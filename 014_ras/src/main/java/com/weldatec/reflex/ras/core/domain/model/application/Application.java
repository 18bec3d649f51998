/*
 * Holds the data of one application: its identifier, questionnaire token, language, insurance
 * products, assessment factors and variables. All references are fixed at construction and none
 * may be null.
 */
package com.weldatec.reflex.ras.core.domain.model.application;

import com.weldatec.reflex.ras.core.domain.model.common.AbstractIdentifier;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.engine.assessment.QuestionnaireToken;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import static com.google.common.base.Preconditions.checkArgument;
import static java.util.Objects.requireNonNull;

public class Application {

    private final Identifier id;
    private final QuestionnaireToken questionnaireToken;
    private final Language language;
    private final List<com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct> insuranceProducts;
    private final Set<AssessmentFactor> assessmentFactors;
    private final Set<Variable<?>> variables;

    /**
     * The collections are stored as given, not copied, so later changes by the caller show through
     * the getters.
     */
    public Application(
        Identifier id,
        QuestionnaireToken questionnaireToken,
        Language language,
        List<com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct> insuranceProducts,
        Set<AssessmentFactor> assessmentFactors,
        Set<Variable<?>> variables
    ) {
        this.id = requireNonNull(id);
        this.questionnaireToken = requireNonNull(questionnaireToken);
        this.language = requireNonNull(language);
        this.insuranceProducts = requireNonNull(insuranceProducts);
        this.assessmentFactors = requireNonNull(assessmentFactors);
        this.variables = requireNonNull(variables);
    }

    public Identifier getId() {
        return id;
    }

    public QuestionnaireToken getQuestionnaireToken() {
        return questionnaireToken;
    }

    public Language getLanguage() {
        return language;
    }

    public List<com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct> getInsuranceProducts() {
        return insuranceProducts;
    }

    public Set<AssessmentFactor> getAssessmentFactors() {
        return assessmentFactors;
    }

    public Set<Variable<?>> getVariables() {
        return variables;
    }


    /**
     * Value identifier backed by a UUID. Two identifiers are equal when their UUIDs are equal.
     */
    public static final class Identifier extends AbstractIdentifier {

        /**
         * Creates a new random (version 4) UUID on every call.
         */
        public static Identifier generate() {
            return new Identifier(UUID.randomUUID());
        }

        public static Identifier from(UUID uuid) {
            return new Identifier(uuid);
        }

        /**
         * A null literal fails here with IllegalArgumentException. A malformed string also throws
         * IllegalArgumentException, from UUID.fromString.
         */
        public static Identifier parse(String literal) {
            checkArgument(literal != null, "Can't parse an Identifier from 'null'.");
            return new Identifier(UUID.fromString(literal));
        }

        private final UUID uuid;

        /**
         * Private, so identifiers are created only through generate, from and parse. The check
         * means from(null) fails too.
         */
        private Identifier(UUID uuid) {
            checkArgument(uuid != null, "Can't create an Identifier from 'null'.");
            this.uuid = uuid;
        }

        @Override
        public int hashCode() {
            return Objects.hash(uuid);
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            // Compares exact classes rather than using instanceof. Because the class is final,
            // only other Identifiers can ever be equal.
            if(obj == null || getClass() != obj.getClass()) {
                return false;
            }
            var that = (Identifier) obj;
            return Objects.equals(uuid, that.uuid);
        }

        @Override
        public String toString() {
            // Gives the canonical UUID text, so parse(id.toString()) returns an equal identifier.
            return uuid.toString();
        }
    }
}
