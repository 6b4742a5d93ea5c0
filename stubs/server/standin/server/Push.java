// Stand-in for the app's backend (the real one is not available here): the push channel, an
// embedded Moquette MQTT broker on 127.0.0.1:18683 (plain TCP, no auth, in-memory). The server
// publishes {"type","time","data"} to "user/<userId>" at QoS 1 and hears subscriptions to it.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongConsumer;

final class Push
{
    static final String HOST = "127.0.0.1";
    static final int PORT = 18683;
    private static final String TOPIC_PREFIX = "user/";
    private static final String SERVER_CLIENT_ID = "standin-server";

    private final Server broker = new Server();
    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    /** Starts the broker; userSubscribed hears the user id whenever a client subscribes to user/<id>. */
    Push(LongConsumer userSubscribed) throws IOException
    {
        Properties p = new Properties();
        p.setProperty(IConfig.HOST_PROPERTY_NAME, HOST);
        p.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(PORT));
        p.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        p.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        p.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        AbstractInterceptHandler onSubscribe = new AbstractInterceptHandler()
        {
            @Override
            public String getID()
            {
                return "standin-subscriptions";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg)
            {
                String topic = msg.getTopicFilter();
                topics.add(topic);
                if (topic.startsWith(TOPIC_PREFIX))
                {
                    try
                    {
                        userSubscribed.accept(Long.parseLong(topic.substring(TOPIC_PREFIX.length())));
                    }
                    catch (NumberFormatException notAUserTopic)
                    {
                        // a wildcard or other topic: nothing to do
                    }
                }
            }

            @Override
            public void onSessionLoopError(Throwable error)
            {
                error.printStackTrace();
            }
        };
        broker.startServer(new MemoryConfig(p), Collections.singletonList(onSubscribe));
    }

    /** Publishes {"type":type,"time":now,"data":data} to user/<userId> at QoS 1. */
    void publish(long userId, int type, JsonElement data)
    {
        publish(TOPIC_PREFIX + userId, type, data);
    }

    /** Publishes {"type":type,"time":now,"data":data} to the topic at QoS 1. */
    void publish(String topic, int type, JsonElement data)
    {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("time", System.currentTimeMillis());
        message.add("data", data);
        MqttPublishMessage publish = MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(message.toString(), StandardCharsets.UTF_8))
                .build();
        broker.internalPublish(publish, SERVER_CLIENT_ID);
    }

    /** Whether a client subscribed to the topic since the last forget(). */
    boolean subscribed(String topic)
    {
        return topics.contains(topic);
    }

    void forget()
    {
        topics.clear();
    }

    void stop()
    {
        broker.stopServer();
    }
}
