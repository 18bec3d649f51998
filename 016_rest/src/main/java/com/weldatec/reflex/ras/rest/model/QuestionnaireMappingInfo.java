/*
 * Metadata info that holds one string token as an attribute; the static block passes the class and
 * its metadata key to register when the class is initialized.
 */
package com.weldatec.reflex.ras.rest.model;

public class QuestionnaireMappingInfo extends MetadataInfo {

	private static final String METADATA_KEY = "questionnaireMapping";

	private static final String ATTRIBUTE_TOKEN = "token";

	static {
		register(QuestionnaireMappingInfo.class, METADATA_KEY);
	}

	public String getToken() {
		return getAttribute(ATTRIBUTE_TOKEN, String.class);
	}

	public void setToken(String token) {
		setAttribute(ATTRIBUTE_TOKEN, token);
	}

}
