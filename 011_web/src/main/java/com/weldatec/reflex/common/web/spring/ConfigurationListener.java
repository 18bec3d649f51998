/*
 * Sets up ConfigurationFactory for this web component when the servlet context starts, and resets
 * it when the context is destroyed. The component name is the context path with one leading slash
 * removed, so "/orders" becomes "orders" and the root context "" stays empty.
 */
package com.weldatec.reflex.common.web.spring;

import com.weldatec.reflex.common.configuration.ConfigurationFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

@Deprecated
public class ConfigurationListener implements ServletContextListener {

	private static final String CONTEXT_PATH_SEPERATOR = "/";

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		ConfigurationFactory.reset();
	}

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		String componentName;
		String contextPath = servletContextEvent.getServletContext().getContextPath();
		if (contextPath.startsWith(CONTEXT_PATH_SEPERATOR)) {
			componentName = contextPath.substring(1);
		} else {
			componentName = contextPath;
		}
		servletContextEvent.getServletContext().log(
				String.format("Initializing Reflex Common Configuration for component '%s'...", componentName));
		ConfigurationFactory.init(componentName);
	}
}
