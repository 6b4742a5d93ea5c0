// Stand-in for Aliyun's speech token service (nls-meta, POP API CreateToken; not reachable here),
// served by the backend stand-in at GET /nls-meta/ (the app's config.json "nui.tokenUrl"). It
// checks the request as the service does (action, known access key, HMAC-SHA1 signature over the
// sorted query with the key's secret) and answers {"RequestId":..,"Token":{"Id":..,"ExpireTime":..}}
// or, refused, an HTTP error with {"RequestId":..,"Code":..,"Message":..}. The keys and the token
// lifetime come from the seed's "speechToken" section. It answers no API paths.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SpeechTokenArea implements Area
{
    static final String PATH = "/nls-meta/";

    private final Map<String, String> secrets = new LinkedHashMap<>();
    private State state;
    private long lifetime;

    SpeechTokenArea(HttpServer http)
    {
        http.createContext(PATH, this::exchange);
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        JsonObject section = seed.getAsJsonObject("speechToken");
        secrets.clear();
        for (Map.Entry<String, JsonElement> e : section.getAsJsonObject("accessKeys").entrySet())
            secrets.put(e.getKey(), e.getValue().getAsString());
        lifetime = section.get("lifetime").getAsLong();
    }

    @Override
    public boolean handles(String path)
    {
        return false;
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        throw ApiError.notFound();
    }

    private void exchange(HttpExchange ex) throws IOException
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("RequestId", UUID.randomUUID().toString().toUpperCase());
        int status;
        synchronized (state)
        {
            status = createToken(query(ex.getRequestURI().getRawQuery()), answer);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
        finally
        {
            ex.close();
        }
    }

    /** Fills the answer; the HTTP status. */
    private int createToken(Map<String, String> q, JsonObject answer)
    {
        if (!"CreateToken".equals(q.get("Action")))
            return refuse(answer, 400, "InvalidAction.NotFound", "Specified api is not found, please check your url and method.");
        String secret = secrets.get(q.get("AccessKeyId"));
        if (secret == null)
            return refuse(answer, 404, "InvalidAccessKeyId.NotFound", "Specified access key is not found.");
        String signature = q.remove("Signature");
        // Only the action, the access key and the signature are checked here. The real service
        // also refuses a request whose Timestamp is too far from its clock, or whose
        // SignatureNonce was already used. This stub accepts both, so a signed URL can be sent
        // again and still gets a new token.
        if (signature == null || !signature.equals(sign(q, secret)))
            return refuse(answer, 400, "SignatureDoesNotMatch", "Specified signature is not matched with our calculation.");
        JsonObject token = new JsonObject();
        token.addProperty("Id", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("ExpireTime", System.currentTimeMillis() / 1000 + lifetime);
        answer.add("Token", token);
        return 200;
    }

    private static int refuse(JsonObject answer, int status, String code, String message)
    {
        answer.addProperty("Code", code);
        answer.addProperty("Message", message);
        return status;
    }

    /** The POP signature: HMAC-SHA1 of "GET&%2F&" + encode(sorted, encoded query), keyed by secret + "&". */
    private static String sign(Map<String, String> params, String secret)
    {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet())
        {
            if (query.length() > 0)
                query.append('&');
            query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String toSign = "GET&" + encode("/") + "&" + encode(query.toString());
            return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value)
    {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** The decoded parameters of a URL's query string. */
    static Map<String, String> query(String raw)
    {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
