package ci.gouv.dgbf.extension.server.persistence.query;

import jakarta.persistence.TypedQuery;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class SingleResultGetter<T> {

	private TypedQuery<T> query;
	
	/**
	 * The one result, or null when there is none.
	 */
	public T get() {
		// More than one result still throws NonUniqueResultException.
		return query.getSingleResultOrNull();
	}
}
