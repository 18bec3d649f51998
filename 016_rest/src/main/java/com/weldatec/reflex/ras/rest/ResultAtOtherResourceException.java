/*
 * Unchecked exception carrying the URI where a result is found, with the message built as
 * "Location: " followed by that URI.
 */
package com.weldatec.reflex.ras.rest;

import java.net.URI;

public class ResultAtOtherResourceException extends RuntimeException {

	private final URI otherResource;

	public ResultAtOtherResourceException(URI otherResource) {

		super("Location: " + otherResource);
		this.otherResource = otherResource;
	}

	public URI getOtherResource() {
		return otherResource;
	}
}
