// Stand-in for the app's backend (the real one is not available here): one part of it, with its
// own endpoints and its own state, loaded from its section of the seed.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

interface Area
{
    /** Loads the area's state from the seed, after the users are loaded (on start and reset). */
    void load(JsonObject seed, State state);

    /** Whether the endpoint is this area's. */
    boolean handles(String path);

    /** Answers a call to one of the area's endpoints; runs while holding the State's lock. */
    JsonElement call(String path, JsonObject p, State.User user);
}
