/*
 * Signals a knowledge base ID that is syntactically incorrect and echoes the ID in the message.
 */
package com.weldatec.reflex.ras.rest;

public class IllegalKnowledgeBaseIdException extends RuntimeException {

	public IllegalKnowledgeBaseIdException(String id) {
		super("Knowledge base ID is syntactically incorrect. [id:" + id +"]");
	}
}
