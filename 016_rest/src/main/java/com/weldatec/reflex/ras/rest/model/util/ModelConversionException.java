/*
 * Wraps a runtime failure raised while a model object is converted, and records the chain of
 * models being converted. When nested conversions each wrap the inner exception, the constructor
 * copies the inner model stack and pushes the outer model. The innermost root cause is carried
 * along unchanged. getMessage joins the model path with a description of that root cause.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.rest.model.AbstractModelObject;
import com.weldatec.reflex.ras.rest.model.Identifiable;

import java.util.ArrayDeque;
import java.util.Deque;

public class ModelConversionException extends RuntimeException {

  private final AbstractModelObject model;
  private final Deque<AbstractModelObject> modelStack;
  private final RuntimeException originalCause;

  public ModelConversionException(AbstractModelObject model, RuntimeException cause) {
    super(cause);
    // The check runs after super because super must come first, so a null cause is rejected only
    // here.
    if (cause == null) {
      throw new IllegalArgumentException("cause must not be <null>");
    }
    this.model = model;
    if (cause instanceof ModelConversionException) {
      ModelConversionException nested = (ModelConversionException) cause;
      this.originalCause = nested.originalCause;
      // The nested stack is copied, so the inner exception keeps its own stack. Because push adds
      // at the head, inner model B wrapped by outer model A gives the stack A, B.
      this.modelStack = new ArrayDeque<>(nested.modelStack);
      this.modelStack.push(model);
    } else {
      this.originalCause = cause;
      this.modelStack = new ArrayDeque<>();
      this.modelStack.push(model);
    }
  }

  public AbstractModelObject getModel() {
    return model;
  }

  public String getModelPath() {
    StringBuilder modelPath = new StringBuilder();
    boolean isFirstModel = true;
    // ArrayDeque iterates from the head, so the outermost model prints first. For example, A with
    // id "x" around B gives A["x"] -> B when B has no id or is not Identifiable.
    for (AbstractModelObject model : modelStack) {
      if (!isFirstModel) {
        modelPath.append(" -> ");
      }
      modelPath.append(model.getClass().getSimpleName());
      if (model instanceof Identifiable) {
        String modelId = ((Identifiable) model).getId();
        if (modelId != null) {
          modelPath.append("[\"").append(modelId).append("\"]");
        }
      }
      isFirstModel = false;
    }
    return modelPath.toString();
  }

  public RuntimeException getOriginalCause() {
    return originalCause;
  }

  public String getOriginalCauseDescription() {
    // A NullPointerException root cause is reported as missing data, and any other cause as
    // illegal data. The cause's message is appended in parentheses only when it is non-null.
    if (originalCause instanceof NullPointerException) {
      return "missing data" +
          (originalCause.getMessage() == null ? "" : " (" + originalCause.getMessage() + ")");
    } else {
      return "illegal data" +
          (originalCause.getMessage() == null ? "" : " (" + originalCause.getMessage() + ")");
    }
  }

  @Override
  public String getMessage() {
    return getModelPath() + ": " + getOriginalCauseDescription();
  }
}
