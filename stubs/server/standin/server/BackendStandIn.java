// Stand-in for the app's backend (the real one is not available here): the one entry point.
// start() runs an HTTP API on 127.0.0.1:18680 (JDK HttpServer) and an MQTT broker on
// 127.0.0.1:18683, both over an in-memory State seeded from stubs/server/seed.json.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public final class BackendStandIn
{
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18680;
    public static final int MQTT_PORT = Push.PORT;
    /** Push type: a task reached its target; data {"taskInfo":{...}}. */
    public static final int PUSH_TASK_COMPLETED = 1017;
    /** Task type of the daily login, progressed when the user's push topic gets a subscriber. */
    public static final int TASK_TYPE_DAILY_LOGIN = State.TASK_DAILY_LOGIN;
    static final String SEED = "stubs/server/seed.json";

    /**
     * Under Robolectric every sandbox loads its own copy of these classes, so "running" is per
     * copy. The copy that holds the ports registers its stop action under this JMX name (shared
     * by all copies in the JVM); another copy's start() runs it and takes the ports over.
     */
    private static final String PORT_OWNER = "standin.server:type=PortOwner";

    private static BackendStandIn running;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final State state = new State();
    /** The parts of the backend beyond the core (login, user, tasks), each with its own state. */
    private final List<Area> areas = new ArrayList<>();
    private final Handlers handlers = new Handlers(state, areas);
    /** The files uploaded to the file server (GET /file/<path> serves them). */
    private final Uploads uploads = new Uploads();
    private final HttpServer http;
    private final ExecutorService httpThreads;
    private final Push push;
    private final Runnable stopAction = this::stop;
    private boolean stopped;
    private byte[] png;

    /** Starts the stand-in, or answers the one already running. */
    public static synchronized BackendStandIn start()
    {
        if (running == null)
        {
            try
            {
                MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
                ObjectName owner = new ObjectName(PORT_OWNER);
                if (jmx.isRegistered(owner))
                    jmx.invoke(owner, "run", null, null);
                running = new BackendStandIn();
                jmx.registerMBean(new StandardMBean(running.stopAction, Runnable.class), owner);
            }
            catch (JMException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** Runs the stand-in until the process is killed. */
    public static void main(String[] args) throws InterruptedException
    {
        start();
        System.out.println("backend stand-in: http://" + HOST + ":" + HTTP_PORT + "/  tcp://" + HOST + ":" + MQTT_PORT);
        Thread.currentThread().join();
    }

    private BackendStandIn()
    {
        httpThreads = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        try
        {
            http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        }
        catch (IOException e)
        {
            httpThreads.shutdownNow();
            throw new IllegalStateException("cannot listen on " + HOST + ":" + HTTP_PORT, e);
        }
        http.createContext("/", this::exchange);
        http.setExecutor(httpThreads);
        http.start();
        try
        {
            push = new Push(userId -> progress(userId, TASK_TYPE_DAILY_LOGIN, 1));
        }
        catch (IOException | RuntimeException e)
        {
            http.stop(0);
            httpThreads.shutdownNow();
            throw new IllegalStateException("cannot start the MQTT broker on " + HOST + ":" + MQTT_PORT, e);
        }
        state.onTaskCompleted((userId, task) -> {
            JsonObject data = new JsonObject();
            data.add("taskInfo", task.info.deepCopy());
            push.publish(userId, PUSH_TASK_COMPLETED, data);
        });
        // the areas (each given the push it sends its notices on) are added here, before the state loads
        GiftArea gift = new GiftArea(push);
        areas.add(gift);
        areas.add(new MineArea(push, uploads, areas));
        areas.add(new HomeArea(push, gift));
        areas.add(new ImArea());
        areas.add(new ClubArea(push));
        areas.add(new SingArea(push, areas.stream().filter(HomeArea.class::isInstance).map(HomeArea.class::cast).findFirst().orElseThrow(), gift));
        areas.add(new RoomCollectArea(areas.stream().filter(HomeArea.class::isInstance).map(HomeArea.class::cast).findFirst().orElseThrow()));
        areas.add(new GuessArea(push, areas.stream().filter(HomeArea.class::isInstance).map(HomeArea.class::cast).findFirst().orElseThrow(), gift));
        areas.add(new RoomArea(push, areas.stream().filter(HomeArea.class::isInstance).map(HomeArea.class::cast).findFirst().orElseThrow(),
                areas.stream().filter(SingArea.class::isInstance).map(SingArea.class::cast).findFirst().orElseThrow(),
                areas.stream().filter(GuessArea.class::isInstance).map(GuessArea.class::cast).findFirst().orElseThrow()));
        areas.add(new SpeechTokenArea(http));
        areas.add(new WeChatOAuthArea(http));
        areas.add(new RoomGiftRecordArea(push, areas));
        areas.add(new RoomUserArea(areas.stream().filter(HomeArea.class::isInstance).map(HomeArea.class::cast).findFirst().orElseThrow()));
        areas.add(new RoomExtrasArea(areas));
        reset();
    }

    /** Reloads the whole state from the seed: users, tasks, sessions (all logged out), logs. */
    public void reset()
    {
        JsonObject seed = readSeed();
        push.forget();
        synchronized (state)
        {
            state.load(seed);
            for (Area area : areas)
                area.load(seed, state);
        }
    }

    /** Whether a client subscribed to the push topic (e.g. room/<id>) since the last reset. */
    public boolean subscribed(String topic)
    {
        return push.subscribed(topic);
    }

    /** Stops both servers; a later start() starts afresh. */
    public void stop()
    {
        synchronized (BackendStandIn.class)
        {
            if (stopped)
                return;
            stopped = true;
            if (running == this)
                running = null;
        }
        http.stop(0);
        httpThreads.shutdownNow();
        push.stop();
        try
        {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(PORT_OWNER));
        }
        catch (JMException notRegistered)
        {
            // start() failed before registering, or nothing to do
        }
    }

    /** Read access to the state, for tests. */
    public State state()
    {
        return state;
    }

    /** The user id of a session token, or -1 when the token has no session. */
    public long userIdOf(String token)
    {
        return state.userIdOf(token);
    }

    /**
     * Raises the user's unclaimed tasks of that type by amount (capped at their target) and
     * pushes 1017 for each task that reaches its target by it.
     */
    public void progress(long userId, int taskType, int amount)
    {
        synchronized (state)
        {
            state.progress(userId, taskType, amount);
        }
    }

    private static JsonObject readSeed()
    {
        // tests run in the project root; walk up in case the working directory is below it
        for (Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); dir != null; dir = dir.getParent())
        {
            Path seed = dir.resolve(SEED);
            if (Files.isRegularFile(seed))
            {
                try
                {
                    return JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                catch (IOException e)
                {
                    throw new UncheckedIOException(e);
                }
            }
        }
        throw new IllegalStateException(SEED + " not found from " + System.getProperty("user.dir"));
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/serverConfig"))
            {
                JsonElement config;
                synchronized (state)
                {
                    config = state.serverConfig().deepCopy();
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(config).getBytes(StandardCharsets.UTF_8));
            }
            else if (path.startsWith("/file/"))
            {
                String file = path.substring("/file/".length());
                if ("PUT".equals(ex.getRequestMethod()))
                {
                    boolean stored = uploads.store(file, ex.getRequestURI().getQuery(), ex.getRequestBody().readAllBytes());
                    send(ex, stored ? 200 : 403, "text/plain; charset=utf-8", new byte[0]);
                }
                else if (uploads.get(file) != null)
                    send(ex, 200, Uploads.contentType(file), uploads.get(file));
                else if (isImage(path))
                    send(ex, 200, "image/png", png());
                else
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
            else
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(api(ex, path.substring(1))).getBytes(StandardCharsets.UTF_8));
        }
        catch (RuntimeException | Error e)
        {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            ex.close();
        }
    }

    /** Answers {"code","msg","data"} for an API call. */
    private JsonObject api(HttpExchange ex, String path) throws IOException
    {
        JsonObject answer = new JsonObject();
        try
        {
            JsonObject params = params(ex.getRequestBody().readAllBytes());
            JsonElement data;
            synchronized (state)
            {
                data = handlers.call(path, params, ex.getRequestHeaders().getFirst("token"));
            }
            answer.addProperty("code", 0);
            answer.addProperty("msg", "");
            answer.add("data", data);
        }
        catch (ApiError e)
        {
            answer.addProperty("code", e.code);
            answer.addProperty("msg", e.getMessage());
            answer.add("data", null);
        }
        return answer;
    }

    private static JsonObject params(byte[] body)
    {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty())
            return new JsonObject();
        try
        {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        catch (RuntimeException e)
        {
            throw ApiError.rule("参数错误");
        }
    }

    private static boolean isImage(String path)
    {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif") || p.endsWith(".webp");
    }

    /** A 1x1 PNG, made once. */
    private synchronized byte[] png() throws IOException
    {
        if (png == null)
        {
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, 0xFFCCCCCC);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head)
        {
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(body);
            }
        }
    }
}
