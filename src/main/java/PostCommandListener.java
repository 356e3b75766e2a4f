import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class PostCommandListener
  implements CommandListener
{
  private final Command okCommand;
  private final TextField nameField;
  private final TextField valueField;
  private final Form form;
  private final InputField store;
  private final Tooltip saver;
  private final Command backCommand;
  
  PostCommandListener(PetMenuHandler menu, Command ok, TextField name, TextField val, Form frm, InputField st, Tooltip sv, Command back)
  {
    okCommand = ok;
    nameField = name;
    valueField = val;
    form = frm;
    store = st;
    saver = sv;
    backCommand = back;
  }
  
  public final void commandAction(Command cmd, Displayable disp)
  {
    if (cmd == okCommand)
    {
      if ((nameField.getString().equals("")) || (nameField.getString() == null) || (valueField.getString().equals("")) || (valueField.getString() == null))
      {
        Alert alert = new Alert(Palette.texts[9], "请您输入内容！", null, AlertType.ERROR);
        

        GameState.midlet.display.setCurrent(alert, form);
        return;
      }
      store.setText(nameField.getString());
      saver.setText(valueField.getString());
      
      GameState.midlet.display.setCurrent(GameState.canvas);
    }
    else if (cmd == backCommand)
    {
      form.removeCommand(okCommand);
      form.removeCommand(backCommand);
      ((Canvas) GameState.canvas).setFullScreenMode(true);
      GameState.midlet.display.setCurrent(GameState.canvas);
    }
  }
}
