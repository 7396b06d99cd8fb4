/*
 * Adds typed calls on top of the generic exec. Each call builds the JSON arguments for one service
 * method and passes the caller's callback through. A JSONException while building arguments goes
 * to callback.error instead of being thrown. getInstance gives one shared instance.
 */
package com.sybenor.android.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TectonicSDKBridge extends TectonicSDK {
	private static String TAG = TectonicSDKBridge.class.getSimpleName();

	public TectonicSDKBridge(Context ctx) {
		super(ctx.getApplicationContext());
	}

	/**
	 * The first call creates the shared instance; later calls ignore ctx and return the same
	 * object.
	 */
	public static TectonicSDKBridge getInstance(Context ctx) {
		if (instance == null) {
			instance = new TectonicSDKBridge(ctx);
		}

		return (TectonicSDKBridge) instance;
	}

	public void question(String name, String email, String phone, String question, String logfile, Callback<JSONObject> callback) {
		// Create the arguments for the question.
		try {
			// Android's JSONObject.put removes the key for a null value, so a null argument is
			// left out instead of being sent as null.
			JSONObject args = new JSONObject();
			args.put("name", name);
			args.put("email", email);
			args.put("phone", phone);
			args.put("question", question);
			args.put("logfile", logfile);
			exec(FN_SEND_Q, args, callback);
		} catch (JSONException e) {
			callback.error(e);
		}
	}


	public void vote(int contestantID, int votes, Callback<JSONObject> callback) {
		try {
			JSONObject args = new JSONObject();
			args.put("contestantId", contestantID);
			args.put("votes", votes);
			exec(FN_VOTE, args, callback);
		} catch (JSONException e) {
			callback.error(e);
		}
	}

	/**
	 * Builds one answer in nested form: pollId 7, questionId 3 and answerId 12 give
	 * {"pollId":7,"answers":[{"questionId":3,"answerIds":[12]}]}.
	 */
	public void submitPoll(int pollId, int questionId, int answerId, Callback<JSONObject> callback) {
		try {
			JSONObject args = new JSONObject();
			args.put("pollId", pollId);
			JSONArray answers = new JSONArray();
			JSONObject answer = new JSONObject();
			answer.put("questionId", questionId);
			JSONArray answerIds = new JSONArray();
			answerIds.put(answerId);
			answer.put("answerIds", answerIds);
			answers.put(answer);
			args.put("answers", answers);

			exec(FN_SUBMIT_POLL, args, callback);
		} catch (JSONException e) {
			callback.error(e);
		}
	}

	/**
	 * Passes caller-built arguments as they are, with no checks.
	 */
	public void submitPoll(JSONObject args, Callback<JSONObject> callback) {
		exec(FN_SUBMIT_POLL, args, callback);
	}

	/**
	 * Sends license and signature nested under authData, with source fixed to "google".
	 */
	public void login(String license, String signature, Callback<JSONObject> callback) {
		try {
			JSONObject args = new JSONObject();
			args.put("source", "google");
			JSONObject authData = new JSONObject();
			authData.put("license", license);
			authData.put("signature", signature);
			args.put("authData", authData);

			exec(FN_LOGIN, args, callback);
		} catch (JSONException e) {
			callback.error(e);
		}
	}

}
