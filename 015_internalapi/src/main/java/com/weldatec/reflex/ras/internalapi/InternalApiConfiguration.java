/*
 * Spring configuration that registers a LuceneFactory and a SearchIndexFormatterImpl as beans, so
 * components can have them injected by type.
 */
package com.weldatec.reflex.ras.internalapi;

import com.weldatec.reflex.ras.internalapi.search.LuceneFactory;
import com.weldatec.reflex.ras.internalapi.search.SearchIndexFormatter;
import com.weldatec.reflex.ras.internalapi.search.SearchIndexFormatterImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration("internalApiConfiguration")
public class InternalApiConfiguration {

	@Bean
	public LuceneFactory luceneFactory() {
		return new LuceneFactory();
	}
	
	/**
	 * Components that depend on the SearchIndexFormatter interface receive this implementation.
	 */
	@Bean
	public SearchIndexFormatter searchIndexFormatter() {
		return new SearchIndexFormatterImpl();
	}
}
