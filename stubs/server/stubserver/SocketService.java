// Stand-in for the app's business socket service (the transport of ctrip.business.comm): decodes each framed
// request with the app's own beans, answers it through a handler and encodes the answer the same way.
package stubserver;

import com.alibaba.fastjson.JSON;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.business.CtripBusinessBean;
import ctrip.business.comm.ProcoltolHandle;
import ctrip.business.comm.RequestDataBean;
import ctrip.business.comm.RequestHead;
import ctrip.business.comm.ResponseHead;
import ctrip.business.handle.protobuf.ProtoBufferCodec;
import ctrip.business.util.CommEncodingType;

/**
 * The socket service on 127.0.0.1. Frames are ctrip.business.comm.ProcoltolHandle's (length, magic, head,
 * body). Each service code is routed to a {@link Handler} registered with the request and response bean
 * classes (by name, so a part whose beans are missing is only skipped). The business routes are
 * registered here ({@link BusinessHandlers#registerSocketRoutes}); other parts may add theirs in a class
 * stubserver.&lt;Part&gt;SocketHandlers with {@code public static void register(SocketService service)}.
 */
public class SocketService {

  /** Answers one decoded request with a response bean. */
  public interface Handler {
    CtripBusinessBean handle(String serviceCode, CtripBusinessBean request, RequestHead head, StubData data) throws Exception;
  }

  /** A business error: the response head carries code 1 with this error code and text. */
  public static class ServiceError extends Exception {
    public final int errorCode;

    public ServiceError(int errorCode, String message) {
      super(message);
      this.errorCode = errorCode;
    }
  }

  static final class Route {
    final Class<?> requestClass;
    final Class<?> responseClass;
    final Handler handler;

    Route(Class<?> requestClass, Class<?> responseClass, Handler handler) {
      this.requestClass = requestClass;
      this.responseClass = responseClass;
      this.handler = handler;
    }
  }

  private static final String[] PARTS = {"Base", "Im", "Tour", "Local", "Call", "View"};

  private final StubData data;
  private final Map<String, Route> routes = new ConcurrentHashMap<>();
  private ServerSocket serverSocket;
  private volatile boolean running;

  public SocketService(StubData data) {
    this.data = data;
    BusinessHandlers.registerSocketRoutes(this);
    for (String part : PARTS) {
      try {
        Class<?> c = Class.forName("stubserver." + part + "SocketHandlers");
        c.getMethod("register", SocketService.class).invoke(null, this);
      } catch (ClassNotFoundException e) {
        // the part has no socket services
      } catch (Exception e) {
        throw new IllegalStateException("cannot register socket handlers of " + part, e);
      }
    }
  }

  /** Registers a service; false (nothing registered) when a bean class is not on the class path. */
  public boolean register(String serviceCode, String requestClassName, String responseClassName, Handler handler) {
    try {
      Class<?> req = Class.forName(requestClassName);
      Class<?> resp = Class.forName(responseClassName);
      routes.put(serviceCode, new Route(req, resp, handler));
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  public boolean handles(String serviceCode) {
    return routes.containsKey(serviceCode);
  }

  public StubData data() {
    return data;
  }

  public int start(int port) throws IOException {
    serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    running = true;
    Thread acceptor = new Thread(() -> {
      while (running) {
        try {
          Socket socket = serverSocket.accept();
          Thread t = new Thread(() -> serve(socket), "socket-service-conn");
          t.setDaemon(true);
          t.start();
        } catch (IOException e) {
          if (running) {
            System.err.println("[socket] accept failed: " + e);
          }
        }
      }
    }, "socket-service");
    acceptor.setDaemon(true);
    acceptor.start();
    return serverSocket.getLocalPort();
  }

  public void stop() {
    running = false;
    try {
      if (serverSocket != null) {
        serverSocket.close();
      }
    } catch (IOException e) {
      // closing anyway
    }
  }

  private void serve(Socket socket) {
    try (Socket s = socket) {
      OutputStream out = s.getOutputStream();
      while (running) {
        byte[] content;
        try {
          content = ProcoltolHandle.readFrame(s.getInputStream());
        } catch (EOFException e) {
          return;
        }
        out.write(answer(content));
        out.flush();
      }
    } catch (IOException e) {
      // connection closed by the app
    }
  }

  /** The whole response frame for one request frame's content. */
  public byte[] answer(byte[] content) throws IOException {
    RequestDataBean request = ProcoltolHandle.parseRequest(content);
    RequestHead head = request.head;
    ResponseHead rh = new ResponseHead();
    rh.serviceCode = head.serviceCode;
    rh.serialNumber = head.serialNumber;
    rh.encodingType = head.encodingType;
    rh.cookie = head.cookie == null || head.cookie.isEmpty() ? "sid=" + data.nextId() : head.cookie;
    Route route = routes.get(head.serviceCode);
    byte[] body = new byte[0];
    if (route == null) {
      rh.responseCode = ResponseHead.CODE_ERROR;
      rh.errorCode = 91002;
      rh.errorInfo = "unknown service " + head.serviceCode;
    } else {
      boolean json = isJson(head.encodingType);
      Charset charset = Charset.forName(head.charset == null || head.charset.isEmpty() ? "UTF-8" : head.charset);
      try {
        CtripBusinessBean req = (CtripBusinessBean) (json
            ? JSON.parseObject(new String(request.body, charset), route.requestClass)
            : ProtoBufferCodec.decode(request.body, route.requestClass));
        CtripBusinessBean resp = route.handler.handle(head.serviceCode, req, head, data);
        if (resp == null) {
          resp = (CtripBusinessBean) route.responseClass.getDeclaredConstructor().newInstance();
        }
        body = json ? JSON.toJSONString(resp).getBytes(charset) : ProtoBufferCodec.encode(resp);
      } catch (ServiceError e) {
        rh.responseCode = ResponseHead.CODE_ERROR;
        rh.errorCode = e.errorCode;
        rh.errorInfo = e.getMessage();
      } catch (Exception e) {
        rh.responseCode = ResponseHead.CODE_ERROR;
        rh.errorCode = 90004;
        rh.errorInfo = "service " + head.serviceCode + " failed: " + e;
        System.err.println("[socket] " + rh.errorInfo);
      }
    }
    return ProcoltolHandle.buildResponseFrame(rh, body);
  }

  private static boolean isJson(int encodingType) {
    CommEncodingType[] types = CommEncodingType.values();
    if (encodingType < 0 || encodingType >= types.length) {
      return false;
    }
    CommEncodingType t = types[encodingType];
    return t == CommEncodingType.Json || t == CommEncodingType.JsonPB || t == CommEncodingType.PBJson
        || t == CommEncodingType.SotpJson;
  }

  /** Builds a response bean of the given class from JSON (field names of the bean). */
  public static <T> T bean(Object json, Class<T> clazz) {
    return JSON.parseObject(JSON.toJSONString(json), clazz);
  }
}
