/*
 * A single shared real-time client that connects using a downloaded config, keeps channel
 * subscriptions, handles a small auth handshake and tracks live polls. open() stores the URL and
 * observer, then runs ConnectTask on a one-thread scheduler. That task fetches the JSON config
 * once per URL and hands it to a fresh ConnectionManager. Text from the transport is URL-decoded
 * and split by MessageParser into a Message, then routed by its klass to the auth handler, the
 * poll handler or the observer. Subscribed channels and messages the transport could not send are
 * queued and replayed when "authok" arrives.
 */
package uk.co.evrato.enmasse.core;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import uk.co.evrato.enmasse.EnmasseApi;
import uk.co.evrato.enmasse.EnmasseObserver;
import uk.co.evrato.enmasse.core.transport.websocket.Websocket;
import uk.co.evrato.enmasse.model.Config;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;
import uk.co.evrato.enmasse.util.Backoff;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.LocalStorage;
import uk.co.evrato.enmasse.util.Misc;

public class Enmasse implements EnmasseApi {

	public static final String VERSION = "20.0.0";
	public static final String TAG = "Enmasse";

	/**
	 * Static, so it outlives close(). It is read under key_session_id in setCacheDir and set from
	 * an auth message only while still null.
	 */
	private static String sessionId;
	private static String cacheDir;
	private static Enmasse instance;
	private static Gson gson = new Gson();

	private String configUrl;
	private ConnectionManager connectionManager;
	/**
	 * The same Runnable serves the first connect and every scheduled retry.
	 */
	private ConnectTask connectTask = new ConnectTask();
	private EnmasseObserver observer;
	private ConnectionManager.Observer connectionObserver = new ConnectionManager.Observer() {

		@Override
		public void onTransportScheduleReconnect(long backoffMs) {
			ELog.d(TAG, "onScheduleReinit backoff=" + String.format("%.1fs", backoffMs / 1000f));
			if (observer != null) {
				observer.onScheduleReinit(backoffMs);
			}
		}

		@Override
		public void onTransportFailedToSendMessage(String message) {
			ELog.d(TAG, "onTransportFailedToSendMessage message=" + message);
			// Held until the next "authok", when sendUnsentMessages replays it.
			unsentMessages.add(message);
		}

		@Override
		public void onTransportMessageReceived(String message) {
			// If decoding throws, the raw text is parsed as is.
			try {
				message = URLDecoder.decode(message, "UTF-8");
			} catch (Exception e) {
				// ignore
			}
			Message parsedMessage = MessageParser.parseMessage(message);
			if (parsedMessage != null) {
				dispatchMessage(parsedMessage);
			}
		}
	};

	/**
	 * With one thread, config downloads and retries never overlap. close() shuts it down for good,
	 * which is why close() also drops the singleton.
	 */
	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	private String authChannel;
	private String pollChannel;

	private boolean initialized;
	/**
	 * Milliseconds to add to the local clock to get server time. It is set on each "authok".
	 */
	private long serverTimeShift;
	private Backoff backoff = new Backoff();
	private List<Poll> polls = new ArrayList<>();
	private Map<String, Config> configs = new HashMap<>();

	/**
	 * Keeps subscription order and is replayed in that order after each auth.
	 */
	private Queue<String> subscribedChannels = new LinkedList<>();
	private Queue<String> unsentMessages = new LinkedList<>();

	private Enmasse() {
	}

	/**
	 * Synchronized, so threads that ask at once share one client. After close() sets instance to
	 * null, the next call builds a fresh client.
	 */
	public static synchronized Enmasse getInstance() {
		if (instance == null) {
			instance = new Enmasse();
		}
		return instance;
	}

	public static Gson getGson() {
		return gson;
	}

	@Override
	public void setWssSupport(boolean support) {
		Websocket.setWssSupport(support);
	}

	@Override
	public void setCacheDir(String cacheDirPath) {
		cacheDir = cacheDirPath;
		sessionId = LocalStorage.readString("key_session_id");
	}

	@Override
	public void open(String configUrl, EnmasseObserver observer) {
		ELog.d(TAG, "open configUrl=" + configUrl);
		this.configUrl = configUrl;
		this.observer = observer;
		// Runs the download and connect off the caller's thread.
		scheduler.execute(connectTask);
	}

	private void startConnection() {
		// Configs are cached per URL, so later connects skip the download. A failed download
		// caches nothing and schedules another attempt.
		if (configs.get(configUrl) == null) {
			Config config = downloadConfig();
			if (config != null) {
				configs.put(configUrl, config);
				connectWithConfig(config);
			} else {
				scheduleRetry();
			}
		} else {
			ELog.d(TAG, "config already downloaded");
			connectWithConfig(configs.get(configUrl));
		}
	}

	private void scheduleRetry() {
		// The delay comes from Backoff, which downloadConfig updates through trackSuccess or
		// trackFailure on each attempt.
		long backoff = this.backoff.getBackoff();
		ELog.d(TAG, "onScheduleReinit backoff=" + String.format("%.1fs", backoff / 1000f));
		scheduler.schedule(connectTask, backoff, TimeUnit.MILLISECONDS);
		if (observer != null) {
			observer.onScheduleReinit(backoff);
		}
	}

	private void connectWithConfig(Config config) {
		ELog.d(TAG, "connect");
		// The previous manager is disconnected first, so only the newest one is kept.
		if (connectionManager != null) {
			connectionManager.disconnect();
		}
		connectionManager = new ConnectionManager(config, connectionObserver);
		connectionManager.connect();
	}

	@Override
	public long getServerTime() {
		// For example, with a shift of 500 and a local clock of 1,000,000 ms, this returns
		// 1,000,500 ms.
		return System.currentTimeMillis() + serverTimeShift;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public void subscribe(String channelId) {
		ELog.d(TAG, "subscribe channelId=" + channelId);
		// The contains check prevents duplicate entries, yet a "sub" message is still sent on
		// every call.
		if (!subscribedChannels.contains(channelId)) {
			subscribedChannels.add(channelId);
		}
		// Dropping cached polls for this channel makes a re-sent "p" message count as a new poll.
		removePollsForChannel(channelId);
		sendSubscribe(channelId);
	}

	private void sendSubscribe(String channelId) {
		Message message = new Message.Builder()
				.header(channelId, "sub")
				.body("")
				.build();
		send(message);
	}

	@Override
	public void unsubscribe(String channelId) {
		ELog.d(TAG, "unsubscribe channelId=" + channelId);
		subscribedChannels.remove(channelId);
		Message msg = new Message.Builder()
				.header(channelId, "unsub")
				.body("")
				.build();
		send(msg);
		removePollsForChannel(channelId);
	}

	@Override
	public void signIn(String userId, long expiresUnix, String authToken) {
		// The body is userId|expiresUnix|authToken. authChannel stays null until an "auth" message
		// has arrived.
		String body = userId + "|" + expiresUnix + "|" + authToken;
		Message msg = new Message.Builder()
				.header(authChannel, "user")
				.body(body)
				.build();
		send(msg);
	}

	@Override
	public void send(Message message) {
		sendRaw(message.toString());
	}

	private void sendRaw(String message) {
		ELog.d(TAG, "send message=" + message);
		if (connectionManager != null) {
			connectionManager.send(message);
		} else {
			// With no manager the message is not queued; only a reconnect is scheduled.
			ELog.d(TAG, "failed to send mConnectionManager=" + connectionManager);
			scheduleRetry();
		}
	}

	@Override
	public void close() {
		ELog.d(TAG, "close");
		polls.clear();
		unsentMessages.clear();
		subscribedChannels.clear();
		// shutdownNow also cancels any pending retry.
		scheduler.shutdownNow();
		if (connectionManager != null) {
			connectionManager.disconnect();
		}
		// The next getInstance() builds a new client, while the static sessionId and cacheDir
		// carry over.
		instance = null;
	}

	private Config downloadConfig() {
		try {
			ELog.d(TAG, "loadConfig url=" + configUrl);
			String response = Misc.httpGet(configUrl, 5000);
			ELog.d(TAG, "config=" + response);
			// Trims anything outside the outermost braces, so "cb({...});" becomes "{...}". A
			// response with no braces makes substring throw, which leads to the failure path and a
			// retry.
			String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
			Config config = gson.fromJson(json, Config.class);
			backoff.trackSuccess();
			return config;
		} catch (Exception e) {
			e.printStackTrace();
			backoff.trackFailure();
			ELog.d(TAG, "failed to load config " + (e != null ? e.getMessage() : ""));
			return null;
		}
	}

	public String getCacheDirPath() {
		return cacheDir;
	}

	public void vote(long pollId, int[] selectedOptions, int[] numVotesPerOption) {
		String counts = Misc.concatWithSeparator(selectedOptions, numVotesPerOption, ":");
		// pollChannel is the channel of the most recently created poll.
		String body = pollId + "|" + counts;
		Message msg = new Message.Builder()
				.header(pollChannel, "v")
				.body(body)
				.build();
		send(msg);
	}

	private void dispatchMessage(Message message) {
		ELog.d(TAG, "onMessageReceived message=" + message);

		// Session messages are consumed here, "ping" is dropped, poll klasses update the poll
		// list, and anything else goes to the observer.
		switch (message.getKlass()) {
			case "auth":
			case "authok": {
				handleAuth(message);
				break;
			}
			case "ping": {
				// ignore
				break;
			}
			case "p":
			case "stop":
			case "reveal":
			case "fb": {
				handlePollMessage(message);
				break;
			}
			default: {
				if (observer != null) {
					observer.onMessageReceived(message);
				}
			}
		}
	}

	private void handleAuth(Message message) {
		switch (message.getKlass()) {
			case "auth": {
				authChannel = message.getChannel();
				// The body is sessionId|heartbeat. A stored session id takes precedence over the
				// server's, so it stays the same across reconnects.
				String[] b = message.getBody().split(Pattern.quote("|"));
				String sId = b[0];
				if (sessionId == null) {
					sessionId = sId;
					LocalStorage.writeString("key_session_id", sessionId);
				}
				int hbInterval = Integer.valueOf(b[1]);
				// The reply sends the session id, the literal 8 and the client version string.
				String body = sessionId + "|" + 8 + "|" + "android_" + VERSION;
				Message msg = new Message.Builder()
						.header(message.getChannel(), "authr")
						.body(body)
						.build();
				send(msg);
				break;
			}
			case "authok": {
				// reinit is false only for the first "authok" the instance sees.
				boolean reinit = initialized;
				initialized = true;
				ELog.d(TAG, "onInit reinit=" + reinit);
				// The steps run in this order: clock sync, re-subscribe, flush the queued sends,
				// and only then tell the observer.
				updateServerTimeShift(message.getTimestamp());
				resubscribeToChannels();
				sendUnsentMessages();
				if (observer != null) {
					observer.onInit(reinit);
				}
				break;
			}
		}
	}

	private void handlePollMessage(Message message) {
		switch (message.getKlass()) {
			case "p": {
				Poll poll = MessageParser.parsePoll(message);
				if (poll == null) {
					break;
				}
				// A poll already in the list is not replaced, so repeated "p" messages do not
				// reset it.
				if (!polls.contains(poll)) {
					polls.add(poll);
					// Updated only for new polls, so vote() targets the channel of the latest new
					// poll.
					pollChannel = message.getChannel();
					ELog.d(TAG, "onPollCreated poll=" + poll.getPollId());
					if (observer != null) {
						observer.onPollCreated(poll);
					}
				} else {
					ELog.d(TAG, "poll=" + poll.getPollId() + " ignore update");
				}
				break;
			}
			case "stop": {
				String body = message.getBody();
				String[] b = body.split(Pattern.quote("|"));
				// The body is pollId|submitTimestamp. An unknown poll id is ignored.
				long pollId = Long.valueOf(b[0]);
				long submitTimestamp = Long.valueOf(b[1]);

				Poll poll = findPollById(pollId);
				if (poll != null) {
					poll.stop(submitTimestamp);
				}
				break;
			}
			case "reveal": {
				String[] b = message.getBody().split(Pattern.quote("|"));
				// The body is pollId|optionIndex|submitTimestamp.
				long pollId = Long.valueOf(b[0]);
				int optionIndex = Integer.valueOf(b[1]);
				long submitTimestamp = Long.valueOf(b[2]);

				Poll poll = findPollById(pollId);
				if (poll != null) {
					poll.reveal(optionIndex, submitTimestamp);
				}
				break;
			}
			case "fb": {
				// The body is pollId|state|key:count pairs|flat votes|submitTimestamp. Only a
				// state of "fin" marks the poll as completed.
				String[] b = message.getBody().split(Pattern.quote("|"));
				Poll poll = findPollById(Long.valueOf(b[0]));
				if (poll == null) {
					break;
				}
				boolean completed = "fin".equals(b[1]);
				String optionIdsAsString = b[2];
				String votesCsvAsString = b[3];
				long submitTimestamp = Long.valueOf(b[4]);

				Map<String, Integer> breakdownOptionsMap = new LinkedHashMap<>();
				// Even positions are keys and odd positions their counts. For example, "a:1:b:2"
				// gives {a=1, b=2}, and the LinkedHashMap keeps that order.
				if (optionIdsAsString.length() > 0) {
					String[] pairs = optionIdsAsString.split(":");
					for (int i = 0; i < pairs.length; i++) {
						if (i % 2 == 0) {
							breakdownOptionsMap.put(pairs[i], Integer.valueOf(pairs[i + 1]));
						}
					}
				}

				Map<String, int[]> breakdownVotesMap = new HashMap<>();
				// The default is an all-zero matrix with one row per key, so an empty vote list
				// gives zero totals.
				int[][] votes = new int[breakdownOptionsMap.size()][poll.getOptions().length];
				if (votesCsvAsString.length() > 0 && optionIdsAsString.length() > 0) {
					String[] v = votesCsvAsString.split(":");

					// The flat votes are parsed and passed to Misc.chunkArray with the option
					// count as the chunk size. Its rows are then matched to keys below.
					int[] votesArray = new int[v.length];
					for (int i = 0; i < v.length; i++) {
						votesArray[i] = Integer.valueOf(v[i]);
					}
					int optionsCount = poll.getOptions().length;
					votes = Misc.chunkArray(votesArray, optionsCount);
				}
				int i = 0;
				Set<Map.Entry<String, Integer>> entries = breakdownOptionsMap.entrySet();
				// Rows are matched to keys in the order the keys were received.
				for (Map.Entry<String, Integer> entry : entries) {
					breakdownVotesMap.put(entry.getKey(), votes[i]);
					i++;
				}

				// Sums each option's column across all rows. For example, rows [1,2] and [3,4]
				// give totals [4,6].
				int[] totalVotes = new int[poll.getOptions().length];
				for (int j = 0; j < totalVotes.length; j++) {
					int total = 0;
					for (i = 0; i < votes.length; i++) {
						total += votes[i][j];
					}
					totalVotes[j] = total;
				}

				poll.votesBreakdown(totalVotes, breakdownVotesMap, breakdownOptionsMap, completed, submitTimestamp);
				break;
			}
		}
	}

	private void updateServerTimeShift(long serverTimestamp) {
		// Server timestamps are in seconds. For example, a server time of 1000 s with a local time
		// of 999,500 ms gives a shift of 500 ms.
		serverTimeShift = serverTimestamp * 1000L - System.currentTimeMillis();
		ELog.d(TAG, String.format("updateServerLocalTimeShift timeShift=%.2fs", serverTimeShift / 1000f));
	}

	private void resubscribeToChannels() {
		ELog.d(TAG, "resubscribeToChannels count=" + subscribedChannels.size());
		for (String channelId : subscribedChannels) {
			sendSubscribe(channelId);
		}
	}

	private void sendUnsentMessages() {
		ELog.d(TAG, "sendUnsentMessages count=" + unsentMessages.size());
		Iterator<String> iterator = unsentMessages.iterator();
		while (iterator.hasNext()) {
			String message = iterator.next();
			sendRaw(message);
			// Each message is removed once its send has been attempted.
			iterator.remove();
		}
	}

	public Poll findPollById(long pollId) {
		for (Poll poll : polls) {
			if (poll.getPollId() == pollId) {
				return poll;
			}
		}
		return null;
	}

	private void removePollsForChannel(String channelId) {
		// Only channels whose ids start with "p-" hold polls.
		if (channelId.startsWith("p-")) {
			List<Poll> toRemove = new ArrayList<>();
			for (Poll poll : polls) {
				if (poll.getChannel().equals(channelId)) {
					toRemove.add(poll);
				}
			}
			polls.removeAll(toRemove);
		}
	}

	class ConnectTask implements Runnable {

		private ConnectTask() {
		}

		@Override
		public void run() {
			startConnection();
		}
	}

	static class MessageParser {

		/**
		 * The format is klass/channel/timestamp/body. The body is everything after the third
		 * slash, so "x/c1/42/a/b" has the body "a/b". Any parse error returns null, and the
		 * message is dropped.
		 */
		private static Message parseMessage(String message) {
			Message msg = null;
			try {
				String[] parts = message.split(Pattern.quote("/"));

				String klass = parts[0];
				String channel = parts[1];
				long timestamp = Long.valueOf(parts[2]);
				String body = "";

				if (parts.length >= 4) {
					int bodyFrom = Misc.nthIndexOf(message, "/".charAt(0), 3);
					body = message.substring(bodyFrom + 1);
				}

				msg = new Message.Builder()
						.header(klass, channel, timestamp)
						.body(body)
						.build();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return msg;
		}

		private static Poll parsePoll(Message message) {
			Poll poll = null;
			try {
				String[] b = message.getBody().split(Pattern.quote("|"));
				long pollId = Long.valueOf(b[0]);
				long submitTimestamp = Long.valueOf(b[1]);
				// A non-numeric format field becomes -1 instead of failing the parse.
				int format = Misc.isInteger(b[2]) ? Integer.valueOf(b[2]) : -1;
				String question = b[3];
				String[] options = b[4].split(":");
				String revealState = b[5];
				// multiAllowed is true only for "1".
				boolean multiAllowed = "1".equals(b[6]);
				int minVotesPerUser = Integer.valueOf(b[7]);
				int maxVotesPerUser = Integer.valueOf(b[8]);

				poll = new Poll(message.getChannel(), pollId, submitTimestamp, format, question, options, revealState, multiAllowed, minVotesPerUser, maxVotesPerUser);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return poll;
		}
	}
}
