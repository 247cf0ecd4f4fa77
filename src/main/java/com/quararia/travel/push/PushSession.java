/*
 * Holds one XMPP push connection's parts, which PushService.onDestroy cancels, shuts down and
 * disconnects in turn.
 */
package com.quararia.travel.push;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;

public final class PushSession {
	XMPPConnection connection;
	Future task;
	ExecutorService executor;
	PacketListener packetListener;
}
