package app.transfer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a Category to its JSON text for the file share server.
 */
public final class ItemJsonMapper extends Lambda implements Function1 {
    public final FileShareServer server;

    public ItemJsonMapper(FileShareServer fileShareServer) {
        super(1);
        this.server = fileShareServer;
    }

    /** Renders one category as a JSON object with its id, name, item count and total size. */
    @Override
    public final Object invoke(Object o) {
        Category it = (Category) o;
        String name = it.name;
        // Only the name is escaped. The id is inserted as it is, giving
        // {"id":"a","name":"x","count":3,"size":1024}.
        return "{\"id\":\"" + it.id + "\",\"name\":\"" + FileShareServer.escapeJson(name) + "\",\"count\":" + it.count + ",\"size\":" + it.size + "}";
    }
}
