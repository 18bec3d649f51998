/*
 * Builds the message for an unchecked exception raised when a request body is rejected: "Invalid
 * request body." followed by bracketed [property:...] and [error:...] groups and, when a body is
 * given, [body:<its JSON>]. The constructors route product, rider, risk assessment, assessment
 * factor and Spring validation failures into one of four message builders. For Spring field
 * errors, the dotted field path is turned into a JSON pointer by walking the body's object graph
 * with reflection, one path node at a time, through PropertyField. The pointer uses @JsonProperty
 * names where the fields carry them.
 */
package com.weldatec.reflex.ras.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.api.assessment.InvalidAssessmentFactorException;
import com.weldatec.reflex.ras.rest.common.validation.ValidatedProperty;
import com.weldatec.reflex.ras.rest.model.AbstractModelObject;
import com.weldatec.reflex.ras.rest.model.MappedError;
import com.weldatec.reflex.ras.rest.service.product.InvalidProductRiderException;
import com.weldatec.reflex.ras.rest.service.product.ProductNotFoundException;
import com.weldatec.reflex.ras.rest.service.product.RiderNotFoundException;
import com.weldatec.reflex.ras.rest.service.risk.InvalidRiskAssessmentException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.Path;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.validator.internal.engine.path.PathImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

public class InvalidRequestBodyException extends RuntimeException {

  private static final Logger log = LoggerFactory.getLogger(InvalidRequestBodyException.class);

  public InvalidRequestBodyException(String error, Exception cause) {
    // Passing null as the body means the message gets no [body:] suffix.
    super(buildMessage(null, error), cause);
  }

  public InvalidRequestBodyException(AbstractModelObject body, String property, String error, Exception cause) {
    super(buildMessage(body, property, error), cause);
  }

  public InvalidRequestBodyException(AbstractModelObject body, String property, String error) {
    this(body, property, error, null);
  }

  /**
   * The product id serves as the property; a null or empty id falls back to the error-only format.
   */
  public InvalidRequestBodyException(AbstractModelObject body, ProductNotFoundException e) {
    this(body, e.getProductId(), e.getMessage(), e);
  }

  public InvalidRequestBodyException(AbstractModelObject body, RiderNotFoundException e) {
    this(body, e.getRiderId(), e.getMessage(), e);
  }

  public InvalidRequestBodyException(AbstractModelObject body, InvalidProductRiderException e) {
    this(body, e.getRiderId(), e.getMessage(), e);
  }

  public InvalidRequestBodyException(AbstractModelObject body, InvalidRiskAssessmentException e) {
    // Uses both the plain error strings and the mapped errors that the exception carries.
    super(buildMessage(body, e.getUnmappedErrors(), e.getMappedErrors()), e);
  }

  public InvalidRequestBodyException(AbstractModelObject body, List<ObjectError> errors, Exception cause) {
    // Each entry becomes one { ... } group; see the List<ObjectError> builder below.
    super(buildMessage(body, errors), cause);
  }

  public InvalidRequestBodyException(AbstractModelObject body, InvalidAssessmentFactorException e) {
    super(buildMessage(body, e.getMessage()), e);
  }

  private static String buildMessage(AbstractModelObject body, String property, String error) {
    // Example: property "p1", error "bad" and no body give "Invalid request body. { [property:p1]
    // [error:bad] }".
    if (property == null || property.isEmpty()) {
      return buildMessage(body, error);
    } else {
      return "Invalid request body. { [property:" + property + "] [error:" + error + "] }"
          + (body == null ? "" : " [body:" + body.toJsonString() + "]");
    }
  }

  private static String buildMessage(AbstractModelObject body, String error) {
    return "Invalid request body. [error:" + error + "]" + (body == null ? "" : " [body:" + body.toJsonString() + "]");
  }

  private static String buildMessage(AbstractModelObject body, List<String> errors, List<MappedError> mappedErrors) {
    StringBuilder message = new StringBuilder("Invalid request body.");

    // Null lists are skipped, so with neither list nor body the message is just "Invalid request
    // body.".
    if (errors != null) {
      for (String error : errors) {
        message.append(" [error:").append(error).append("]");
      }
    }

    if (mappedErrors != null) {
      // sort errors to ensure a deterministic order of errors
      Collections.sort(mappedErrors);

      for (MappedError mappedError : mappedErrors) {
        // Only the id of each error's assessment object is shown as the property; a null
        // assessment object would throw NullPointerException here.
        message.append(" {").append(" [property:").append(mappedError.getAssessmentObject().getId()).append("]")
            .append(" [error:").append(mappedError.getError()).append("]").append(" }");
      }
    }

    if (body != null) {
      message.append(" [body:").append(body.toJsonString()).append("]");
    }

    return message.toString();
  }

  private static String buildMessage(AbstractModelObject body, List<ObjectError> errors) {
    StringBuilder message = new StringBuilder("Invalid request body.");

    // errors must not be null; an empty list yields only the prefix and the optional body.
    for (ObjectError error : errors) {
      message.append(" {");

      // Only FieldError entries get a property; global ObjectErrors show just their default
      // message.
      if (error instanceof FieldError) {
        FieldError fieldError = (FieldError) error;
        final String propertyPath;
        // Without a body there is nothing to walk, so Spring's raw field path is shown unchanged.
        if (body == null) {
          propertyPath = fieldError.getField();
        } else {
          // PathImpl parses Spring's path syntax, such as products[0].id, into validation path
          // nodes.
          propertyPath = toJsonPointer(body, PathImpl.createPathFromString(fieldError.getField()));
        }
        message.append(" [property:").append(propertyPath).append("]");
      }

      message.append(" [error:").append(error.getDefaultMessage()).append("]");

      message.append(" }");
    }

    if (body != null) {
      message.append(" [body:").append(body.toJsonString()).append("]");
    }

    return message.toString();
  }

  private static String toJsonPointer(AbstractModelObject root, Path propertyPath) {
    StringBuilder jsonPointer = new StringBuilder();
    Object bean = root;

    for (Path.Node propertyNode : propertyPath) {
      // An indexed or keyed node gets its index or key as its own segment before the name;
      // Objects.toString turns whichever of the two is absent into an empty string.
      if (propertyNode.isInIterable()) {
        jsonPointer.append("/").append(Objects.toString(propertyNode.getIndex(), ""))
            .append(Objects.toString(propertyNode.getKey(), ""));
      }

      PropertyField propertyField = new PropertyField(bean, propertyNode);
      // A name with no backing declared field ends the pointer at the last resolved field, since
      // there is no value to walk further.
      if (propertyField.isVirtual) {
        break;
      } else {
        jsonPointer.append("/").append(propertyField.jsonName);
        // The field's value becomes the bean for the next node; once it is null, later nodes fall
        // back to their raw names.
        bean = propertyField.value;
      }
    }

    return jsonPointer.toString();
  }

  /**
   * Resolves one path node against the current bean: the JSON name to print, the value to descend
   * into, and whether the node has no declared field (isVirtual).
   */
  private static final class PropertyField {

    private final Object value;
    private final String jsonName;
    private boolean isVirtual;

    private PropertyField(Object originalBean, Path.Node propertyNode) {
      Object bean = inferBean(originalBean, propertyNode);

      String jsonName = null;
      Object value = null;
      // A null bean, from a null value earlier in the path or an unresolved element, leaves value
      // null and uses the node name.
      if (bean == null) {
        jsonName = propertyNode.getName();
      } else {
        String name = inferPropertyName(bean, propertyNode);
        try {
          Field field = getAccessibleField(bean, name);
          jsonName = inferJsonName(field, name);
          value = field.get(bean);
        } catch (NoSuchFieldException e) {
          // jsonName stays null in this case, but toJsonPointer breaks on isVirtual before reading
          // it.
          isVirtual = true;
        } catch (IllegalAccessException | RuntimeException e) {
          log.warn("Property field could not be resolved for JSON pointer. "
              + "Will use field name as JSON name. [field:" + name + "] [class:" + bean.getClass() + "]", e);
          jsonName = name;
        }
      }

      this.jsonName = jsonName;
      this.value = value;
    }

    /**
     * For nodes inside an iterable, steps into the container: arrays are read with Array.get,
     * other iterables are indexed with Iterables.get, and keyed nodes treat the bean as a Map. A
     * node with neither index nor key yields null.
     */
    private static Object inferBean(Object originalBean, Path.Node propertyNode) {
      if (originalBean == null) {
        return null;
      }

      if (propertyNode.isInIterable()) {
        if (propertyNode.getIndex() != null) {
          if (originalBean.getClass().isArray()) {
            return Array.get(originalBean, propertyNode.getIndex());
          } else {
            return Iterables.get((Iterable) originalBean, propertyNode.getIndex());
          }
        } else if (propertyNode.getKey() != null) {
          return ((Map) originalBean).get(propertyNode.getKey());
        } else {
          return null;
        }
      } else {
        return originalBean;
      }
    }

    private static String inferPropertyName(Object bean, Path.Node propertyNode) {
      String propertyName = propertyNode.getName();

      try {
        bean.getClass().getDeclaredField(propertyName);
      } catch (NoSuchFieldException propertyDoesNotExist) {
        String virtualPropertyName = propertyName;
        if (PropertyUtils.isReadable(bean, virtualPropertyName)) {
          try {
            Method virtualPropertyMethod = PropertyUtils.getPropertyDescriptor(bean, virtualPropertyName)
                .getReadMethod();
            if (virtualPropertyMethod.isAnnotationPresent(ValidatedProperty.class)) {
              propertyName = virtualPropertyMethod.getAnnotation(ValidatedProperty.class).value();
            }
          } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException("", e);
          }
        }

      }

      return propertyName;
    }

    private static String inferJsonName(Field field, String fieldName) {
      String jsonName = fieldName;

      JsonProperty jsonProperty = field.getAnnotation(JsonProperty.class);
      // A @JsonProperty with a blank value keeps the Java field name.
      if (jsonProperty != null && jsonProperty.value() != null && !jsonProperty.value().trim().isEmpty()) {
        jsonName = jsonProperty.value();
      }

      return jsonName;
    }

    private static Field getAccessibleField(Object bean, String name) throws NoSuchFieldException {
      Field field = bean.getClass().getDeclaredField(name);
      // setAccessible lets field.get read private fields.
      if (!field.isAccessible()) {
        field.setAccessible(true);
      }
      return field;
    }
  }
}
