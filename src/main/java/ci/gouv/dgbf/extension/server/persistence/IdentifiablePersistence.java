/*
 * Declares the persistence contract for entities keyed by a string identifier. It covers single
 * and bulk create and update, lookup and existence by identifier, and counts in total or per
 * identifier.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.persistence.entity.Identifiable;

import java.util.Collection;

public interface IdentifiablePersistence<T extends Identifiable> {

	void create(T identifiable);
	
	void create(Collection<T> identifiables);
	
	T update(T identifiable);
	
	void update(Collection<T> identifiables);
	
	T getByIdentifier(String identifier);
	
	boolean isExistByIdentifier(String identifier);
	
	long countAll();
	
	long countByIdentifier(String identifier);
}
