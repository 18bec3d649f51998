/*
 * Holds the criteria of an assessment-factor search: search term, language, question id, category,
 * optional questionnaire and paging. The full constructor fills in default paging and caps the
 * page size. Converter builds the RAS AssessmentFactorSearchParameters, turning a blank question
 * id or category into null. Filter variables come only from answered questions, and only when both
 * a question id and a questionnaire are set. Pagination is built lazily on first use and cached.
 */
package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableId;
import com.weldatec.reflex.ras.api.assessment.variable.instance.AssessmentVariableInstance;
import com.weldatec.reflex.ras.api.search.AssessmentFactorSearchParameters;
import com.weldatec.reflex.ras.api.search.Paging;
import com.weldatec.reflex.ras.rest.model.paging.Pagination;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class AssessmentFactorSearchParams {

  public static final int DefaultPageNumber = 1;
  public static final int DefaultPageSize = 100;
  public static final int MaxPageSize = 1000;

  private String searchTerm;
  private Language language;
  private String questionId;
  private String category;
  private Questionnaire questionnaire;
  private Integer pageNumber;
  private Integer pageSize;
  /**
   * Transient: a derived cache, so Java serialization skips it.
   */
  private transient Pagination pagination;

  public AssessmentFactorSearchParams(String searchTerm, Language language, String questionId, String category) {
    // Page 1, page size 100, no questionnaire.
    this(searchTerm, language, questionId, category, null, null, null);
  }

  public AssessmentFactorSearchParams(String searchTerm, Language language, String questionId, String category, Integer pageNumber, Integer pageSize, Questionnaire questionnaire) {
    this.searchTerm = searchTerm;
    this.language = language;
    this.questionId = questionId;
    this.category = category;
    this.pageNumber = ObjectUtils.defaultIfNull(pageNumber, DefaultPageNumber);
    // null becomes 100, 5000 is capped to 1000 and 50 stays 50; neither value has a lower bound.
    this.pageSize = Math.min(ObjectUtils.defaultIfNull(pageSize, DefaultPageSize), MaxPageSize);
    this.questionnaire = questionnaire;
  }

  public String getSearchTerm() {
    return searchTerm;
  }

  public Language getLanguage() {
    return language;
  }

  public String getCategory() {
    return category;
  }

  public Integer getPageNumber() {
    return pageNumber;
  }

  public Integer getPageSize() {
    return pageSize;
  }

  public boolean hasQuestionId() {
    // Tests only for empty, while the converter uses isNotBlank, so "  " counts here yet converts
    // to a null id.
    return questionId != null && !questionId.isEmpty();
  }

  public String getQuestionId() {
    return questionId;
  }

  public boolean hasCategory() {
    return category != null && !category.isEmpty();
  }

  public boolean hasQuestionnaire() {
    return questionnaire != null;
  }

  public Questionnaire getQuestionnaire() {
    return questionnaire;
  }

  public Pagination getPagination() {
    // Built once from pageNumber and pageSize; these have no setters, so the cache stays in step.
    if (pagination == null) {
      pagination = new Pagination(pageNumber, pageSize);
    }
    return pagination;
  }

  public Converter convert() {
    return new Converter(this);
  }

  public static final class Converter {
    private final AssessmentFactorSearchParams restSearchParams;

    private Converter(AssessmentFactorSearchParams restSearchParams) {
      this.restSearchParams = restSearchParams;
    }

    public AssessmentFactorSearchParameters toRASSearchParams() {
      // searchTerm must be non-null because it is trimmed, and language must be non-null because
      // it is converted.
      return new AssessmentFactorSearchParameters(
          toRASLanguage(),
          restSearchParams.searchTerm.trim(),
          toRASAssessmentVariableId(),
          toRASAssessmentCategory(),
          toRASFilterVariables(),
          toRASPaging());
    }

    private com.weldatec.reflex.ras.core.domain.model.common.Language toRASLanguage() {
      return restSearchParams.language.convert().toRASLanguage();
    }

    private AssessmentVariableId toRASAssessmentVariableId() {
      String questionId = restSearchParams.questionId;
      AssessmentVariableId rasAssessmentVariableId = null;
      // A blank or null question id gives null rather than an id.
      if (StringUtils.isNotBlank(questionId)) {
        rasAssessmentVariableId = new AssessmentVariableId(questionId);
      }
      return rasAssessmentVariableId;
    }

    private com.weldatec.reflex.ras.api.assessment.AssessmentCategory toRASAssessmentCategory() {
      String category = restSearchParams.category;
      com.weldatec.reflex.ras.api.assessment.AssessmentCategory rasAssessmentCategory = null;
      if (StringUtils.isNotBlank(category)) {
        rasAssessmentCategory = new com.weldatec.reflex.ras.api.assessment.AssessmentCategory(category);
      }
      return rasAssessmentCategory;
    }

    private Collection<AssessmentVariableInstance<?>> toRASFilterVariables() {
      String questionId = restSearchParams.questionId;
      Questionnaire questionnaire = restSearchParams.questionnaire;
      Collection<AssessmentVariableInstance<?>> rasfilterVariables = new ArrayList<>();
      // Without both a question id and a questionnaire the result is an empty list, not null. With
      // both, every answered question is converted, not only the one with questionId.
      if (StringUtils.isNotBlank(questionId) && questionnaire != null) {
        for (Question<?, ?> question : questionnaire.getAllQuestions()) {
          if (question.hasAnswer()) {
            rasfilterVariables.add(question.convert().toRASAssessmentVariable());
          }
        }
      }
      return rasfilterVariables;
    }

    private Paging toRASPaging() {
      // Goes through the cached Pagination, creating it if needed.
      return restSearchParams.getPagination().convert().toRASPaging();
    }
  }
}
