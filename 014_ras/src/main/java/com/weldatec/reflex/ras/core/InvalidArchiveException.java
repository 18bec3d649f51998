package com.weldatec.reflex.ras.core;

/**
 * Raised when a knowledge base file is not a readable archive.
 */
public class InvalidArchiveException extends InvalidKnowledgeBaseFileException {
	/**
	 * The cause is kept so the underlying read failure stays visible alongside the message.
	 */
	public InvalidArchiveException(String message, Throwable cause) {
		super(message, cause);
	}
}
