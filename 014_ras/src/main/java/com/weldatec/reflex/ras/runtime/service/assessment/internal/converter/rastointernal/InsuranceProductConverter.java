/*
 * Fetches the internal insurance product for one product id, together with that product's rider
 * ids from the request.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.rastointernal;

import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentRequest;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InsuranceProductConverter {

    private final InternalApiRepository repo;

    public InsuranceProductConverter(InternalApiRepository repo) {
        this.repo = Objects.requireNonNull(repo);
    }

    /**
     * Both arguments must be non-null. The rider identifiers the request lists for this product
     * are reduced to their string values in iteration order. The product's own value and that list
     * are then passed to the repository, so a product with no riders sends an empty list.
     */
    public InsuranceProduct convert(Identifier<com.weldatec.reflex.ras.api.product.InsuranceProduct> productId, AssessmentRequest request) {
        Objects.requireNonNull(productId);
        Objects.requireNonNull(request);

        List<String> optionalRiders = new ArrayList<>();
        for(Identifier<com.weldatec.reflex.ras.api.product.InsuranceProduct> riderId : request.getRiderIds(productId)) {
            optionalRiders.add(riderId.getValue());
        }

        return repo.getInsuranceProduct(productId.getValue(), optionalRiders);
    }

}
