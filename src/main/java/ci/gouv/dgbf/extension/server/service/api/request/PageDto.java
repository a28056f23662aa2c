package ci.gouv.dgbf.extension.server.service.api.request;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A page of results: index of the first result and maximal number of results.
 */
@Getter @Setter @ToString @NoArgsConstructor
public class PageDto {

	/**
	 * The tests expect a null index to start at the first result and a null size to set no limit.
	 */
	private Integer index;
	private Integer size;
}
