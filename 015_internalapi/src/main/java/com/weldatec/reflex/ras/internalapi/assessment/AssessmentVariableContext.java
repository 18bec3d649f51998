package com.weldatec.reflex.ras.internalapi.assessment;

import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.ProvidesTranslationPlaceholders;

/**
 * A scope that owns variables; names only need to be unique within the same scope.
 */
public interface AssessmentVariableContext extends NamedInternalApiObject, ProvidesTranslationPlaceholders {

	<T> T adapt(Class<T> classOfAdapter);

	/**
	 * The scope kind is needed to tell apart equally named variables from different contexts.
	 */
	Variable.Scope getScope();
	
	/**
	 * Returns an id that is valid within its scope. If two variables have the same
	 * (local) id they must be from different scopes.
	 */
	@Override
	String getName();
}
