/*
 * Wraps the NUI native speech recognizer behind the IAudioIdentifySDK interface. sdkInitialize
 * first requests an access token with the configured key and secret, turns it into the init JSON
 * in genInitParams, then copies the model assets, initializes the native engine with this object
 * as its callback and applies the dialog params from genParams. start, stop and sdkRelease forward
 * to that engine and return -1 while no engine is held. During a dialog the engine pulls audio
 * through onNuiNeedAudioData, which forwards to notifyNeedAudioData. Recognition events arrive in
 * onNuiEventCallback, where their JSON is parsed into AsrResultBean and the recognized text is
 * handed to notifyResult.
 */
package com.evdarex.sliao;

import android.os.Build;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IAudioIdentifySDK;
import com.evdarex.datacenter.proxy.beans.LocalConfig;
import com.evdarex.datacenter.utils.PathUtil;
import com.evdarex.sliao.util.AliAccessTokenRequest;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AudioIdentifySDKAliNUI extends IAudioIdentifySDK implements INativeNuiCallback {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static AudioIdentifySDKAliNUI sInstance;

    /**
     * Assigned in the sdkInitialize map step and set back to null by sdkRelease; start, stop and
     * sdkRelease test it for null to tell whether an engine is held.
     */
    private NativeNui mNui;

    private AudioIdentifySDKAliNUI() {
    }

    public static AudioIdentifySDKAliNUI getInstance() {
        if (sInstance == null) {
            sInstance = new AudioIdentifySDKAliNUI();
        }
        return sInstance;
    }

    @Override
    public Single<Boolean> sdkInitialize() {
        // The token request runs first, then the init JSON is built and the engine set up on the
        // main thread. Any Exception thrown inside map reaches the subscriber as onError instead
        // of true. mNui is assigned before initialize is checked, so after a failed initialize or
        // setParams it is still non-null.
        return genInitParams()
                .observeOn(AndroidSchedulers.mainThread())
                .map(initParams -> {
                    //  复制临时文件目录到Android应用数据目录中，以便被访问
                    if (!CommonUtils.copyAssetsData(Utils.getApp())) {
                        throw new Exception("nui copyAssetsData failed");
                    }
                    mNui = NativeNui.GetInstance();
                    // Passing this object as the callback is what routes audio requests and
                    // recognition events back into the methods below.
                    int ret = mNui.initialize(AudioIdentifySDKAliNUI.this, initParams, Constants.LogLevel.LOG_LEVEL_VERBOSE, false);
                    if (ret != 0) {
                        throw new Exception("nui initialize failed: "+ret);
                    }
                    // Dialog params can only be set once initialize has returned 0.
                    ret = mNui.setParams(genParams());
                    if (ret != 0) {
                        throw new Exception("nui setParams failed: "+ret);
                    }
                    return true;
                });
    }

    @Override
    public int start() {
        if(mNui == null) {
            return -1;
        }
        // The engine's return code is passed back to the caller unchanged.
        return mNui.startDialog(Constants.VadMode.TYPE_P2T, "");
    }

    @Override
    public int stop() {
        if(mNui == null) {
            return -1;
        }
        return mNui.stopDialog();
    }

    @Override
    public int sdkRelease() {
        if(mNui == null) {
            return -1;
        }
        // The engine's return code is kept, but mNui is cleared whatever it is, so a second
        // sdkRelease returns -1 without calling the engine again.
        final int ret = mNui.release();
        mNui = null;
        return ret;
    }

    private Single<String> genInitParams() {
        // The access key, secret and app key all come from the NUI section of the local config
        // held by DataCenter.
        final LocalConfig.LocalNUIConfig nui = DataCenter.getInstance().getLocalConfig().getNui();
        return AliAccessTokenRequest.getInstance().request(nui.getAccessKey(), nui.getAccessSecret())
                .observeOn(AndroidSchedulers.mainThread())
                .map(responseBean -> {
                    // Field names are the keys the engine's initialize reads; only the token
                    // changes between calls, because it is taken from each fresh response.
                    JSONObject object = new JSONObject();
                    object.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1");
                    object.put("device_id", getDeviceId());
                    object.put("workspace", CommonUtils.getModelPath(Utils.getApp()));
                    object.put("debug_path", PathUtil.generateAudioIdentifyDebugPath());
                    object.put("app_key", nui.getAppKey());
                    object.put("token", responseBean.getToken().getId());
                    return object.toString();
                });
    }

    /**
     * Builds the dialog params. Intermediate results are switched on, which is why partial-result
     * events reach onNuiEventCallback. If building the JSON throws, the method falls through and
     * returns an empty string.
     */
    private String genParams() {
        try {
            JSONObject nlsConfig = new JSONObject();
            nlsConfig.put("enable_intermediate_result", true);
            JSONObject object = new JSONObject();
            object.put("nls_config", nlsConfig);
            object.put("service_type", 4);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getDeviceId() {
        return Build.SERIAL;
    }

    @Override
    public void onNuiEventCallback(Constants.NuiEvent nuiEvent, int resultCode, int arg2, KwsResult kwsResult, AsrResult asrResult) {
        // Partial results, final results and sentence ends are all treated alike, so notifyResult
        // receives interim text as well as final text. Every other event type is ignored.
        if (nuiEvent == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT
                || nuiEvent == Constants.NuiEvent.EVENT_ASR_RESULT
                || nuiEvent == Constants.NuiEvent.EVENT_SENTENCE_END) {
            // Gson fills AsrResultBean by matching its field names against the keys of the event's
            // asrResult JSON.
            AsrResultBean asrResultBean = new Gson().fromJson(asrResult.asrResult, AsrResultBean.class);
            AsrResultBean.PayloadBean payload = asrResultBean.getPayload();
            // An event without a payload object produces no notification.
            if (payload != null) {
                notifyResult(payload.getResult());
            }
        }
    }

    @Override
    public int onNuiNeedAudioData(byte[] buffer, int len) {
        // The engine supplies the buffer and length. The count returned by notifyNeedAudioData
        // goes back to the engine as is.
        return notifyNeedAudioData(buffer, len);
    }

    @Override
    public void onNuiAudioStateChanged(Constants.AudioState audioState) {
    }

    @Override
    public void onNuiAudioRMSChanged(float v) {
    }

    @Override
    public void onNuiVprEventCallback(Constants.NuiVprEvent nuiVprEvent) {
    }

    /**
     * Only payload.result is read in this code. The header fields keep their snake_case names
     * because Gson matches field names against the JSON keys.
     */
    public static class AsrResultBean {

        private HeaderBean header;
        private PayloadBean payload;

        public void setHeader(HeaderBean header) {
            this.header = header;
        }

        public HeaderBean getHeader() {
            return header;
        }

        public void setPayload(PayloadBean payload) {
            this.payload = payload;
        }

        public PayloadBean getPayload() {
            return payload;
        }

        public static class HeaderBean {

            private String namespace;
            private String name;
            private int status;
            private String message_id;
            private String task_id;
            private String status_text;

            public void setNamespace(String namespace) {
                this.namespace = namespace;
            }

            public String getNamespace() {
                return namespace;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getStatus() {
                return status;
            }

            public void setMessage_id(String message_id) {
                this.message_id = message_id;
            }

            public String getMessage_id() {
                return message_id;
            }

            public void setTask_id(String task_id) {
                this.task_id = task_id;
            }

            public String getTask_id() {
                return task_id;
            }

            public void setStatus_text(String status_text) {
                this.status_text = status_text;
            }

            public String getStatus_text() {
                return status_text;
            }
        }

        /**
         * Per-result data; words holds one entry per recognized word with its start and end times.
         */
        public static class PayloadBean {

            private int index;
            private long time;
            private String result;
            private double confidence;
            private WordBean[] words;

            public void setIndex(int index) {
                this.index = index;
            }

            public int getIndex() {
                return index;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public long getTime() {
                return time;
            }

            public void setResult(String result) {
                this.result = result;
            }

            public String getResult() {
                return result;
            }

            public void setConfidence(double confidence) {
                this.confidence = confidence;
            }

            public double getConfidence() {
                return confidence;
            }

            public void setWords(WordBean[] words) {
                this.words = words;
            }

            public WordBean[] getWords() {
                return words;
            }

            public static class WordBean {
                private String text;
                private long startTime;
                private long endTime;

                public void setText(String text) {
                    this.text = text;
                }

                public String getText() {
                    return text;
                }

                public void setStartTime(long startTime) {
                    this.startTime = startTime;
                }

                public long getStartTime() {
                    return startTime;
                }

                public void setEndTime(long endTime) {
                    this.endTime = endTime;
                }

                public long getEndTime() {
                    return endTime;
                }
            }
        }
    }
}
