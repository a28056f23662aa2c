package ci.gouv.dgbf.extension.core;

import jakarta.enterprise.context.ApplicationScoped;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Builds the log messages of the persistence classes from name, value pairs.
 */
@ApplicationScoped
public class LogMessageFormatter {

	/**
	 * inputs and outputs are flat name, value pairs; either may be null.
	 */
	public String formatDone(String subject,String verb,Object[] inputs,Object[] outputs) {
		return String.format("%s %s. Entrées : %s. Sorties : %s", subject,verb,formatPairs(inputs),formatPairs(outputs));
	}
	
	/**
	 * values and results must not be null; only their sizes are logged.
	 */
	public String formatDoneGetCollectionBy(String className,String field,Collection<?> values,Collection<?> results) {
		return formatDone(String.format("Collection de %s par %s", className,field), "obtenue"
				, new Object[] {"#valeurs",values.size()}, new Object[] {"#résultats",results.size()});
	}
	
	String formatPairs(Object[] pairs) {
		if(pairs == null)
			return "aucune";
		// A trailing value without a name is dropped, so {"a", 1, "b"} gives "a = 1"; an empty
		// array gives an empty string, not "aucune".
		return IntStream.range(0, pairs.length / 2).mapToObj(index -> pairs[2 * index]+" = "+pairs[2 * index + 1])
				.collect(Collectors.joining(", "));
	}
}
