/*
 * Parses each IDENTIFIER:CODE argument into a Country and persists them all in one transaction. It
 * then prints every bulk query and, for each country, its lookup by code and its identifier by
 * code.
 */
package ci.gouv.dgbf.extension.example;

import jakarta.persistence.EntityManager;

import java.util.Arrays;
import java.util.List;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Persists the countries given as IDENTIFIER:CODE arguments, then reads them back.
 */
public class CountryExample {

	public static void main(String[] arguments) {
		// Try-with-resources shuts the container and its beans down when main ends.
		try(WeldContainer container = new Weld().initialize()) {
			CountryPersistence persistence = container.select(CountryPersistence.class).get();
			EntityManager entityManager = container.select(EntityManager.class).get();
			// Splitting "1:CI" on the colon gives Country("1", "CI"). An argument without a colon
			// throws when parts[1] is read.
			List<Country> countries = Arrays.stream(arguments).map(argument -> argument.split(":"))
					.map(parts -> new Country(parts[0], parts[1])).toList();
			// The EntityManager is the application-scoped instance also injected into the
			// persistence bean, so the bulk create runs inside this transaction.
			entityManager.getTransaction().begin();
			persistence.create(countries);
			entityManager.getTransaction().commit();
			System.out.println("getAll : "+persistence.getAll());
			System.out.println("getAllCodes : "+persistence.getAllCodes());
			System.out.println("countAll : "+persistence.countAll());
			for(Country country : countries)
				System.out.println(String.format("getByCode(%1$s) : %2$s, getIdentifierByCode(%1$s) : %3$s", country.getCode()
						,persistence.getByCode(country.getCode()),persistence.getIdentifierByCode(country.getCode())));
		}
	}
}
