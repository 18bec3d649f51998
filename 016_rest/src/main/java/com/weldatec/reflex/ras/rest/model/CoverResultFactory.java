package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.result.Cover;
import com.weldatec.reflex.ras.rest.RequestContext;
import com.weldatec.reflex.ras.rest.spring.RasConfigurationProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Factory to create {@link CoverResult}s
 */
@Component
public final class CoverResultFactory extends RatingContainerFactory<CoverResult, Cover> {

    @Autowired
    public CoverResultFactory(FlexRuleResultFactory flexRuleResultFactory, RasConfigurationProperties rasConfigurationProperties) {
        super(flexRuleResultFactory, rasConfigurationProperties);
    }

    /**
     * Create an empty CoverResult from it's source.
     */
    @Override
    protected CoverResult createRatingContainer(Cover source) {
        return new CoverResult(source.getId(), source.getCaption());
    }

    /**
     * Create the risk assessment result for the cover.
     * @see CoverResult
     */
    @Override
    public CoverResult create(Cover rasCover) {
        // Base ratings are only filled in when both the global configuration and the current
        // request allow them; otherwise the map stays empty.
        CoverResult restCover = super.create(rasCover);

        // add base ratings if enabled and request accepts them
        if (getRasConfigurationProperties().isBaseRatingsEnabled() &&
            RequestContext.isBaseRatingsEnabled()) {
            restCover.setBaseRatings(getCategoryMapFactory().create(rasCover.getBaseResults()));
        }

        return restCover;
    }

}
