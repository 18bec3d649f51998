package com.weldatec.reflex.ras.rest;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorSearchParams;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorSearchQuestion;
import com.weldatec.reflex.ras.rest.model.AssessmentFactorSearchResult;
import com.weldatec.reflex.ras.rest.model.Language;
import com.weldatec.reflex.ras.rest.model.Link;
import com.weldatec.reflex.ras.rest.model.Question;
import com.weldatec.reflex.ras.rest.model.Questionnaire;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.AssessmentFactorSearchService;
import com.weldatec.reflex.ras.rest.service.assessmentfactor.IncompleteSearchQuestionnaireException;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Resource to search for assessment factors.
 */
@Controller
@ContextMapping
public class AssessmentFactorsResource {

  /**
   * Request parameter for the search term
   */
  public static final String QUERY_PARAM_SEARCH_TERM = "q";

  /**
   * Request parameter for the Language
   */
  public static final String QUERY_PARAM_LANGUAGE = "language";

  /**
   * Request parameter for the search question Id
   */
  public static final String QUERY_PARAM_QUESTION_ID = "questionId";

  /**
   * Request parameter for the question category
   */
  public static final String QUERY_PARAM_CATEGORY = "category";

  /**
   * Request parameter for the Questionnaire in JSON format.
   */
  public static final String QUERY_PARAM_QUESTIONNAIRE = "questionnaire";

  /**
   * Request parameter for the page number
   */
  public static final String QUERY_PARAM_PAGE = "page";

  /**
   * Request parameter for the page size
   */
  public static final String QUERY_PARAM_SIZE = "size";

  /**
   * Alternative request parameter for the page size
   */
  public static final String QUERY_PARAM_LIMIT = "limit";

  /**
   * This service performs the search itself. This class only validates the request and builds the
   * links around the result.
   */
  @Autowired
  private AssessmentFactorSearchService assessmentFactorSearchService;

  /**
   * Performs an full-text search on the assessment factor index or a questionnaire search option.
   *
   * @param searchTerm              the query to search for.
   * @param language                the language of the search term.
   * @param questionId              the question id, which the search is performed on.
   * @param category                the category of the search term.
   * @param questionnaireJson       holds the simple or drilldown search questionnaire.
   * @param pageNumber              the page number to retrieve.
   * @param pageSize                the number of resources per page.
   * @param limit                   limits the number of resources to return (conflicts with pageSize)
   * @param knowledgebaseId         the unique id of the knowledge base.
   * @param knowledgebaseVersionId  the unique id of the knowledge base version.
   * @return A result of Assessment Factor search methods encapsulated in a AssessmentFactorSearchResult.
   *
   * @throws MissingQueryParamException     if {@code searchTerm}, {@code language} or {@code  category} or {@code questionId} is not provided.
   * @throws InvalidQueryParamException     if {@code pageNumber}, {@code pageSize} or {@code limit} is invalid,
   *                                        both {@code pageSize} and {@code limit} are specified
   *                                        or the {@code questionnaire} is no valid JSON.
   * @throws ResultAtOtherResourceException if the desired page does not exist.
   */
  @RequestMapping(value = "/knowledgebases/{knowledgebaseId}/versions/{knowledgebaseVersionId}/assessmentfactors",
      method = RequestMethod.GET, produces = "application/json; charset=utf-8")
  @ResponseStatus(HttpStatus.OK)
  @ResponseBody
  public AssessmentFactorSearchResult searchAssessmentFactor(@PathVariable final String knowledgebaseId,
                                                             @PathVariable final String knowledgebaseVersionId,
                                                             @RequestParam(value = QUERY_PARAM_SEARCH_TERM,
                                                                           required = false) final String searchTerm,
                                                             @RequestParam(value = QUERY_PARAM_LANGUAGE,
                                                                           required = false) final Language language,
                                                             @RequestParam(value = QUERY_PARAM_QUESTION_ID,
                                                                           required = false) final String questionId,
                                                             @RequestParam(value = QUERY_PARAM_CATEGORY,
                                                                           required = false) final String category,
                                                             @RequestParam(value = QUERY_PARAM_QUESTIONNAIRE,
                                                                           required = false) final String questionnaireJson,
                                                             @RequestParam(value = QUERY_PARAM_PAGE,
                                                                           required = false) final Integer pageNumber,
                                                             @RequestParam(value = QUERY_PARAM_SIZE,
                                                                           required = false) final Integer pageSize,
                                                             @RequestParam(value = QUERY_PARAM_LIMIT,
                                                                           required = false) final Integer limit) {

    // All validation runs before the service is called, so a missing or invalid parameter is
    // rejected without starting any search.
    final AssessmentFactorSearchParams searchParams = bindSearchParams(searchTerm, language, questionId, category,
        questionnaireJson, pageNumber, pageSize, limit);

    try {
      final AssessmentFactorSearchResult result = assessmentFactorSearchService.searchAssessmentFactors(searchParams);
      // An out-of-bounds page becomes a ResultAtOtherResourceException that points at the URI of
      // the last page. The same search parameters are kept, so the client is sent to an existing
      // page instead of getting an empty one.
      if (result.getPage().isOutOfBounds()) {
        // redirect out of bounds query to resource for last page
        throw new ResultAtOtherResourceException(
            Link.LinkListBuilder.links()
                .context(RequestContext.getKnowledgeBase())
                .linkToSearchAssessmentFactors(
                    "self",
                    result.getPage().last(),
                    searchParams)
                .build()
                .get(0)
                .toURI());
      }

      // The knowledge base info is set only after the out-of-bounds check, so a redirected request
      // never fills in a result that will not be returned.
      result.setKnowledgeBaseInfo(RequestContext.getKnowledgeBase());
      // The "prev" and "next" links are built from the neighbouring pages. Which of them actually
      // appear depends on how the link builder treats pages that do not exist at either end.
      result.setLinks(Link.LinkListBuilder.links()
          .context(RequestContext.getKnowledgeBase())
          .linkToSearchAssessmentFactors("self", result.getPage(), searchParams)
          .linkToSearchAssessmentFactors("prev", result.getPage().previous(), searchParams)
          .linkToSearchAssessmentFactors("next", result.getPage().next(), searchParams)
          .build());

      return result;

    } catch (final IncompleteSearchQuestionnaireException e) {
      // The service reports an incomplete questionnaire in the same way whether the parameter was
      // omitted or was present but lacking. A blank parameter is therefore reported as missing,
      // and a non-blank one as invalid, with the service's message attached.
      if (StringUtils.isBlank(questionnaireJson)) {
        throw new MissingQueryParamException(QUERY_PARAM_QUESTIONNAIRE, e);
      }
      throw new InvalidQueryParamException(QUERY_PARAM_QUESTIONNAIRE, questionnaireJson, e.getMessage(), e);
    }
  }

  /**
   * Binds and validates search parameters.
   */
  private AssessmentFactorSearchParams bindSearchParams(final String searchTerm, final Language language,
                                                        final String questionId, final String category,
                                                        final String questionnaireJson, final Integer pageNumber,
                                                        final Integer pageSize, final Integer limit) {

    if (StringUtils.isBlank(searchTerm)) {
      throw new MissingQueryParamException(QUERY_PARAM_SEARCH_TERM);
    }

    if (language == null) {
      throw new MissingQueryParamException(QUERY_PARAM_LANGUAGE);
    }

    // At least one of questionId and category must be non-blank. Either one on its own is enough.
    if (StringUtils.isBlank(questionId) && StringUtils.isBlank(category)) {
      throw new MissingQueryParamException(QUERY_PARAM_QUESTION_ID, QUERY_PARAM_CATEGORY);
    }

    // This rejects zero and negative values. A page parameter that is left out stays null and
    // passes, and what null then means is decided by the service.
    if (pageNumber != null && Integer.valueOf(1).compareTo(pageNumber) > 0) {
      throw new InvalidQueryParamException(QUERY_PARAM_PAGE, pageNumber, "Must be greater or equal to 1");
    }

    if (pageSize != null && Integer.valueOf(1).compareTo(pageSize) > 0) {
      throw new InvalidQueryParamException(QUERY_PARAM_SIZE, pageSize, "Must be greater or equal to 1");
    }

    if (limit != null && Integer.valueOf(1).compareTo(limit) > 0) {
      throw new InvalidQueryParamException(QUERY_PARAM_LIMIT, limit, "Must be greater or equal to 1");
    }

    // This check comes after the range checks. So if both size and limit are sent and one of them
    // is below 1, the range error is reported rather than the conflict.
    if (pageSize != null && limit != null) {
      throw new InvalidQueryParamException(QUERY_PARAM_LIMIT, limit, "Conflict with size parameter");
    }

    Questionnaire questionnaire = null;
    // Only a null questionnaire skips parsing. An empty or blank string is still passed to the
    // JSON parser and fails there as an invalid parameter.
    if (questionnaireJson != null) {
      try {
        questionnaire = Questionnaire.fromJson(questionnaireJson);
      } catch (final JsonParseException e) {
        throw new InvalidQueryParamException(QUERY_PARAM_QUESTIONNAIRE, questionnaireJson, "No valid JSON", e);
      } catch (final JsonMappingException e) {
        throw new InvalidQueryParamException(QUERY_PARAM_QUESTIONNAIRE, questionnaireJson, e.getMessage(), e);
      }

      // validate questions, which can be converted into an assessment variable
      for (final Question<?, ?> question : questionnaire.getAllQuestions()) {
        // Every question must convert to an assessment variable, even ones that are not searched.
        // A conversion failure of any kind is reported as an invalid questionnaire and names the
        // question's id.
        try {
          question.convert().toRASAssessmentVariable();
        } catch (final RuntimeException e) {
          throw new InvalidQueryParamException(QUERY_PARAM_QUESTIONNAIRE, questionnaireJson,
              "Question not convertible [question:" + question.getId() + "]", e);
        }
      }

      // validate the search question and search context
      final AssessmentFactorSearchQuestion searchQuestion = Iterables.getFirst(questionnaire.findUnscopedQuestions(questionId, AssessmentFactorSearchQuestion.class), null);
      // The search question is the first unscoped question with the given questionId. If there is
      // none, for example when only a category was given, the search context is not checked at
      // all.
      if (searchQuestion != null && searchQuestion.requiresSearchContextQuestions()) {
        for (final String searchContextQuestionId : searchQuestion.getSearchContextQuestions()) {
          final Question<?, ?> searchContextQuestion = questionnaire.findQuestion(searchContextQuestionId);
          // Every search context question that is required must both exist in the questionnaire
          // and have an answer. One that exists but has no answer is rejected the same way as one
          // that is absent.
          if (searchContextQuestion == null || !searchContextQuestion.hasAnswer()) {
            throw new InvalidQueryParamException(QUERY_PARAM_QUESTIONNAIRE, questionnaireJson,
                "Required question is not specified or not answered [question:" + searchContextQuestionId + "]");
          }
        }
      }
    }

    // Only one of size and limit can be non-null here, because both together were rejected above.
    // So firstNonNull picks whichever was sent, or null when neither was. For example, size=20
    // gives a page size of 20, limit=5 gives 5, and a request with neither leaves the page size
    // null.
    return new AssessmentFactorSearchParams(searchTerm, language, questionId, category, pageNumber, ObjectUtils.firstNonNull(new Integer[]{pageSize, limit}), questionnaire);
  }

}
