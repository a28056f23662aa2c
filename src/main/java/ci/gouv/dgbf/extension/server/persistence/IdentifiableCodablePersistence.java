/*
 * Extends the identifier-based persistence contract with lookups by code: the entity itself,
 * whether one exists, and its identifier alone.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.persistence.entity.IdentifiableCodable;

public interface IdentifiableCodablePersistence<T extends IdentifiableCodable> extends IdentifiablePersistence<T> {

	T getByCode(String code);
	
	boolean isExistByCode(String code);
	
	String getIdentifierByCode(String code);
}
