package com.weldatec.reflex.cep.model.assessment;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.kb.Link;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A risk assessment contains questions to be answered, the selected products, and additional data
 * about the assessment.
 *
 * Usage elements:
 * <ul>
 * <li><em>questionnaire:</em> The questionnaire specifies questions to be asked and
 * answered, as well as elements used for structuring the questions.</li>
 * <li><em>products:</em> The selected products for which a risk assessment is to be
 * performed.</li>
 * <li><em>meta:</em> Optional meta data about the risk assessment.</li>
 * <li><em>results:</em> Results of the risk assessment.</li>
 * <li><em>provided:</em> Data provided by external sources that should be automatically
 * processed.</li>
 * <li><em>completed:</em> A flag, indicating if the risk assessment is completed. A risk assessment
 * is considered to be completed if all required questions have been validly answered and there are
 * no validation errors for products (i.e. the valid flag is true).</li>
 * <li><em>language:</em> The language code of this risk assessment, indicating which language has
 * to be used for provided translations.</li>
 * <li><em>links:</em> Optional hypermedia links provided by the REST resource that processed or
 * provided the risk assessment.</li>
 * </ul>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class RiskAssessment extends RawFieldsContainer<RiskAssessment> {
	/**
	 * Fields are final and public; every change goes through a with-method that builds a new
	 * instance.
	 */
	@JsonPropertyDescription(
			"The questionnaire, containing questions to be asked and answered " +
			"during a risk assessment, as well as elements used for structuring the questions.")
	public final Questionnaire questionnaire;

	@JsonPropertyDescription(
			"The selected products for which a risk assessment is to be performed.")
	public final List<Product> products;

	@JsonPropertyDescription(
			"A flag, indicating if the risk assessment is completed. A risk assessment is " +
			"considered to be completed if all required questions have been validly answered " +
			"and there are no validation errors for products (i.e. the valid flag is true).")
	public final Boolean completed;

	@JsonPropertyDescription(
			"The optional meta data applied to the risk profile.")
	public final ApplicationMeta meta;

	@JsonPropertyDescription(
			"The results of the risk assessment.")
	public final AssessmentResults results;

	@JsonPropertyDescription(
			"Data provided by external sources that is relevant for a risk assessment and should " +
			"be automatically processed.")
	public final List<ProvidedData> provided;

	@JsonPropertyDescription(
			"The language used for performing the risk assessment. All data in the risk profile " +
			"that have translations will be translated in this language. The language is a " +
			"required property that must be specified by clients. The language is a string that " +
			"must conform to the following pattern.")
	public final String language;

	@JsonPropertyDescription(
			"The optional hypermedia links provided by the REST resource that processed / provided " +
			"the risk profile.")
	public final List<Link> links;

	/**
	 * Jackson binds JSON properties by these names; "__raw" collects properties that match no
	 * declared field.
	 */
	public RiskAssessment(
			@JsonProperty("questionnaire") Questionnaire questionnaire,
			@JsonProperty("products") List<Product> products,
			@JsonProperty("completed") Boolean completed,
			@JsonProperty("meta") ApplicationMeta meta,
			@JsonProperty("results") AssessmentResults results,
			@JsonProperty("provided") List<ProvidedData> provided,
			@JsonProperty("language") String language,
			@JsonProperty("links") List<Link> links,
			@JsonProperty("__raw") Map<String, Object> unrecognizedFields) {
		super(unrecognizedFields);
		this.questionnaire = questionnaire;
		this.products = products;
		this.completed = completed;
		this.meta = meta;
		this.results = results;
		this.provided = provided;
		this.language = language;
		this.links = links;
	}

	/**
	 * EMPTY is the starting point for building instances through the with-methods. Only completed
	 * is set, to false rather than null, so with NON_NULL inclusion it is the one property written
	 * when EMPTY is serialized.
	 */
	public static final RiskAssessment EMPTY = new RiskAssessment(
			null,
			null,
			false,
			null,
			null,
			null,
			null,
			null,
			null);

	/**
	 * Each with-method copies every other field, including raw, into a new instance. A field added
	 * to the class must be added to all of them, and to equals, hashCode and toString, or it will
	 * be silently dropped.
	 */
	public RiskAssessment withQuestionnaire(Questionnaire questionnaire) {
		return new RiskAssessment(questionnaire, products, completed, meta, results, provided, language, links, raw);
	}

	public RiskAssessment withProducts(List<Product> products) {
		return new RiskAssessment(questionnaire, products, completed, meta, results, provided, language, links, raw);
	}

	public RiskAssessment withCompleted(Boolean completed) {
		return new RiskAssessment(questionnaire, products, completed, meta, results, provided, language, links, raw);
	}

	public RiskAssessment withMeta(ApplicationMeta meta) {
		return new RiskAssessment(questionnaire, products, completed, meta, results, provided, language, links, raw);
	}

	public RiskAssessment withResults(AssessmentResults results) {
		return new RiskAssessment(questionnaire, products, completed, meta, results, provided, language, links, raw);
	}

	public RiskAssessment withProvided(List<ProvidedData> provided) {
		return new RiskAssessment(questionnaire, products, completed, meta, results, provided, language, links, raw);
	}

	public RiskAssessment withLinks(List<Link> links) {
		return new RiskAssessment(questionnaire, products, completed, meta, results, provided, language, links, raw);
	}

	public RiskAssessment withLanguage(String language) {
		return new RiskAssessment(questionnaire, products, completed, meta, results, provided, language, links, raw);
	}

	/**
	 * Replaces the unrecognized fields; the other with-methods always carry the current raw map
	 * across unchanged.
	 */
	public RiskAssessment withRaw(Map<String, Object> raw) {
		return new RiskAssessment(questionnaire, products, completed, meta, results, provided, language, links, raw);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RiskAssessment that = (RiskAssessment) o;
		// Two assessments are equal only when every field and the raw map are equal, so
		// unrecognized input fields take part in equality.
		return Objects.equals(completed, that.completed) &&
				Objects.equals(questionnaire, that.questionnaire) &&
				Objects.equals(products, that.products) &&
				Objects.equals(meta, that.meta) &&
				Objects.equals(results, that.results) &&
				Objects.equals(provided, that.provided) &&
				Objects.equals(language, that.language) &&
				Objects.equals(links, that.links) &&
				Objects.equals(raw, that.raw);
	}

	@Override
	public int hashCode() {
		return Objects.hash(questionnaire, products, completed, meta, results, provided, language,
				links, raw);
	}

	/**
	 * results is not included here, so two instances that differ only in results print the same.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("products", products)
				.add("questionnaire", questionnaire)
				.add("provided", provided)
				.add("completed", completed)
				.add("language", language)
				.add("links", links)
				.add("meta", meta)
				.add("raw", getRaw())
				.toString();
	}
}
