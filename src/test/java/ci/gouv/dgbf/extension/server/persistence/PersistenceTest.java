/*
 * Tests the Country persistence bean against the example persistence unit, booting one Weld
 * container for the whole class. The static entity manager and persistence bean are shared by all
 * tests. Before each test, seed deletes every row and inserts 1:CI, 2:FR and 3:SN. Writes go
 * through inTransaction, which commits and then clears the persistence context, so later reads
 * load rows from the database rather than cached instances.
 */
package ci.gouv.dgbf.extension.server.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ci.gouv.dgbf.extension.example.Country;
import ci.gouv.dgbf.extension.example.CountryPersistence;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PersistenceTest {

	static WeldContainer container;
	static EntityManager entityManager;
	static CountryPersistence persistence;
	
	@BeforeAll
	static void boot() {
		container = new Weld().initialize();
		// This is the same application-scoped instance the persistence bean receives, so
		// transactions begun here cover its writes.
		entityManager = container.select(EntityManager.class).get();
		persistence = container.select(CountryPersistence.class).get();
	}
	
	@AfterAll
	static void shutdown() {
		container.close();
	}
	
	static void inTransaction(Runnable runnable) {
		entityManager.getTransaction().begin();
		runnable.run();
		entityManager.getTransaction().commit();
		// Detaching everything after commit makes the assertions read back what was stored, not
		// the objects just passed in.
		entityManager.clear();
	}
	
	@BeforeEach
	void seed() {
		// Drops any managed entities left by the previous test before the bulk delete, which
		// bypasses the persistence context.
		entityManager.clear();
		inTransaction(() -> {
			entityManager.createQuery("DELETE FROM Country").executeUpdate();
			entityManager.persist(new Country("1", "CI"));
			entityManager.persist(new Country("2", "FR"));
			entityManager.persist(new Country("3", "SN"));
		});
	}
	
	/**
	 * Either value may be null, so tests can check partial pages.
	 */
	static PageDto page(Integer index,Integer size) {
		PageDto page = new PageDto();
		page.setIndex(index);
		page.setSize(size);
		return page;
	}
	
	static Query queryCodes() {
		return entityManager.createQuery("SELECT t.code FROM Country t ORDER BY t.code");
	}
	
	/**
	 * ORDER BY t.code fixes the order of the results, so whole lists can be compared with
	 * assertEquals. The %s slot, the field t.code and the parameter name codes are handed to
	 * getByFieldInValues.
	 */
	static List<String> getCodesByCodes(CountryPersistence persistence,Set<String> codes,boolean negate) {
		return persistence.getByFieldInValues(String.class, "SELECT t.code FROM Country t %s ORDER BY t.code", String.class, codes, "t.code", "codes", negate);
	}
	
	@Test
	void getAll() {
		// getAll has no guaranteed order, so the strings are sorted first.
		assertEquals(List.of("1:CI", "2:FR", "3:SN"), persistence.getAll().stream().map(Country::toString).sorted().toList());
	}
	
	@Test
	void create() {
		inTransaction(() -> {
			persistence.create(new Country("4", "BF"));
			persistence.create(List.of(new Country("5", "ML"), new Country("6", "GH")));
		});
		// Three seeded rows plus one single create plus two bulk creates gives 6.
		assertEquals(6, persistence.countAll());
		assertEquals("GH", persistence.getByIdentifier("6").getCode());
	}
	
	@Test
	void update() {
		inTransaction(() -> {
			// A new detached instance carrying an existing identifier replaces that row's code, so
			// CI becomes CIV.
			persistence.update(new Country("1", "CIV"));
			persistence.update(List.of(new Country("2", "FRA"), new Country("3", "SEN")));
		});
		assertEquals(List.of("CIV", "FRA", "SEN"), persistence.getAllCodes().stream().sorted().toList());
	}
	
	@Test
	void getByIdentifier() {
		assertEquals("FR", persistence.getByIdentifier("2").getCode());
		// An unknown identifier gives null rather than an exception.
		assertNull(persistence.getByIdentifier("9"));
	}
	
	@Test
	void isExistByIdentifierAndCountByIdentifier() {
		assertTrue(persistence.isExistByIdentifier("1"));
		assertFalse(persistence.isExistByIdentifier("9"));
		assertEquals(1, persistence.countByIdentifier("1"));
		assertEquals(0, persistence.countByIdentifier("9"));
	}
	
	@Test
	void countAll() {
		assertEquals(3, persistence.countAll());
	}
	
	@Test
	void getByFieldInValues() {
		// Of CI, SN and ML, only CI and SN exist. Negated, FR is the only seeded code outside the
		// set. An empty set yields an empty list.
		assertEquals(List.of("CI", "SN"), getCodesByCodes(persistence, Set.of("CI", "SN", "ML"), false));
		assertEquals(List.of("FR"), getCodesByCodes(persistence, Set.of("CI", "SN", "ML"), true));
		assertEquals(List.of(), getCodesByCodes(persistence, Set.of(), false));
	}
	
	@Test
	void getByFieldInValuesInBatches() {
		// The bean is dependent-scoped, so this is a fresh instance and lowering its limit leaves
		// the shared bean untouched.
		CountryPersistence batched = container.select(CountryPersistence.class).get();
		// A limit of one value puts the two-code set over the limit. The results must still match
		// a single query: CI, FR, or SN when negated.
		batched.maximalNumberOfValuesInListParameter = 1;
		assertEquals(List.of("CI", "FR"), getCodesByCodes(batched, Set.of("CI", "FR"), false));
		assertEquals(List.of("SN"), getCodesByCodes(batched, Set.of("CI", "FR"), true));
	}
	
	@Test
	void getAllCodes() {
		assertEquals(List.of("CI", "FR", "SN"), persistence.getAllCodes().stream().sorted().toList());
	}
	
	@Test
	void getByCode() {
		assertEquals("2", persistence.getByCode("FR").getIdentifier());
		assertNull(persistence.getByCode("ML"));
	}
	
	@Test
	void isExistByCode() {
		assertTrue(persistence.isExistByCode("SN"));
		assertFalse(persistence.isExistByCode("ML"));
	}
	
	@Test
	void getIdentifierByCode() {
		assertEquals("3", persistence.getIdentifierByCode("SN"));
	}
	
	@Test
	void paginate() {
		PersistenceHelper helper = container.select(PersistenceHelper.class).get();
		Query query = queryCodes();
		// Over CI, FR, SN, index 1 skips one row and size 1 keeps one, which leaves FR.
		helper.paginate(query, page(1, 1));
		assertEquals(List.of("FR"), query.getResultList());
		query = queryCodes();
		// A null page leaves the query unbounded, so all 3 rows come back.
		helper.paginate(query, null);
		assertEquals(3, query.getResultList().size());
		assertThrows(IllegalArgumentException.class, () -> helper.paginate(null, page(1, 1)));
	}
	
	@Test
	void page() {
		Query query = queryCodes();
		// Index 1 with no size skips CI and keeps the rest. Size 2 with no index starts at CI and
		// keeps two rows.
		persistence.page(query, page(1, null));
		assertEquals(List.of("FR", "SN"), query.getResultList());
		query = queryCodes();
		persistence.page(query, page(null, 2));
		assertEquals(List.of("CI", "FR"), query.getResultList());
	}
	
	@Test
	void nullArgumentsAreRejected() {
		// The casts pick which overload receives the null.
		assertThrows(IllegalArgumentException.class, () -> persistence.create((Country) null));
		assertThrows(IllegalArgumentException.class, () -> persistence.create((Collection<Country>) null));
		assertThrows(IllegalArgumentException.class, () -> persistence.update((Country) null));
		assertThrows(IllegalArgumentException.class, () -> persistence.update((Collection<Country>) null));
		assertThrows(IllegalArgumentException.class, () -> persistence.countByIdentifier(null));
	}
}
