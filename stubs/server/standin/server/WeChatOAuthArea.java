// Stand-in for WeChat's open platform sign-in service (api.weixin.qq.com, not reachable here),
// served by the backend stand-in at /sns/oauth2/access_token (the app's config.json "weChat.apiUrl"
// points the third-party HTTP client here). It exchanges a login code as WeChat does, with the
// parameters in the query (appid, secret, code, grant_type=authorization_code), and answers
// {"access_token":..,"expires_in":..,"refresh_token":..,"openid":..,"scope":..}, the openid and
// tokens made from the app id and the code (as the QQ stand-in makes them from the app id and the
// account), or WeChat's {"errcode":..,"errmsg":..}. It answers no API paths.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

final class WeChatOAuthArea implements Area
{
    static final String PATH = "/sns/oauth2/access_token";
    /** Lifetime in seconds of an access token, as WeChat gives it. */
    private static final long EXPIRES_IN = 7200;
    private static final String SCOPE = "snsapi_userinfo";

    WeChatOAuthArea(HttpServer http)
    {
        http.createContext(PATH, this::exchange);
    }

    @Override
    public void load(JsonObject seed, State state)
    {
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
        byte[] body = accessToken(SpeechTokenArea.query(ex.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // WeChat answers its errors with HTTP 200 too
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
        finally
        {
            ex.close();
        }
    }

    private static JsonObject accessToken(Map<String, String> q)
    {
        String appId = q.getOrDefault("appid", "");
        String code = q.getOrDefault("code", "");
        if (appId.isEmpty())
            return error(41002, "appid missing");
        if (q.getOrDefault("secret", "").isEmpty())
            return error(41004, "appsecret missing");
        if (code.isEmpty())
            return error(41008, "missing code");
        if (!"authorization_code".equals(q.get("grant_type")))
            return error(40002, "invalid grant_type");
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", hex("SHA-256", appId + ":" + code + ":" + SCOPE).substring(0, 32).toUpperCase());
        answer.addProperty("expires_in", EXPIRES_IN);
        answer.addProperty("refresh_token", hex("SHA-256", appId + ":" + code + ":refresh").substring(0, 32).toUpperCase());
        answer.addProperty("openid", hex("MD5", appId + ":" + code).toUpperCase());
        answer.addProperty("scope", SCOPE);
        return answer;
    }

    private static JsonObject error(int code, String message)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", message);
        return answer;
    }

    private static String hex(String algorithm, String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
