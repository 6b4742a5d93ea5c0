/* Stand-in for the Aliyun NUI speech SDK's NativeNui (com.alibaba.idst.nui), not served by any
 * registry here: there is no recogniser or microphone, so the text set with setHeardText stands
 * for what the microphone hears; stopDialog reports it as the final result. Callbacks run on the
 * calling thread, before the call returns. */
package com.alibaba.idst.nui;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Speech recognition engine, one per process.
 */
public class NativeNui {

    /** Error code the stand-in returns for a call made in the wrong state or with bad input. */
    private static final int ERROR = -1;
    /** One pull of audio: 100 ms of 16 kHz 16-bit mono PCM. */
    private static final int AUDIO_CHUNK_BYTES = 3200;
    /** The most audio one dialog pulls: 60 s, the engine's longest sentence. */
    private static final int MAX_AUDIO_CHUNKS = 600;

    private static final NativeNui INSTANCE = new NativeNui();
    private static volatile String heardText;

    private INativeNuiCallback callback;
    private String taskId;

    public static NativeNui GetInstance() {
        return INSTANCE;
    }

    /** Stands for the microphone: the text the next dialog hears. */
    public static void setHeardText(String text) {
        heardText = text;
    }

    /**
     * @param initParams JSON init parameters
     * @return 0 on success
     */
    public synchronized int initialize(INativeNuiCallback callback, String initParams,
                                       Constants.LogLevel level, boolean saveLog) {
        if (callback == null || parse(initParams) == null) {
            return ERROR;
        }
        this.callback = callback;
        return 0;
    }

    /** Checks and takes the JSON recognition parameters; 0 on success. */
    public synchronized int setParams(String params) {
        return callback == null || parse(params) == null ? ERROR : 0;
    }

    /** Starts listening and pulls audio through the callback until it runs out; 0 on success. */
    public synchronized int startDialog(Constants.VadMode vadMode, String dialogParams) {
        if (callback == null || taskId != null) {
            return ERROR;
        }
        taskId = UUID.randomUUID().toString().replace("-", "");
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        byte[] buffer = new byte[AUDIO_CHUNK_BYTES];
        int pulled = 0;
        while (pulled < MAX_AUDIO_CHUNKS && callback.onNuiNeedAudioData(buffer, buffer.length) > 0) {
            pulled++;
        }
        return 0;
    }

    /** Stops listening and reports what was heard as EVENT_ASR_RESULT; 0 on success. */
    public synchronized int stopDialog() {
        if (callback == null || taskId == null) {
            return ERROR;
        }
        String text = heardText;
        heardText = null;
        AsrResult result = new AsrResult();
        try {
            result.asrResult = resultJson(taskId, text == null ? "" : text);
        } catch (JSONException e) {
            return ERROR;
        } finally {
            taskId = null;
        }
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        callback.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_RESULT, 0, 0, null, result);
        return 0;
    }

    /** Ends any dialog and drops the callback; 0 on success. */
    public synchronized int release() {
        if (callback == null) {
            return ERROR;
        }
        callback = null;
        taskId = null;
        return 0;
    }

    private static String resultJson(String taskId, String text) throws JSONException {
        JSONObject header = new JSONObject()
                .put("namespace", "SpeechRecognizer")
                .put("name", "RecognitionCompleted")
                .put("status", 20000000)
                .put("message_id", UUID.randomUUID().toString().replace("-", ""))
                .put("task_id", taskId)
                .put("status_text", "Success");
        JSONObject payload = new JSONObject().put("result", text);
        return new JSONObject().put("header", header).put("payload", payload).toString();
    }

    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
