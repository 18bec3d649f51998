/*
 * Answers GET on the root path with a JSON status report. The report combines whether any
 * knowledge base is deployed with the RAS and REST API version strings read from the configuration
 * properties. The availability is asked of the knowledge base service on every request, so the
 * reply tracks deployments as they change.
 */
package com.weldatec.reflex.ras.rest;

import com.weldatec.reflex.ras.rest.model.SystemStatus;
import com.weldatec.reflex.ras.rest.model.SystemStatusInfo;
import com.weldatec.reflex.ras.rest.model.SystemVersions;
import com.weldatec.reflex.ras.rest.service.knowledgebase.RestKnowledgeBaseService;
import com.weldatec.reflex.ras.rest.spring.RasConfigurationProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(value = "/")
public class IndexResource {
	@Autowired
	private RasConfigurationProperties rasConfigurationProperties;

	@Autowired
	private RestKnowledgeBaseService restKnowledgeBaseService;


	@RequestMapping(method = RequestMethod.GET, produces = "application/json; charset=utf-8")
	@ResponseStatus(HttpStatus.OK)
	@ResponseBody
	public SystemStatusInfo getStatus() {
		String rasVersion = rasConfigurationProperties.getRasVersion();
		String rasRestVersion = rasConfigurationProperties.getRestApiVersion();
		return new SystemStatusInfo(getSystemStatus(), SystemVersions.systemVersions(rasVersion, rasRestVersion));
	}

	/**
	 * Available as soon as the service reports at least one knowledge base; otherwise not
	 * available, with a fixed explanation text.
	 */
	private SystemStatus getSystemStatus() {
		if (restKnowledgeBaseService.isAnyKnowledgeBaseAvailable()) {
			return SystemStatus.available();
		}

		return SystemStatus.notAvailable("No knowledgebase is currently deployed.");
	}
}
