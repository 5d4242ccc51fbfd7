// Stand-in for the app's HTTP gateway hosts (the *.example hosts): an HTTP proxy endpoint on loopback that
// answers every request itself, dispatching by path to the parts' GatewayHandler files.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * Takes requests the way an HTTP proxy receives them: absolute URLs for http hosts, CONNECT for https hosts
 * (the tunnel is ended here with a certificate for the host asked for, signed by the stand-in's CA, {@link #ca()}:
 * the host installs that CA as a phone's trusted one). Also takes plain origin-form requests. Unknown path: 404.
 */
public class HttpGateway {

  private final StubData data;
  private final List<GatewayHandler> handlers;
  private final ExecutorService pool =
      Executors.newCachedThreadPool(
          r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
          });
  private ServerSocket server;
  private final Map<String, SSLContext> tls = new HashMap<>();
  private static X509Certificate caCert;
  private static KeyPair caKeys;
  private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

  public HttpGateway(StubData data, List<GatewayHandler> handlers) {
    this.data = data;
    this.handlers = handlers;
  }

  public int start(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    pool.execute(
        () -> {
          while (!server.isClosed()) {
            try {
              final Socket s = server.accept();
              pool.execute(() -> serve(s));
            } catch (IOException e) {
              // closed
            }
          }
        });
    return server.getLocalPort();
  }

  public void stop() {
    try {
      server.close();
    } catch (IOException ignored) {
    }
    pool.shutdownNow();
  }

  private void serve(Socket socket) {
    try {
      InputStream in = new BufferedInputStream(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      String tunnelHost = null;
      while (true) {
        String line = readLine(in);
        if (line == null) {
          break;
        }
        if (line.isEmpty()) {
          continue;
        }
        String[] parts = line.split(" ");
        if (parts.length < 3) {
          respond(out, 400, "{\"error\":\"bad request line\"}", false);
          break;
        }
        Map<String, String> headers = readHeaders(in);
        if ("CONNECT".equalsIgnoreCase(parts[0]) && tunnelHost == null) {
          byte[] early = in.readNBytes(in.available());
          out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
          out.flush();
          String hostPort = parts[1];
          tunnelHost = hostPort.contains(":") ? hostPort.substring(0, hostPort.lastIndexOf(':')) : hostPort;
          SSLSocket ssl =
              (SSLSocket)
                  (early.length == 0
                      ? tls(tunnelHost).getSocketFactory().createSocket(socket, null, socket.getPort(), true)
                      : tls(tunnelHost).getSocketFactory()
                          .createSocket(socket, new ByteArrayInputStream(early), true));
          ssl.setUseClientMode(false);
          ssl.startHandshake();
          socket = ssl;
          in = new BufferedInputStream(ssl.getInputStream());
          out = ssl.getOutputStream();
          continue;
        }
        byte[] body = readBody(in, headers);
        boolean keepAlive =
            !"close".equalsIgnoreCase(headers.get("connection")) && !"HTTP/1.0".equals(parts[2]);
        String scheme = tunnelHost != null ? "https" : "http";
        String target = parts[1];
        String host = tunnelHost != null ? tunnelHost : headers.get("host");
        if (target.startsWith("http://") || target.startsWith("https://")) {
          int slash = target.indexOf('/', target.indexOf("//") + 2);
          scheme = target.substring(0, target.indexOf(':'));
          host = target.substring(target.indexOf("//") + 2, slash < 0 ? target.length() : slash);
          target = slash < 0 ? "/" : target.substring(slash);
        }
        answer(out, parts[0], scheme + "://" + host + target, target, headers, body, keepAlive);
        if (!keepAlive) {
          break;
        }
      }
    } catch (SocketException e) {
      // client went away
    } catch (Throwable e) {
      log("connection failed: " + e);
    } finally {
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
  }

  private void answer(
      OutputStream out,
      String method,
      String url,
      String target,
      Map<String, String> headers,
      byte[] body,
      boolean keepAlive)
      throws IOException {
    int q = target.indexOf('?');
    String path = q < 0 ? target : target.substring(0, q);
    JSONObject request = requestOf(headers, body);
    if (q >= 0) {
      for (Map.Entry<String, String> e : parseForm(target.substring(q + 1)).entrySet()) {
        if (!request.containsKey(e.getKey())) {
          request.put(e.getKey(), e.getValue());
        }
      }
    }
    GatewayHandler handler = null;
    for (GatewayHandler h : handlers) {
      if (h.handles(path)) {
        handler = h;
        break;
      }
    }
    int status = 404;
    String text = "{\"error\":\"no handler for " + path.replace("\"", "") + "\"}";
    if (handler != null) {
      try {
        Object result = handler.handle(path, request, data);
        if (result instanceof byte[]) {
          log(method + " " + url + " -> 200");
          respond(out, 200, "application/octet-stream", (byte[]) result, keepAlive);
          return;
        }
        if (result != null) {
          status = 200;
          text =
              result instanceof String
                  ? (String) result
                  : JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect);
        }
      } catch (Exception e) {
        status = 500;
        text = "{\"error\":" + JSON.toJSONString(String.valueOf(e)) + "}";
        e.printStackTrace();
      }
    }
    log(method + " " + url + " -> " + status);
    respond(out, status, text, keepAlive);
  }

  private static JSONObject requestOf(Map<String, String> headers, byte[] body) {
    String type = headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
    Charset cs = StandardCharsets.UTF_8;
    int i = type.indexOf("charset=");
    if (i >= 0) {
      try {
        cs = Charset.forName(type.substring(i + 8).split(";")[0].trim());
      } catch (Exception ignored) {
      }
    }
    String text = new String(body, cs).trim();
    JSONObject request = new JSONObject(true);
    if (text.isEmpty()) {
      return request;
    }
    if (text.startsWith("{")) {
      request = JSON.parseObject(text);
    } else if (type.contains("x-www-form-urlencoded")) {
      request.putAll(parseForm(text));
    } else {
      request.put("body", text.startsWith("[") ? JSON.parseArray(text) : text);
      request.put("bytes", body); // a file's content as it came
    }
    return request;
  }

  private static Map<String, String> parseForm(String s) {
    Map<String, String> map = new LinkedHashMap<>();
    for (String pair : s.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      try {
        String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
        map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      } catch (Exception e) {
        map.put(pair, "");
      }
    }
    return map;
  }

  private static void respond(OutputStream out, int status, String text, boolean keepAlive)
      throws IOException {
    respond(out, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), keepAlive);
  }

  private static void respond(OutputStream out, int status, String type, byte[] body, boolean keepAlive)
      throws IOException {
    String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 400 ? "Bad Request" : "Error";
    String head =
        "HTTP/1.1 " + status + " " + reason + "\r\n"
            + "Content-Type: " + type + "\r\n"
            + "Content-Length: " + body.length + "\r\n"
            + (keepAlive ? "" : "Connection: close\r\n")
            + "\r\n";
    out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    out.write(body);
    out.flush();
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) >= 0) {
      if (c == '\n') {
        break;
      }
      if (c != '\r') {
        b.write(c);
      }
    }
    if (c < 0 && b.size() == 0) {
      return null;
    }
    return new String(b.toByteArray(), StandardCharsets.UTF_8);
  }

  private static Map<String, String> readHeaders(InputStream in) throws IOException {
    Map<String, String> headers = new LinkedHashMap<>();
    String line;
    while ((line = readLine(in)) != null && !line.isEmpty()) {
      int colon = line.indexOf(':');
      if (colon > 0) {
        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
      }
    }
    return headers;
  }

  private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
      while (true) {
        String size = readLine(in);
        int n = Integer.parseInt(size.split(";")[0].trim(), 16);
        if (n == 0) {
          readHeaders(in);
          break;
        }
        copy(in, b, n);
        readLine(in);
      }
    } else if (headers.containsKey("content-length")) {
      copy(in, b, Integer.parseInt(headers.get("content-length")));
    }
    byte[] body = b.toByteArray();
    if ("gzip".equalsIgnoreCase(headers.get("content-encoding")) && body.length > 0) {
      ByteArrayOutputStream u = new ByteArrayOutputStream();
      try (InputStream z = new GZIPInputStream(new ByteArrayInputStream(body))) {
        z.transferTo(u);
      }
      body = u.toByteArray();
    }
    return body;
  }

  private static void copy(InputStream in, ByteArrayOutputStream b, int n) throws IOException {
    byte[] buf = new byte[8192];
    while (n > 0) {
      int r = in.read(buf, 0, Math.min(buf.length, n));
      if (r < 0) {
        throw new IOException("body cut short");
      }
      b.write(buf, 0, r);
      n -= r;
    }
  }

  /** The stand-in's CA, made once per process: the certificate a test phone installs to trust the tunnels. */
  public static synchronized X509Certificate ca() throws Exception {
    if (caCert == null) {
      caKeys = newKeys();
      X500Principal name = new X500Principal("CN=stubserver CA");
      caCert = certificate(name, caKeys.getPublic(), name, caKeys.getPrivate(), null);
    }
    return caCert;
  }

  /** The TLS context for a CONNECT tunnel to host: a certificate naming that host, signed by {@link #ca()}. */
  private synchronized SSLContext tls(String host) throws Exception {
    SSLContext ctx = tls.get(host);
    if (ctx == null) {
      X509Certificate issuer = ca();
      KeyPair pair = newKeys();
      X509Certificate cert =
          certificate(new X500Principal("CN=" + host), pair.getPublic(), issuer.getSubjectX500Principal(),
              caKeys.getPrivate(), host);
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, null);
      char[] pw = "stubserver".toCharArray();
      ks.setKeyEntry("stubserver", pair.getPrivate(), pw, new X509Certificate[] {cert, issuer});
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, pw);
      ctx = SSLContext.getInstance("TLS");
      ctx.init(kmf.getKeyManagers(), null, null);
      tls.put(host, ctx);
    }
    return ctx;
  }

  private static KeyPair newKeys() throws Exception {
    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    gen.initialize(2048);
    return gen.generateKeyPair();
  }

  /** A CA certificate when host is null, else one for that host (its name, or IP address, as subjectAltName). */
  @SuppressWarnings("deprecation")
  private static X509Certificate certificate(
      X500Principal subject, PublicKey key, X500Principal issuer, PrivateKey signer, String host) throws Exception {
    org.bouncycastle.x509.X509V3CertificateGenerator cg = new org.bouncycastle.x509.X509V3CertificateGenerator();
    cg.setSerialNumber(BigInteger.valueOf(serial.incrementAndGet()));
    cg.setIssuerDN(issuer);
    cg.setSubjectDN(subject);
    cg.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
    cg.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
    cg.setPublicKey(key);
    cg.setSignatureAlgorithm("SHA256withRSA");
    cg.addExtension(Extension.basicConstraints, true, new BasicConstraints(host == null));
    if (host == null) {
      cg.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
    } else {
      int type = host.matches("[0-9.]+") ? GeneralName.iPAddress : GeneralName.dNSName;
      cg.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(type, host)));
    }
    return cg.generate(signer);
  }

  static void log(String s) {
    if (!Boolean.getBoolean("stubserver.quiet")) {
      System.out.println("stubserver: " + s);
    }
  }
}
