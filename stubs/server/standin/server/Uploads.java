// Stand-in for the app's backend (the real one is not available here): the file server's uploads.
// A logged-in call hands out an upload url for a new path (with a one-time ticket, as a storage
// service's signed url would); a PUT of the bytes to that url stores them, and GET /file/<path>
// then serves them. In memory; emptied on reset.
package standin.server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Uploads
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> tickets = new LinkedHashMap<>(); // path -> ticket not used yet
    private final Map<String, byte[]> files = new LinkedHashMap<>();   // path -> bytes

    synchronized void clear()
    {
        tickets.clear();
        files.clear();
    }

    /** Hands out the ticket that lets one PUT store a file at the path. */
    synchronized String issue(String path)
    {
        String ticket = Long.toHexString(RANDOM.nextLong());
        tickets.put(path, ticket);
        return ticket;
    }

    /**
     * Stores the bytes at the path when the query carries the path's ticket (which is then used
     * up); answers whether it did.
     */
    synchronized boolean store(String path, String query, byte[] bytes)
    {
        String ticket = tickets.get(path);
        if (ticket == null || !("ticket=" + ticket).equals(query))
            return false;
        tickets.remove(path);
        files.put(path, bytes);
        return true;
    }

    /** The stored file at the path, null when nothing was uploaded there. */
    synchronized byte[] get(String path)
    {
        return files.get(path);
    }

    synchronized boolean has(String path)
    {
        return path != null && files.containsKey(path);
    }

    static String contentType(String path)
    {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png"))
            return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
            return "image/jpeg";
        if (p.endsWith(".gif"))
            return "image/gif";
        if (p.endsWith(".webp"))
            return "image/webp";
        return "application/octet-stream";
    }
}
