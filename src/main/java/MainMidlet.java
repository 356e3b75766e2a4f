/*
 * Runs the game's lifecycle: startApp builds the GameState screen on the first call only and
 * reuses it on later resumes, calling start and showing it each time. pauseApp forwards to
 * GameState. Any exception during start-up is shown as an error Alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet
  extends MIDlet
{
  public Display display = null;
  private GameState mainScreen = null;
  
  protected void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }
  
  public void pauseApp()
  {
    GameState.pause();
  }
  
  public void startApp()
  {
    display = Display.getDisplay(this);
    try
    {
      if (mainScreen == null) {
        mainScreen = new GameState(this);
      }
      mainScreen.start();
      display.setCurrent(mainScreen);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      display.setCurrent(new Alert(null, e.toString(), null, AlertType.ERROR));
    }
  }
}
