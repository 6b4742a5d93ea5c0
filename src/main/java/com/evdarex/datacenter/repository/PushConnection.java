/*
 * Owns one Paho MQTT client and the set of topics it should be subscribed to, handing each payload
 * to the listener as UTF-8 text. connect replaces any old client, addTopic and removeTopic change
 * both the set and the live subscriptions, and disconnect drops both, all under one lock. The set
 * outlives reconnects and client replacement; only disconnect empties it.
 */
package com.evdarex.datacenter.repository;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The MQTT connection that push messages come over, with the topics it listens to. Topics added
 * while it is down are subscribed when it comes up, and again after each reconnect.
 */
class PushConnection {
    private static final String TAG = PushConnection.class.getSimpleName();

    interface Listener {
        void onMessage(String topic, String message);
    }

    /**
     * Copy-on-write, since connectComplete iterates it on a Paho thread outside the lock while
     * addTopic or removeTopic may change it.
     */
    private final Set<String> mTopics = new CopyOnWriteArraySet<>();
    private final Listener mListener;
    private MqttAsyncClient mClient;

    PushConnection(Listener listener) {
        mListener = listener;
    }

    synchronized void connect(String serverUrl) {
        closeClient();
        try {
            // A fresh random client id on each connect keeps an old client's session from clashing
            // with the new one.
            final MqttAsyncClient client = new MqttAsyncClient(serverUrl, "app_" + UUID.randomUUID(), new MemoryPersistence());
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Runs after the first connect and after each automatic reconnect; with a
                    // clean session the broker keeps no subscriptions, so every stored topic is
                    // subscribed again.
                    for (String topic : mTopics) {
                        subscribe(client, topic);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.w(TAG, "connection lost", cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    mListener.onMessage(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            // Connecting is asynchronous: until it completes isConnected is false, so addTopic
            // only stores the topic and connectComplete subscribes it.
            client.connect(options);
            mClient = client;
        } catch (MqttException e) {
            Log.e(TAG, "connect", e);
        }
    }

    synchronized void disconnect() {
        // Clearing first means the next connect starts with no topics.
        mTopics.clear();
        closeClient();
    }

    private void closeClient() {
        if (mClient != null) {
            try {
                // Waits 0 ms for work in flight and up to 1000 ms for the disconnect itself.
                mClient.disconnectForcibly(0, 1000);
                mClient.close();
            } catch (MqttException e) {
                Log.w(TAG, "disconnect", e);
            }
            mClient = null;
        }
    }

    synchronized void addTopic(String topic) {
        // A topic already in the set is not subscribed a second time.
        if (mTopics.add(topic) && mClient != null && mClient.isConnected()) {
            subscribe(mClient, topic);
        }
    }

    synchronized void removeTopic(String topic) {
        if (mTopics.remove(topic) && mClient != null && mClient.isConnected()) {
            try {
                mClient.unsubscribe(topic);
            } catch (MqttException e) {
                Log.w(TAG, "unsubscribe " + topic, e);
            }
        }
    }

    private static void subscribe(MqttAsyncClient client, String topic) {
        try {
            // QoS 1 means at least once, so a message may arrive more than once.
            client.subscribe(topic, 1);
        } catch (MqttException e) {
            Log.e(TAG, "subscribe " + topic, e);
        }
    }
}
