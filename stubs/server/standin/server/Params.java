// Stand-in for the app's backend (the real one is not available here): reading a call's JSON
// parameters, shared by the areas; a parameter of the wrong kind answers "参数错误".
package standin.server;

import com.google.gson.JsonObject;

final class Params
{
    private Params()
    {
    }

    static boolean has(JsonObject p, String name)
    {
        return p.has(name) && !p.get(name).isJsonNull();
    }

    /** The trimmed text, or "" when absent. */
    static String text(JsonObject p, String name)
    {
        if (!has(p, name))
            return "";
        try
        {
            return p.get(name).getAsString().trim();
        }
        catch (RuntimeException e)
        {
            throw ApiError.rule("参数错误: " + name);
        }
    }

    static long number(JsonObject p, String name)
    {
        try
        {
            return p.get(name).getAsLong();
        }
        catch (RuntimeException e)
        {
            throw ApiError.rule("参数错误: " + name);
        }
    }

    static long number(JsonObject p, String name, long missing)
    {
        if (!has(p, name))
            return missing;
        return number(p, name);
    }
}
