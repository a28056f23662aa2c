package ci.gouv.dgbf.extension.core;

import jakarta.enterprise.context.ApplicationScoped;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@ApplicationScoped
public class CollectionHelper {

	/**
	 * Splits the list into consecutive batches of at most size values, keyed 0, 1, 2… in order; an
	 * empty list gives an empty map.
	 */
	public <E> Map<Integer, List<E>> batch(List<E> list,int size) {
		Map<Integer, List<E>> batches = new LinkedHashMap<>();
		// For 5 values and size 2, keys 0, 1, 2 hold 2, 2 and 1 values; each batch is a subList
		// view of the list.
		for(int index = 0; index < list.size(); index += size)
			batches.put(index / size, list.subList(index, Math.min(index + size, list.size())));
		return batches;
	}
}
