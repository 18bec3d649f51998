/*
 * Spring condition that matches only when the run-mode property is exactly INTERNAL; an unset
 * property defaults to PRODUCTION and does not match. It is evaluated at bean registration, so it
 * can gate individual beans such as the deployment resource.
 */
package com.weldatec.reflex.ras.rest.spring;

import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.ConfigurationCondition;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class InternalCondition implements ConfigurationCondition {

	private static final String RUNMODE_KEY = "com.weldatec.reflex.ras.runmode";

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		String runMode = context.getEnvironment().getProperty(RUNMODE_KEY, "PRODUCTION");
		return runMode.equals("INTERNAL");
	}

	@Override
	public ConfigurationPhase getConfigurationPhase() {
		return ConfigurationPhase.REGISTER_BEAN;
	}
}
