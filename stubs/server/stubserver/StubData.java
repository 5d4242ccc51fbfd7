// Stand-in servers' data: loads the parts' JSON files (stubs/server/data/<part>.json) and keeps state in memory.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The data every listener shares. Each part's file is one JSON object, reached with {@link #part(String)}; the
 * object is live: handlers read and change it (orders made, messages sent, read marks), guarded by
 * synchronized(data) where several threads may touch the same part. Nothing is written back to disk.
 *
 * <p>Files are looked up as class-path resources "data/<part>.json" (and "stubserver/data/<part>.json"), and in
 * the folder given by the system property stubserver.data, else stubs/server/data under the working directory
 * (or one of its parents).
 */
public class StubData {

  static final String[] PARTS = {"base", "business", "im", "tour", "local", "call", "view"};

  private final Map<String, JSONObject> parts = new ConcurrentHashMap<>();
  private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() / 1000 % 1000000 * 100);

  public static StubData load() {
    StubData data = new StubData();
    File dir = dataDir();
    if (dir != null) {
      File[] files = dir.listFiles();
      if (files != null) {
        for (File f : files) {
          String n = f.getName();
          if (n.endsWith(".json")) {
            try {
              data.put(n.substring(0, n.length() - 5), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
              throw new IllegalStateException("cannot read " + f, e);
            }
          }
        }
      }
    }
    for (String p : PARTS) {
      if (data.parts.containsKey(p)) {
        continue;
      }
      String text = resource("data/" + p + ".json");
      if (text == null) {
        text = resource("stubserver/data/" + p + ".json");
      }
      if (text != null) {
        data.put(p, text);
      }
    }
    return data;
  }

  private static File dataDir() {
    String prop = System.getProperty("stubserver.data");
    if (prop != null && new File(prop).isDirectory()) {
      return new File(prop);
    }
    File d = new File("").getAbsoluteFile();
    while (d != null) {
      File f = new File(d, "stubs/server/data");
      if (f.isDirectory()) {
        return f;
      }
      d = d.getParentFile();
    }
    return null;
  }

  private static String resource(String name) {
    try (InputStream in = StubData.class.getClassLoader().getResourceAsStream(name)) {
      if (in == null) {
        return null;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      return null;
    }
  }

  private void put(String name, String text) {
    parts.put(name, JSON.parseObject(text, Feature.OrderedField));
  }

  /** The part's data (an empty object, kept, if the part has no file). */
  public JSONObject part(String name) {
    return parts.computeIfAbsent(name, k -> new JSONObject(true));
  }

  /** The array under key in the part, created empty when missing. */
  public synchronized JSONArray array(String part, String key) {
    JSONObject p = part(part);
    JSONArray a = p.getJSONArray(key);
    if (a == null) {
      a = new JSONArray();
      p.put(key, a);
    }
    return a;
  }

  /** A new id, unique while the server runs (orders, messages, sessions). */
  public long nextId() {
    return ids.incrementAndGet();
  }
}
