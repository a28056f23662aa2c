/*
 * Declares an application-scoped bean with no members that callers can inject as is.
 */
package ci.gouv.dgbf.extension.core;

import jakarta.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ValidationHelper {

}
