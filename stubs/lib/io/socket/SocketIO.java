/*
 * A small replacement of the old socket.io 0.9 client API (io.socket.SocketIO) for this app. It
 * hands on to the served io.socket:socket.io-client 1.x (io.socket.client.IO / Socket): each
 * SocketIO opens its own 1.x connection to the URL, sends the given properties as HTTP headers of
 * the handshake requests, and delivers the connection's events to the IOCallback:
 * connect -> onConnect, disconnect -> onDisconnect, a connect error or an error -> onError (the
 * connection is then closed), a "message" event -> onMessage, any other server event -> on(...).
 * Only the members this app calls are here.
 */
package io.socket;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

public class SocketIO {

	private String mUrl;
	private Properties mHeaders = new Properties();
	private Socket mSocket;

	public SocketIO() {
	}

	public SocketIO(String url) throws MalformedURLException {
		this(url, null);
	}

	/**
	 * The properties go out as request headers of the handshake, one header per property.
	 */
	public SocketIO(String url, Properties headers) throws MalformedURLException {
		new URL(url);
		mUrl = url;
		if (headers != null) {
			mHeaders = headers;
		}
	}

	/**
	 * Starts connecting and returns at once; the callback hears of the result on the client's
	 * event thread.
	 */
	public void connect(final IOCallback callback) {
		IO.Options options = new IO.Options();
		// One connection per SocketIO, so disconnecting one leaves the others alone.
		options.forceNew = true;

		final Socket socket;
		try {
			socket = IO.socket(mUrl, options);
		} catch (URISyntaxException e) {
			callback.onError(new SocketIOException("Invalid socket URL: " + mUrl, e));
			return;
		}
		mSocket = socket;
		Manager manager = socket.io();

		manager.on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Transport transport = (Transport) args[0];
				transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
					@Override
					@SuppressWarnings("unchecked")
					public void call(Object... args) {
						Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
						for (String name : mHeaders.stringPropertyNames()) {
							headers.put(name, new LinkedList<String>(
									Collections.singletonList(mHeaders.getProperty(name))));
						}
					}
				});
			}
		});

		// Added before the socket subscribes to the manager, so it sees each packet first: the
		// first time an event name comes in, a listener for that name is added to the socket,
		// which then hands the event (and its ack, if the server asked for one) to it.
		manager.on(Manager.EVENT_PACKET, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Packet<?> packet = (Packet<?>) args[0];
				if ((packet.type == Parser.EVENT || packet.type == Parser.BINARY_EVENT)
						&& packet.data instanceof JSONArray) {
					String event = ((JSONArray) packet.data).optString(0, null);
					if (event != null && !socket.hasListeners(event)) {
						socket.on(event, new EventListener(event, callback));
					}
				}
			}
		});

		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onConnect();
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onDisconnect();
			}
		});

		Emitter.Listener onError = new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Object reason = args.length > 0 ? args[0] : null;
				// The connection ends here; whoever wants another one connects again.
				socket.off();
				socket.close();
				if (reason instanceof Throwable) {
					callback.onError(new SocketIOException(((Throwable) reason).getMessage(),
							(Throwable) reason));
				} else {
					callback.onError(new SocketIOException(String.valueOf(reason), null));
				}
			}
		};
		socket.on(Socket.EVENT_CONNECT_ERROR, onError);
		socket.on(Socket.EVENT_CONNECT_TIMEOUT, onError);
		socket.on(Socket.EVENT_ERROR, onError);

		socket.connect();
	}

	public void disconnect() {
		if (mSocket != null) {
			mSocket.disconnect();
		}
	}

	public boolean isConnected() {
		return mSocket != null && mSocket.connected();
	}

	/**
	 * Hands one named server event to the callback: "message" to onMessage, any other to on().
	 */
	private static class EventListener implements Emitter.Listener {

		private final String mEvent;
		private final IOCallback mCallback;

		EventListener(String event, IOCallback callback) {
			mEvent = event;
			mCallback = callback;
		}

		@Override
		public void call(Object... args) {
			IOAcknowledge ack = null;
			if (args.length > 0 && args[args.length - 1] instanceof Ack) {
				final Ack clientAck = (Ack) args[args.length - 1];
				args = Arrays.copyOf(args, args.length - 1);
				ack = new IOAcknowledge() {
					@Override
					public void ack(Object... ackArgs) {
						clientAck.call(ackArgs);
					}
				};
			}

			if (mEvent.equals(Socket.EVENT_MESSAGE)) {
				if (args.length == 1 && args[0] instanceof JSONObject) {
					mCallback.onMessage((JSONObject) args[0], ack);
				} else {
					mCallback.onMessage(args.length > 0 ? String.valueOf(args[0]) : "", ack);
				}
			} else {
				mCallback.on(mEvent, ack, args);
			}
		}
	}
}
