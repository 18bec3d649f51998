/*
 * Holds the per-product results of a risk assessment, added one at a time and read back as a
 * read-only list or looked up by product ID.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jackson reads fields only, so the "products" key comes from the field annotation; NON_EMPTY
 * drops it when no product was added.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AssessmentResult extends AbstractModelObject {

    @JsonPropertyDescription("The results for the insurance products for which a risk assessment was requested.")
    @JsonProperty("products")
    private final List<ProductResult> productResults = new ArrayList<>();

    public AssessmentResult() {

    }

    /**
     * Get the {@link #productResults} property.
     *
     * @return property value of {@link #productResults}
     */
    public List<ProductResult> getProductResults() {
        // A read-only view, so adding must go through addProductResult, which filters nulls.
        return Collections.unmodifiableList(productResults);
    }

    /**
     * Linear scan returning the first match, so with duplicate product IDs the earliest added
     * wins; a null ID or no match gives null.
     */
    public ProductResult getProductResult(String productId) {
    	if(this.productResults != null && productId != null){

    		for (ProductResult productResult : productResults){
    			if (productId.equals(productResult.getProductId())){
    				return productResult;
    			}
    		}
        }
    	return null;
    }

    /**
     * Add a product result to this risk assessment result.
     *
     * @param productResult The product result to add.
     */
    public void addProductResult(ProductResult productResult) {
        // Dropping nulls keeps the list free of null entries, which getProductResult relies on
        // when it calls getProductId.
        if (productResult == null) {
            return;
        }
        this.productResults.add(productResult);
    }

}
