/*
 * A started service that, for every XMPP connection created, attaches a roster listener and a
 * subscribe listener. Each roster or presence event becomes a broadcast whose action is one of the
 * Const.ROSTER_* values and whose extra is a string list of JIDs under the matching key. Both
 * listeners are removed from the current connection in onDestroy.
 */
package com.selronex.jianai.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.selronex.jianai.data.Const;
import com.selronex.jianai.util.XmppConnectionManager;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.SubscribeListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.Jid;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 联系人服务：好友名单的变化以 Const.ROSTER_* 广播
 */
public class IMContactService extends Service
{
	private Handler handler = new Handler();

	private RosterListener rosterListener = new RosterListener()
	{
		@Override
		public void entriesAdded(Collection<Jid> addresses)
		{
			sendRosterBroadcast(Const.ROSTER_ADDED, Const.ROSTER_ADDED_KEY, addresses);
		}

		@Override
		public void entriesUpdated(Collection<Jid> addresses)
		{
			sendRosterBroadcast(Const.ROSTER_UPDATED, Const.ROSTER_UPDATED_KEY, addresses);
		}

		@Override
		public void entriesDeleted(Collection<Jid> addresses)
		{
			sendRosterBroadcast(Const.ROSTER_DELETED, Const.ROSTER_DELETED_KEY, addresses);
		}

		@Override
		public void presenceChanged(Presence presence)
		{
			// Uses the sender's bare JID, so "user@host/res" is reported as "user@host", and
			// presence from several resources of one contact maps to the same entry.
			ArrayList<Jid> from = new ArrayList<Jid>();
			from.add(presence.getFrom().asBareJid());
			sendRosterBroadcast(Const.ROSTER_PRESENCE_CHANGED, Const.ROSTER_PRESENCE_CHANGED_KEY, from);
		}
	};

	/** 好友请求：只广播，是否同意仍按名单的默认方式 */
	private SubscribeListener subscribeListener = new SubscribeListener()
	{
		@Override
		public SubscribeAnswer processSubscribe(Jid from, Presence subscribeRequest)
		{
			ArrayList<Jid> requester = new ArrayList<Jid>();
			requester.add(from.asBareJid());
			sendRosterBroadcast(Const.ROSTER_SUBSCRIPTION, Const.ROSTER_SUB_FROM, requester);
			// Returning null leaves the decision to any other subscribe listener or the roster's
			// subscription mode, so this listener only reports the request.
			return null;
		}
	};

	private XmppConnectionManager.OnConnectionCreatedListener connectionListener = new XmppConnectionManager.OnConnectionCreatedListener()
	{
		@Override
		public void onConnectionCreated(XMPPTCPConnection connection)
		{
			Roster roster = Roster.getInstanceFor(connection);
			roster.addRosterListener(rosterListener);
			roster.addSubscribeListener(subscribeListener);
		}
	};

	private void sendRosterBroadcast(String action, String key, Collection<? extends Jid> addresses)
	{
		// The Intent and its string list are built on the calling Smack thread, so the Jid
		// collection is read before the callback returns; only sendBroadcast waits for the main
		// thread. An empty collection still sends a broadcast with an empty list.
		final Intent intent = new Intent(action);
		ArrayList<String> jids = new ArrayList<String>();
		for (Jid jid : addresses)
		{
			jids.add(jid.toString());
		}
		intent.putStringArrayListExtra(key, jids);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		XmppConnectionManager.getInstance().addOnConnectionCreatedListener(connectionListener);
	}

	@Override
	public void onDestroy()
	{
		XmppConnectionManager.getInstance().removeOnConnectionCreatedListener(connectionListener);
		XMPPTCPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection != null)
		{
			Roster roster = Roster.getInstanceFor(connection);
			roster.removeRosterListener(rosterListener);
			roster.removeSubscribeListener(subscribeListener);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
