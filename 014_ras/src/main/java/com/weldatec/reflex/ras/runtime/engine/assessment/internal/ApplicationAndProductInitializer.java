/*
 * Inserts the facts for the risk profile's selected insurance products into the Drools session of
 * a shared context. initApplicationAndProducts finds the application descriptors that list at
 * least one selected product: with none, every selected product is initialised; with exactly one
 * that covers every selected product, the application and then its listed products that are
 * selected are initialised; otherwise it throws IllegalArgumentException. Initialising a product
 * or rider inserts it, its scope, a root dependency and its covers, then hands attributes and
 * application forms to two helper initializers. Root dependencies are numbered from a counter that
 * lives as long as the instance.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.weldatec.reflex.ras.internalapi.NamedInternalApiObject;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceCover;
import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.RiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.context.VariableGraphNode;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.ApplicationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.VariableGraphDependencyImpl;

import java.util.Collection;
import java.util.Map;

import org.kie.api.runtime.KieSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationAndProductInitializer {

    private final static Logger LOG = LoggerFactory.getLogger(ApplicationAndProductInitializer.class);

    private final DroolsSessionContext context;
    private final ProductAttributeInitializer productAttributeInitializer;
    private final ApplicationFormInitializer applicationFormInitializer;

    /**
     * Starts at 0 and is never reset, so ids keep increasing across calls; for instance an
     * application gets "0", its first product "1", and that product's first rider "2".
     */
    private int dependencyIndex;

    public ApplicationAndProductInitializer(DroolsSessionContext context) {
        this.context = context;
        this.productAttributeInitializer = new ProductAttributeInitializer(context);
        this.applicationFormInitializer = new ApplicationFormInitializer(context);
    }

    /**
     * Guava's filter and transform return lazy views, so the predicates are re-evaluated each time
     * these collections are sized or iterated.
     */
    void initApplicationAndProducts() {
        Collection<ApplicationDescriptor> activatedApplications = Collections2.filter(
            context.getMasterdata().getApplications(),
            isActivated());

        Collection<String> selectedProducts = Collections2.transform(context.getRiskProfile()
            .getInsuranceProducts(), NamedInternalApiObject::getName);

        // Example: P1 and P2 selected; if application A lists both and no other lists either, A is
        // the only activated application and covers all, so the second branch runs; if B also
        // lists P2, the third branch throws; if A lists only P1 and nothing lists P2, the last
        // branch throws naming P2. An empty selection activates nothing and takes the first
        // branch.
        if (activatedApplications.size() == 0) {
            initProducts();
        } else if (activatedApplications.size() == 1 && Iterables.all(selectedProducts, coveredByApplications(activatedApplications))) {
            initApplication(Iterables.getOnlyElement(activatedApplications));
            // Walks the application's own product list, so products are initialised in that order
            // rather than the risk profile's.
            initProducts(Iterables.getOnlyElement(activatedApplications));
        } else if (Iterables.all(selectedProducts, coveredByApplications(activatedApplications))) {
            String activatedApplicationNames = Joiner.on(", ").join(Iterables.transform(activatedApplications, ApplicationDescriptor::getName));
            String selectedProductNames = Joiner.on(", ").join(selectedProducts);
            throw new IllegalArgumentException(String.format("Multiple applications %s are activated by selected products %s.",
                activatedApplicationNames, selectedProductNames));
        } else {
            String activatedApplicationNames = Joiner.on(", ").join(Iterables.transform(activatedApplications, ApplicationDescriptor::getName));
            String notCoveredSelectedProducts = Joiner.on(", ").join(Iterables.filter(selectedProducts, Predicates
                .not(coveredByApplications(activatedApplications))));
            throw new IllegalArgumentException(String.format("Application(s) %s are activated but do not cover selected product(s) %s",
                activatedApplicationNames, notCoveredSelectedProducts));
        }
    }

    /**
     * A fresh Application is created from the descriptor; its form facts and root dependency are
     * inserted, but the Application object itself is not inserted here.
     */
    private void initApplication(ApplicationDescriptor applicationDesc) {
        ApplicationDescriptor.Application application = applicationDesc.create();

        applicationFormInitializer.initApplicationForm(applicationDesc, application);

        insertRootDependency(application);
    }

    /**
     * True when any given application lists the product name; with no applications it is always
     * false.
     */
    private Predicate<String> coveredByApplications(Iterable<ApplicationDescriptor> applications) {
        return selectedProduct -> Iterables.any(applications, application -> application.getProducts().contains(
            selectedProduct));
    }

    /**
     * The selected names are gathered once when the predicate is built; an application is
     * activated if any of its products is among them.
     */
    private Predicate<ApplicationDescriptor> isActivated() {
        Collection<String> selectedProducts = Collections2.transform(context.getRiskProfile().getInsuranceProducts(),
            NamedInternalApiObject::getName);

        return application -> Iterables.any(application.getProducts(), selectedProducts::contains);
    }

    private void initProducts(ApplicationDescriptor desc) {
        Map<String, InsuranceProduct> selectedProductsByName = context.getRiskProfile()
            .getInsuranceProductsIndexedByName();

        for (String productName : desc.getProducts()) {
            InsuranceProduct product = selectedProductsByName.get(productName);
            // Products in the application's list that were not selected are skipped.
            if (product != null) {
                initProduct(product);
            }
        }
    }

    private void initProducts() {
        RiskProfile riskProfile = context.getRiskProfile();

        LOG.debug("Inserting products {} into drools session", riskProfile.getInsuranceProducts());
        for (InsuranceProduct product : riskProfile.getInsuranceProducts()) {
            initProduct(product);
        }
    }

    private void initProduct(InsuranceProduct product) {
        KnowledgeBaseDescriptor masterdata = context.getMasterdata();

        InsuranceProductDescriptor productData = masterdata.getInsuranceProduct(product.getName());
        // Every selected product must exist in the knowledge base, otherwise
        // IllegalArgumentException.
        if (productData == null) {
            throw new IllegalArgumentException(String.format("Product '%s' is not available in the knowledge base.", product.getName()));
        }

        initProductOrRider(product, productData);
        initRiders(product, productData);
    }

    private void initRiders(InsuranceProduct product, InsuranceProductDescriptor productData) {
        for (InsuranceProduct rider : product.getRiders()) {
            // Each rider's descriptor is looked up by the rider's name within its parent product's
            // descriptor.
            initProductOrRider(rider, productData.getRider(rider.getName()));
        }
    }

    private void initProductOrRider(InsuranceProduct productOrRider, InsuranceProductDescriptor productOrRiderData) {
        // The product and its scope go in as separate facts before its root dependency and covers;
        // attributes and forms come last.
        context.getSession().insert(productOrRider);
        context.getSession().insert(productOrRider.getAsScope());
        insertRootDependency(productOrRider);

        for (InsuranceCover cover : productOrRider.getInsuranceCovers()) {
            initCover(cover);
        }

        productAttributeInitializer.initProductAttributes(productOrRiderData, productOrRider);
        applicationFormInitializer.initApplicationForms(productOrRiderData, productOrRider);
    }

    private void insertRootDependency(InsuranceProduct product) {
        // Links the graph root to the product with the next counter value as id; the last argument
        // is null.
        context.getSession().insert(new VariableGraphDependencyImpl(
            VariableGraphNode.ROOT,
            product,
            Integer.toString(dependencyIndex++),
            null));
    }

    private void initCover(InsuranceCover cover) {
        KieSession session = context.getSession();
        session.insert(cover);
        // The risk type a cover refers to is inserted as its own fact next to the cover.
        session.insert(cover.getTypeOfRiskCovered());
    }
}
