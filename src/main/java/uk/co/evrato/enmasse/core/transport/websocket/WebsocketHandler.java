/*
 * Client-side Netty handler that drives one WebSocket connection from handshake to close. It sends
 * the upgrade request when the channel becomes active and finishes the handshake on the first
 * aggregated HTTP response, reporting onConnected. After that it passes frames to the observer,
 * answers pings and closes on close frames or when the idle timeout fires. Channel inactivity,
 * unregistration and idle timeouts are reported to the observer. Errors fail the handshake promise
 * if it is still pending and close the channel.
 */
package uk.co.evrato.enmasse.core.transport.websocket;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import uk.co.evrato.enmasse.core.transport.TransportObserver;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;

public class WebsocketHandler extends SimpleChannelInboundHandler<Object> {
    private final WebSocketClientHandshaker handshaker;
    /**
     * Created in handlerAdded, so it is null until the handler has been added to a pipeline.
     */
    private ChannelPromise handshakePromise;
    private TransportObserver observer;

    public WebsocketHandler(WebSocketClientHandshaker handshaker, TransportObserver observer) {
        this.handshaker = handshaker;
        this.observer = observer;
    }

    public ChannelFuture handshakeFuture() {
        return handshakePromise;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        handshakePromise = ctx.newPromise();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        handshaker.handshake(ctx.channel());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        if (observer != null) {
            observer.onDisconnected();
        }
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        if (observer != null) {
            // Deregistration follows the channel's close, so for a channel that was active this
            // comes after onDisconnected.
            observer.onScheduleReconnect();
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        ELog.d("Transport", "ws userEventTriggered");
        if (!(evt instanceof IdleStateEvent)) {
            return;
        }

        IdleStateEvent e = (IdleStateEvent) evt;
        // Only ALL_IDLE is expected, because Websocket sets up the idle handler with just an
        // all-idle time.
        if (e.state() == IdleState.ALL_IDLE) {
            // Closing also triggers channelInactive, so the observer gets onDisconnected as well
            // as onIdleTimeout.
            ctx.close();
            if (observer != null) {
                observer.onIdleTimeout();
            }
        }
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel ch = ctx.channel();
        if (!handshaker.isHandshakeComplete()) {
            // Before completion, the only message expected is the aggregated upgrade response;
            // finishHandshake throws on a rejected upgrade, which goes to exceptionCaught and
            // fails the promise.
            handshaker.finishHandshake(ch, (FullHttpResponse) msg);
            handshakePromise.setSuccess();

            if (observer != null) {
                observer.onConnected();
            }

            return;
        }

        // Once the handshake is done, an HTTP response means the peer broke the protocol; the
        // exception goes to exceptionCaught, which closes the channel.
        if (msg instanceof FullHttpResponse) {
            final FullHttpResponse response = (FullHttpResponse) msg;
            throw new IllegalStateException(
                    "ws unexpected response=" + response);
        }

        WebSocketFrame frame = (WebSocketFrame) msg;
        ELog.d("Transport", "ws onMessageReceived message=" + Misc.getDebugString(frame));
        if (observer != null) {
            // The observer sees every frame, including pings and close frames; the handler
            // releases the frame when channelRead0 returns, so an observer must retain it to keep
            // it.
            observer.onMessageReceived(frame);
        }

        if (frame instanceof PingWebSocketFrame) {
            // The pong reuses the ping's payload buffer, so the retain keeps that buffer alive
            // after the ping is released.
            ch.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
        } else if (frame instanceof CloseWebSocketFrame) {
            ch.close();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ELog.d("Transport", "ws exception=" + (cause != null ? cause.getMessage() : ""));
        cause.printStackTrace();
        // The promise may already have succeeded after the handshake, and a completed promise
        // cannot be failed again.
        if (!handshakePromise.isDone()) {
            handshakePromise.setFailure(cause);
        }

        // Closing sets off channelInactive and channelUnregistered, so the observer learns of the
        // disconnect through those callbacks.
        ctx.close();
    }
}
