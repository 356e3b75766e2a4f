/**
 * Sends an SMS request off the UI thread. run builds the request through its owner and sends it.
 * It then switches the game to state 17, replaces any queued dialogs with one that reports success
 * or failure, and records "true" in DebugLog on success.
 */
final class SmsSendThread
  extends Thread
{
  private final SmsSender owner;
  private final int code;
  private final String address;
  private final String content;
  
  SmsSendThread(SmsSender owner, int code, String address, String content)
  {
    this.owner = owner;
    this.code = code;
    this.address = address;
    this.content = content;
  }
  
  public final void run()
  {
    DataBuffer request = this.owner.buildRequest(this.code, this.address, this.content);
    

    SmsSender.send(request, SmsSender.log, true);
    
    GameState.setState((byte)17);
    GameDialog.clearQueue();
    
    // SmsSender.success is read only after send returns, so the dialog shows the result of this
    // request.
    GameDialog.openDialog((byte)0, "温馨提示", SmsSender.success ? "命令已下发，请及时查收短信查看结果" : "发送失败", "确定", "", -1, -2);
    if (SmsSender.success) {
      DebugLog.setResult("true");
    }
  }
}
