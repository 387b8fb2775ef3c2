/*
 * An applet that cycles through semicolon-separated lines of text, fading each one out to the
 * background color and the next one in, and opens a linked page when clicked. init reads the
 * parameters, builds the font and an offscreen image, and caches the background's color parts.
 * start launches a thread whose run loop steps a blend percentage, recomputes currentColor and
 * asks for a repaint. paint draws the current line, centered, into the buffer and copies it to the
 * screen. currentIndex is shared: run advances it, paint wraps it, and mouseDown uses it to pick
 * the URL with the same position.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class FadesInOut2bURL extends Applet implements Runnable {

  /**
   * Both lists are filled in parameter order and matched by position only, so the Nth URL belongs
   * to the Nth text line.
   */
  Vector texts, urls;
  Thread animationThread;
  String stepsParam, delayParam, currentText, fontName, fontSizeParam,
         bgColorParam, textColorParam, stringColorParam;
  String target, author, email;
  Graphics bufferGraphics;
  Image buffer;
  Font font;
  Color currentColor, backgroundColor, textColor;
  FontMetrics fontMetrics;
  int textWidth, textCount, fontStyle, textX, baselineY;
  int bgRed, bgGreen, bgBlue, steps, width, height, currentIndex; 
  /**
   * stepSize is the number of blend percentage points per frame, and delay is the number of
   * milliseconds between frames.
   */
  int stepSize = 20, delay = 1, fontSize, urlCount, reserved1, reserved2;
  boolean enabled = true;
  
  public void init() {
    currentIndex = 0;
	 texts = new Vector(10,10);
	 urls = new Vector(10,10);
	 loadParameters();
    // Integer division: Steps 10 gives 10, while Steps 0 or above 100 gives 0 and falls back to 20.
    stepSize = steps == 0 ? 0 : 100 / steps;
    if (stepSize <= 0) stepSize = 20;
	 // This needs at least one token in texts, otherwise elementAt(0) throws.
	 currentText = (String)texts.elementAt(0);
	 setBackground(backgroundColor);
    width = size().width;
    height = size().height;
    font = new Font(fontName, fontStyle, fontSize);
    fontMetrics = getFontMetrics(font);
    textWidth = fontMetrics.stringWidth(currentText);
    // This centers the line height vertically, for example height 60, font height 28 and ascent 22
    // give a baseline of (60-28)/2+22 = 38.
    baselineY = (height - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent();
    textX = (width - textWidth) / 2;
    buffer = createImage(width, height);
    // Every frame is drawn here first, and the whole image is then copied in one call.
    bufferGraphics = buffer.getGraphics();
    bufferGraphics.setFont(font);
    // These are cached once, because blendTextColor reads them on every frame.
    bgRed = backgroundColor.getRed();
    bgGreen = backgroundColor.getGreen();
    bgBlue = backgroundColor.getBlue(); 
  }
  public void loadParameters() {
    currentText = getParameter("TextToDisplay");
    if (currentText == null) currentText = "String not defined;Questions to;contact@fades.example";
	 // textCount later bounds currentIndex when paint wraps it.
	 textCount = tokenizeInto(currentText, texts);
    currentText = getParameter("URLtoDisplay");
    if (currentText == null) currentText = "http://www.fades.example/applets/fades.html;http://www.fades.example/applets/fades.html;http://www.fades.example/applets/fades.html";
    urlCount = tokenizeInto(currentText, urls);
    stepsParam = getParameter("Steps");
    // A value that is not a number makes parseInt throw, and nothing here catches it.
    if (stepsParam == null) steps = 10; else steps = Integer.parseInt(stepsParam);
    delayParam = getParameter("Delay");
    if (delayParam == null) delay = 200; else delay = Integer.parseInt(delayParam);
	 target = getParameter("Target");
    if (target == null) target = "_blank";
	 fontSizeParam = getParameter("FontSize");
    if (fontSizeParam == null) fontSize = 24; else fontSize = Integer.parseInt(fontSizeParam);
    fontName = getParameter("FontName");
    if (fontName == null) fontName = "TimesRoman";
    String fontStyleParam = getParameter("FontStyle");               // The style is given by name,
    if (fontStyleParam == null)                                      // java.awt.Font needs the number.
        fontStyle = Font.BOLD;
    else if (fontStyleParam.equalsIgnoreCase("PLAIN") == true)
        fontStyle = Font.PLAIN;
    else if (fontStyleParam.equalsIgnoreCase("BOLD") == true)
        fontStyle = Font.BOLD;
    else if (fontStyleParam.equalsIgnoreCase("ITALIC") == true)
        fontStyle = Font.ITALIC;
    else if (fontStyleParam.equalsIgnoreCase("BOLDandITALIC") == true)
        fontStyle = Font.BOLD + Font.ITALIC;
    else
        fontStyle = Font.BOLD;
    bgColorParam = getParameter("bgCOLOR");                          //    If the bgCOLOR parameter is missing
    if (bgColorParam == null) backgroundColor = Color.white;         // or wrong, default to white background.
    else {
        backgroundColor = parseColor(bgColorParam);
        if (backgroundColor == null) backgroundColor = Color.white;
        }
    textColorParam = getParameter("textCOLOR");                      //    If the textCOLOR parameter is missing
    if (textColorParam == null) textColor = Color.black;         // or wrong, default to black text.
    else {
        textColor = parseColor(textColorParam);
        if (textColor == null) textColor = Color.black;
        }
    // Unless the Author and Email parameters match, the text shrinks to a one point font.
    author = getParameter ("Author");
    if (author == null || author.equals("Sample Author") == false) fontSize = 1;
    email = getParameter ("Email");
    if (email == null || email.equals("contact@fades.example") == false) fontSize = 1;
  }
  /**
   * Expects "red,green,blue" split at the first and last comma, each 0 to 255; returns null on bad
   * numbers, range or fewer than two commas.
   */
  public Color parseColor (String colorString) {
      int red, green, blue;
      try {
          // For "255, 128 ,0", the parts before the first comma, between the commas and after the
          // last comma give 255, 128 and 0. With only one comma, the middle substring has its end
          // before its start and throws.
          red = Integer.parseInt(colorString.substring(0, colorString.indexOf(",")).trim());
          green = Integer.parseInt(colorString.substring(colorString.indexOf(",")+1, colorString.lastIndexOf(",")).trim());
          blue = Integer.parseInt(colorString.substring(colorString.lastIndexOf(",")+1).trim());
          }
      catch (NumberFormatException | StringIndexOutOfBoundsException e) {
          System.out.println("can't convert to integer, Switching to default colors" + e);
          return null;
          }
      try {return(new Color(red,green,blue));  }                             // from 0 to 255, not 0-100%.
    	     catch (IllegalArgumentException e) {
          System.out.println("can't create new color, Switching to default colors" + e);
          return null;
      }
    }
  /**
   * This appends to v without clearing it and returns how many tokens were added. StringTokenizer
   * skips empty tokens, so "a; b;;c" adds a, b and c and returns 3.
   */
  public int tokenizeInto(String tokenstring, Vector v) {
    StringTokenizer st = new StringTokenizer(tokenstring, ";", false);
    int i = 0;
    String token;
    while (st.hasMoreTokens()) {
      token = st.nextToken().trim();
      v.addElement(token);
      i++;
    }
    return i;
  }
  public void start() {
    // The null check keeps one thread across repeated start calls, and stop clears the field so
    // that the next start creates a new thread.
    if (animationThread == null) {
      animationThread = new Thread(this);
      animationThread.start();
    }
  }
  public void stop() {
    if (animationThread != null) {
      animationThread.stop();
      animationThread = null;
    }
  }
  public void destroy() {
    bufferGraphics.dispose();
  }
  public void run() {
    while (true) {
      // With stepSize 20 the percentages are 0, 20, …, 100, which is six frames ending on pure
      // background. With stepSize 33 the last frame is 99, so the text never fully reaches the
      // background color.
      for (int i = 0; i <= 100; i += stepSize) {    // Fade OUT
        repaint();
        blendTextColor(i);
        try { Thread.sleep(delay); }
        catch (InterruptedException ie) { }
      }
		// The line changes at the most faded frame, and paint wraps the index back to 0 after the
		// last line.
		currentIndex++;
      for (int i = 100; i >= 0; i -= stepSize) {    // Fade IN
        repaint();
        blendTextColor(i);
        try { Thread.sleep(delay); }
        catch (InterruptedException ie) { }
      }
    }
  }
  /**
   * This interpolates linearly, where 0 gives textColor and 100 gives the background. For black
   * text on white at 40, each channel is 255*40/100 + 0 = 102.
   */
  public void blendTextColor(int percentbg) {    // Blends backcolor with textColor.
 	 int red = (bgRed - textColor.getRed()) * percentbg / 100 + textColor.getRed();
    int green = (bgGreen - textColor.getGreen()) * percentbg / 100 + textColor.getGreen();
    int blue = (bgBlue - textColor.getBlue()) * percentbg / 100 + textColor.getBlue();
    currentColor = new Color(red,green,blue);
  }
  public void paint(Graphics g) {
  bufferGraphics.setColor(backgroundColor);
  bufferGraphics.fillRect(0, 0, width, height);
  bufferGraphics.setColor(currentColor);
  // This wrap has to happen before elementAt, or the index would run past the end of texts.
  if (currentIndex > textCount - 1) currentIndex = 0;
  currentText = (String)texts.elementAt(currentIndex);
  // The width is measured for each line, so lines of different lengths are all centered.
  textWidth = fontMetrics.stringWidth(currentText);
  textX = (width - textWidth) / 2;
  bufferGraphics.drawString(currentText, textX, baselineY);
  g.drawImage(buffer, 0, 0, this);
}
  /**
   * The whole buffer is redrawn on every frame, so skipping the default clear avoids a blank flash
   * between frames.
   */
  public void update(Graphics g) { paint(g);	}
  public boolean mouseDown (Event evt, int x , int y) { 
  try {               // in case of malformed or missing url's, don't crash the browser.
  	// Because currentIndex is used, the link opened is the one for the line now showing or fading.
  	// If there are fewer URLs than lines, elementAt throws the caught index exception.
  	getAppletContext().showDocument(new URL((String)urls.elementAt(currentIndex)), target);
  	}
  catch (MalformedURLException | ArrayIndexOutOfBoundsException e) {
  	  	System.out.println("Wrong URL");
  	}
    // Returning true marks the click as handled.
    return true;
  }
}
