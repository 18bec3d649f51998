/*
 * IllegalArgumentException subtype with only the implicit no-argument constructor.
 */
package com.weldatec.reflex.ras.runtime.repository.knowledgebase;

public class KbSingleModeValidationException extends IllegalArgumentException {
}
