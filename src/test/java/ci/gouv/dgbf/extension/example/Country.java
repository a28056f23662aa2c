/*
 * Test entity for a country, keyed by an identifier and carrying a code.
 */
package ci.gouv.dgbf.extension.example;

import ci.gouv.dgbf.extension.server.persistence.entity.IdentifiableCodable;

import jakarta.persistence.Entity;

import lombok.NoArgsConstructor;

@Entity @NoArgsConstructor
public class Country extends IdentifiableCodable {

	public Country(String identifier,String code) {
		this.identifier = identifier;
		this.code = code;
	}
	
	@Override
	public String toString() {
		// Gives for example 1:CI, the string form the tests sort and compare.
		return identifier+":"+code;
	}
}
