/*
 * Tests drive a FadesInOut2bURL applet inside an AWT Frame, with one dynamic proxy serving as both
 * its stub and its context. Page parameters come from a map, and showDocument calls are recorded
 * instead of opening pages. Each test fills params, then calls load, which installs the stub,
 * sizes and packs the applet, hides it and runs init. tearDown stops the applet and disposes the
 * frame. An anonymous subclass logs every percentage passed to blendTextColor, so the fade
 * sequence can be checked step by step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

@SuppressWarnings("removal")
public class FadesInOut2bURLTest {
  /**
   * Lookups are live, so a put after load still reaches a later loadParameters call, as the font
   * style test relies on; keys also carry over between load calls within one test.
   */
  final Map<String, String> params = new HashMap<>();
  /**
   * Each entry is the showDocument argument array: index 0 is the URL and index 1 is the target.
   */
  final List<Object[]> shown = new ArrayList<>();
  /** The percentages that the fade loop asks for, in order. */
  final List<Integer> blends = new Vector<>();
  /**
   * Calling super keeps the applet's own colour computation while the percentage is logged; the
   * animation thread appends while the test thread reads, hence the synchronized Vector.
   */
  final FadesInOut2bURL applet = new FadesInOut2bURL() {
    public void blendTextColor(int percentbg) {
      blends.add(percentbg);
      super.blendTextColor(percentbg);
    }
  };
  final Frame frame = new Frame();

  void load(String... namesAndValues) {
    // Arguments come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
    // the last name.
    for (int i = 0; i < namesAndValues.length; i += 2) params.put(namesAndValues[i], namesAndValues[i + 1]);
    // The page's browser: the applet's stub, and its context that records showDocument.
    Object browser = Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getParameter": return params.get(args[0]);
            // Returning the proxy itself makes the context the same object, so showDocument
            // reaches the recorder below.
            case "getAppletContext": return proxy;
            case "showDocument": shown.add(args); return null;
            default: return null;
          }
        });
    applet.setStub((AppletStub) browser);
    applet.setPreferredSize(new Dimension(300, 50));
    frame.add(applet);
    frame.pack();
    // Hidden, as a page hides it until init() has run, so that no paint comes first.
    applet.setVisible(false);
    applet.init();
  }

  @After
  public void tearDown() {
    // Stopping before dispose lets the animation thread end rather than outlive the frame.
    applet.stop();
    frame.dispose();
  }

  // Fading texts

  void loadWhiteOnBlack(String... more) {
    params.put("TextToDisplay", "One;Two");
    params.put("bgCOLOR", "0,0,0");
    params.put("textCOLOR", "255,255,255");
    load(more);
  }

  @Test
  public void startFadesOutAndInByStepsAndStopEndsTheThread() throws Exception {
    loadWhiteOnBlack("Steps", "20", "Delay", "1");
    applet.start();
    Thread thread = applet.animationThread;
    long end = System.currentTimeMillis() + 5000;
    while (blends.size() < 42 && System.currentTimeMillis() < end) Thread.sleep(10);
    applet.stop();
    thread.join(2000);
    assertFalse(thread.isAlive());
    // By the time one full fade out and in is logged, the applet has moved past its first text.
    assertTrue(applet.currentIndex > 0);
    List<Integer> fade = new ArrayList<>();
    for (int i = 0; i <= 100; i += 5) fade.add(i);
    for (int i = 100; i >= 0; i -= 5) fade.add(i);
    assertEquals(fade, blends.subList(0, 42));
  }

  @Test
  public void blendTextColorGoesFromTextToBackground() {
    loadWhiteOnBlack();
    applet.blendTextColor(0);
    assertEquals(Color.white, applet.currentColor);
    applet.blendTextColor(100);
    assertEquals(Color.black, applet.currentColor);
    // The difference is truncated toward zero: 255 + (0 - 255) * 50 / 100 = 255 - 127.
    applet.blendTextColor(50);
    assertEquals(new Color(128, 128, 128), applet.currentColor);
  }

  @Test
  public void paintDrawsTheCurrentTextOverTheBackgroundAndWraps() {
    loadWhiteOnBlack();
    applet.blendTextColor(0);
    // Index 2 is past both texts, so paint wraps it back to 0 and draws "One".
    applet.currentIndex = 2;
    BufferedImage screen = new BufferedImage(300, 50, BufferedImage.TYPE_INT_RGB);
    applet.paint(screen.getGraphics());
    assertEquals(0, applet.currentIndex);
    assertEquals("One", applet.currentText);
    int text = 0;
    // With blend 0 the text is pure white on a pure black background, so every pixel must be one
    // of the two colours.
    for (int rgb : screen.getRGB(0, 0, 300, 50, null, 0, 300)) {
      if (rgb == 0xffffffff) text++;
      else assertEquals(0xff000000, rgb);
    }
    assertTrue(text > 0);
  }

  // Page parameters and defaults

  @Test
  public void withoutParametersTheDefaultsHold() {
    load();
    // Each of the three default texts is paired with the same default URL.
    assertEquals(Arrays.asList("String not defined", "Questions to", "contact@fades.example"), applet.texts);
    assertEquals(Collections.nCopies(3, "http://www.fades.example/applets/fades.html"), applet.urls);
    assertEquals(10, applet.stepSize);
    assertEquals(200, applet.delay);
    assertEquals("_blank", applet.target);
    assertEquals("TimesRoman", applet.fontName);
    assertEquals(Font.BOLD, applet.fontStyle);
    assertEquals(Color.white, applet.backgroundColor);
    assertEquals(Color.black, applet.textColor);
  }

  @Test
  public void fontStyleNamesMatchWithoutCase() {
    load();
    String[] names = {"italic", "BOLDandITALIC", "Plain", "underlined"};
    // A name that matches none of the styles falls back to bold.
    int[] styles = {Font.ITALIC, Font.BOLD + Font.ITALIC, Font.PLAIN, Font.BOLD};
    for (int i = 0; i < names.length; i++) {
      params.put("FontStyle", names[i]);
      applet.loadParameters();
      assertEquals(names[i], styles[i], applet.fontStyle);
    }
  }

  @Test
  public void stepsOf0OrAbove100FallBackToStepSize20() {
    // The same applet is loaded twice, so init runs again with the changed value.
    load("Steps", "0");
    assertEquals(20, applet.stepSize);
    load("Steps", "150");
    assertEquals(20, applet.stepSize);
  }

  @Test
  public void parseColorRejectsBadNumbersAndRange() {
    // Both malformed colours leave the defaults in place. Spaces around the numbers are trimmed,
    // and a component above 255 yields null.
    load("bgCOLOR", "a,b,c", "textCOLOR", "#ffffff");
    assertEquals(Color.white, applet.backgroundColor);
    assertEquals(Color.black, applet.textColor);
    assertEquals(new Color(10, 20, 30), applet.parseColor("10, 20 ,30"));
    assertNull(applet.parseColor("300,0,0"));
  }

  @Test
  public void tokenizeIntoSkipsEmptyPiecesAndAppends() {
    load();
    Vector<Object> v = new Vector<>(Arrays.asList("x"));
    // The return value counts only the pieces added, 2 and not the vector's size of 3; empty
    // pieces are skipped and spaces trimmed.
    assertEquals(2, applet.tokenizeInto(";A;; B ;", v));
    assertEquals(Arrays.asList("x", "A", "B"), v);
  }

  // Click

  @Test
  public void clickOpensTheUrlOfTheTextOnScreenInTheTarget() throws Exception {
    load("TextToDisplay", "One;Two", "URLtoDisplay", "http://one.example/;http://two.example/", "Target", "main");
    applet.currentIndex = 1;
    // A press at (5, 5) reaches the applet's legacy mouseDown; index 1 selects the second URL.
    applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
    assertEquals(1, shown.size());
    assertEquals(new URL("http://two.example/"), shown.get(0)[0]);
    assertEquals("main", shown.get(0)[1]);
  }

  @Test
  public void aMalformedUrlOpensNothing() {
    load("TextToDisplay", "One", "URLtoDisplay", "no url");
    // The click is still reported as handled even though the URL cannot be parsed, and a null
    // event is accepted.
    assertTrue(applet.mouseDown(null, 5, 5));
    assertTrue(shown.isEmpty());
  }

  // Licence check

  @Test
  public void withoutAMatchingAuthorAndEmailTheFontIsOnePoint() {
    // FontSize 30 has no effect without a matching Author and Email; a pair that does not match
    // also leaves the size at 1.
    load("FontSize", "30");
    assertEquals(1, applet.fontSize);
    assertEquals(1, applet.font.getSize());
    load("Author", "Someone", "Email", "someone@one.example");
    assertEquals(1, applet.fontSize);
    assertEquals(1, applet.font.getSize());
  }
}
