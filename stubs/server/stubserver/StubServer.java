// Stand-in for the app's servers (HTTP gateway, socket service, chat service), on loopback, for runs and tests.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts on 127.0.0.1 the HTTP gateway ({@link HttpGateway}), the socket service (stubserver.SocketService) and
 * the chat service (stubserver.ChatService), each on a given port or a free one (0), sharing one {@link StubData}.
 *
 * <p>The services and the parts' handler files are found by class name, so a missing one is skipped. A service
 * class has a public constructor taking a StubData, a method {@code int start(int port)} that binds 127.0.0.1
 * (0 = a free port) and returns the bound port, and {@code void stop()}. A handler class implements
 * {@link GatewayHandler} and has a public no-argument constructor.
 *
 * <p>Tests: {@code StubServer s = StubServer.start(); s.useAsProxy(); ... s.stop();}
 * Command line: {@code java stubserver.StubServer [httpPort [socketPort [chatPort]]]}.
 */
public class StubServer {

  static final String[] HANDLERS = {
    "BaseHandlers", "BusinessHandlers", "ImHandlers", "TourHandlers", "LocalHandlers", "CallHandlers",
    "ViewHandlers"
  };

  private final StubData data;
  private HttpGateway gateway;
  private Object socketService;
  private Object chatService;
  private int httpPort;
  private int socketPort = -1;
  private int chatPort = -1;

  private StubServer(StubData data) {
    this.data = data;
  }

  public static StubServer start() throws IOException {
    return start(0, 0, 0);
  }

  /**
   * The listeners' threads (and those they start) belong to a group of their own, so a failure on one of
   * them is logged here and never reaches the app's crash handler.
   */
  public static StubServer start(int httpPort, int socketPort, int chatPort) throws IOException {
    ThreadGroup group = new ThreadGroup("stubserver") {
      @Override
      public void uncaughtException(Thread t, Throwable e) {
        HttpGateway.log(t.getName() + " failed: " + e);
      }
    };
    StubServer[] started = new StubServer[1];
    IOException[] failed = new IOException[1];
    Thread starter = new Thread(group, () -> {
      try {
        started[0] = startInGroup(httpPort, socketPort, chatPort);
      } catch (IOException e) {
        failed[0] = e;
      }
    }, "stubserver-start");
    starter.start();
    try {
      starter.join();
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
    if (failed[0] != null) {
      throw failed[0];
    }
    return started[0];
  }

  private static StubServer startInGroup(int httpPort, int socketPort, int chatPort) throws IOException {
    StubServer s = new StubServer(StubData.load());
    List<GatewayHandler> handlers = new ArrayList<>();
    for (String name : HANDLERS) {
      Object h = create("stubserver." + name, null);
      if (h != null) {
        handlers.add((GatewayHandler) h);
      }
    }
    s.gateway = new HttpGateway(s.data, handlers);
    s.httpPort = s.gateway.start(httpPort);
    s.socketService = create("stubserver.SocketService", s.data);
    if (s.socketService != null) {
      s.socketPort = startService(s.socketService, socketPort);
    }
    s.chatService = create("stubserver.ChatService", s.data);
    if (s.chatService != null) {
      s.chatPort = startService(s.chatService, chatPort);
    }
    HttpGateway.log(s.toString());
    return s;
  }

  private static Object create(String className, StubData data) {
    Class<?> c;
    try {
      c = Class.forName(className);
    } catch (ClassNotFoundException e) {
      return null;
    }
    try {
      return data == null
          ? c.getConstructor().newInstance()
          : c.getConstructor(StubData.class).newInstance(data);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create " + className, e);
    }
  }

  private static int startService(Object service, int port) throws IOException {
    try {
      return (Integer) service.getClass().getMethod("start", int.class).invoke(service, port);
    } catch (java.lang.reflect.InvocationTargetException e) {
      if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      }
      throw new IllegalStateException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void stopService(Object service) {
    if (service != null) {
      try {
        service.getClass().getMethod("stop").invoke(service);
      } catch (ReflectiveOperationException e) {
        // already down
      }
    }
  }

  /** Points this JVM's HTTP and HTTPS traffic (OkHttp follows the standard proxy properties) at the gateway. */
  public StubServer useAsProxy() {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(httpPort));
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", String.valueOf(httpPort));
    return this;
  }

  public void stop() {
    gateway.stop();
    stopService(socketService);
    stopService(chatService);
  }

  public StubData data() {
    return data;
  }

  public int httpPort() {
    return httpPort;
  }

  /** The socket service's port, -1 when that service isn't there. */
  public int socketPort() {
    return socketPort;
  }

  /** The chat service's port, -1 when that service isn't there. */
  public int chatPort() {
    return chatPort;
  }

  @Override
  public String toString() {
    return "http=" + httpPort + " socket=" + socketPort + " chat=" + chatPort;
  }

  public static void main(String[] args) throws Exception {
    int[] ports = new int[3];
    for (int i = 0; i < args.length && i < 3; i++) {
      ports[i] = Integer.parseInt(args[i]);
    }
    StubServer s = start(ports[0], ports[1], ports[2]);
    System.out.println("stubserver ready on 127.0.0.1: " + s);
    Thread.currentThread().join();
  }
}
