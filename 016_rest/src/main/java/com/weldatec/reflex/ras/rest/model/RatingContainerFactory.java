package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.result.FlexRuleExecutionInformation;
import com.weldatec.reflex.ras.api.assessment.result.ResultContainingItem;
import com.weldatec.reflex.ras.rest.RequestContext;
import com.weldatec.reflex.ras.rest.spring.RasConfigurationProperties;

import java.util.Collection;
import java.util.Objects;

/**
 * Abstract base class for factories that produce REST transfer model objects of type {@linkplain RatingContainer} from
 * their RAS implementation counterparts.
 *
 * @param <T> Target type to create.
 * @param <V> The input to operate {@link #create(ResultContainingItem)} on.
 */
abstract class RatingContainerFactory<T extends RatingContainer, V extends ResultContainingItem> {

  private final RasConfigurationProperties rasConfigurationProperties;

  private final FlexRuleResultFactory flexRuleResultFactory;

  /**
   * Protected ctor.
   *
   * @param flexRuleResultFactory    used to create flex rule results.
   * @param rasConfigurationProperties RAS server configuration properties.
   */
  protected RatingContainerFactory(FlexRuleResultFactory flexRuleResultFactory,
                                   RasConfigurationProperties rasConfigurationProperties) {
    // Both collaborators are required at construction time, so later calls do not need null
    // checks.
    this.flexRuleResultFactory = Objects.requireNonNull(flexRuleResultFactory,
        "Flex rule result factory must not be null.");
    this.rasConfigurationProperties = Objects.requireNonNull(rasConfigurationProperties,
        "RAS configuration properties must not be null.");
  }

  /**
   * @see FlexRuleResultFactory#getCategoryMapFactory()
   */
  protected AssessmentCategoryMapFactory getCategoryMapFactory() {
    return this.flexRuleResultFactory.getCategoryMapFactory();
  }

  /**
   * @see #flexRuleResultFactory
   */
  public FlexRuleResultFactory getFlexRuleResultFactory() {
    return this.flexRuleResultFactory;
  }

  /**
   * @see #rasConfigurationProperties
   */
  public RasConfigurationProperties getRasConfigurationProperties() {
    return this.rasConfigurationProperties;
  }

  private void convertFlexRuleResultsIfEnabled(V rasResultContainingItem,
                                               T restRatingContainer) {
    // Both switches must be on: the server-wide property and the per-request flag. If either one
    // is off, no flex rules are added.
    if (this.rasConfigurationProperties.isFlexRuleResultsEnabled()
         && RequestContext.isFlexRuleResultsEnabled()) {

      Collection<FlexRuleExecutionInformation> flexRules = rasResultContainingItem.getFlexRules();
      // A null flex-rule collection is treated as having no rules.
      if (flexRules != null) {
        for (FlexRuleExecutionInformation rasFlexRule : flexRules) {
          restRatingContainer.addFlexRule(getFlexRuleResultFactory().create(rasFlexRule));
        }
      }
    }
  }

  /**
   * Creates an REST transfer object of type {@code T} from the RAS implementation counterpart.
   *
   * @param rasResultContainingItem {@code V} from which to create the {@code T}.
   * @return {@code T} that corresponds to {@code rasResultContainingItem}.
   */
  public T create(V rasResultContainingItem) {
    // Order of steps: the subclass builds the container, then the ratings replace any set during
    // building, then flex rules are appended.
    final T restRatingContainer;
    restRatingContainer = createRatingContainer(rasResultContainingItem);
    restRatingContainer.setRatings(this.getCategoryMapFactory()
        .create(rasResultContainingItem.getFinalResults()));
    convertFlexRuleResultsIfEnabled(rasResultContainingItem, restRatingContainer);
    return restRatingContainer;
  }

  /**
   * Creates an REST transfer object of type {@code T} from the RAS implementation counterpart.
   *
   * @param rasResultContainingItem {@code V} from which to create the {@code T}.
   * @return {@code T} that corresponds to {@code rasResultContainingItem}.
   */
  protected abstract T createRatingContainer(V rasResultContainingItem);
}
