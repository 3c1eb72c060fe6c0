/*
 * Sends analytics events through AppLog.onEventV3, with each method building a fresh JSONObject of
 * parameters whose key and event names come from decoded strings. The methods share no state and
 * can be called in any order. A JSONException while filling parameters is only printed, and the
 * event is still sent with whatever keys were added before the failure. Android's JSONObject.put
 * removes a key when given a null value, so null string arguments produce events without that key
 * instead of failing.
 */
package norravio.android.dada.utils;

import android.text.TextUtils;

import com.bytedance.applog.AppLog;

import java.util.List;

import norravio.android.dada.model.api.JoinRoomBody;
import norravio.android.dada.widget.record.WavePathRenderer;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

  /**
   * Sends an event with no parameters. logEventNoArgs, logNoParamEvent, logTrackEvent,
   * logSimpleEvent, logPlainEvent and logBareEvent have the same shape and differ only in which
   * decoder supplies the event name.
   */
  public static void logEvent() {
    AppLog.onEventV3(JoinRoomBody.decodeString(""));
  }

  public static void logEventNoArgs() {
    AppLog.onEventV3(WavePathRenderer.decodeString(""));
  }

  /**
   * Wraps a single string under one key. logTextEvent, logStringEvent and logStringValueEvent
   * build the identical single-key payload with the same decoders.
   */
  public static void logEventWithValue(String value) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  /**
   * Pairs a string under one key with an int under another; logCountEvent has the same body.
   */
  public static void logEventWithCount(String key, int count) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), key);
      params.put(JoinRoomBody.decodeString(""), count);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(WavePathRenderer.decodeString(""), params);
  }

  /**
   * Collects five fields in one event. roleName is put as a List object without first being turned
   * into a JSONArray, and playerCount goes in as an int.
   */
  public static void logEventWithDetails(String paymentMethod, String pay, List<String> roleName, String name, int playerCount) {
    JSONObject params = new JSONObject();
    try {
      params.put(JoinRoomBody.decodeString(""), paymentMethod);
      params.put(WavePathRenderer.decodeString(""), pay);
      params.put(JoinRoomBody.decodeString(""), roleName);
      params.put(WavePathRenderer.decodeString(""), name);
      params.put(JoinRoomBody.decodeString(""), playerCount);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(WavePathRenderer.decodeString(""), params);
  }

  public static void logTextEvent(String value) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  public static void logStringEvent(String id) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  public static void logCountEvent(String key, int value) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), key);
      params.put(JoinRoomBody.decodeString(""), value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(WavePathRenderer.decodeString(""), params);
  }

  /**
   * Follows the same string-then-count pattern as logEventWithCount, with an extra leading string
   * key.
   */
  public static void logNamedCountEvent(String key, String value, int count) {
    JSONObject params = new JSONObject();
    try {
      params.put(JoinRoomBody.decodeString(""), key);
      params.put(WavePathRenderer.decodeString(""), value);
      params.put(JoinRoomBody.decodeString(""), count);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(WavePathRenderer.decodeString(""), params);
  }

  /**
   * Sends one int under a single key, without converting it to a string.
   */
  public static void logIntEvent(int status) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), status);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  /**
   * installStatus values 0, 1 and 2 each add a third key with a decoded value; any other value,
   * such as 3 or -1, leaves that key out. isDirty chooses between two decoded strings for the
   * second key.
   */
  public static void logStateEvent(String eventName, int installStatus, boolean isDirty) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), eventName);
      params.put(JoinRoomBody.decodeString(""), isDirty ? WavePathRenderer.decodeString("") : JoinRoomBody.decodeString(""));
      if (installStatus == 0) {
        params.put(WavePathRenderer.decodeString(""), JoinRoomBody.decodeString(""));
      } else if (installStatus == 1) {
        params.put(WavePathRenderer.decodeString(""), JoinRoomBody.decodeString(""));
      } else if (installStatus == 2) {
        params.put(WavePathRenderer.decodeString(""), JoinRoomBody.decodeString(""));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(WavePathRenderer.decodeString(""), params);
  }

  /**
   * Uses the same boolean-to-decoded-string choice as logStateEvent's isDirty, without the status
   * branch.
   */
  public static void logFlagEvent(String key, boolean value) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), key);
      params.put(JoinRoomBody.decodeString(""), value ? WavePathRenderer.decodeString("") : JoinRoomBody.decodeString(""));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(WavePathRenderer.decodeString(""), params);
  }

  /**
   * reason is written first. The two lengths go in as ints and noVoice as a raw boolean, not
   * mapped to a string as in logFlagEvent.
   */
  public static void logMixedEvent(int messageLength, int maxMessageLength, boolean noVoice,
                                   String request, String reason) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), reason);
      params.put(JoinRoomBody.decodeString(""), messageLength);
      params.put(WavePathRenderer.decodeString(""), maxMessageLength);
      params.put(JoinRoomBody.decodeString(""), noVoice);
      params.put(WavePathRenderer.decodeString(""), request);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  /**
   * logTextCountEvent, logLongEvent and logDurationEvent share one layout: a string and then a
   * number, with the event name taken from the same decoder. The long overloads keep 64-bit values
   * unchanged.
   */
  public static void logTextCountEvent(String key, int value) {
    JSONObject params = new JSONObject();
    try {
      params.put(JoinRoomBody.decodeString(""), key);
      params.put(WavePathRenderer.decodeString(""), value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  public static void logLongEvent(String key, long value) {
    JSONObject params = new JSONObject();
    try {
      params.put(JoinRoomBody.decodeString(""), key);
      params.put(WavePathRenderer.decodeString(""), value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  public static void logDurationEvent(String s, long duration) {
    JSONObject params = new JSONObject();
    try {
      params.put(JoinRoomBody.decodeString(""), s);
      params.put(WavePathRenderer.decodeString(""), duration);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  public static void logNoParamEvent() {
    AppLog.onEventV3(WavePathRenderer.decodeString(""));
  }

  public static void logTrackEvent() {
    AppLog.onEventV3(JoinRoomBody.decodeString(""));
  }

  public static void logSimpleEvent() {
    AppLog.onEventV3(JoinRoomBody.decodeString(""));
  }
  public static void logPlainEvent() {
    AppLog.onEventV3(WavePathRenderer.decodeString(""));
  }

  public static void logBareEvent() {
    AppLog.onEventV3(JoinRoomBody.decodeString(""));
  }

  public static void logStringValueEvent(String value) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  /**
   * def is added only when TextUtils.isEmpty reports it non-empty, so null or "" leaves that key
   * out, while a null opt is dropped by put.
   */
  public static void logOptionalEvent(String opt, String def) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), opt);
      if (!TextUtils.isEmpty(def)) {
        params.put(JoinRoomBody.decodeString(""), def);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(WavePathRenderer.decodeString(""), params);
  }

  /**
   * Puts the five strings in argument order, alternating between the two decoders for key names.
   */
  public static void logMultiStringEvent(String key1, String value1, String key2, String value2, String value3) {
    JSONObject params = new JSONObject();
    try {
      params.put(WavePathRenderer.decodeString(""), key1);
      params.put(JoinRoomBody.decodeString(""), value1);
      params.put(WavePathRenderer.decodeString(""), key2);
      params.put(JoinRoomBody.decodeString(""), value2);
      params.put(WavePathRenderer.decodeString(""), value3);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  /**
   * Uses the same layout as logTextCountEvent, with a string in place of the number.
   */
  public static void logKeyValueEvent(String key, String value) {
    JSONObject params = new JSONObject();
    try {
      params.put(JoinRoomBody.decodeString(""), key);
      params.put(WavePathRenderer.decodeString(""), value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(JoinRoomBody.decodeString(""), params);
  }

  /**
   * Mirrors logIntEvent with the decoders swapped for the key and the event name.
   */
  public static void logIntValueEvent(int value) {
    JSONObject params = new JSONObject();
    try {
      params.put(JoinRoomBody.decodeString(""), value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AppLog.onEventV3(WavePathRenderer.decodeString(""), params);
  }
}
