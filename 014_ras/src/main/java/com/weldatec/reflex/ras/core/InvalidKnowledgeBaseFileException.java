/*
 * Unchecked base for knowledge base file errors. Its package-private constructors mean only
 * classes in this package can extend it.
 */
package com.weldatec.reflex.ras.core;

public abstract class InvalidKnowledgeBaseFileException extends RuntimeException {
	InvalidKnowledgeBaseFileException(String message) {
		super(message);
	}

	InvalidKnowledgeBaseFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
