/*
 * Holds the property keys shared by the initializer. It derives a component name from the servlet
 * context path by dropping one leading slash, so "/orders" gives "orders".
 */
package com.weldatec.reflex.common.web.spring;

import javax.servlet.ServletContext;

@Deprecated
final class Constants {
	public static final String CONFIG_ROOT_DIRECTORY_PROPERTY_NAME = "REFLEX_CONFIG_ROOTDIR";
	public static final String CONFIG_DIRECTORY_PROPERTY_NAME = "REFLEX_CONFIG_DIR";
	public static final String CONFIG_RESOURCE_PROPERTY_NAME = "REFLEX_CONFIG";
	
	private Constants() {
	}
	
	public static String getComponentName(ServletContext servletContext){
		String contextPath = servletContext.getContextPath();
		if (contextPath.startsWith("/")) {
			return contextPath.substring(1);
		} else {
			return contextPath;
		}
	}

}
