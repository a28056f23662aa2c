/*
 * Binds the generic code-based persistence to Country by supplying the entity class and the
 * injected EntityManager.
 */
package ci.gouv.dgbf.extension.example;

import ci.gouv.dgbf.extension.server.persistence.AbstractIdentifiableCodablePersistence;

import jakarta.enterprise.context.Dependent;
import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;

import lombok.AccessLevel;
import lombok.Getter;

@Dependent
public class CountryPersistence extends AbstractIdentifiableCodablePersistence<Country> {

	/**
	 * Lombok generates a protected getEntityManager over this injected field.
	 */
	@Inject @Getter(AccessLevel.PROTECTED) EntityManager entityManager;
	
	@Override
	protected Class<Country> getIdentifiableClass() {
		return Country.class;
	}
}
