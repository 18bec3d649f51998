package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.result.Cover;
import com.weldatec.reflex.ras.rest.spring.RasConfigurationProperties;

import java.util.Collection;
import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * A factory that produces REST transfer model objects of type {@linkplain RiderResult}s from their RAS implementation
 * counterparts.
 */
@Component
public final class RiderResultFactory
    extends RatingContainerFactory<RiderResult, com.weldatec.reflex.ras.api.assessment.result.Rider> {

  private final CoverResultFactory coverResultFactory;

  /**
   * Ctor.
   *
   * @param coverResultFactory       used for creating {@linkplain CoverResult cover results} used in
   *                                 {@linkplain RiderResult rider results}.
   * @param rasConfigurationProperties RAS server configuration properties.
   */
  public RiderResultFactory(CoverResultFactory coverResultFactory,
                            RasConfigurationProperties rasConfigurationProperties) {
    // The flex-rule factory is taken from the cover factory, so riders and covers share one
    // instance. The explicit null check gives a clear message before the dereference.
    super(Objects.requireNonNull(coverResultFactory,
        "Cover results factory must not be null.").getFlexRuleResultFactory(),
        rasConfigurationProperties);
    this.coverResultFactory = coverResultFactory;
  }

  /**
   * Creates an {@linkplain RiderResult rider result} REST transfer object from the RAS implementation counterpart.
   *
   * @param rasRider RAS rider from which to create the {@linkplain RiderResult rider result}.
   * @return {@linkplain RiderResult} that corresponds to {@code rasRider}, never {@code null}.
   */
  @Override
  protected RiderResult createRatingContainer(
      com.weldatec.reflex.ras.api.assessment.result.Rider rasRider) {
    RiderResult restRiderResult = new RiderResult(rasRider.getId(), rasRider.getCaption());
    // The aggregated rating is set only when one exists. Otherwise it stays null and is left out
    // of the JSON.
    if (rasRider.hasAggregatedResult()) {
      restRiderResult.setAggregatedRating(Rating.from(rasRider.getAggregatedResult())
          .create());
    }

    Collection<Cover> rasCovers = rasRider.getCovers();
    // A null cover collection results in a rider result with no covers.
    if (rasCovers != null) {
      for (Cover rasCover : rasCovers) {
        restRiderResult.addCoverResult(this.coverResultFactory.create(rasCover));
      }
    }
    return restRiderResult;
  }
}
