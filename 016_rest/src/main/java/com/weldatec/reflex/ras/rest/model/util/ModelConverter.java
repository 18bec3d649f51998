/*
 * Marker interface with no methods, typed by the model object it converts.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.weldatec.reflex.ras.rest.model.AbstractModelObject;

public interface ModelConverter<T extends AbstractModelObject> {

}
