/*
 * Groups assessment results into REST categories keyed by category id, adding one rating per
 * result. A local cache converts each API category once and reuses it. Results without a category
 * go to a global category, which joins the map only when it received at least one rating.
 */
package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.result.Result;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssessmentCategoryMapFactory {

    private final AssessmentCategoryFactory categoryFactory;

    @Autowired
    public AssessmentCategoryMapFactory(final AssessmentCategoryFactory categoryFactory) {
        this.categoryFactory = Objects.requireNonNull(categoryFactory, "Assessment category factory must not be null.");
    }

    public AssessmentCategoryFactory getCategoryFactory() {
        return categoryFactory;
    }

    public Map<String, AssessmentCategory> create(final Collection<Result> rasResults) {
        final AssessmentCategory globalCategory = getCategoryFactory().createGlobal();
        final Map<String, AssessmentCategory> idToCategory = new HashMap<>();

        Function<com.weldatec.reflex.ras.api.assessment.AssessmentCategory, AssessmentCategory> cachedConvert =
                rasCategory -> {
                    final AssessmentCategory result;
                    // The lookup uses the API id and the entry is stored under the converted id,
                    // so results that share a category id add to one object.
                    if (idToCategory.containsKey(rasCategory.getId())) {
                        result = idToCategory.get(rasCategory.getId());
                    } else {
                        result = getCategoryFactory().create(rasCategory);
                        idToCategory.put(result.getId(), result);
                    }
                    return result;
                };

        // For example, results in categories A and A plus one with no category give A holding two
        // ratings and Global holding one.
        for (final Result rasResult : rasResults) {
            final AssessmentCategory restCategory =
                    rasResult.getAssessmentCategory().map(cachedConvert).orElse(globalCategory);
            restCategory.addRating(Rating.from(rasResult).create());
        }
        // If a real category also has the id Global, this put replaces it in the map.
        if (!globalCategory.getRatings().isEmpty()) {
            idToCategory.put(globalCategory.getId(), globalCategory);
        }

        return idToCategory;
    }

}
