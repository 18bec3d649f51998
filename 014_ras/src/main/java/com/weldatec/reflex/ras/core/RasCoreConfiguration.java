/*
 * Spring configuration, registered under the explicit bean name rasCoreConfiguration. It provides
 * the tag converter and the assessment service implementation as beans, each built with a
 * no-argument constructor.
 */
package com.weldatec.reflex.ras.core;

import com.weldatec.reflex.ras.core.service.assessment.AssessmentService;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentServiceImpl;
import com.weldatec.reflex.ras.core.service.assessment.converter.TagConverter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration("rasCoreConfiguration")
public class RasCoreConfiguration {

	@Bean
	public TagConverter tagConverter() {
		return new TagConverter();
	}

	@Bean
	public AssessmentService assessmentService() {
		return new AssessmentServiceImpl();
	}

}
