package com.weldatec.reflex.ras.rest.spring;

import com.weldatec.reflex.ras.rest.model.calculated.CalculatedElementFilter;

/**
 * Interface to access configured properties.
 * 
 * Please note, that Flex Rule results are available via {@link #isFlexRuleResultsEnabled()}.
 */
public interface RasConfigurationProperties {

	/**
	 * Defines the base directory where configuration files are located.
	 * 
	 * @return a non null String representing a file system directory
	 */
	String getBaseDir();

	/**
	 * If true, flex Rule results will be delivered with RiskAssessment.
	 *
	 * By default, flex Rule results are disabled.
	 */
	boolean isFlexRuleResultsEnabled();

	/**
	 * If true, base ratings will be delivered with RiskAssessment.
	 *
	 * By default, base ratings are disabled.
	 */
	boolean isBaseRatingsEnabled();

	/**
	 * If true, Stabilization of RiskAssessment is enabled.
	 *
	 * By default, Stabilization of RiskAssessment is enabled.
	 */
	boolean isRiskAssessmentStabilizationEnabled();

	/**
	 * Selects which calculated elements are returned; defaults to COMPUTED in
	 * RasConfigurationPropertiesValues.
	 */
	CalculatedElementFilter getCalculatedElementFilter();

	/**
	 * Maximum multipart upload size in bytes, used by the multipart resolver; defaults to
	 * 20971520, that is 20 MiB.
	 */
	Long getMaxUploadSize();

	/**
	 * Version string reported with each risk assessment result; has no default, so startup fails
	 * if it is not configured.
	 */
	String getRasVersion();

	String getRestApiVersion();

}
