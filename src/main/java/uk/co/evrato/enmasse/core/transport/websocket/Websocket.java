/*
 * WebSocket client transport built on Netty, with all connection settings and the live channel
 * held in static fields that every instance shares. setWssSupport feeds init, which picks the port
 * and scheme. connect either runs doConnect at once or schedules it on the event loop group.
 * doConnect builds a fresh bootstrap and pipeline, with a new WebsocketHandler that reports to the
 * observer, and stores the channel once the TCP connect succeeds. sendTransportMessage writes
 * frames on that channel. disconnect closes it and shuts down the group, which getEventLoopGroup
 * recreates on the next connect or schedule.
 */
package uk.co.evrato.enmasse.core.transport.websocket;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker00;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker07;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker08;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker13;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.URI;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

import uk.co.evrato.enmasse.core.transport.Transport;
import uk.co.evrato.enmasse.core.transport.TransportObserver;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;

public class Websocket implements Transport {

    /**
     * Static, so one group, channel, handler and observer are shared by every Websocket instance.
     */
    private static EventLoopGroup eventLoopGroup;
    private static Channel channel;
    private static WebsocketHandler handler;
    private static TransportObserver observer;
    private static String scheme;
    private static String host;
    private static int port;
    private static int connectTimeout;
    private static int inactivityTimeout;
    private static boolean wssSupport;

    /**
     * Only read by init, so it must be set before init to affect the port and scheme.
     */
    public static void setWssSupport(boolean wssSupport) {
        Websocket.wssSupport = wssSupport;
    }

    @Override
    public void init(String host, int plainPort, int sslPort, int connectTimeout, int inactivityTimeout) {
        Websocket.host = host;
        // For example, with wssSupport true, plainPort 80 and sslPort 443, the port is 443 and the
        // scheme is "wss"; with it false, 80 and "ws".
        Websocket.port = wssSupport ? sslPort : plainPort;
        Websocket.scheme = wssSupport ? "wss" : "ws";
        Websocket.connectTimeout = connectTimeout;
        Websocket.inactivityTimeout = inactivityTimeout;
    }

    /**
     * Instance field, unlike the shared state above; it holds the most recent delayed connect so
     * that a later connect call can cancel it.
     */
    private ScheduledFuture reconnectFuture;

    @Override
    public void connect(long delay, TransportObserver observer) {

        // Replaces the shared observer; the next createBootstrap hands it to the new
        // WebsocketHandler, and doConnect and sendTransportMessage report to it.
        this.observer = observer;

        // A zero delay connects straight away on the calling thread, after cancelling any pending
        // delayed connect so it cannot open a second connection later.
        if (delay == 0) {
            if (reconnectFuture != null) {
                reconnectFuture.cancel(true);
            }
            doConnect();
        } else {
            // A new schedule cancels an earlier pending one, so only the latest delayed connect
            // runs.
            if (reconnectFuture != null) {
                reconnectFuture.cancel(true);
            }
            // Creates the event loop group if disconnect has shut it down; the delay is in
            // milliseconds.
            reconnectFuture = getEventLoopGroup().schedule(new Runnable() {
                @Override
                public void run() {
                    doConnect();
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    private void doConnect() {
        // Both timeouts are held in seconds; connectTimeout is converted to milliseconds in
        // createBootstrap.
        ELog.d("Transport", "ws connect host=" + host + " port=" + port + " connectionTimeout=" + connectTimeout + "s inactivityTimeout=" + inactivityTimeout + "s");
        try {
            // connect() is asynchronous, so success or failure arrives in the listener;
            // createBootstrap itself can throw, for example on a bad URI or when the TLS context
            // cannot be built, which the catch below handles.
            createBootstrap().connect().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    completeConnect(future);
                }

                public void completeConnect(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        // Stored for sendTransportMessage and disconnect. The WebSocket handshake
                        // is started by the handler's channelActive, and onConnected is only
                        // reported once the handshake response is read.
                        channel = future.channel();
                        handler.handshakeFuture();
                    } else if (observer != null) {
                        // The cause can be null, in which case an empty message is passed.
                        observer.onFailedToConnect(future.cause() != null ? future.cause().getMessage() : "");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (observer != null) {
                // Failures thrown while building the bootstrap reach the observer through the same
                // callback as asynchronous connect failures.
                observer.onFailedToConnect(ex != null ? ex.getMessage() : "");
            }
        }
    }

    @Override
    public void disconnect() {
        ELog.d("Transport", "ws disconnect");
        // Nulling the channel makes later sendTransportMessage calls skip the write.
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (eventLoopGroup != null) {
            // Nulling the group lets getEventLoopGroup build a fresh one, because a group that has
            // been shut down cannot be reused.
            eventLoopGroup.shutdownGracefully();
            eventLoopGroup = null;
        }
    }

    @Override
    public void sendTransportMessage(Object message) {
        // Callers must pass a WebSocketFrame; anything else throws ClassCastException here.
        final WebSocketFrame frame = (WebSocketFrame) message;
        ELog.d("Transport", "ws send message=" + Misc.getDebugString(frame));
        // Without a channel the frame is not written and the observer gets no callback.
        if (channel != null) {
            // The write path releases the frame once it is written, so the extra reference keeps
            // it readable in the listener, which logs it on failure.
            channel.writeAndFlush(frame.retain())
                    .addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture future) throws Exception {
                            completeSend(future);
                        }

                        public void completeSend(ChannelFuture future) throws Exception {
                            boolean success = future.isSuccess();
                            if (observer != null) {
                                if (success) {
                                    // The observer is told first; the frame is released below
                                    // once the write has completed, whatever the outcome.
                                    observer.onMessageSent(message);
                                } else {
                                    ELog.d("Transport", "ws failed to send message=" + Misc.getDebugString((WebSocketFrame) message));
                                    observer.onFailedToSendMessage(message, future.cause() != null ? future.cause().getMessage() : "");
                                }
                            }

                            //
                            // The retain() call above increments the ref count of the frame,
                            // so release() it here once the write has completed
                            //
                            ((WebSocketFrame) message).release();
                        }
                    });

            // For a close frame the caller blocks until the channel has closed, for example once
            // the peer's close frame makes WebsocketHandler close the channel.
            if (message instanceof CloseWebSocketFrame) {
                try {
                    channel.closeFuture().sync();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the method then returns with the channel
                    // possibly still open.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call builds a new handshaker and handler and replaces the shared handler, so handler
     * always belongs to the latest connection attempt.
     */
    private Bootstrap createBootstrap() throws Exception {

        final SslContext sslContext;
        final Bootstrap bootstrap = new Bootstrap();

        final HttpHeaders customHeaders = new DefaultHttpHeaders();
        final URI uri = new URI(scheme + "://" + host + ":" + port + "/ws");

        ELog.d("Transport", "uri=" + uri);

        // Shadows the field. TLS is chosen from the URI's scheme, so only "wss" gets an
        // SslContext; the client context uses the JDK's default trust settings.
        String scheme = uri.getScheme() == null ? "ws" : uri.getScheme();
        sslContext = "wss".equalsIgnoreCase(scheme) ? SslContextBuilder.forClient().build() : null;

        // Version 13, no subprotocol, extensions disabled and no extra headers; the shorter
        // overload sets the maximum frame payload to Integer.MAX_VALUE.
        WebSocketClientHandshaker handshaker = HandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, customHeaders);

        // The handler is created before the pipeline so that initPipeline and doConnect see the
        // same instance.
        handler = new WebsocketHandler(handshaker, observer);

        bootstrap.group(getEventLoopGroup())
                .channel(NioSocketChannel.class)
                .remoteAddress(host, port)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout * 1000)
                .handler(new ChannelInitializer() {
                    @Override
                    protected void initChannel(Channel channel) throws Exception {
                        initPipeline((SocketChannel) channel);
                    }

                    protected void initPipeline(SocketChannel channel) {
                        final ChannelPipeline pipeline = channel.pipeline();
                        if (sslContext != null) {
                            // Passing host and port as the peer lets the engine send the server
                            // name and check the certificate against it.
                            SslHandler sslHandler = sslContext.newHandler(channel.alloc(), host, port);
                            SSLEngine sslEngine = sslHandler.engine();
                            SSLParameters sslParameters = sslEngine.getSSLParameters();
                            // "HTTPS" endpoint identification makes the TLS handshake fail unless
                            // the server certificate matches host.
                            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                            sslEngine.setSSLParameters(sslParameters);
                            pipeline.addLast(sslHandler);
                        }
                        // Order matters: TLS runs first on raw bytes. The idle handler fires
                        // ALL_IDLE after inactivityTimeout seconds with no read or write. The
                        // codec and the 8192-byte aggregator turn the handshake reply into the
                        // single FullHttpResponse that WebsocketHandler expects.
                        pipeline.addLast(
                                new IdleStateHandler(0, 0, inactivityTimeout),
                                new HttpClientCodec(),
                                new HttpObjectAggregator(8192),
                                handler);
                    }
                });

        return bootstrap;
    }

    /**
     * Lazily creates the group on first use and again after disconnect has cleared it.
     */
    private EventLoopGroup getEventLoopGroup() {
        if (eventLoopGroup == null) {
            eventLoopGroup = new NioEventLoopGroup();
        }
        return eventLoopGroup;
    }

    /**
     * Picks the Netty client handshaker class that matches the requested WebSocket version;
     * createBootstrap only asks for V13.
     */
    final static class HandshakerFactory {

        public static WebSocketClientHandshaker newHandshaker(URI webSocketURL, WebSocketVersion version, String subprotocol, boolean allowExtensions, HttpHeaders customHeaders) {
            return newHandshaker(webSocketURL, version, subprotocol, allowExtensions, customHeaders, Integer.MAX_VALUE);
        }

        public static WebSocketClientHandshaker newHandshaker(URI webSocketURL, WebSocketVersion version, String subprotocol, boolean allowExtensions, HttpHeaders customHeaders, int maxFramePayloadLength) {
            if (version == WebSocketVersion.V13) {
                return new WebSocketClientHandshaker13(webSocketURL, WebSocketVersion.V13, subprotocol, allowExtensions, customHeaders, maxFramePayloadLength);
            } else if (version == WebSocketVersion.V08) {
                return new WebSocketClientHandshaker08(webSocketURL, WebSocketVersion.V08, subprotocol, allowExtensions, customHeaders, maxFramePayloadLength);
            } else if (version == WebSocketVersion.V07) {
                return new WebSocketClientHandshaker07(webSocketURL, WebSocketVersion.V07, subprotocol, allowExtensions, customHeaders, maxFramePayloadLength);
            } else if (version == WebSocketVersion.V00) {
                // The V00 handshaker has no allowExtensions parameter, so that argument is ignored
                // for this version.
                return new WebSocketClientHandshaker00(webSocketURL, WebSocketVersion.V00, subprotocol, customHeaders, maxFramePayloadLength);
            } else {
                // Any other version, such as UNKNOWN, is rejected before a connection is
                // attempted.
                throw new WebSocketHandshakeException("Protocol version " + version + " not supported.");
            }
        }
    }
}
