/*
 * Maps search fields onto an AssessmentFactor. id and translation set the id and label again,
 * after the base class has already set them. Each category field replaces the factor's category
 * with a new one that carries only that id. Other field names are ignored.
 */
package com.weldatec.reflex.ras.runtime.engine.search.internal;

import com.weldatec.reflex.ras.api.assessment.AssessmentCategory;
import com.weldatec.reflex.ras.api.assessment.AssessmentFactor;
import com.weldatec.reflex.ras.runtime.engine.search.SearchResultMappingContext;

import org.springframework.stereotype.Component;

@Component
public class AssessmentFactorSearchResultMapper extends AbstractSearchResultMapper<AssessmentFactor> {

    @Override
    public void doMap(AssessmentFactor target, String fieldName, Object fieldValue, SearchResultMappingContext context) {
        if (fieldName.equals("id")) {
            target.setId((String) fieldValue);

        } else if (fieldName.equals("translation")) {
            target.setLabel((String) fieldValue);

        } else if (fieldName.equals("category")) {
            target.setAssessmentCategory(new AssessmentCategory());
            target.getAssessmentCategory().setId((String) fieldValue);
        }
    }

}
