/*
 * Handles the OK and Back commands of a two-field text form. OK requires both the title and the
 * body to be non-empty. If either is empty, an error alert asks for input and then returns to the
 * form. Otherwise the text is copied into the in-game input and tooltip widgets and the game
 * canvas is shown again. Back detaches both commands and restores the full-screen canvas without
 * copying anything.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class PostCommandListener
  implements CommandListener
{
  private final Command okCommand;
  private final TextField titleField;
  private final TextField bodyField;
  private final Form form;
  private final InputField titleInput;
  private final Tooltip bodyTip;
  private final Command backCommand;
  
  PostCommandListener(PetMenuHandler menu, Command ok, TextField title, TextField body, Form editForm, InputField titleWidget, Tooltip bodyWidget, Command back)
  {
    okCommand = ok;
    titleField = title;
    bodyField = body;
    form = editForm;
    titleInput = titleWidget;
    bodyTip = bodyWidget;
    backCommand = back;
  }
  
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == okCommand)
    {
      if ((titleField.getString().equals("")) || (titleField.getString() == null) || (bodyField.getString().equals("")) || (bodyField.getString() == null))
      {
        Alert alert = new Alert(Palette.texts[9], "请您输入内容！", null, AlertType.ERROR);
        

        // The two-argument setCurrent shows the alert and then returns to the form, so the typed
        // text stays for correction.
        GameState.midlet.display.setCurrent(alert, form);
        return;
      }
      titleInput.setText(titleField.getString());
      bodyTip.setText(bodyField.getString());
      
      GameState.midlet.display.setCurrent(GameState.canvas);
    }
    else if (command == backCommand)
    {
      // Removing the commands keeps them from stacking up if the same form is shown again later.
      form.removeCommand(okCommand);
      form.removeCommand(backCommand);
      GameState.canvas.setFullScreenMode(true);
      GameState.midlet.display.setCurrent(GameState.canvas);
    }
  }
}
