/*
 * Gathers validation errors from assessment objects into two lists. ERROR-level messages from
 * Identifiable objects become MappedError entries tied to that object. Messages from other
 * objects, and errors of a request validation failure, are kept as plain text. The first two
 * constructors pass no message to the superclass, so getMessage returns null for them.
 */
package com.weldatec.reflex.ras.rest.service.risk;

import com.weldatec.reflex.ras.api.assessment.RequestValidationException;
import com.weldatec.reflex.ras.rest.model.Identifiable;
import com.weldatec.reflex.ras.rest.model.MappedError;
import com.weldatec.reflex.ras.rest.model.Validated;
import com.weldatec.reflex.ras.rest.model.ValidationMessage;
import com.weldatec.reflex.ras.rest.model.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

public class InvalidRiskAssessmentException extends RuntimeException {

    private final List<String> unmappedErrors = new ArrayList<String>();

    private final List<MappedError> mappedErrors = new ArrayList<MappedError>();

    /**
     * Only ERROR-type messages are taken. An Identifiable object puts all its errors in the mapped
     * list, and any other object puts them in the unmapped list.
     */
    public InvalidRiskAssessmentException(Validated invalidAssessmentObject) {
        if (invalidAssessmentObject instanceof Identifiable) {
            Identifiable identifiableAssessmentObject = (Identifiable) invalidAssessmentObject;
            for (ValidationMessage errorMessage : invalidAssessmentObject.getMessages(ValidationMessageType.ERROR)) {
                mappedErrors.add(new MappedError(identifiableAssessmentObject, errorMessage.getText()));
            }
        } else {
            for (ValidationMessage errorMessage : invalidAssessmentObject.getMessages(ValidationMessageType.ERROR)) {
                unmappedErrors.add(errorMessage.getText());
            }
        }
    }

    /**
     * Applies the single-object rule to each element. A mixed list can fill both lists, and an
     * empty list leaves both empty.
     */
    public InvalidRiskAssessmentException(List<? extends Validated> invalidAssessmentObjects) {
        for (Validated invalidAssessmentObject : invalidAssessmentObjects) {
            if (invalidAssessmentObject instanceof Identifiable) {
                Identifiable identifiableAssessmentObject = (Identifiable) invalidAssessmentObject;
                for (ValidationMessage errorMessage : invalidAssessmentObject
                        .getMessages(ValidationMessageType.ERROR)) {
                    mappedErrors.add(new MappedError(identifiableAssessmentObject, errorMessage.getText()));
                }
            } else {
                for (ValidationMessage errorMessage : invalidAssessmentObject
                        .getMessages(ValidationMessageType.ERROR)) {
                    unmappedErrors.add(errorMessage.getText());
                }
            }
        }
    }

    /**
     * Keeps the request failure as the cause and stores each of its errors as its toString text.
     * The mapped list stays empty.
     */
    public InvalidRiskAssessmentException(RequestValidationException cause) {
        super(cause);
        for (RequestValidationException.ValidationError validationError : cause.getErrors()) {
            unmappedErrors.add(validationError.toString());
        }
    }

    /**
     * Both getters return copies, so callers cannot change the exception's lists.
     */
    public List<String> getUnmappedErrors() {
        return new ArrayList<String>(unmappedErrors);
    }

    public List<MappedError> getMappedErrors() {
        return new ArrayList<MappedError>(mappedErrors);
    }

}
