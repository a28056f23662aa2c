/*
 * Builds and runs a JPQL query that returns a single Long count. The query text and named
 * parameters are set through fluent setters before count is called.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Runs a COUNT query with its named parameters bound.
 */
@RequiredArgsConstructor @Setter @Accessors(fluent = true)
public class Counter {

	private final EntityManager entityManager;
	private String queryString;
	private Map<String, ?> parameters;
	
	public long count() {
		TypedQuery<Long> query = entityManager.createQuery(queryString, Long.class);
		// A null map means the query has no named parameters. Otherwise each entry is bound by its
		// name.
		if(parameters != null)
			parameters.forEach(query::setParameter);
		return query.getSingleResult();
	}
}
