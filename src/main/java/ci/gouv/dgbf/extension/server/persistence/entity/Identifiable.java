/*
 * Gives every mapped entity subclass a string primary key, with Lombok-generated getter and
 * setter.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

@MappedSuperclass @Getter @Setter
public abstract class Identifiable {

	@Id protected String identifier;
}
