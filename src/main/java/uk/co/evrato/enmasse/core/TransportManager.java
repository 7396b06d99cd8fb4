/*
 * Holds one Websocket transport, created in the constructor. getTransport() re-initializes that
 * same instance on every call with timeouts from the config and the ports of its "websocket"
 * method, picking a host at random.
 */
package uk.co.evrato.enmasse.core;

import java.util.Random;

import uk.co.evrato.enmasse.core.transport.Transport;
import uk.co.evrato.enmasse.core.transport.websocket.Websocket;
import uk.co.evrato.enmasse.model.Config;

public class TransportManager {

	private Transport transport;
	private Config config;

	public TransportManager(Config config) {
		this.config = config;
		createTransport();
	}

	private void createTransport() {
		transport = new Websocket();
	}

	public Transport getTransport() {
		int connectTimeout = config.getConnectTimeout();
		// The config's inactivity timeout is raised by 10 before it is passed on.
		int inactivityTimeout = config.getInactivityTimeout() + 10;
		Config.ConfigMethod method = findMethod("websocket");
		String[] hosts = method.getHosts();
		Random r = new Random();
		// A uniformly random host is picked from the list on each call.
		String host = hosts[r.nextInt(hosts.length)];
		int port = method.getPort();
		int securePort = method.getSecurePort();
		transport.init(host, port, securePort, connectTimeout, inactivityTimeout);
		return transport;
	}

	private Config.ConfigMethod findMethod(String method) {
		Config.ConfigMethod[] methods = config.getMethods();
		for (Config.ConfigMethod m : methods) {
			if (method.equals(m.getType())) {
				return m;
			}
		}
		// Returns null when no method has that type.
		return null;
	}
}
