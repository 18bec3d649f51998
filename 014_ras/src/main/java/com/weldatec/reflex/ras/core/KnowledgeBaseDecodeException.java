/*
 * Knowledge base file error that carries only a message, without a cause.
 */
package com.weldatec.reflex.ras.core;

public class KnowledgeBaseDecodeException extends InvalidKnowledgeBaseFileException {
	public KnowledgeBaseDecodeException(String message) {
		super(message);
	}
}
