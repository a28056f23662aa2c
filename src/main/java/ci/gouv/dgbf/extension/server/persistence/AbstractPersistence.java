/*
 * Shared base for persistence classes. It holds the injected log formatter and validation helper,
 * and it applies optional paging to a JPA query.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.core.LogMessageFormatter;
import ci.gouv.dgbf.extension.core.ValidationHelper;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;

import jakarta.inject.Inject;
import jakarta.persistence.Query;

public abstract class AbstractPersistence {

	@Inject protected LogMessageFormatter logMessageFormatter;
	@Inject protected ValidationHelper validationHelper;
	
	/**
	 * A null page leaves the query unpaged. Index goes directly to setFirstResult as a row offset,
	 * not a page number: index 20 and size 10 return rows 20 to 29.
	 */
	protected void page(Query query,PageDto page) {
		if(page == null)
			return;
		page(query,page.getIndex(), page.getSize());
	}
	
	protected void page(Query query,Integer firstResultIndex,Integer maximumResultCount) {
		// Each bound is applied only when it is non-null, so either one can be set on its own.
		if(firstResultIndex != null)
			query.setFirstResult(firstResultIndex);
		if(maximumResultCount != null)
			query.setMaxResults(maximumResultCount);
	}
	
}
