/**
 * Routes each incoming frame to the subsystem for its command. dispatch skips two leading bytes,
 * then reads the command number, and AppUtils.moduleOf maps it to a module id. The case for that
 * id passes the command and the frame to one singleton handler, which reads the rest of the frame.
 * Modules 18, 22, 23 and any id without a case are read and then dropped. A handler exception is
 * caught here, logged with the module id and printed, so one bad frame does not stop the caller's
 * receive loop. The last command is kept in a static field that every dispatch shares.
 */
public final class PacketHandler
{
  /**
   * Created lazily on first request; the check is not synchronised.
   */
  private static PacketHandler instance = null;
  private static int commandType = 0;
  
  public static PacketHandler getInstance()
  {
    if (instance == null) {
      instance = new PacketHandler();
    }
    return instance;
  }
  
  public final void dispatch(DataBuffer frame)
  {
    // the two leading bytes are skipped
    frame.readByte();
    frame.readByte();
    commandType = frame.readInt();
    try
    {
      // Several module ids can share a handler, such as 6, 8 and 52, or 7, 15 and 21; that handler
      // tells them apart using the full command number.
      switch (AppUtils.moduleOf(commandType))
      {
      case 11: 
        ScreenManager.getInstance().overlay.handleMessage(commandType, frame);
        return;
      case 6:
      case 8:
      case 52: 
        PetMenuHandler.getInstance();PetMenuHandler.handleEvent(commandType, frame);
        return;
      case 20: 
        QueueScreen.getInstance().onNameReceived(commandType, frame);
        return;
      case 26: 
        MailManager.getInstance().handleMessage(commandType, frame);
        return;
      case 29: 
        Flags.getInstance().handleMessage(commandType, frame);
        return;
      case 2: 
        MessageHandler.getInstance();MessageHandler.handleMessage(commandType, frame);
        return;
      case 24: 
      case 33: 
        ConfigScene.getInstance().handleMessage(commandType, frame);
        return;
      case 38: 
        OptionsScene.getInstance().handleMessage(commandType, frame);
        return;
      case 0: 
        ConfigHandler.getInstance();ConfigHandler.handleMessage(commandType, frame);
        return;
      case 5: 
        GameInputHandler.getInstance().handleMessage(commandType, frame);
        return;
      case 18: 
      case 22: 
      case 23: 
        break;
      case 4: 
        BattleManager.getInstance().handlePacket(commandType, frame);
        return;
      case 37: 
      case 40: 
        RechargeController.getInstance().handleEvent(commandType, frame);
        return;
      case 1: 
      case 17: 
        Config.getInstance().handleMessage(commandType, frame);
        return;
      case 7: 
      case 15: 
      case 21: 
        InventoryController.getInstance().onServerPacket(commandType, frame);
        return;
      case 3: 
        WorldMap.getInstance().onMessage(commandType, frame);
        return;
      case 13: 
        DebugCommandHandler.getInstance();
        DebugCommandHandler.getInstance().handleMessage(commandType, frame);
        return;
      case 10: 
        MessagePanel.getInstance().handleMessage(commandType, frame);
        return;
      case 14: 
        EquipCommandHandler.getInstance().handleMessage(commandType, frame);
        return;
      case 25: 
        ClanActionHandler.getInstance().onRankChanged(commandType, frame);
        return;
      case 53: 
        ItemActionHandler.getInstance();
        return;
      case 54: 
        ItemDetailHandler.getInstance();
        ItemDetailHandler.handleMessage(commandType, frame);
        return;
      case 55: 
        CreditsScene.getInstance();
        return;
      }
    }
    catch (Exception e)
    {
      // Recomputes the module from the static commandType, which still holds the value read at the
      // start of this call.
      AppUtils.logDebug(new StringBuffer().append("getType(nCmd)=").append(AppUtils.moduleOf(commandType)).toString());
      e.printStackTrace();
    }
  }
}
