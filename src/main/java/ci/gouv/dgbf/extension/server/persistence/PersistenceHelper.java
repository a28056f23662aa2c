/*
 * Application-scoped helper that applies a PageDto to a JPA query. The index becomes the
 * first-result offset and the size the maximum result count, and the page is then logged.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.service.api.request.PageDto;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.persistence.Query;

import java.util.logging.Level;
import java.util.logging.Logger;

@ApplicationScoped
public class PersistenceHelper {

	public void paginate(Query query,PageDto page) {    	
    	if(query == null)
    		throw new IllegalArgumentException("La requête est obligatoire");
    	// A null page leaves the query unchanged but is still logged. A null index or size skips
    	// only that bound.
    	if(page != null) {
    		if(page.getIndex() != null)
    			query.setFirstResult(page.getIndex());
    		if(page.getSize() != null)
    			query.setMaxResults(page.getSize());
    	}
    	LOGGER.log(Level.FINER, "Pagination définie. {0}", page);
    }
	
	private static final Logger LOGGER = Logger.getLogger(PersistenceHelper.class.getName());
	
}
