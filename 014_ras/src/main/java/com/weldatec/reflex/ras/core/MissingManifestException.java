/*
 * Knowledge base file error with a message only; unlike its base, it takes no cause.
 */
package com.weldatec.reflex.ras.core;

public class MissingManifestException extends InvalidKnowledgeBaseFileException {
	public MissingManifestException(String message) {
		super(message);
	}
}
