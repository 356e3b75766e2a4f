/*
 * Handles the two commands of an install prompt form. One asks the platform to open the address
 * from RechargeController; the other removes both commands and returns the display to the game
 * canvas in full-screen mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

final class InstallPromptListener implements CommandListener {
   private final Command downloadCommand;
   private final Command exitCommand;
   private final Form form;

   InstallPromptListener(Command downloadCommand, Command exitCommand, Form form) {
      this.downloadCommand = downloadCommand;
      this.exitCommand = exitCommand;
      this.form = form;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.downloadCommand) {
         try {
            ((MIDlet)GameState.midlet).platformRequest(RechargeController.getBigPayAddress());
         } catch (Exception e) {
            return;
         }
      } else if(command == this.exitCommand) {
         this.form.removeCommand(this.downloadCommand);
         this.form.removeCommand(this.exitCommand);
         ((Canvas)GameState.canvas).setFullScreenMode(true);
         GameState.midlet.display.setCurrent(GameState.canvas);
      }

   }
}
