package com.weldatec.reflex.ras.rest.model;

import com.weldatec.reflex.ras.api.assessment.result.ProductSet;

import java.util.Collection;
import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * Factory to create REST result model objects (which can be marshalled to XML/JSON) from the API result model objects
 * (used for working with the RAS).
 */
@Component
public class AssessmentResultFactory {

    private final ProductResultFactory productResultFactory;

    public AssessmentResultFactory(ProductResultFactory productResultFactory) {
        Objects.requireNonNull(productResultFactory);
        this.productResultFactory = productResultFactory;
    }

    /**
     * Create the REST assessment result that can be marshalled and sent as the HTTP response body.
     *
     * @param rasProductSet The API result model object for which to create the REST representation.
     */
    public AssessmentResult create(ProductSet rasProductSet) {
        AssessmentResult restAssessmentResult = new AssessmentResult();

        // A null product collection yields a result with no products; rasProductSet itself must
        // not be null.
        Collection<com.weldatec.reflex.ras.api.assessment.result.Product> rasProducts = rasProductSet.getProducts();
        if (rasProducts != null) {
            rasProducts.forEach(p -> restAssessmentResult.addProductResult(productResultFactory.create(p)));
        }

        return restAssessmentResult;
    }

}
