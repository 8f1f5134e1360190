package com.syrilia;

import android.net.Uri;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import rq.MediaType;
import rq.Request;
import rq.Response;
import rq.ResponseBody;

public final class NativeCatalog {
    static final ConcurrentHashMap<String, JSONObject> known = new ConcurrentHashMap<>();
    static volatile JSONArray own = new JSONArray(), overrides = new JSONArray();
    static volatile long refreshed = 0;
    static final AtomicBoolean loading = new AtomicBoolean();

    /** Downloads the app's own catalog and the title overrides. */
    static void refresh() {
        if (!loading.compareAndSet(false, true)) return;
        try {
            JSONArray ownItems = NativeApi.http("/api/app/own/catalog", null, "GET").optJSONArray("items");
            if (ownItems != null) own = ownItems;
            JSONArray overrideItems = NativeApi.http("/api/app/overrides", null, "GET").optJSONArray("items");
            if (overrideItems != null) overrides = overrideItems;
            refreshed = System.currentTimeMillis();
        } catch (Exception ignored) {
        } finally {
            loading.set(false);
        }
    }

    /** Maps a type name to either "movie" or "series". */
    static String group(String type) {
        return type.equals("movie") || type.equals("filme") || type.equals("movies") ? "movie" : "series";
    }

    static String id(JSONObject item) {
        return Catalog.first(item, "id", "_id", "tmdb_id");
    }

    /** Finds the override for an id and content kind. */
    static JSONObject override(String id, String type) {
        JSONArray overrides = NativeCatalog.overrides;
        for (int i = 0; i < overrides.length(); i++) {
            JSONObject candidate = overrides.optJSONObject(i);
            if (candidate != null && id.equals(candidate.optString("id")) && group(type).equals(group(candidate.optString("kind")))) return candidate;
        }
        return null;
    }

    /** Remembers each listed item and applies hidden, title and poster overrides. */
    static JSONArray original(JSONArray source, String type) throws Exception {
        JSONArray out = new JSONArray();
        if (source == null) return out;
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = source.optJSONObject(i);
            if (item == null) continue;
            if (known.size() > 3000) known.clear();
            known.put(group(type) + ":" + id(item), item);
            JSONObject override = override(id(item), type);
            if (override != null) {
                if (override.optBoolean("hidden")) continue;
                if (override.optString("custom_title").length() > 0) item.put("title", override.getString("custom_title")).put("name", override.getString("custom_title"));
                if (override.optString("custom_poster").length() > 0) item.put("poster_url", override.getString("custom_poster")).put("poster", override.getString("custom_poster"));
            }
            out.put(item);
        }
        return out;
    }

    /** Filters the app's own catalog by group, content type and title query. */
    static JSONArray published(String group, String type, String query) {
        JSONArray out = new JSONArray();
        JSONArray source = own;
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = source.optJSONObject(i);
            if (item != null && group(item.optString("type")).equals(group(group)) && (type.length() <= 0 || type.equals("all") || type.equals("tv") || type.equals("series") || item.optString("type").equals(type)) && (query.length() <= 0 || item.optString("title").toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))) out.put(item);
        }
        return out;
    }

    /** Concatenates both lists, dropping later items whose id was already seen. */
    static JSONArray prepend(JSONArray first, JSONArray second) throws Exception {
        JSONArray out = new JSONArray();
        HashSet<String> seen = new HashSet<>();
        for (JSONArray source : new JSONArray[]{first, second}) {
            if (source == null) continue;
            for (int i = 0; i < source.length(); i++) {
                JSONObject item = source.optJSONObject(i);
                if (item != null) {
                    String key = id(item);
                    if (key.length() == 0 || seen.add(key)) out.put(item);
                }
            }
        }
        return out;
    }

    /** Applies overrides to catalog and feed responses and puts the app's own titles first on the first page. */
    public static Response merge(Request request, Response fetched) {
        String path = request.l().c();
        if (request.l().toString().contains("syrilia_sync=1")) return fetched;
        if (fetched.p() < 200 || fetched.p() >= 300 || !(path.equals("/catalog/movies") || path.equals("/catalog/series") || path.equals("/feed/home") || path.equals("/search") || path.equals("/feed/new-episodes") || path.equals("/feed/releases") || path.matches("/catalog/(movies|series)/[^/]+"))) return fetched;
        try {
            if (System.currentTimeMillis() - refreshed > 60000) refresh();
            JSONObject body = new JSONObject(fetched.peekBody(8_000_000).u());
            Uri url = Uri.parse(request.l().toString());
            boolean first = url.getQueryParameter("page") == null || "1".equals(url.getQueryParameter("page"));
            if (path.matches("/catalog/(movies|series)/[^/]+")) {
                JSONObject item = body.optJSONObject("data");
                if (item == null) return fetched;
                JSONArray one = original(new JSONArray().put(item), path.contains("/movies/") ? "movie" : "series");
                if (one.length() > 0) body.put("data", one.getJSONObject(0));
            } else if (path.equals("/feed/home")) {
                JSONObject data = body.optJSONObject("data");
                if (data == null) return fetched;
                for (String key : new String[]{"latest_movies", "latest_series", "latest_anime", "latest_novela", "latest_dorama", "new_episodes", "releases", "featured", "trending"}) {
                    String listGroup = key.contains("movies") || key.equals("featured") || key.equals("trending") || key.equals("releases") ? "movie" : "series";
                    String ctype = key.equals("latest_anime") ? "anime" : key.equals("latest_novela") ? "novela" : key.equals("latest_dorama") ? "dorama" : "";
                    data.put(key, prepend(published(listGroup, ctype, ""), original(data.optJSONArray(key), listGroup)));
                }
            } else {
                JSONArray data = body.optJSONArray("data");
                if (data == null) return fetched;
                String requests = path.contains("movies") || path.equals("/feed/releases") ? "movie" : "series";
                JSONArray normalized = original(data, requests);
                if (first && url.getQueryParameter("genreId") == null && url.getQueryParameter("year") == null) {
                    JSONArray local = published(requests, url.getQueryParameter("ctype") == null ? "" : url.getQueryParameter("ctype"), url.getQueryParameter("q") == null ? "" : url.getQueryParameter("q"));
                    if (path.equals("/search")) local = prepend(published("movie", "", url.getQueryParameter("q") == null ? "" : url.getQueryParameter("q")), local);
                    normalized = prepend(local, normalized);
                }
                body.put("data", normalized);
            }
            ResponseBody replacement = ResponseBody.b.create(body.toString().getBytes("UTF-8"), MediaType.e.a("application/json; charset=utf-8"));
            return fetched.K().body(replacement).q("Content-Length").q("Content-Encoding").c();
        } catch (Exception ignored) {
            return fetched;
        }
    }

    /** Fills a favorite's title, poster, year and kind from a known catalog item. */
    static JSONObject favorite(JSONObject body) throws Exception {
        String id = body.optString("content_id", body.optString("id"));
        String type = body.optString("content_type", "movie");
        JSONObject item = known.get(group(type) + ":" + id);
        if (item == null) {
            JSONArray source = own;
            for (int i = 0; i < source.length(); i++) if (id.equals(id(source.getJSONObject(i)))) { item = source.getJSONObject(i); break; }
        }
        if (item != null) body.put("title", Catalog.first(item, "title", "name")).put("poster", Catalog.first(item, "poster", "poster_url", "posterUrl")).put("year", Catalog.first(item, "year")).put("kind", type);
        return body;
    }

    static boolean hiddenPath(String path) {
        String[] parts = path.split("/");
        if (parts.length >= 4 && (parts[1].equals("catalog") || parts[1].equals("playback")) && (parts[2].equals("movies") || parts[2].equals("series"))) {
            JSONObject override = override(Uri.decode(parts[3]), parts[2]);
            return override != null && override.optBoolean("hidden");
        }
        return false;
    }

    /** Matches catalog and playback paths of the app's own titles ("clown" ids). */
    static boolean ownPath(String path) {
        return path.matches("/(catalog|playback)/(movies|series)/clown[a-f0-9]{32}(/seasons)?");
    }
    static String ownRoute(String path) {
        String[] parts = path.split("/");
        String id = parts[3];
        String action = path.endsWith("/seasons") ? "seasons" : (path.startsWith("/catalog/") ? "title" : "playback");
        return "/api/app/own/" + action + "/" + id;
    }
}
