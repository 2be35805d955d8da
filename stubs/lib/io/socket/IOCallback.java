/*
 * A small replacement of the old socket.io 0.9 client API (io.socket.IOCallback) for this app.
 * SocketIO delivers the events of the served io.socket:socket.io-client 1.x connection to it:
 * connect, disconnect, errors, "message" events and every other server event by name.
 */
package io.socket;

import org.json.JSONObject;

public interface IOCallback {

	void onDisconnect();

	void onConnect();

	/** A "message" event whose payload is text (or anything other than one JSON object). */
	void onMessage(String data, IOAcknowledge ack);

	/** A "message" event whose payload is one JSON object. */
	void onMessage(JSONObject json, IOAcknowledge ack);

	/** Any other event the server emits; ack is null unless the server asked for an answer. */
	void on(String event, IOAcknowledge ack, Object... args);

	/** The connection failed or broke; this connection is closed and will not retry by itself. */
	void onError(SocketIOException socketIOException);
}
