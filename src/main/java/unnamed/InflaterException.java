/*
 * An IOException built from a message alone.
 */
package unnamed;

import java.io.IOException;

public class InflaterException extends IOException {

	public InflaterException(String message) {
		super(message);
	}
}
