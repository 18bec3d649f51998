/*
 * Queries product data for one knowledge base: its product types, given a list of languages, and
 * the set of currencies it supports.
 */
package com.weldatec.reflex.ras.api.product;

import com.weldatec.reflex.ras.api.common.Currency;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.domain.model.common.Language;

import java.util.Collection;
import java.util.Set;

public interface ProductService {

  Collection<ProductType> getProductTypes(KnowledgeBaseId base, Language... languages);

  Set<Currency> getSupportedCurrencies(KnowledgeBaseId kbId);

}
