/*
 * Posts a JSON notification to a configured cockpit REST service when an assessment is started,
 * suspended or submitted. The body carries the event type and the assessment id. An empty or
 * missing base URL turns notification off. Any failure, including an unexpected status, is logged
 * as a warning and not thrown to the caller.
 */
package com.weldatec.reflex.cep.service.integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestOperations;

public class CockpitService {
	private static final Logger LOG = LoggerFactory.getLogger(CockpitService.class);

	private final RestOperations restOperations;

	private final ObjectMapper objectMapper;

	private final String cockpitRestBaseUrl;

	public CockpitService(RestOperations restOperations, ObjectMapper objectMapper, String cockpitRestBaseUrl) {
		this.restOperations = restOperations;
		this.objectMapper = objectMapper;
		this.cockpitRestBaseUrl = cockpitRestBaseUrl;
	}

	public enum NotifyType {
		started, suspended, submitted
	}

	public void notifyEvent(NotifyType notifyType, String assessmentId) {
		// With no base URL configured the method returns at once and makes no HTTP call, so
		// notification is optional.
		if (cockpitRestBaseUrl == null || cockpitRestBaseUrl.equals("")) return;

		LOG.debug("Notifying event to cockpit: {}", assessmentId);
		try {
			HttpHeaders headers = new HttpHeaders();

			ObjectNode payload = objectMapper.createObjectNode();
			// The enum constant's name is sent as it stands, so renaming a constant changes the
			// value on the wire; for example started is sent as "started".
			payload.put("type", notifyType.name());
			payload.put("assessmentId", assessmentId);

			HttpEntity<ObjectNode> entity = new HttpEntity<>(payload, headers);
			// The target is the base URL followed by "/notify/"; for example a base of "/cockpit"
			// gives "/cockpit/notify/", and a base ending in a slash gives a double slash.
			ResponseEntity<Void> response = restOperations.exchange(cockpitRestBaseUrl + "/notify/", HttpMethod.POST, entity, Void.class, assessmentId);

			// Only 204 No Content counts as success. Any other status, even 200, is turned into an
			// exception so that it reaches the warning below.
			if (response.getStatusCode() != HttpStatus.NO_CONTENT) throw new HttpClientErrorException(response.getStatusCode());
		}
		// Errors are not propagated to the caller; only a warning is logged.
		catch (RuntimeException e) {
			LOG.warn("An unexpected error occured while notifying the cockpit REST service: {}. The notification may not have been delivered.", e.getMessage(), e);
		}
	}
}
