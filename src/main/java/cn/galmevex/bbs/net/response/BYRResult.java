/*
 * Holds the raw JSON payloads of one request or of a batch, and turns one of them into a model
 * class on demand with a single shared Gson instance; nothing is parsed until asked.
 */
package cn.galmevex.bbs.net.response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.List;

/**
 * The JSON answers of one request, or of a batch in the order its requests were added.
 */
public class BYRResult {
    private static final Gson gson = new Gson();

    private final List<JsonElement> payloads;

    public BYRResult(List<JsonElement> payloads) {
        this.payloads = payloads;
    }

    /**
     * The i-th request's payload as a net/model class; null when that payload is JSON null.
     */
    public <T> T parseAt(int index, Class<T> type) {
        // An index outside the list throws IndexOutOfBoundsException from List.get; every call
        // parses again, so repeated calls return new objects.
        return gson.fromJson(payloads.get(index), type);
    }

    public <T> T parseFirst(Class<T> type) {
        return parseAt(0, type);
    }
}
