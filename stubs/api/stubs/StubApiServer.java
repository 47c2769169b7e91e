/*
 * Stand-in for the TV channel's media API and schedule API, which can't be had here: a small
 * working HTTP server on 127.0.0.1 answering what the app's HopeService and HopeClient read,
 * computed at request time from the plain data file stubs/api/data.json (categories, shows,
 * episodes, one daily schedule). It also serves the live stream's HLS playlist and solid-colour
 * placeholder images, so nothing points at an outside host.
 *
 * Routes: GET /api/shows, /api/categories, /api/shows/{id}/episodes?offset&limit,
 * /api/episodes/new?offset&limit, /api/episodes/{id}, /schedule?date&dateEnd,
 * /live/stream.m3u8, /img/{name}.png; anything else is 404.
 *
 * Run alone: java -cp <gson jar>:<classes> stubs.StubApiServer [port, default 8089] [data file].
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StubApiServer {

  private static final Pattern SHOW_EPISODES = Pattern.compile("/api/shows/([^/]+)/episodes");
  private static final Pattern EPISODE = Pattern.compile("/api/episodes/([^/]+)");
  private static final Pattern IMAGE = Pattern.compile("/img/([^/]+)\\.png");
  private static final int SEGMENT_SECONDS = 6;

  private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  private final Map<String, Integer> failures = new LinkedHashMap<>();
  private final JsonObject data;
  private final ZoneId zone;
  private final HttpServer server;
  private final String base;

  /** One episode of the data file, series already expanded. */
  private record Episode(String uid, String show, String title, String description, String author,
      ZonedDateTime publish, boolean hd, boolean local, String youtube) {
  }

  private StubApiServer(int port, Path dataFile) throws IOException {
    try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
      data = JsonParser.parseReader(reader).getAsJsonObject();
    }
    zone = ZoneId.of(data.get("zone").getAsString());
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/", this::handle);
  }

  public static StubApiServer start(int port) throws IOException {
    return start(port, Path.of("stubs", "api", "data.json"));
  }

  public static StubApiServer start(int port, Path data) throws IOException {
    StubApiServer stub = new StubApiServer(port, data);
    stub.server.start();
    return stub;
  }

  public void stop() {
    server.stop(0);
  }

  /** The next request whose path starts with pathPrefix is answered with code and an empty JSON body. */
  public synchronized void failNext(String pathPrefix, int code) {
    failures.put(pathPrefix, code);
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    Path dataFile = args.length > 1 ? Path.of(args[1]) : Path.of("stubs", "api", "data.json");
    start(port, dataFile);
    System.out.println("Stub API server on http://127.0.0.1:" + port + "/ with " + dataFile);
    Thread.currentThread().join();
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      // A queued failure is spent on the first request whose path matches its prefix, even a
      // request for an unknown route.
      Integer failure = takeFailure(path);
      if (failure != null) {
        sendJson(exchange, failure, new JsonObject());
        return;
      }
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      Matcher m;
      if (path.equals("/api/shows")) {
        JsonArray shows = new JsonArray();
        for (JsonElement show : data.getAsJsonArray("shows")) {
          shows.add(showJson(show.getAsJsonObject()));
        }
        sendJson(exchange, 200, json("shows", shows));
      } else if (path.equals("/api/categories")) {
        sendJson(exchange, 200, data.get("categories"));
      } else if ((m = SHOW_EPISODES.matcher(path)).matches()) {
        String show = m.group(1);
        if (byUid("shows", show) == null) {
          sendJson(exchange, 404, new JsonObject());
        } else {
          sendSlice(exchange, episodes().stream().filter(episode -> episode.show().equals(show)).toList(), query);
        }
      } else if (path.equals("/api/episodes/new")) {
        sendSlice(exchange, episodes(), query);
      } else if ((m = EPISODE.matcher(path)).matches()) {
        Episode episode = findEpisode(m.group(1));
        sendJson(exchange, episode == null ? 404 : 200, episode == null ? new JsonObject() : episodeJson(episode));
      } else if (path.equals("/schedule")) {
        sendSchedule(exchange, query);
      } else if (path.equals("/live/stream.m3u8")) {
        sendPlaylist(exchange);
      } else if ((m = IMAGE.matcher(path)).matches()) {
        sendImage(exchange, m.group(1));
      } else {
        sendJson(exchange, 404, new JsonObject());
      }
    } finally {
      exchange.close();
    }
  }

  private synchronized Integer takeFailure(String path) {
    for (Iterator<Map.Entry<String, Integer>> it = failures.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, Integer> failure = it.next();
      if (path.startsWith(failure.getKey())) {
        it.remove();
        return failure.getValue();
      }
    }
    return null;
  }

  // Query values are decoded keeping a literal '+' (the offset of a date), not turning it into a space.
  private static Map<String, String> query(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          query.put(pair.substring(0, eq),
              URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
        }
      }
    }
    return query;
  }

  private JsonObject byUid(String list, String uid) {
    for (JsonElement element : data.getAsJsonArray(list)) {
      if (element.getAsJsonObject().get("uid").getAsString().equals(uid)) {
        return element.getAsJsonObject();
      }
    }
    return null;
  }

  private Episode findEpisode(String uid) {
    return episodes().stream().filter(episode -> episode.uid().equals(uid)).findFirst().orElse(null);
  }

  /** All episodes of the data file, series expanded, newest first. */
  private List<Episode> episodes() {
    List<Episode> episodes = new ArrayList<>();
    for (JsonElement element : data.getAsJsonArray("shows")) {
      JsonObject series = element.getAsJsonObject().getAsJsonObject("series");
      String show = element.getAsJsonObject().get("uid").getAsString();
      // A series with count 3 yields uids <uid>-01 to <uid>-03, each published a day after the one
      // before at the same local time, with {n} in title and description becoming 1, 2 and 3.
      for (int n = 1; series != null && n <= series.get("count").getAsInt(); n++) {
        ZonedDateTime publish = LocalDateTime.parse(series.get("first").getAsString()).atZone(zone).plusDays(n - 1);
        episodes.add(episode(series, String.format("%s-%02d", show, n), show, publish, Integer.toString(n)));
      }
    }
    for (JsonElement element : data.getAsJsonArray("episodes")) {
      JsonObject e = element.getAsJsonObject();
      ZonedDateTime publish = LocalDateTime.parse(e.get("publish").getAsString()).atZone(zone);
      episodes.add(episode(e, e.get("uid").getAsString(), e.get("show").getAsString(), publish, ""));
    }
    episodes.sort(Comparator.comparing(Episode::publish).reversed());
    return episodes;
  }

  private static Episode episode(JsonObject e, String uid, String show, ZonedDateTime publish, String n) {
    return new Episode(uid, show, e.get("title").getAsString().replace("{n}", n),
        e.get("description").getAsString().replace("{n}", n), e.get("author").getAsString(), publish,
        e.get("hd").getAsBoolean(), e.has("local") && e.get("local").getAsBoolean(),
        e.has("youtube") ? e.get("youtube").getAsString() : null);
  }

  /** A JSON object of name/value pairs; values are strings, booleans or JSON elements. */
  private static JsonObject json(Object... pairs) {
    JsonObject json = new JsonObject();
    for (int i = 0; i < pairs.length; i += 2) {
      Object value = pairs[i + 1];
      json.add((String) pairs[i], value instanceof JsonElement element ? element
          : value instanceof Boolean bool ? new JsonPrimitive(bool) : new JsonPrimitive((String) value));
    }
    return json;
  }

  private JsonObject showJson(JsonObject show) {
    String uid = show.get("uid").getAsString();
    return json("uid", uid, "title", show.get("title").getAsString(),
        "description", json("short", show.get("short").getAsString(), "medium", show.get("medium").getAsString()),
        "images", json("cover", base + "/img/" + uid + "-cover.png", "background", base + "/img/" + uid + "-background.png"),
        "category", byUid("categories", show.get("category").getAsString()));
  }

  private JsonObject episodeJson(Episode episode) {
    JsonObject source = new JsonObject();
    if (episode.local()) {
      // No route serves /video/, so this URL always gets a 404 from this server.
      source.add("local", json("url", base + "/video/" + episode.uid() + ".mp4"));
    }
    if (episode.youtube() != null) {
      source.add("youtube", json("id", episode.youtube()));
    }
    String category = byUid("shows", episode.show()).get("category").getAsString();
    return json("uid", episode.uid(), "title", episode.title(), "description", episode.description(),
        "author", episode.author(), "publish", episode.publish().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
        "hd", episode.hd(), "image", base + "/img/" + episode.uid() + ".png", "source", source,
        "show", json("uid", episode.show(), "category", byUid("categories", category)));
  }

  /** offset and limit default to 0 and 20; an offset at or past the end of a non-empty list is 404. */
  private void sendSlice(HttpExchange exchange, List<Episode> episodes, Map<String, String> query)
      throws IOException {
    int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
    int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
    if (offset > 0 && offset >= episodes.size()) {
      sendJson(exchange, 404, new JsonObject());
      return;
    }
    JsonArray slice = new JsonArray();
    for (Episode episode : episodes.subList(offset, Math.min(episodes.size(), offset + limit))) {
      slice.add(episodeJson(episode));
    }
    sendJson(exchange, 200, json("episodes", slice));
  }

  /** The daily schedule placed on each day, in the channel's zone, from date to dateEnd. */
  private void sendSchedule(HttpExchange exchange, Map<String, String> query) throws IOException {
    // Both date and dateEnd must be ISO offset date-times; a missing or malformed value throws,
    // and the exchange is closed without a response.
    LocalDate day = OffsetDateTime.parse(query.get("date")).atZoneSameInstant(zone).toLocalDate();
    LocalDate lastDay = OffsetDateTime.parse(query.get("dateEnd")).atZoneSameInstant(zone).toLocalDate();
    List<JsonObject> records = new ArrayList<>();
    data.getAsJsonArray("schedule").forEach(record -> records.add(record.getAsJsonObject()));
    records.sort(Comparator.comparing(record -> LocalTime.parse(record.get("time").getAsString())));
    JsonArray answer = new JsonArray();
    for (; !day.isAfter(lastDay); day = day.plusDays(1)) {
      for (JsonObject record : records) {
        ZonedDateTime date = ZonedDateTime.of(day, LocalTime.parse(record.get("time").getAsString()), zone);
        String code = record.has("episode") ? record.get("episode").getAsString() : "";
        Episode episode = findEpisode(code);
        answer.add(json("date", date.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
            "show", json("title", byUid("shows", record.get("show").getAsString()).get("title").getAsString()),
            "episode", json("title", episode != null ? episode.title() : record.get("title").getAsString(),
                "code", code)));
      }
    }
    sendJson(exchange, 200, json("data", answer));
  }

  /** A live media playlist whose three segments move on with the clock; the segments themselves are 404. */
  private void sendPlaylist(HttpExchange exchange) throws IOException {
    // The media sequence rises by one every 6 seconds of wall-clock time and is the same for every
    // client; at 600 seconds past the epoch it is 100.
    long sequence = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS;
    StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n")
        .append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n')
        .append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
    for (long s = sequence; s < sequence + 3; s++) {
      playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nsegment-").append(s).append(".ts\n");
    }
    send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** A 320x180 PNG of one colour chosen by the name, so different images tell apart. */
  private void sendImage(HttpExchange exchange, String name) throws IOException {
    BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
    int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.7f);
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    send(exchange, 200, "image/png", png.toByteArray());
  }

  private void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
    send(exchange, code, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(code, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
