/*
 * A small replacement of the old socket.io 0.9 client API (io.socket.IOAcknowledge) for this app.
 * It hands on to the served io.socket:socket.io-client 1.x: an acknowledgement the server asked
 * for with an event is answered through the 1.x client's io.socket.client.Ack.
 */
package io.socket;

public interface IOAcknowledge {

	/** Answers the server's event with the given arguments. */
	void ack(Object... args);
}
