package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import static org.apiguardian.api.API.Status.MAINTAINED;

import java.io.IOException;

import org.apiguardian.api.API;

/**
 * Interface implemented by DataTableAccess.
 * The DataTableProvider is added to the flexrule scope as "dataTableProvider"
 * Use this class as helper class to read data from the data tables.
 * @see DataTableAccess
 *
 */
@API(status = MAINTAINED, since = "15.0.0")
public interface DataTableProvider {
	/**
	 * Name under which the provider is reachable from flexrule scripts.
	 */
	String NAME_IN_FLEXRULE_SCOPE = "dataTableProvider";

	/**
	 * @param passedKSTDataTableName a string with the format {KBDeploymentId}_{idOfKSTDatatable}; example: PKHealthEST_benefitsTo-research
	 * @return The SVL_File which represents the DataTable
	 */
	@API(status = MAINTAINED, since = "15.0.0")
	String getDataFromTable(String passedKSTDataTableName) throws IOException;
}
