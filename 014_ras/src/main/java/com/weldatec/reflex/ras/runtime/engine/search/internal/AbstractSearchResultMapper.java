/*
 * Base mapper that fills the fields every identifiable target shares, then hands the same field to
 * the subclass. The final map sets the id on BasicIdentifiable targets and the label on
 * AbstractLabeledIdentifiable targets, then calls doMap for every field, handled or not, so
 * subclasses see all fields and cannot skip this step. extractComponentPart and ComponentPart help
 * subclasses split dotted field names.
 */
package com.weldatec.reflex.ras.runtime.engine.search.internal;

import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;
import com.weldatec.reflex.ras.api.common.BasicIdentifiable;
import com.weldatec.reflex.ras.runtime.engine.search.SearchResultMapper;
import com.weldatec.reflex.ras.runtime.engine.search.SearchResultMappingContext;

import org.springframework.stereotype.Component;

@Component
public abstract class AbstractSearchResultMapper<T> implements SearchResultMapper<T> {

    @Override
    public final void map(T target, String fieldName, Object fieldValue, SearchResultMappingContext context) {
        // The casts throw ClassCastException when an id or translation value is not a String.
        if (target instanceof BasicIdentifiable && fieldName.equals("id")) {
            ((BasicIdentifiable) target).setId((String) fieldValue);

        } else if (target instanceof AbstractLabeledIdentifiable && fieldName.equals("translation")) {
            ((AbstractLabeledIdentifiable) target).setLabel((String) fieldValue);
        }

        doMap(target, fieldName, fieldValue, context);
    }

    public abstract void doMap(T target, String fieldName, Object fieldValue, SearchResultMappingContext context);

    protected final ComponentPart extractComponentPart(String fieldName, Object fieldValue) {
        ComponentPart componentPart = new ComponentPart();
        // Keeps the text after the first dot: component.weight gives weight and a.b.c gives b.c;
        // with no dot indexOf returns -1, so the whole name is kept.
        componentPart.setId(fieldName.substring(fieldName.indexOf('.') + 1));
        componentPart.setValue(fieldValue);

        return componentPart;
    }

    protected static final class ComponentPart {
        private String id;
        private Object value;

        public String getId() {
            return id;
        }

        /**
         * The setters are private, so only the enclosing mapper can fill a part.
         */
        private void setId(String name) {
            this.id = name;
        }

        public Object getValue() {
            return value;
        }

        private void setValue(Object value) {
            this.value = value;
        }

        /**
         * Strings are returned as they are, other values through toString, and null stays null.
         */
        public String getValueAsString() {
            if (this.value instanceof String) {
                return (String) this.value;
            }

            if (this.value != null) {
                return this.value.toString();
            }

            return null;
        }
    }

}
