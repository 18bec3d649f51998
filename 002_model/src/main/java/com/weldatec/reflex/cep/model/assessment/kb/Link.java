/*
 * An immutable hypermedia link holding a URI, a list of Rel values and an HTTP method, plus the
 * unrecognized JSON fields kept by the superclass. Each with-method copies the other two fields
 * and the raw map, read through getRaw, into a new Link. equals, hashCode and toString include the
 * raw map as well.
 */
package com.weldatec.reflex.cep.model.assessment.kb;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.model.assessment.RawFieldsContainer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A hypermedia link to another resource, with its URI, semantic relations and HTTP method.
 */
@SuppressWarnings("FinalClass")
public final class Link extends RawFieldsContainer<Link> {
	@JsonPropertyDescription("The link URI")
	public final String href;

	/**
	 * Each rel string becomes a Rel through the converter declared on that interface, so names
	 * outside the known set still deserialize.
	 */
	@JsonPropertyDescription("An array of strings describing the semantics of the resource")
	public final List<Rel> rel;

	@JsonPropertyDescription("The HTTP method")
	public final String method;

	/**
	 * An all-null starting point for building links through the with-methods.
	 */
	public static final Link EMPTY = new Link(null, null, null, null);

	public Link withHref(String href) {
		return new Link(
				href,
				rel,
				method,
				getRaw());
	}

	public Link withRel(List<Rel> rel) {
		return new Link(
				href,
				rel,
				method,
				getRaw());
	}

	public Link withMethod(String method) {
		return new Link(
				href,
				rel,
				method,
				getRaw());
	}

	public Link(
			@JsonProperty(value = "href") String href,
			@JsonProperty(value = "rel") List<Rel> rel,
			@JsonProperty(value = "method") String method,
			@JsonProperty("__raw") Map<String, Object> raw) {
		super(raw);
		this.href = href;
		this.rel = rel;
		this.method = method;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Link link = (Link) o;
		// Known rels compare by enum identity and unknown ones by UnknownRel.equals, so an unknown
		// rel matches another only when their strings are equal.
		return Objects.equals(href, link.href) &&
				Objects.equals(rel, link.rel) &&
				Objects.equals(method, link.method) &&
				Objects.equals(raw, link.raw);
	}

	@Override
	public int hashCode() {
		return Objects.hash(href, rel, method, raw);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("href", href)
				.add("rel", rel)
				.add("method", method)
				.add("raw", raw)
				.toString();
	}
}
