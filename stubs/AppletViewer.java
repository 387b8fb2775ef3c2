/*
 * Stand-in for a web browser's applet host, since no host that runs applets is served for JDK 17.
 * Run with Java's single-file source launch, after `mvn -B -q package -DskipTests`:
 *   java -cp target/classes stubs/AppletViewer.java fades.html
 * It reads the page's <applet> tag and <param> tags, runs the applet in a window as a browser did,
 * and prints "showDocument <url> <target>" where a browser would open that page.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer {
  static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
  static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

  /** Attribute names are matched without case, as browsers did. */
  static Map<String, String> attributes(String tagText) {
    Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    Matcher m = ATTRIBUTE.matcher(tagText);
    while (m.find()) {
      map.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
    }
    return map;
  }

  public static void main(String[] args) throws Exception {
    File page = new File(args[0]);
    URL documentBase = page.getAbsoluteFile().toURI().toURL();
    URL codeBase = new URL(documentBase, ".");
    Map<String, String> tag = null;
    Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    Matcher m = TAG.matcher(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
    while (m.find()) {
      Map<String, String> found = attributes(m.group(2));
      if (m.group(1).equalsIgnoreCase("param")) params.put(found.get("name"), found.get("value"));
      else if (tag == null) tag = found;
    }
    String code = tag.get("code").replaceFirst("\\.class$", "");
    Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();

    AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletViewer.class.getClassLoader(),
        new Class<?>[] {AppletContext.class}, (proxy, method, arguments) -> {
          // Only the two-argument showDocument is printed; the one-argument form prints nothing,
          // where a browser would open the page.
          if (method.getName().equals("showDocument") && arguments.length == 2) {
            System.out.println("showDocument " + arguments[0] + " " + arguments[1]);
          }
          return null;
        });
    applet.setStub(new AppletStub() {
      // Always active here, while a browser reports active only between start() and stop().
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return documentBase; }
      public URL getCodeBase() { return codeBase; }
      public String getParameter(String name) { return params.get(name); }
      public AppletContext getAppletContext() { return context; }
      public void appletResize(int width, int height) { }
    });

    Frame frame = new Frame(code);
    applet.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
    frame.add(applet);
    frame.pack();
    // Hidden until init() has run, so that paint() does not run first.
    applet.setVisible(false);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    frame.setVisible(true);
    applet.init();
    applet.setVisible(true);
    // Packed again for the window manager's real frame insets; the applet keeps its page size.
    frame.pack();
    applet.start();
  }
}
