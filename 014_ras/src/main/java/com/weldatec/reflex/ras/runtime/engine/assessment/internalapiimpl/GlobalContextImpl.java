/*
 * Represents the global variable context: it is named "GLOBAL", reports the GLOBAL scope and has
 * no translation placeholders.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.GlobalContext;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;

public class GlobalContextImpl extends AbstractNamedInternalApiObject implements GlobalContext {

    public GlobalContextImpl() {
        super("GLOBAL");
    }

    public <T> T adapt(Class<T> type) {
        // Throws ClassCastException when this object is not an instance of the requested type.
        return type.cast(this);
    }

    @Override
    public Variable.Scope getScope() {
        return Variable.Scope.GLOBAL;
    }

    @Override
    public String toString() {
        return Variable.Scope.GLOBAL.toString();
    }

    @Override
    public TranslationPlaceholder[] getTranslationPlaceholders() {
        // Returns a new empty array on each call rather than null.
        return new TranslationPlaceholder[0];
    }
}
