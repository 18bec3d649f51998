/*
 * Signals a syntactically incorrect knowledge base version and echoes the given version in the
 * message.
 */
package com.weldatec.reflex.ras.rest;

public class IllegalKnowledgeBaseVersionException extends RuntimeException {

	public IllegalKnowledgeBaseVersionException(String version) {
		super("Knowledge base version is syntactically incorrect. [version:" + version +"]");
	}
}
