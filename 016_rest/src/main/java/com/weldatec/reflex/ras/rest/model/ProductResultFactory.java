/*
 * A Spring component that turns a core-API product result into a REST ProductResult. It creates
 * the result with the product's id and caption and copies the aggregated rating when one exists.
 * It then converts each cover and each rider through the injected cover and rider factories,
 * keeping their iteration order. The flex rule result factory passed to the superclass is taken
 * from the cover result factory, so the two share it.
 */
package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.result.Cover;
import com.weldatec.reflex.ras.rest.spring.RasConfigurationProperties;

import java.util.Collection;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class ProductResultFactory extends
		RatingContainerFactory<ProductResult, com.weldatec.reflex.ras.api.assessment.result.Product> {

	private CoverResultFactory coverResultFactory;

	private RiderResultFactory riderResultFactory;

	public ProductResultFactory(final CoverResultFactory coverResultFactory,
			final RiderResultFactory riderResultFactory,
			RasConfigurationProperties rasConfigurationProperties) {
		// The cover factory is null-checked inside the super call because its flex rule result
		// factory is read as a superclass argument. A null factory therefore fails with the given
		// message instead of a bare NullPointerException.
		super(Objects.requireNonNull(coverResultFactory,
				"Cover results factory must not be null.").getFlexRuleResultFactory(), rasConfigurationProperties);
		this.coverResultFactory = coverResultFactory;
		this.riderResultFactory = Objects.requireNonNull(riderResultFactory,
				"Rider results factory must not be null.");
	}

	@Override
	protected ProductResult createRatingContainer(
			final com.weldatec.reflex.ras.api.assessment.result.Product rasProduct) {
		// Create the rest product result.
		final ProductResult restProductResult = new ProductResult(
				rasProduct.getId(), rasProduct.getCaption());
		// A rating is set only when the product reports an aggregated result; otherwise
		// aggregatedRating stays null.
		if (rasProduct.hasAggregatedResult()) {
			restProductResult.setAggregatedRating(Rating
					.from(rasProduct.getAggregatedResult()).create());
		}
		// Transform the covers of the product result.
		final Collection<Cover> rasCovers = rasProduct.getCovers();
		// A null cover collection gives an empty cover list instead of an error. Any null returned
		// by the cover factory is dropped by addCoverResult.
		if (rasCovers != null) {
			for (final Cover rasCover : rasCovers) {
				restProductResult.addCoverResult(coverResultFactory
						.create(rasCover));
			}
		}
		// Transform the riders of the product result.
		final Collection<com.weldatec.reflex.ras.api.assessment.result.Rider> rasRiders = rasProduct
				.getRiders();
		// Riders are handled the same way: a null collection gives no riders, and nulls from the
		// factory are dropped.
		if (rasRiders != null) {
			for (final com.weldatec.reflex.ras.api.assessment.result.Rider rasRider : rasRiders) {
				restProductResult.addRiderResult(riderResultFactory
						.create(rasRider));
			}
		}
		// Return the created product result.
		return restProductResult;
	}
}
