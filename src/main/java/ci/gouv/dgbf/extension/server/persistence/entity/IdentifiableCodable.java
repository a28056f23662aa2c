/*
 * Adds a mapped code column, with Lombok accessors, to the string-keyed base entity.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

@MappedSuperclass @Getter @Setter
public abstract class IdentifiableCodable extends Identifiable {

	protected String code;
}
