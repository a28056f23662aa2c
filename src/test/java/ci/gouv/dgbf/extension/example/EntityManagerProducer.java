/*
 * Produces one application-scoped EntityManager from the persistence unit named example. Every
 * injection point in the container shares that single instance.
 */
package ci.gouv.dgbf.extension.example;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.context.Dependent;
import jakarta.enterprise.inject.Produces;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Persistence;

@Dependent
public class EntityManagerProducer {

	@Produces @ApplicationScoped
	EntityManager produce() {
		return Persistence.createEntityManagerFactory("example").createEntityManager();
	}
}
