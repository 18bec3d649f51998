/*
 * Turns the service's deployment, knowledge-base file and request-validation exceptions into
 * ProblemDetails objects that carry a fixed problem Type and a readable detail text. Each public
 * create overload handles one exception class, first rejects null with a NullPointerException,
 * then builds a fresh result, so the factory holds no per-call state. A request validation failure
 * becomes one top-level problem with one nested problem per validation error. Each nested
 * problem's Type is looked up by the error's class in the static table.
 */
package com.weldatec.reflex.ras.rest.problem;

import com.weldatec.reflex.ras.api.assessment.RequestValidationException;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.InvalidArchiveException;
import com.weldatec.reflex.ras.core.KnowledgeBaseDecodeException;
import com.weldatec.reflex.ras.core.MissingManifestException;
import com.weldatec.reflex.ras.core.domain.service.knowledgebase.KnowledgeBaseAlreadyDeployedException;
import com.weldatec.reflex.ras.core.domain.service.knowledgebase.UnsupportedKnowledgeBaseCompilerVersionException;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KbSingleModeValidationException;

import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import static java.util.Objects.requireNonNull;

@Component
public class ProblemDetailsFactory {
    /**
     * Map.ofEntries builds an immutable map and rejects duplicate or null keys when the class
     * initializes. Any ValidationError class missing here gets no Type from the lookup in
     * createNestedValidationProblem.
     */
    private static final Map<Class<? extends RequestValidationException.ValidationError>, Type> problemTypeOfException = Map.ofEntries(
            Map.entry(RequestValidationException.UndefinedVariable.class, Type.INVALID_ASSESSMENT_UNDEFINED_QUESTION),
            Map.entry(RequestValidationException.UndefinedAssessmentFactor.class, Type.INVALID_ASSESSMENT_UNDEFINED_ASSESSMENT_FACTOR),
            Map.entry(RequestValidationException.UndefinedInsuranceProduct.class, Type.INVALID_ASSESSMENT_UNDEFINED_INSURANCE_PRODUCT),
            Map.entry(RequestValidationException.MissingCommonLanguageInProductRiderCombination.class, Type.INVALID_ASSESSMENT_INVALID_PRODUCT_RIDER_COMBINATION_DUE_TO_LANGUAGE),
            Map.entry(RequestValidationException.InvalidVariableType.class, Type.INVALID_ASSESSMENT_INVALID_QUESTION_TYPE),
            Map.entry(RequestValidationException.InvalidVariableScope.class, Type.INVALID_ASSESSMENT_INVALID_QUESTION_SCOPE),
            Map.entry(RequestValidationException.UndefinedVariableType.class, Type.INVALID_ASSESSMENT_UNDEFINED_QUESTION_TYPE),
            Map.entry(RequestValidationException.CalculatedVariableAnswered.class, Type.INVALID_ASSESSMENT_CALCULATED_VARIABLE_ANSWERED),
            Map.entry(RequestValidationException.MultipleSelectionOfProduct.class, Type.INVALID_ASSESSMENT_PRODUCT_SELECTED_MULTIPLE_TIMES),
            Map.entry(RequestValidationException.DuplicateSelectionOfRider.class, Type.INVALID_ASSESSMENT_DUPLICATE_RIDER_SELECTED),
            Map.entry(RequestValidationException.InvalidLanguageSelected.class, Type.INVALID_ASSESSMENT_INVALID_LANGUAGE),
            Map.entry(RequestValidationException.InvalidUnit.class, Type.INVALID_ASSESSMENT_INVALID_UNIT),
            Map.entry(RequestValidationException.InvalidSelectionOption.class, Type.INVALID_ASSESSMENT_INVALID_SELECTION_OPTION),
            Map.entry(RequestValidationException.InvalidSearchFactor.class, Type.INVALID_SEARCH_FACTOR)
    );

    /**
     * Missing optional values fall back to the literal UNKNOWN. For example, with no ID and no
     * compiler version, the detail reads "The knowledge base with ID UNKNOWN cannot be deployed
     * into a ReFlex RAS <rasVersion> because it is compiled for ReFlex RAS UNKNOWN." The running
     * version comes from getRasVersion without a fallback.
     */
    public ProblemDetails create(UnsupportedKnowledgeBaseCompilerVersionException e) {
        requireNonNull(e, "Exception must not be null.");
        final var result = new ProblemDetails(Type.INCOMPATIBLE_KB);

        result.setDetail(
                String.format(
                        "The knowledge base with ID %s cannot be deployed into a ReFlex RAS %s because it is compiled for ReFlex RAS %s.",
                        e.getId().map(KnowledgeBaseId::toString).orElse("UNKNOWN"),
                        e.getRasVersion(),
                        e.getKbCompilerVersion().orElse("UNKNOWN")
                )
        );

        return result;
    }

    /**
     * Builds the same ID text as the compiler-version case, using UNKNOWN when the exception
     * carries no ID. It also tells the client to undeploy before replacing.
     */
    public ProblemDetails create(KnowledgeBaseAlreadyDeployedException e) {
        requireNonNull(e, "Exception must not be null.");
        final var result = new ProblemDetails(Type.ALREADY_DEPLOYED);

        final var resultString = new StringBuilder("The knowledge base with ID ");
        resultString.append(e.getId().map(KnowledgeBaseId::toString).orElse("UNKNOWN"));
        resultString.append(" has already been deployed. In order to replace the knowledge base you have to undeploy the knowledge base first.");

        result.setDetail(resultString.toString());

        return result;
    }

    /**
     * The detail is a fixed sentence, and nothing is read from the exception apart from the null
     * check. The same holds for the decode, archive and single-mode overloads below.
     */
    public ProblemDetails create(MissingManifestException e) {
        requireNonNull(e, "Exception must not be null.");
        final var result = new ProblemDetails(Type.INVALID_KB_FILE_MISSING_MANIFEST);

        result.setDetail("The knowledge base is invalid due to a missing manifest.");

        return result;
    }

    public ProblemDetails create(KnowledgeBaseDecodeException e) {
        requireNonNull(e, "Exception must not be null.");
        final var result = new ProblemDetails(Type.INVALID_KB_FILE_DECODE_ERROR);

        result.setDetail("The file containing the knowledge base cannot be decoded.");

        return result;
    }

    public ProblemDetails create(InvalidArchiveException e) {
        requireNonNull(e, "Exception must not be null.");
        final var result = new ProblemDetails(Type.INVALID_KB_FILE_INVALID_ARCHIVE);

        // The client is told that a JAR file is the expected archive format.
        result.setDetail("The file containing the knowledge base is not a valid archive. The archive is expected to be a JAR file.");

        return result;
    }

    public ProblemDetails create(KbSingleModeValidationException e) {
        requireNonNull(e, "Exception must not be null.");
        final var result = new ProblemDetails(Type.KB_SINGLE_MODE_VALIDATION);

        // Fixed text; which ID or cedent conflicted is not reported.
        result.setDetail("Knowledge bases with different IDs or cedents cannot be deployed in a RAS that is configured for single knowledge base ID and cedent usage.");

        return result;
    }

    /**
     * The top-level type is always INVALID_ASSESSMENT. The individual causes appear only as nested
     * problems, in the order getErrors returns them. An empty error list yields an empty nested
     * list.
     */
    public ProblemDetails create(RequestValidationException e) {
        requireNonNull(e, "Exception must not be null.");
        final var result = new ProblemDetails(Type.INVALID_ASSESSMENT);

        result.setDetail("The provided risk assessment is invalid.");
        result.setNestedProblems(
                e.getErrors().stream()
                        .map(this::createNestedValidationProblem)
                        .collect(Collectors.toList())
        );

        // Backwards compatible message, kept out of the serialized problem.
        result.setObsoleteMessage(e.getBackwardsCompatibleMessage());

        return result;
    }

    /**
     * The nested type is taken from the exact runtime class of the error, since Map.get on
     * getClass does not consider supertypes. The error's own toString becomes the detail text.
     */
    private ProblemDetails createNestedValidationProblem(RequestValidationException.ValidationError e) {
        requireNonNull(e, "Exception must not be null.");
        final var result = new ProblemDetails(problemTypeOfException.get(e.getClass()));

        result.setDetail(e.toString());

        return result;
    }
}
