package com.melsatix.he.chat;

import static org.junit.Assert.fail;

import com.melsatix.he.AppTest;
import com.melsatix.he.net.NetAction;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Another member's phone in a chat test: its own Smack connection to prosody, with the account the
 * app would give that user, in the family's room. Keeps every message body it gets.
 */
final class XmppPeer {
	static final String SERVICE = "openfire.homechat.example";
	/** What chat/ChatHelper.login registers and logs in with, for every user. */
	static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	final String userid;
	final XMPPConnection con;
	final MultiUserChat room;
	/** "from-nick|body" of every message: group lines arrive as groupchat, private ones as chat. */
	final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();

	private XmppPeer(String userid, String familyid) throws XMPPException {
		this.userid = userid;
		ConnectionConfiguration config = new ConnectionConfiguration(NetAction.OPENFIRE, 5222, SERVICE);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		con = new XMPPConnection(config);
		con.connect();
		try {
			new AccountManager(con).createAccount(userid, PASSWORD);
		} catch (XMPPException exists) {
			// made by an earlier run: prosody keeps its accounts
		}
		con.login(userid, PASSWORD, "peer");
		con.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Message m = (Message) packet;
				if (m.getBody() != null) {
					got.add(m.getType() + "|" + StringUtils.parseResource(m.getFrom()) + "|" + m.getBody());
				}
			}
		}, new PacketTypeFilter(Message.class));
		room = new MultiUserChat(con, familyid + "@conference." + SERVICE);
		DiscussionHistory none = new DiscussionHistory();
		none.setMaxStanzas(0);
		room.join(userid, "", none, SmackConfiguration.getPacketReplyTimeout());
	}

	static XmppPeer join(String userid, String familyid) throws XMPPException {
		return new XmppPeer(userid, familyid);
	}

	/** The next message from that nick, as "groupchat|body" or "chat|body" (10 s at most). */
	String next(String fromNick) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			String m = got.poll(100, TimeUnit.MILLISECONDS);
			if (m != null && m.split("\\|", 3)[1].equals(fromNick)) {
				String[] p = m.split("\\|", 3);
				return p[0] + "|" + p[2];
			}
		}
		fail("no message from " + fromNick + " reached " + userid);
		return null;
	}

	void say(String body) throws XMPPException {
		room.sendMessage(body);
	}

	void whisper(String toNick, String body) throws XMPPException {
		room.createPrivateChat(room.getRoom() + "/" + toNick, null).sendMessage(body);
	}

	void leave() {
		AppTest.disconnect(con, con::disconnect);
	}
}
