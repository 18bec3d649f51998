/*
 * Represents a link relation as either a known AvailableRel constant or an UnknownRel carrying the
 * raw string. Jackson deserializes any Rel through StringToRelsConverter, which looks the string
 * up among the constants and falls back to UnknownRel, so unrecognized names are kept rather than
 * rejected. Both kinds serialize back to their plain string through their @JsonValue methods.
 */
package com.weldatec.reflex.cep.model.assessment.kb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.util.StdConverter;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * A string describing the semantic meaning of a link.
 *
 * Examples: 'self', 'process-riskassessments', 'translations', 'search-products',
 * 'search-assessmentfactors', 'change-products' and 'search-other'
 */
@JsonDeserialize(converter = Rel.StringToRelsConverter.class)
@ApiModel(description = "A string describing the semantic meaning of a link."
		+ " Examples: 'self', 'process-riskassessments', "
		+ "'translations', 'search-products', "
		+ "'search-assessmentfactors', 'change-products' "
		+ "and 'search-other'")
public interface Rel {
	final class StringToRelsConverter extends StdConverter<String, Rel> {
		@Override
		public Rel convert(String name) {
			// Null input yields null rather than an UnknownRel with a null name.
			if (name == null) {
				return null;
			}

			final AvailableRel
					availableRelName =
					AvailableRel.valueOfName(name);
			// For example, self maps to SELF, while an unlisted name such as edit becomes an
			// UnknownRel that holds that string.
			if (availableRelName == null) {
				return UnknownRel.withValue(name);
			}

			return availableRelName;
		}
	}

	final class UnknownRel implements Rel {
		public final String name;

		public static UnknownRel withValue(String name) {
			return new UnknownRel(name);
		}

		@JsonCreator
		public UnknownRel(String name) {
			this.name = name;
		}

		@Override
		@JsonValue
		public String toString() {
			return name;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			UnknownRel that = (UnknownRel) o;
			// Equality depends only on the name, so two UnknownRel objects with the same string
			// are interchangeable in sets and lists.
			return Objects.equals(name, that.name);
		}

		@Override
		public int hashCode() {
			return Objects.hash(name);
		}
	}

	enum AvailableRel implements Rel {
		PROCESS_RISKASSESSMENTS("process-riskassessments"),
		TRANSLATIONS("translations"),
		SEARCH_PRODUCTS("search-products"),
		SEARCH_ASSESSMENTFACTORS("search-assessmentfactors"),
		CHANGE_PRODUCTS("change-products"),
		SEARCH_OTHER("search-other"),
		SELF("self"),;

		private final String name;

		AvailableRel(String name) {
			this.name = name;
		}

		@JsonValue
		public String getName() {
			return name;
		}

		@JsonCreator
		public static AvailableRel valueOfName(String name) {
			// A linear scan compares each constant's wire name, not its constant name, so
			// SEARCH_PRODUCTS is found only by search-products. When nothing matches, the method
			// returns null.
			for (final AvailableRel availableRels : values()) {
				if (Objects.equals(availableRels.getName(), name)) {
					return availableRels;
				}
			}

			return null;
		}
	}
}
