/*
 * Builds product views for a knowledge base on each request. It loads the knowledge base from the
 * repository, gathers every rider id named by any product, then wraps each product descriptor with
 * its own translation table and a rider flag. Supported currencies are the union of each product's
 * SupportedCurrencies attribute, but the method falls back to all options of the CurrencySelection
 * data type as soon as one product lacks that attribute. Nothing is cached, so every call repeats
 * the repository lookup and the translation work.
 */
package com.weldatec.reflex.ras.runtime.service.product.internal;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.weldatec.reflex.ras.api.common.Currency;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.api.product.ProductService;
import com.weldatec.reflex.ras.api.product.ProductType;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.LanguageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceCoverDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductServiceImpl implements ProductService {
    private static final Logger LOG = LoggerFactory.getLogger(ProductServiceImpl.class);

    @Autowired
    private KnowledgeBaseRepository repository;

    /**
     * Fallback used when some product does not restrict its currencies; it returns an empty set
     * and logs a warning when the data type is missing.
     */
    private Set<Currency> allCurrencies(final KnowledgeBaseId knowledgeBaseId) {
        final KnowledgeBase knowledgeBase = repository.findOrFail(knowledgeBaseId);
        final KnowledgeBaseDescriptor kbDescriptor = knowledgeBase.getMasterdata();

        final SelectionDataTypeDescriptor dataType = kbDescriptor.getSelectionDataType("CurrencySelection");
        if(dataType == null) {
        	LOG.warn("No SelectionType CurrencySelection was found in the knowledgebase.");
        	return Collections.emptySet();
        }
        
		// Each option string is mapped to a currency and collected into a sorted TreeSet. Unlike
		// the union path, this set is returned without a read-only wrapper.
		return dataType.getOptionsAsStrings().stream().map(Utils.toCurrency())
				.collect(Collectors.toCollection(TreeSet::new));
    }

    @Override
    public Collection<ProductType> getProductTypes(final KnowledgeBaseId knowledgeBaseId, final Language... language) {
        return createMasterDataBasedProducts(knowledgeBaseId).stream().map(Utils.toProductType())
                .collect(Collectors.toUnmodifiableList());
    }

    @Override
    public Set<Currency> getSupportedCurrencies(final KnowledgeBaseId knowledgeBaseId) {
        final Set<Currency> supportedCurrencies = new TreeSet<>();
        // Products are built in full, translations included, here only to read one attribute from
        // each.
        for (final MasterdataBasedProduct product : createMasterDataBasedProducts(knowledgeBaseId)) {
            final Set<String> supportedCurrenciesOfProduct = product.getMultiSelectionProductAttribute("SupportedCurrencies");

            // A single product without the attribute replaces the whole result with all currency
            // options and discards what earlier products added. For example, product A with {EUR}
            // followed by product B without the attribute returns every option.
            if (supportedCurrenciesOfProduct == null) {
                return allCurrencies(knowledgeBaseId);
            }

            supportedCurrencies.addAll(supportedCurrenciesOfProduct.stream().map(Utils.toCurrency()).collect(Collectors.toList()));
        }

        return Collections.unmodifiableSet(supportedCurrencies);
    }

    private Collection<MasterdataBasedProduct> createMasterDataBasedProducts(final KnowledgeBaseId knowledgeBaseId) {
        final KnowledgeBase knowledgeBase = repository.findOrFail(knowledgeBaseId);
        final KnowledgeBaseDescriptor kbDescriptor = knowledgeBase.getMasterdata();
        // Rider ids are gathered across all products before any product is built, so a product is
        // flagged as a rider wherever in the list the product naming it appears.
        final Set<String> riderIds = collectRiders(kbDescriptor.getInsuranceProducts());
        return kbDescriptor.getInsuranceProducts().stream().map(toMasterdataBasedProduct(riderIds))
                .collect(Collectors.toList());
    }

    private Set<String> collectRiders(final Collection<InsuranceProductDescriptor> insuranceProducts) {
        final Set<String> riders = new HashSet<>();
        for (final InsuranceProductDescriptor productDescriptor : insuranceProducts) {
            riders.addAll(productDescriptor.getRiders().stream().map(Utils.toRiderId()).collect(Collectors.toList()));
        }
        return riders;
    }

    private Function<InsuranceProductDescriptor, MasterdataBasedProduct> toMasterdataBasedProduct(
            final Set<String> riderIds) {
        return (final InsuranceProductDescriptor productDescriptor) -> {
            final Table<String, Language, String> nameTranslations = getAllTranslations(productDescriptor);
            // Rider status is decided by name match alone, so any product whose name appears among
            // the rider ids is treated as a rider.
            final boolean isRider = riderIds.contains(productDescriptor.getName());
            return new MasterdataBasedProduct(productDescriptor, nameTranslations, isRider);
        };
    }

    /**
     * Fills a fresh table for one product. Its rows are the product name and each insured cover
     * name, and its columns are each available language of the product.
     */
    private Table<String, Language, String> getAllTranslations(final InsuranceProductDescriptor productDescriptor) {
        final Table<String, Language, String> table = HashBasedTable.create();
        final String productId = productDescriptor.getName();
        for (final LanguageDescriptor languageDescriptor : productDescriptor.getAvailableLanguages()) {
            final Language language = Utils.toRasApiLanguage().apply(languageDescriptor);
            // The language's string form is what the translation service is given to choose the
            // translation.
            final String name = TranslationService.translate(language.toString(), productDescriptor);
            table.put(productId, language, name);

            // put also coverTranslations for this language
            for (final InsuranceCoverDescriptor cover : productDescriptor.getInsuredCovers()) {
                final String coverId = cover.getName();
                final String coverTranslation = TranslationService.translate(language.toString(), cover);
                // Covers within one product that share a name write to the same row, so the last
                // cover translated for a language wins.
                table.put(coverId, language, coverTranslation);
            }
        }
        return table;
    }

}
