/*
 * Collects configuration values through Spring placeholder and expression injection and hands out
 * a snapshot of them. getImmutableInstance copies every field into a private read-only
 * implementation of RasConfigurationProperties, which the configuration class exposes as a bean.
 * Reassigning a field here afterwards does not reach that copy. The base directory and both
 * version keys have no default, so startup fails when they are absent.
 */
package com.weldatec.reflex.ras.rest.spring;

import com.weldatec.reflex.ras.rest.model.calculated.CalculatedElementFilter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RasConfigurationPropertiesValues {

	@Value("${reflex.config.dir}")
	private String baseDir;

	/**
	 * Prefers the riskassessment-scoped key. When that key is unset its placeholder yields
	 * 'missing', and the shorter key without that segment is read instead, defaulting to false.
	 * Example: scoped key unset and short key true gives true, while scoped key false wins over
	 * short key true.
	 */
	@Value("#{ '${com.weldatec.reflex.ras.rest.riskassessment.flexRuleResults.enabled:missing}' != 'missing' ? ${com.weldatec.reflex.ras.rest.riskassessment.flexRuleResults.enabled:false} : ${com.weldatec.reflex.ras.rest.flexRuleResults.enabled:false}}")
	private boolean flexRuleResultsEnabled;

	/**
	 * Same fallback rule as flexRuleResultsEnabled, applied to base ratings.
	 */
	@Value("#{ '${com.weldatec.reflex.ras.rest.riskassessment.baseRatings.enabled:missing}' != 'missing' ? ${com.weldatec.reflex.ras.rest.riskassessment.baseRatings.enabled:false} : ${com.weldatec.reflex.ras.rest.baseRatings.enabled:false}}")
	private boolean baseRatingsEnabled;

	@Value("${com.weldatec.reflex.ras.rest.riskassessment.stabilization.enabled:true}")
	private boolean riskAssessmentStabilizationEnabled;

	/**
	 * Spring converts the text to the enum constant; the default is COMPUTED.
	 */
	@Value("${com.weldatec.reflex.ras.rest.calculated.element.filter:COMPUTED}")
	private CalculatedElementFilter calculatedElementFilter;

	/**
	 * The default of 20971520 bytes is 20 × 1024 × 1024, that is 20 MiB, and it becomes the
	 * multipart upload limit.
	 */
	@Value("${com.weldatec.reflex.ras.maxUploadSize:20971520}")
	private Long maxUploadSize;

	@Value("${com.weldatec.reflex.ras.rest.version.ras}")
	private String rasVersion;

	@Value("${com.weldatec.reflex.ras.rest.version.restapi}")
	private String restApiVersion;

	RasConfigurationProperties getImmutableInstance() {
		return new ImmutableRasRasConfigurationProperties(this);
	}

	private static class ImmutableRasRasConfigurationProperties implements RasConfigurationProperties {

		private final String baseDir;

		private final boolean flexRuleResultsEnabled;

		private final boolean baseRatingsEnabled;

		private final boolean riskAssessmentStabilizationEnabled;

		private final CalculatedElementFilter calculatedElementFilter;

		private final Long maxUploadSize;

		private final String rasVersion;

		private final String restApiVersion;

		private ImmutableRasRasConfigurationProperties(RasConfigurationPropertiesValues rasConfigurationPropertiesValues) {
			this.baseDir = rasConfigurationPropertiesValues.baseDir;
			this.flexRuleResultsEnabled = rasConfigurationPropertiesValues.flexRuleResultsEnabled;
			this.baseRatingsEnabled = rasConfigurationPropertiesValues.baseRatingsEnabled;
			this.riskAssessmentStabilizationEnabled = rasConfigurationPropertiesValues.riskAssessmentStabilizationEnabled;
			this.calculatedElementFilter = rasConfigurationPropertiesValues.calculatedElementFilter;
			this.maxUploadSize = rasConfigurationPropertiesValues.maxUploadSize;
			this.rasVersion = rasConfigurationPropertiesValues.rasVersion;
			this.restApiVersion = rasConfigurationPropertiesValues.restApiVersion;
		}

		@Override
		public Long getMaxUploadSize() {
			return maxUploadSize;
		}

		@Override
		public String getBaseDir() {
			return baseDir;
		}

		@Override
		public boolean isFlexRuleResultsEnabled() {
			return flexRuleResultsEnabled;
		}

		@Override
		public boolean isBaseRatingsEnabled() {
			return baseRatingsEnabled;
		}

		@Override
		public boolean isRiskAssessmentStabilizationEnabled() {
			return riskAssessmentStabilizationEnabled;
		}

		@Override
		public CalculatedElementFilter getCalculatedElementFilter() {
			return calculatedElementFilter;
		}

		@Override
		public String getRasVersion() {
			return rasVersion;
		}

		@Override
		public String getRestApiVersion() {
			return restApiVersion;
		}

	}

}
