/*
 * Reads a data table from the knowledge base by its id and returns the table's content as text.
 */
package com.weldatec.reflex.ras.core.adapter.flexrule.internal;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.DataTableProvider;
import com.weldatec.reflex.ras.internalapi.knowledgebase.CompiledKnowledgeBaseConstants;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseResource;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.util.StreamUtils;

public class DataTableProviderImpl implements DataTableProvider {
	private final KnowledgeBase knowledgeBase;
	
	public DataTableProviderImpl(KnowledgeBase kb) {
		this.knowledgeBase = kb;
	}
	
	@Override
	public String getDataFromTable(String dataTableId) throws IOException {
		// The id names a JSON file in the datatables resource group, so an id rates is looked up
		// as rates.json.
		String fileName = dataTableId + ".json";
		
		KnowledgeBaseResource resource = knowledgeBase.getResource("datatables", fileName);
		// Try-with-resources closes the stream even when reading fails; the content is decoded
		// with the compiled knowledge base charset, and I/O errors go to the caller.
		try (InputStream in = resource.getInputStream()) {
			return StreamUtils.copyToString(in, CompiledKnowledgeBaseConstants.Encoding.CHARSET);
		}
	}

}
