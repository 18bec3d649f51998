/*
 * Builds REST product models, with their riders, from the product types of the current request's
 * knowledge base. The service loads one snapshot of types per call and hands it to a fluent
 * finder. FindProducts returns every non-rider product or a requested subset. FindSingleProduct
 * returns one product. On each finder, callers pick a rider mode and may supply rider IDs, then
 * call inLanguage, which sets the language before any model is built. Unknown products, unknown
 * riders and riders a product does not allow each raise their own exception.
 */
package com.weldatec.reflex.ras.rest.service.product;

import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.api.product.ProductService;
import com.weldatec.reflex.ras.api.product.ProductType;
import com.weldatec.reflex.ras.rest.RequestContext;
import com.weldatec.reflex.ras.rest.model.AbstractProduct;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseInfo;
import com.weldatec.reflex.ras.rest.model.Language;
import com.weldatec.reflex.ras.rest.model.Product;
import com.weldatec.reflex.ras.rest.model.ProductSearchResult;
import com.weldatec.reflex.ras.rest.model.Rider;
import com.weldatec.reflex.ras.rest.model.RiderType;
import com.weldatec.reflex.ras.rest.model.provided.ProductData;
import com.weldatec.reflex.ras.rest.model.provided.ProductMap;
import com.weldatec.reflex.ras.rest.service.Service;
import com.weldatec.reflex.ras.rest.service.ServiceDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("productSearchService")
public class ProductSearchService implements Service {

    /**
     * A single static descriptor shared by all instances and returned by describe().
     */
    private static final ServiceDescriptor descriptor = new ServiceDescriptor("productSearchService",
            ProductSearchService.class, null);

    @Autowired
    private ProductService rasProductService;

    public static ServiceDescriptor describe() {
        return descriptor;
    }

    @Override
    public boolean isAvailable() {
        // The service is usable only once Spring has injected the product service.
        return rasProductService != null;
    }

    /**
     * Lists every product with its mandatory and optional riders, tagged with the language and the
     * request's knowledge base.
     */
    public ProductSearchResult searchProducts(Language language) {
        ProductSearchResult searchResult = new ProductSearchResult(language,
                findProducts().withAllRiders().inLanguage(language));
        searchResult.setKnowledgeBaseInfo(RequestContext.getKnowledgeBase());
        return searchResult;
    }

    public FindProducts findProducts() {
        // The knowledge base comes from the request context, so this must run inside a request
        // that has one set.
        KnowledgeBaseInfo knowledgeBase = RequestContext.getKnowledgeBase();
        // No languages are passed. Localisation happens later, through the language given to
        // inLanguage.
        Collection<ProductType> rasProductTypes = rasProductService.getProductTypes(knowledgeBase.convert()
                .toRASKnowledgeBaseId(), new com.weldatec.reflex.ras.core.domain.model.common.Language[0]);
        return new FindProducts(rasProductTypes);
    }

    /**
     * The product ID is only stored here. It is looked up in inLanguage, so an unknown ID fails
     * there and not on this call.
     */
    public FindSingleProduct findProduct(String productId) {
        KnowledgeBaseInfo knowledgeBase = RequestContext.getKnowledgeBase();
        Collection<ProductType> rasProductTypes = rasProductService.getProductTypes(knowledgeBase.convert()
                .toRASKnowledgeBaseId(), new com.weldatec.reflex.ras.core.domain.model.common.Language[0]);
        return new FindSingleProduct(rasProductTypes, productId);
    }

    /**
     * Self-typed base for the finders, so withRiders-style calls return the subclass and chains
     * such as findProducts().withAllRiders().inLanguage(lang) keep working. Each instance holds
     * one sorted snapshot of types plus mutable settings, so it should serve one query.
     */
    public static abstract class ProductFinder<T extends ProductFinder<T>> {

        private enum RiderFetchMode {
            None, Mandatory, All;
        }

        private final Collection<ProductType> rasProductTypes;

        /**
         * Riders are left out unless one of the with...Riders methods is called.
         */
        private RiderFetchMode riderFetchMode = RiderFetchMode.None;

        /**
         * Set by initLanguage. The create methods read it, so it must be set before any model is
         * built.
         */
        private transient com.weldatec.reflex.ras.core.domain.model.common.Language rasLanguage;

        /**
         * Copying and sorting by type ID makes the results of findAllProducts come out in ID
         * order. A null collection is kept as null and is not sorted.
         */
        private ProductFinder(Collection<ProductType> rasProductTypes) {
            if (rasProductTypes != null) {
                List<ProductType> rasSortedProductTypes = new ArrayList<ProductType>(rasProductTypes);
                Collections.sort(rasSortedProductTypes,
                        (productType1, productType2) -> productType1.getProductTypeId().compareTo(
                                productType2.getProductTypeId()));
                this.rasProductTypes = rasSortedProductTypes;
            } else {
                this.rasProductTypes = rasProductTypes;
            }
        }

        @SuppressWarnings("unchecked")
        public T withoutRiders() {
            riderFetchMode = RiderFetchMode.None;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T withMandatoryRiders() {
            riderFetchMode = RiderFetchMode.Mandatory;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T withAllRiders() {
            riderFetchMode = RiderFetchMode.All;
            return (T) this;
        }

        /**
         * Converts the REST language to the core language used by every create method.
         */
        protected final void initLanguage(Language language) {
            this.rasLanguage = language.convert().toRASLanguage();
        }

        /**
         * Builds the riders implied by the fetch mode alone. All gives mandatory riders first,
         * then optional ones. Each ID goes through getRASRider, so an ID that is missing or is not
         * a rider throws RiderNotFoundException.
         */
        protected final List<Rider> fetchRiders(ProductType rasProduct) {
            List<Rider> riders = new ArrayList<Rider>();
            Set<String> mandatoryRiderIds = rasProduct.getMandatoryRiders();
            Set<String> optionalRiderIds = rasProduct.getOptionalRiders();
            switch (riderFetchMode) {
            case All:
                for (String riderId : mandatoryRiderIds) {
                    riders.add(createMandatoryRider(getRASRider(riderId)));
                }
                for (String riderId : optionalRiderIds) {
                    riders.add(createOptionalRider(getRASRider(riderId)));
                }
                break;
            case Mandatory:
                for (String riderId : mandatoryRiderIds) {
                    riders.add(createMandatoryRider(getRASRider(riderId)));
                }
                break;
            case None:
                break;
            default:
                throw new RuntimeException("Illegal rider fetch mode: " + riderFetchMode);
            }
            return riders;
        }

        /**
         * Turns caller-supplied rider IDs into riders. IDs already on the product are skipped, so
         * riders that fetchRiders added are not duplicated. The rest are classed as mandatory or
         * optional by the product's own lists. Example: mandatory {M1}, optional {O1}, product
         * already has M1, input {M1, O1, X}. M1 is skipped, O1 is added as optional, and X throws
         * InvalidProductRiderException, discarding the riders collected so far.
         */
        protected final List<Rider> resolveRiders(ProductType rasProduct, Product product, Set<String> riderIds) {
            // An empty or null set returns an immutable empty list before the ID check, so
            // mismatched IDs pass unnoticed in that case.
            if (riderIds == null || riderIds.isEmpty()) {
                return Collections.emptyList();
            } else if (!rasProduct.getProductTypeId().equals(product.getId())) {
                throw new IllegalArgumentException("Incosistent product IDs: " + rasProduct.getProductTypeId() + ", "
                        + product.getId());
            }
            List<Rider> riders = new ArrayList<Rider>();
            List<Rider> ignorableRiders = product.getRiders();
            Set<String> mandatoryRiderIds = rasProduct.getMandatoryRiders();
            Set<String> optionalRiderIds = rasProduct.getOptionalRiders();
            // Holds the IDs of the riders already attached, found by mapping each rider to its
            // getId.
            Set<String> ignorableRiderIds = new HashSet<String>(Lists.transform(ignorableRiders, AbstractProduct::getId));
            for (String riderId : riderIds) {
                if (ignorableRiderIds.contains(riderId)) {
                    continue;
                } else if (mandatoryRiderIds.contains(riderId)) {
                    riders.add(createMandatoryRider(getRASRider(riderId)));
                } else if (optionalRiderIds.contains(riderId)) {
                    riders.add(createOptionalRider(getRASRider(riderId)));
                } else {
                    throw new InvalidProductRiderException(product.getId(), riderId);
                }
            }
            return riders;
        }

        /**
         * Filters out rider types, keeping the sorted ID order.
         */
        protected final List<ProductType> getRASProducts() {
            List<ProductType> rasProducts = new ArrayList<ProductType>();
            for (ProductType rasProductType : rasProductTypes) {
                if (!rasProductType.isRider()) {
                    rasProducts.add(rasProductType);
                }
            }
            return rasProducts;
        }

        /**
         * A rider's ID counts as not found here, so riders cannot be requested as top-level
         * products.
         */
        protected final ProductType getRASProduct(String productId) {
            ProductType rasProductType = getRASProductType(productId);
            if (rasProductType == null) {
                throw new ProductNotFoundException(productId);
            } else if (rasProductType.isRider()) {
                throw new ProductNotFoundException(productId);
            }
            return rasProductType;
        }

        /**
         * Mirror of getRASProduct: the ID must exist and must be a rider type.
         */
        protected final ProductType getRASRider(String riderId) {
            ProductType rasProductType = getRASProductType(riderId);
            if (rasProductType == null) {
                throw new RiderNotFoundException(riderId);
            } else if (!rasProductType.isRider()) {
                throw new RiderNotFoundException(riderId);
            }
            return rasProductType;
        }

        /**
         * Linear scan that returns the first type with an equal ID, or null when none matches.
         * Both lookups above turn that null into their own exception.
         */
        protected final ProductType getRASProductType(String id) {
            for (ProductType rasProductType : rasProductTypes) {
                if (rasProductType.getProductTypeId().equals(id)) {
                    return rasProductType;
                }
            }
            return null;
        }

        /**
         * Builds the product model localised with rasLanguage.
         */
        protected final Product createProduct(ProductType rasProduct) {
            return Product.from(rasProduct, rasLanguage).create();
        }

        /**
         * The two rider builders differ only in the RiderType they attach.
         */
        protected final Rider createMandatoryRider(ProductType rasRider) {
            return Rider.from(rasRider, rasLanguage, RiderType.MANDATORY_RIDER).create();
        }

        protected final Rider createOptionalRider(ProductType rasRider) {
            return Rider.from(rasRider, rasLanguage, RiderType.OPTIONAL_RIDER).create();
        }

    }

    public static final class FindProducts extends ProductFinder<FindProducts> {

        /**
         * When null, inLanguage returns all products. When set, it returns only the listed
         * products.
         */
        private ProductMap requiredProducts;

        private FindProducts(Collection<ProductType> rasProductTypes) {
            super(rasProductTypes);
        }

        public FindProducts matching(ProductMap requiredProducts) {
            this.requiredProducts = requiredProducts;
            return this;
        }

        /**
         * The language must be applied first, because both branches build models that read it.
         */
        public List<Product> inLanguage(Language language) {
            initLanguage(language);
            if (requiredProducts != null) {
                return findRequiredProducts();
            } else {
                return findAllProducts();
            }
        }

        private List<Product> findAllProducts() {
            List<Product> products = new ArrayList<Product>();
            for (ProductType rasProduct : getRASProducts()) {
                Product product = createProduct(rasProduct);
                product.addRiders(fetchRiders(rasProduct));
                products.add(product);
            }
            return products;
        }

        /**
         * Output follows the order of requiredProducts.all(). Each entry must name a non-rider
         * type or ProductNotFoundException is thrown. Mode riders are added first, so supplied IDs
         * that repeat them are skipped by resolveRiders instead of being added twice.
         */
        private List<Product> findRequiredProducts() {
            List<Product> products = new ArrayList<Product>();
            for (ProductData productData : requiredProducts.all()) {
                ProductType rasProduct = getRASProduct(productData.getProductId());
                Product product = createProduct(rasProduct);
                product.addRiders(fetchRiders(rasProduct));
                if (productData.hasRiders()) {
                    product.addRiders(resolveRiders(rasProduct, product, productData.getRiders().ids()));
                }
                products.add(product);
            }
            return products;
        }

    }

    public static final class FindSingleProduct extends ProductFinder<FindSingleProduct> {

        private final String productId;

        /**
         * Insertion-ordered, so riders come out in the order supplied. Duplicates collapse, and
         * repeated withRiders calls add to the set.
         */
        private Set<String> suppliedRiderIds = new LinkedHashSet<String>();

        private FindSingleProduct(Collection<ProductType> rasProductTypes, String productId) {
            super(rasProductTypes);
            this.productId = productId;
        }

        /**
         * Gathers the IDs into an ordered set and delegates, so the first ID stays first.
         */
        public FindSingleProduct withRiders(String firstRiderId, String... furtherRiderIds) {
            Set<String> riderIds = new LinkedHashSet<String>();
            riderIds.add(firstRiderId);
            for (String furtherRiderId : furtherRiderIds) {
                riderIds.add(furtherRiderId);
            }
            return withRiders(riderIds);
        }

        /**
         * A null set is ignored, leaving earlier IDs in place.
         */
        public FindSingleProduct withRiders(Set<String> riderIds) {
            if (riderIds != null) {
                suppliedRiderIds.addAll(riderIds);
            }
            return this;
        }

        /**
         * The product is resolved only here, so an unknown or rider ID throws
         * ProductNotFoundException at this point.
         */
        public Product inLanguage(Language language) {
            initLanguage(language);
            ProductType rasProduct = getRASProduct(productId);
            Product product = createProduct(rasProduct);
            product.addRiders(fetchRiders(rasProduct));
            // Runs after fetchRiders so supplied IDs already added by the fetch mode are skipped.
            // Any ID the product does not allow throws InvalidProductRiderException.
            product.addRiders(resolveSuppliedRiders(rasProduct, product));
            return product;
        }

        private List<Rider> resolveSuppliedRiders(ProductType rasProduct, Product product) {
            return resolveRiders(rasProduct, product, suppliedRiderIds);
        }

    }

}
