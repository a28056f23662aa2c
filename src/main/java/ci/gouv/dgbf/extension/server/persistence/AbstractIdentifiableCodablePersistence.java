/*
 * Adds lookups by code on top of the identifier-based persistence: reading every code, and
 * fetching an entity, its identifier or whether it exists by code. Each lookup builds a JPQL
 * string from getEntityName and getCodeFieldName, binds the "code" parameter and passes the query
 * to SingleResultGetter. The all-codes query is built once, registered as a named query on the
 * entity manager factory, and its identifier is kept in readAllCodesQueryIdentifier so later calls
 * reuse it.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.persistence.entity.IdentifiableCodable;
import ci.gouv.dgbf.extension.server.persistence.query.SingleResultGetter;

import jakarta.persistence.TypedQuery;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public abstract class AbstractIdentifiableCodablePersistence<T extends IdentifiableCodable> extends AbstractIdentifiablePersistence<T> implements IdentifiableCodablePersistence<T> {	 

	private static final Logger LOGGER = Logger.getLogger(AbstractIdentifiableCodablePersistence.class.getName());

	protected String readAllCodesQueryIdentifier;
	
	protected String getCodeFieldName() {
		return "code";
	}

	public List<String> getAllCodes() {
		List<String> codes = getEntityManager().createNamedQuery(getReadAllCodesQueryIdentifier(),String.class).getResultList();
		LOGGER.log(Level.FINER, "Tous les codes {0} obtenus. #{1}", new Object[] {name,codes.size()});
		return codes;
	}
	
	/**
	 * Registers the named query on the first call. The cached identifier also serves as the
	 * "already registered" flag, so the query is built once per instance, before createNamedQuery
	 * looks it up by name.
	 */
	String getReadAllCodesQueryIdentifier() {
		if(readAllCodesQueryIdentifier == null) {
			readAllCodesQueryIdentifier = buildReadAllCodesQueryIdentifier();
			getEntityManager().getEntityManagerFactory().addNamedQuery(readAllCodesQueryIdentifier, buildReadAllCodesQuery());
			LOGGER.log(Level.FINER, "Identifiant requête de lecture de tous les codes de {0} ajouté. {1}", new Object[] {name,readAllCodesQueryIdentifier});
		}
		return readAllCodesQueryIdentifier;
	}
	
	/**
	 * For an entity class named Budget this gives "Budget.readAllCodes".
	 */
	String buildReadAllCodesQueryIdentifier() {
		return String.format("%s.readAllCodes", getIdentifiableClass().getSimpleName());
	}
	
	TypedQuery<String> buildReadAllCodesQuery() {
		// With entity name Budget and the default field this gives "SELECT t.code FROM Budget t".
		return getEntityManager().createQuery(String.format("SELECT t.%2$s FROM %1$s t",getEntityName(),getCodeFieldName()),String.class);
	}
	
	@Override
	public T getByCode(String code) {
		T identifiable = processGetByCode(code);
		LOGGER.log(Level.FINER, "{0} obtenu. code = {1}, instance nulle = {2}", new Object[] {name,code,identifiable == null});
		return identifiable;
	}
	
	protected T processGetByCode(String code) {
		return new SingleResultGetter<T>(getEntityManager().createQuery(
				String.format("SELECT t FROM %s%s",getEntityName(),buildWhereByCodeSuffix())
				,getIdentifiableClass()).setParameter("code", code)).get();
	}	
	
	/**
	 * The field name is used both as the path and as the parameter name, so variable "t" gives
	 * "t.code = :code".
	 */
	String formatFieldCodeEqualsPredicate(String variableName) {
		return String.format("%1$s.%2$s = :%2$s", variableName,getCodeFieldName());
	}
	
	String formatFieldCodeEqualsPredicate() {
		return formatFieldCodeEqualsPredicate("t");
	}
	
	/**
	 * The leading space lets the suffix go straight after the entity name, as in "SELECT t FROM
	 * Budget t WHERE t.code = :code".
	 */
	String buildWhereByCodeSuffix() {
		return " t WHERE "+formatFieldCodeEqualsPredicate();
	}
	
	@Override
	public boolean isExistByCode(String code) {
		boolean exist = processIsExistByCode(code);
		LOGGER.log(Level.FINER, "{0} obtenu. code = {1}, existe = {2}", new Object[] {name,code,exist});
		return exist;
	}
	
	/**
	 * Returns true only when the count is exactly 1, so both zero matches and duplicate codes give
	 * false.
	 */
	protected boolean processIsExistByCode(String code) {
		return new SingleResultGetter<Long>(getEntityManager().createQuery(
				String.format("SELECT COUNT(t) FROM %s%s",getEntityName(),buildWhereByCodeSuffix())
				,Long.class).setParameter("code", code)).get() == 1l;
	}
	
	@Override
	public String getIdentifierByCode(String code) {
		String identifier = processGetIdentifierByCode(code);
		LOGGER.log(Level.FINER, "Identifiant {0} par code obtenu. code = {1}, identifiant = {2}", new Object[] {name,code,identifier});
		return identifier;
	}
		
	protected String processGetIdentifierByCode(String code) {
		return new SingleResultGetter<String>(getEntityManager().createQuery(
				String.format("SELECT t.identifier FROM %s%s",getEntityName(),buildWhereByCodeSuffix())
				,String.class).setParameter("code", code)).get();
	}
	
}
