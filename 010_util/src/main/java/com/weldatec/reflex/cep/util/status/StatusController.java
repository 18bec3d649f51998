/*
 * Serves GET /status with the name and version read from the Maven pom.properties packaged in the
 * web application, wrapped in a status of code "200" and name "available". Any failure while
 * reading the file yields instead a status of code "500" named after the exception. Spring injects
 * the servlet context through the setter before requests are served, and the artifactId fixed at
 * construction selects which properties file is read.
 */
package com.weldatec.reflex.cep.util.status;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.ServletContextAware;

@Api(value = "Returns the CEP Microservice status",
        description = "Controller that returns the current status of a CEP Microservice",
        tags = "Portal")
@RestController("status")
@Deprecated
public class StatusController implements ServletContextAware {

    private static final Logger LOG = LoggerFactory
            .getLogger(StatusController.class);

    private ServletContext servletContext;

    private final String artifactId;

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public StatusController(String artifactId) {
        this.artifactId = artifactId;
    }

    @ApiOperation(
            value = "Method to get the current status of a controller.")
    @RequestMapping(value = "/status", method = RequestMethod.GET,
            produces = "application/json")
    public ResponseEntity<ControllerStatus> status() {
        // The HTTP status is always OK; a failed read shows up only in the body's code "500".
        return new ResponseEntity<>(getControllerStatus(), HttpStatus.OK);
    }

    private ControllerStatus getControllerStatus() {
        Properties prop = new Properties();
        // An artifactId of "cep-x" gives "META-INF/maven/com.weldatec/cep-x/pom.properties",
        // resolved against the servlet context.
        String pomPath =
                "META-INF/maven/com.weldatec/" + artifactId + "/pom.properties";
        // A missing resource gives a null stream, so load throws a NullPointerException, which the
        // catch below turns into the "500" status.
        try (InputStream is = servletContext
                .getResourceAsStream(pomPath)) {
            prop.load(is);
            String version = prop.getProperty("version");
            // The reported name comes from the file's own artifactId property, not from the
            // constructor argument.
            String serviceId = prop.getProperty("artifactId");
            return ControllerStatus.EMPTY
                    .withId(Identifier.EMPTY.withName(serviceId)
                            .withVersion(version))
                    .withStatus(Status.EMPTY.withCode("200")
                            .withName("available"));
        } catch (Exception e) {
            LOG.error("error accessing {}", pomPath, e);
            return ControllerStatus.EMPTY.withStatus(Status.EMPTY
                    .withCode("500").withName(e.toString()));
        }

    }
}
