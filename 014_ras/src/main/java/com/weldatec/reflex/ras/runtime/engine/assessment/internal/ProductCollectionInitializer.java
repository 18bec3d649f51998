/*
 * Assigns a product collection to the risk profile when the insurance products in a Drools session
 * exactly match one collection from the knowledge base master data.
 * initProductCollectionIfRequired gathers the InsuranceProduct facts and filters the master data
 * collections against them. Only when exactly one collection matches does it store that
 * collection's name, the products and its flex rule ids in the risk profile.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.collect.Collections2;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.RiskProfile;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductCollectionDescriptor;

import java.util.Collection;

import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.rule.FactHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProductCollectionInitializer {

    private static final Logger LOG = LoggerFactory.getLogger(ProductCollectionInitializer.class);

    public void initProductCollectionIfRequired(DroolsSessionContext context) {
        Collection<InsuranceProduct> products = findInsuranceProducts(context.getSession());
        InsuranceProductCollectionDescriptor collection = findMatchingProductCollection(products, context);
        if (collection != null) {
            initProductCollection(collection, products, context);
        }
    }

    private Collection<InsuranceProduct> findInsuranceProducts(KieSession session) {
        Collection<FactHandle> handles = session.getFactHandles(InsuranceProduct.class::isInstance);
        // Collections2.transform returns a lazy view, so each iteration reads the objects from the
        // session again.
        return Collections2.transform(handles, handle -> (InsuranceProduct) session.getObject(handle));
    }

    private InsuranceProductCollectionDescriptor findMatchingProductCollection(Collection<InsuranceProduct> products,
            DroolsSessionContext context) {
        KnowledgeBaseDescriptor masterdata = getMasterdata(context);
        Collection<InsuranceProductCollectionDescriptor> collections = masterdata.getInsuranceProductCollections();
        // Collections2.filter also returns a lazy view, so size() and iteration rerun this
        // predicate over every collection. A collection matches when its product count equals the
        // number of session products and it has each product's name. Example: products A and B
        // match a collection {A, B}, while {A, B, C} fails the size test and {A, C} fails on B.
        // With no products, only collections without products match.
        Collection<InsuranceProductCollectionDescriptor> matchingCollections =
                Collections2.filter(collections, collection -> {
                    if (collection.getInsuranceProducts().size() != products.size()) {
                        return false;
                    }
                    for (InsuranceProduct product : products) {
                        if (!collection.hasProduct(product.getName())) {
                            return false;
                        }
                    }
                    return true;
                });

        InsuranceProductCollectionDescriptor matchingCollection = null;
        // No match returns null and nothing is set. More than one match is an error, since the
        // choice would be ambiguous.
        if (matchingCollections.size() == 1) {
            matchingCollection = matchingCollections.iterator().next();
        } else if (matchingCollections.size() > 1) {
            throw new IllegalStateException(
                String.format(
                    "Found %d product collections for the given products %s, but expected only 1. Product collections found were %s.",
                    matchingCollections.size(), products, matchingCollections));
        }

        return matchingCollection;
    }

    private void initProductCollection(InsuranceProductCollectionDescriptor collection,
            Collection<InsuranceProduct> products, DroolsSessionContext context) {
        LOG.debug("Initializing product collection '{}'", collection);
        RiskProfile riskProfile = context.getRiskProfile();
        riskProfile.setInsuranceProductCollection(collection.getName(), products, collection.getFlexRuleIds());
    }

    private KnowledgeBaseDescriptor getMasterdata(DroolsSessionContext context) {
        return context.getKnowledgeBase().getMasterdata();
    }

}
