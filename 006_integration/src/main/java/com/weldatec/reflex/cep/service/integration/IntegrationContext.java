/*
 * Spring configuration for the integration endpoints, which loads only when the integration
 * "active" property is present and not false. It imports the security, signing, encryption, error,
 * RAS and repository configurations and injects beans from them. It reads cookie, token,
 * forward-URL and role settings from properties. It then builds a single CockpitService, which it
 * shares between the integration controller and the suspend/resume controller.
 */
package com.weldatec.reflex.cep.service.integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.weldatec.reflex.cep.security.EncryptionContext;
import com.weldatec.reflex.cep.security.SecurityContext;
import com.weldatec.reflex.cep.security.SigningContext;
import com.weldatec.reflex.cep.service.integration.suspend.SuspendResumeController;
import com.weldatec.reflex.cep.storage.hazelcast.HazelcastRiskAssessmentRepositoryContext;
import com.weldatec.reflex.cep.storage.hazelcast.HazelcastSuspendedRiskAssessmentRepositoryContext;
import com.weldatec.reflex.cep.storage.jpa.JpaRiskAssessmentRepositoryContext;
import com.weldatec.reflex.cep.storage.jpa.JpaSuspendedRiskAssessmentRepositoryContext;
import com.weldatec.reflex.cep.storage.repository.riskassessment.RiskAssessmentRepository;
import com.weldatec.reflex.cep.storage.repository.suspendedriskassessment.SuspendedRiskAssessmentRepository;
import com.weldatec.reflex.cep.util.CepRootBeans;
import com.weldatec.reflex.cep.util.mvc.errors.DescriptiveErrorsContext;
import com.weldatec.reflex.cep.util.ras.RasContext;
import com.weldatec.reflex.cep.util.rest.ReflexRestTemplate;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestOperations;

@Configuration
@Import({
	CepRootBeans.class,
	SecurityContext.class,
	SigningContext.class,
	EncryptionContext.class,
	DescriptiveErrorsContext.class,
	RasContext.class,
	JpaRiskAssessmentRepositoryContext.class,
	JpaSuspendedRiskAssessmentRepositoryContext.class,
	HazelcastRiskAssessmentRepositoryContext.class,
	HazelcastSuspendedRiskAssessmentRepositoryContext.class })
@ConditionalOnProperty("com.weldatec.reflex.cep.service.integration.active")
public class IntegrationContext {
	@Autowired
	SecurityContext securityContext;

	@Autowired
	SigningContext signingContext;

	@Autowired
	EncryptionContext encryptionContext;

	@Autowired
	RasContext rasContext;

	// Both controllers receive this same repository instance, so they read and write the same
	// stored assessments.
	@Autowired
	RiskAssessmentRepository riskAssessmentRepository;

	@Autowired
	SuspendedRiskAssessmentRepository suspendedRiskAssessmentRepository;

	// This client and the ObjectMapper below are created here, not injected, and only
	// CockpitService uses them.
	final RestOperations restOperations = new ReflexRestTemplate();

	final ObjectMapper objectMapper = new ObjectMapper();

	// The trailing colon gives an empty default, which makes CockpitService skip every
	// notification. Properties without a default must be set, or startup fails.
	@Value("${com.weldatec.reflex.cep.service.integration.cockpit.rest.baseUrl:}")
	String cockpitRestBaseUrl;

	@Value("${com.weldatec.reflex.cep.service.integration.cookie.domain}")
	String cookieDomain;

	// A comma-separated property value is converted into this list.
	@Value("${com.weldatec.reflex.cep.service.integration.cookie.paths}")
	List<String> cookiePaths;

	@Value("${com.weldatec.reflex.cep.service.integration.cookie.secure}")
	Boolean cookieSecure;

	@Value("${com.weldatec.reflex.cep.service.integration.signing.tokenScopes}")
	List<String> tokenScopes;

	@Value("${com.weldatec.reflex.cep.service.integration.signing.expirationTime}")
	int expirationTime;

	@Value("${com.weldatec.reflex.cep.service.integration.forwardUrl}")
	String forwardUrl;

	// Only the suspend/resume controller receives this URL, and only the integration controller
	// receives defaultCallbackUrl.
	@Value("${com.weldatec.reflex.cep.service.integration.forwardUrlWithGroup}")
	String forwardUrlWithGroup;

	@Value("${com.weldatec.reflex.cep.service.integration.defaultCallbackUrl:}")
	String defaultCallbackUrl;

	// The suspend/resume controller gets this lifetime as well as expirationTime. The integration
	// controller gets expirationTime only.
	@Value("${com.weldatec.reflex.cep.service.integration.signing.suspendedTokenExpirationTime}")
	int suspendTokenExpirationTime;

	@Value("${com.weldatec.reflex.cep.service.integration.initialize.activeRole}")
	String activeRole;

	// The other bean methods call cockpitService(). In a proxied @Configuration class those calls
	// return the one container bean, not new instances.
	@Bean
	CockpitService cockpitService() {
		return new CockpitService(restOperations, objectMapper, cockpitRestBaseUrl);
	}

	@Bean
	IntegrationController integrationController() {
		// The arguments are passed by position. Several of them are Strings or Lists, so a swapped
		// order still compiles and only shows up at runtime.
		return new IntegrationController(
			signingContext.signingService(),
			riskAssessmentRepository,
			rasContext.rasAssessmentService(),
			cookieDomain,
			cookiePaths,
			cookieSecure,
			tokenScopes,
			expirationTime,
			forwardUrl,
			defaultCallbackUrl,
			activeRole,
			cockpitService()
		);
	}

	@Bean
	SuspendResumeController suspendResumeController() {
		// The same positional-order rule applies here. This controller also takes the security and
		// encryption services and the suspended-assessment repository.
		return new SuspendResumeController(
			securityContext.securityService(),
			signingContext.signingService(),
			encryptionContext.encryptionService(),
			riskAssessmentRepository,
			suspendedRiskAssessmentRepository,
			forwardUrl,
			forwardUrlWithGroup,
			cookieDomain,
			cookiePaths,
			cookieSecure,
			tokenScopes,
			expirationTime,
			suspendTokenExpirationTime,
			activeRole,
			cockpitService()
		);
	}
}
