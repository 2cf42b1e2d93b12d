/*
 * Callbacks a MessageConnection reports to: opening, messages received and sent, errors and
 * closing.
 */
package unnamed;

/** Events of a MessageConnection. */
public interface ConnectionListener {
	void onOpened();

	void onOpenError(MessageConnection connection, String message);

	void onMessage(byte[] message);

	void onMessageSent();

	void onError(MessageConnection connection, String message);

	void onClosed(MessageConnection connection);
}
