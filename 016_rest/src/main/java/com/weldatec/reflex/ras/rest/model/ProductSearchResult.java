/*
 * Serializes a product search: the language used and the main products found. Jackson reads and
 * writes the fields directly and ignores getters, setters and creators. The nested Factory,
 * obtained through from, first sorts core product types into main covers and riders. It then
 * builds one Product per main cover and offers each of them every rider found. Knowledge base info
 * is kept as RAS-namespace metadata in the inherited container.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.api.product.ProductType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only fields are visible to Jackson, so getProducts and getLanguage play no part in
 * serialization. NON_EMPTY leaves out a null language and an empty product list.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY,
		creatorVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
		isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonInclude(Include.NON_EMPTY)
public class ProductSearchResult extends AbstractMetadataContainingModelObject {

	/**
	 * Nothing is converted yet; the work happens when create is called on the returned factory.
	 */
	public static Factory from(final Collection<ProductType> rasProducts,
			final com.weldatec.reflex.ras.core.domain.model.common.Language rasLanguage) {
		return new Factory(rasProducts, rasLanguage);
	}

	@JsonPropertyDescription("The language the product search was performed with.")
	@JsonProperty("language")
	private Language language;

	@JsonPropertyDescription("A list of all the products found for the specified language.")
	@JsonProperty("products")
	private final List<Product> products = new ArrayList<Product>();

	public ProductSearchResult(final Language language) {
		this.language = language;
	}

	/**
	 * The entries are copied into this object's own list, so later changes to the caller's list
	 * have no effect here. Null gives an empty list.
	 */
	public ProductSearchResult(final Language language, final List<Product> products) {
		this(language);
		if (products != null) {
			this.products.addAll(products);
		}
	}

	/**
	 * No-argument constructor for Jackson. The language stays null until deserialization fills the
	 * field.
	 */
	@SuppressWarnings("unused")
	private ProductSearchResult() {
		// Default constructor for Jackson JSON.
	}

	public Language getLanguage() {
		return language;
	}

	public List<Product> getProducts() {
		return Collections.unmodifiableList(products);
	}
	
	/**
	 * Linear scan returning the first product with a matching id, or null for a null id or no
	 * match.
	 */
	public Product getProduct(final String productId) {
		if (productId == null) {
			return null;
		}
		for (final Product product : products) {
			if (productId.equals(product.getId())) {
				return product;
			}
		}
		return null;
	}

	/**
	 * Returns this so that calls can be chained. No null check is made on the product.
	 */
	public ProductSearchResult addProduct(final Product product) {
		products.add(product);
		return this;
	}

	public void setKnowledgeBaseInfo(KnowledgeBaseInfo knowledgeBaseInfo) {
		setMetadataInfo(MetadataNamespace.RAS, knowledgeBaseInfo);
	}

	public static final class Factory {

		private final Collection<ProductType> productTypes;

		private final com.weldatec.reflex.ras.core.domain.model.common.Language rasLanguage;

		private Factory(final Collection<ProductType> productTypes,
				final com.weldatec.reflex.ras.core.domain.model.common.Language rasLanguage) {
			this.productTypes = productTypes;
			this.rasLanguage = rasLanguage;
		}

		/**
		 * Works in two passes. First, main covers are collected in input order, and riders go into
		 * a map keyed by product type id, where a later rider with the same id replaces an earlier
		 * one; types that are neither are skipped. Because isMainCover is tested first, a type
		 * that is both counts as a main cover. Second, each main cover becomes a Product that is
		 * offered the whole rider map. Example: [A main, R1 rider, B main] gives products A and B,
		 * each offered R1.
		 */
		public ProductSearchResult create() {
			final Map<String, ProductType> availableRiders = new HashMap<String, ProductType>();
			final List<ProductType> mainProducts = new ArrayList<ProductType>();
			for (final ProductType productType : productTypes) {
				if (productType.isMainCover()) {
					mainProducts.add(productType);
				} else if (productType.isRider()) {
					availableRiders.put(productType.getProductTypeId(), productType);
				}
			}
			final ProductSearchResult productSearchResult = new ProductSearchResult(Language.from(rasLanguage).create());
			for (final ProductType productType : mainProducts) {
				final Product product = Product.from(productType, rasLanguage).availableRiders(availableRiders).create();
				productSearchResult.addProduct(product);
			}
			return productSearchResult;
		}
	}
}
