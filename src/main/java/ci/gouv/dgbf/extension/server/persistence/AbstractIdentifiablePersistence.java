/*
 * Base persistence for entities keyed by a string identifier, covering create, update, find, count
 * and read-all. It works through the EntityManager and entity class that subclasses supply through
 * getEntityManager and getIdentifiableClass. initialize runs after injection through
 * @PostConstruct and sets the log name and the IN-list batch limit that the other methods read.
 * Read-all uses a named query registered lazily on first use, and counts go through Counter. For
 * IN-list filtering, one method splits a value set into batches and builds the predicate, a second
 * binds the batch parameters, and getByFieldInValues drives both in that order.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.core.CollectionHelper;
import ci.gouv.dgbf.extension.server.persistence.entity.Identifiable;
import ci.gouv.dgbf.extension.server.persistence.query.Counter;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
public abstract class AbstractIdentifiablePersistence<T extends Identifiable> extends AbstractPersistence implements IdentifiablePersistence<T> {

	private static final Logger LOGGER = Logger.getLogger(AbstractIdentifiablePersistence.class.getName());

	protected String readAllQueryIdentifier;
	/**
	 * Set by initialize and null until then; every log line uses it to name the entity.
	 */
	@Getter protected String name;
	protected short maximalNumberOfValuesInListParameter;
	
	@Inject protected CollectionHelper collectionHelper;
	
	@PostConstruct
	public void listenPostConstruct() {
		initialize();
	}
	
	protected abstract Class<T> getIdentifiableClass();
	
	/**
	 * The simple class name is used as the JPQL entity name in every query built here; override it
	 * when the entity is mapped under another name.
	 */
	protected String getEntityName() {
		return getIdentifiableClass().getSimpleName();
	}
	
	protected String getIdentifierFieldName() {
		return "identifier";
	}
	
	/**
	 * maximalNumberOfValuesInListParameter caps how many values go into one IN list; larger sets
	 * are split into several batches, OR-ed, or AND-ed when negated.
	 */
	protected void initialize() {
		name = getIdentifiableClass().getSimpleName();
		maximalNumberOfValuesInListParameter = 1_000;
	}
	
	protected abstract EntityManager getEntityManager();
		
	public List<T> getAll() {
		List<T> identifiables = getEntityManager().createNamedQuery(getReadAllQueryIdentifier(),getIdentifiableClass()).getResultList();
		LOGGER.log(Level.FINER, "Tous {0} obtenus. #{1}", new Object[] {name,identifiables.size()});
		return identifiables;
	}
	
	/**
	 * Uses the same lazy registration as the codes query, so the read-all query is built and added
	 * to the factory once per instance.
	 */
	String getReadAllQueryIdentifier() {
		if(readAllQueryIdentifier == null) {
			readAllQueryIdentifier = buildReadAllQueryIdentifier();
			getEntityManager().getEntityManagerFactory().addNamedQuery(readAllQueryIdentifier, buildReadAllQuery());
			LOGGER.log(Level.FINER, "Identifiant requête de lecture de tous {0} ajouté. {1}", new Object[] {name,readAllQueryIdentifier});
		}
		return readAllQueryIdentifier;
	}
	
	String buildReadAllQueryIdentifier() {
		// For an entity class named Budget this gives "Budget.readAll".
		return String.format("%s.readAll", getIdentifiableClass().getSimpleName());
	}
	
	TypedQuery<T> buildReadAllQuery() {
		return getEntityManager().createQuery(String.format("SELECT t FROM %1$s t",getEntityName()),getIdentifiableClass());
	}
	
	@Override
	public void create(T identifiable) {
		if(identifiable == null)
			throw new IllegalArgumentException("Identifiable ne doit pas être nul");
		getEntityManager().persist(identifiable);
		LOGGER.log(Level.FINER, "{0} créé(e). identifiant = {1}", new Object[] {name,identifiable.getIdentifier()});
	}
	
	@Override
	public void create(Collection<T> identifiables) {
		if(identifiables == null)
			throw new IllegalArgumentException("Identifiables ne doit pas être nul");
		// Each element is persisted one by one. The logged figure is the collection size, not a
		// count of rows written.
		identifiables.forEach(identifiable -> getEntityManager().persist(identifiable));
		LOGGER.log(Level.FINER, "{0} créé(e)s. #identifiant = {1}", new Object[] {name,identifiables.size()});
	}
	
	@Override
	public T update(T identifiable) {
		if(identifiable == null)
			throw new IllegalArgumentException("Identifiable ne doit pas être nul");
		// The managed copy that merge returns is discarded, and the caller gets back the same
		// object it passed in.
		getEntityManager().merge(identifiable);
		LOGGER.log(Level.FINER, "{0} mis(e) à jour. identifiant = {1}", new Object[] {name,identifiable.getIdentifier()});
		return identifiable;
	}
	
	@Override
	public void update(Collection<T> identifiables) {
		if(identifiables == null)
			throw new IllegalArgumentException("Identifiables ne doit pas être nul");
		identifiables.forEach(identifiable -> getEntityManager().merge(identifiable));
		LOGGER.log(Level.FINER, "{0} mis(e)s à jour. #identifiant = {1}", new Object[] {name,identifiables.size()});
	}

	@Override
	public T getByIdentifier(final String identifier) {
		// Lookup by primary key gives null when no row matches.
		T identifiable = getEntityManager().find(getIdentifiableClass(), identifier);
		LOGGER.log(Level.FINER, "{0} obtenu. identifiant = {1}, instance nulle = {2}", new Object[] {name,identifier,identifiable == null});
		return identifiable;
	}

	@Override
	public boolean isExistByIdentifier(String identifier) {
		// Only an exact count of 1 means the entity exists.
		boolean exist = countByIdentifier(identifier) == 1;
		LOGGER.log(Level.FINER, "Existence {0} obtenue. identifiant = {1}, existe = {2}", new Object[] {name,identifier,exist});
		return exist;
	}

	@Override
	public long countAll() {
		long count = new Counter(getEntityManager())
				.queryString(String.format("SELECT COUNT(t) FROM %s t", getEntityName()))
				.count();
		LOGGER.log(Level.FINER, "Nombre total {0} obtenu. #{1}", new Object[] {name,count});
		return count;
	}

	@Override
	public long countByIdentifier(String identifier) {
		if(identifier == null)
			throw new IllegalArgumentException("Identifiant ne doit pas être nul");
		long count = new Counter(getEntityManager())
				.queryString(String.format("SELECT COUNT(t) FROM %1$s t WHERE t.%2$s = :%2$s", getEntityName(),getIdentifierFieldName()))
				.parameters(Map.of(getIdentifierFieldName(), identifier))
				.count();
		// Any count other than 0 or 1 means duplicate identifiers, so it is logged at WARNING
		// instead of FINER.
		LOGGER.log(count == 0 || count == 1 ? Level.FINER : Level.WARNING, "Nombre {0} par identifiant obtenu. identifiant = {1}, #{2}"
				, new Object[] {name,identifier,count});
		return count;
	}
	
	/**
	 * Returns {predicate, batches}: each batch key becomes a parameter suffix, so 2 500 values
	 * with a limit of 1 000 give "(f IN :p0) OR (f IN :p1) OR (f IN :p2)", assuming keys start at
	 * 0; negated batches are joined with AND instead. An empty set yields an empty predicate.
	 */
	protected <E> Object[] buildQueryWherePredicateParameterIn(Class<E> clazz,Set<E> values,String field,String parameter,boolean negate) {
		if(clazz == null)
			throw new IllegalArgumentException("La classe est obligatoire");
		if(values == null)
			values = Collections.emptySet();
		// The set is copied into a list for batching, so the set's iteration order decides which
		// values fall into which batch.
		Map<Integer, List<E>> batches = collectionHelper.batch(new ArrayList<>(values), maximalNumberOfValuesInListParameter);
		Collection<String> predicates = batches.entrySet().stream()
				.map(batch -> String.format("(%s %sIN :%s%s)", field,negate ? "NOT " : "",parameter,batch.getKey()))
				.toList();
		// Joining no predicates gives "", which getByFieldInValues checks to skip the query.
		String predicate = predicates.stream().collect(Collectors.joining(negate ? " AND " : " OR "));
		String message = logMessageFormatter.formatDone("Prédicat valeur champ contenue dans liste valeurs", "construit"
				, new Object[] {"#valeurs",values.size()},new Object[] {"chaine",predicate,"#lot",batches.size()});
		LOGGER.log(Level.FINER, message);
		return new Object[] {predicate,batches};
	}
	
	protected <E> void setQueryWherePredicateParameterIn(Class<E> clazz,Map<Integer, List<E>> batches,Query query,String parameter) {
		if(clazz == null)
			throw new IllegalArgumentException("La classe est obligatoire");
		// Each parameter name is the prefix plus the batch key, for example "p0", "p1". The prefix
		// must match the one passed to buildQueryWherePredicateParameterIn, or the names will not
		// line up with the predicate.
		batches.entrySet().forEach(entry -> query.setParameter(parameter+entry.getKey(),entry.getValue()));
		String message = logMessageFormatter.formatDone("Paramètre de prédicat valeur champ contenue dans liste valeurs"
				, "assigné", new Object[] {"#lot",batches.size(),"prefixe paramètre",parameter},null);
		LOGGER.log(Level.FINER, message);
	}
	
	/**
	 * queryStringFormat must hold a single %s, which receives "WHERE " followed by the batched
	 * predicate.
	 */
	protected <R,V> List<R> getByFieldInValues(Class<R> resultClass,String queryStringFormat,Class<V> valueClass,Set<V> values,String field,String parameter,boolean negate) {
		if(values == null)
			values = Collections.emptySet();
		Object[] array = buildQueryWherePredicateParameterIn(valueClass, values, field, parameter,negate);
		String predicate = (String)array[0];
		List<R> results;
		// With no values, no query runs and the result is empty. This holds even when negate is
		// true, where a NOT IN over nothing would otherwise match every row.
		if(predicate.isBlank())
			results = Collections.emptyList();
		else {
			String queryString = String.format(queryStringFormat, "WHERE "+predicate);
			TypedQuery<R> query = getEntityManager().createQuery(queryString, resultClass);
			// Unchecked cast of the batch map that buildQueryWherePredicateParameterIn returns in
			// slot 1, keyed by batch number.
			Map<Integer, List<V>> batches = (Map<Integer, List<V>>) array[1];
			setQueryWherePredicateParameterIn(valueClass, batches, query, parameter);
			results = query.getResultList();
		}
		String message = logMessageFormatter.formatDoneGetCollectionBy(resultClass.getSimpleName(), field, values, results);
		LOGGER.log(Level.FINER, message);
		return results;
	}

}
