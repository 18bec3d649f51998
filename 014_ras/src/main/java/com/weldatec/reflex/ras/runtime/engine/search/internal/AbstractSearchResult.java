/*
 * Base for raw search hits that each convert themselves to a model. transformModels converts a
 * collection in iteration order into a new list and drops any hit whose transformModel returns
 * null, so an empty input gives an empty list.
 */
package com.weldatec.reflex.ras.runtime.engine.search.internal;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractSearchResult<T> {

    public abstract T transformModel(TransformationContext transformationContext);

    public static <U> Collection<U> transformModels(Collection<? extends AbstractSearchResult<U>> searchResults, TransformationContext transformationContext) {
        Collection<U> models = new ArrayList<>();
        for (AbstractSearchResult<U> searchResult : searchResults) {
            U transformedModel = searchResult.transformModel(transformationContext);
            if (transformedModel != null) {
                models.add(transformedModel);
            }
        }

        return models;
    }

}
