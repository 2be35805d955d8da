/*
 * A small replacement of the old socket.io 0.9 client API (io.socket.SocketIOException) for this
 * app: the error SocketIO hands to IOCallback.onError when the served io.socket:socket.io-client
 * 1.x connection reports a connect error or an error.
 */
package io.socket;

public class SocketIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
