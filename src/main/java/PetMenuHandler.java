/*
 * A singleton that routes input for several game screens, choosing behaviour by the current
 * screen's menu id. onCommand handles two kinds of input: a changed widget (dirty, index -1) or a
 * popup entry whose text is parsed as a command code. onAction handles the screen's own action,
 * mostly gated on GameState flags. handleEvent applies incoming server codes. Most results leave
 * as a Packet queued on NetworkClient followed by setBusy(true), or as a loaded .ui screen, a
 * GameDialog or an LCDUI Form. Per-instance fields carry state between calls: the selected slot,
 * the post page and topic, and the draft post. Static arrays hold three chat presets.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PetMenuHandler {
  /**
   * Created on the first getInstance call; reset() drops it so the next call builds fresh instance
   * fields, while the static preset arrays and itemCount keep their values.
   */
  private static PetMenuHandler instance = null;
  /**
   * One-based page of the post list. loadPostList overwrites it from reply row 4, and onAction on
   * 393250 steps it with wrap-around before requesting the page.
   */
  public short pageNumber = 1;
  /**
   * Number of posts on the current list page, taken from reply row 8 by loadPostList and used as
   * its loop bound.
   */
  public static int itemCount = 8;
  /**
   * Set from the selected entry's code on screen 393251 just before Config.requestTopic is called.
   */
  public int topicId = 0;
  /**
   * Draft post title and body, read from screen items 4 and 6 on screens 393252/393253 before
   * postTopic or postReply is called.
   */
  public String title = "";
  public String content = "";
  /**
   * Baseline option for screen 393254's sibling 524290: onAction records the first value, and
   * onCommand sends 524306 only when the list no longer checks this value.
   */
  private byte selectedOption = 0;
  /**
   * Item index of the TextItem whose text is used as the pet name in the rest and release dialogs.
   */
  private byte petSlotIndex = 5;
  /**
   * Compared with the current battle target's id on screen 393230; a mismatch closes the screen.
   */
  public int expectedViewId = 0;
  // Screen ids of the feature tabs, indexed by the selected tab
  private int[] commandCodes = {0x60001, 0x60002, 0x60003, 0x60006, 0x60007};
  /**
   * Indexed by showHelp's argument minus 4. showHelp is called with 4 to 8, so all five entries
   * are reachable.
   */
  private String[] helpTexts = {
    "降低怪物的同步频率可以节省较多流量，可能会使您感觉周围的怪有些缓慢",
    "关闭人物换装可以节省较多流量",
    "关闭其他玩家的特效发送，可以节省较多的流量，但同时有可能您就不清楚其他人",
    "减少同屏显示的人数可以节省较多流量",
    "更改流量设置需要重新启动游戏"
  };
  /**
   * -1 until a ProgressBarItem is picked on screen 393233. Afterwards it holds that bar's
   * position, which the 393240 packet sends as a byte.
   */
  private byte selectedId = -1;
  /**
   * Three chat presets, indexed by the flags value (0 to 2) that openChatSave gives each TextItem.
   * presetIds holds the icon frame for each bar.
   */
  static String[] presetMessages = new String[3];
  static byte[] presetTypes = new byte[3];
  static final short[] presetIds = new short[]{50, 51, 52};
  /**
   * Draft text, slot and channel reopened by onAction on 393461 after an "#index" emote tag is
   * appended.
   */
  String presetDraft = "";
  int presetSlot = 0;
  int presetChannel = 0;
  public static PetMenuHandler getInstance() {
    if (instance == null)
      instance = new PetMenuHandler();

    return instance;
  }
  public static void reset() {
    instance = null;
  }
  /** The soul stone slot chosen on 393233 (嵌入 sends it with the bag slot, 393234): getSelectedId under its caller's name. */
  public final byte getSelectedIndex() {
    return this.selectedId;
  }

  /**
   * The first branch runs only for a widget that is dirty and has index -1; it handles value
   * changes. Otherwise, when flag 196608 is set, index selects an entry of widget.popup, and that
   * entry's text is parsed into a command code.
   */
  public final void onCommand(Widget widget, byte index) {
    if (GameState.currentScreen == null)
      return;

    Packet packet;
    if (widget.dirty && index == -1) {
      if (GameState.currentScreen == null)
        return;

      switch (GameState.currentScreen.getMenuId()) {
        case 393233:
          // Before building the popup, the bar's position is stored in selectedId, so a later 查看
          // (393240) sends the slot that was picked here.
          if (widget instanceof ProgressBarItem && GameState.hasFlag(196608)) {
            ProgressBarItem bar = (ProgressBarItem)widget;
            switch (GameState.currentScreen.getMenuId()) {
              case 393233:
                byte position = bar.position;
                this.selectedId = position;
                MenuBuilder menu = new MenuBuilder((byte)0, bar);
                // Every path ends with 查看 and 帮助 added exactly once. Only a bar with colorMode 0
                // and mode 1 gets extra entries: 嵌入 when fillState is -1, otherwise 替换 and 拆除. For
                // example, an empty slot (fillState -1) gets 嵌入, 查看, 帮助.
                if (bar.colorMode == 0) {
                  if (bar.mode != 1) {
                    menu.addEntry("查看", 393240, 2);
                    menu.addEntry("帮助", 393460, 2);
                    // This break leaves only the inner switch; control then reaches the outer
                    // break and the method returns.
                    break;
                  }

                  if (bar.fillState == -1) {
                    menu.addEntry("嵌入", 393457, 2);
                  } else {
                    menu.addEntry("替换", 393457, 2);
                    menu.addEntry("拆除", 393239, 2);
                  }
                }

                menu.addEntry("查看", 393240, 2);
                menu.addEntry("帮助", 393460, 2);
                return;
              default:
                return;
            }
          }
          break;
        case 393248:
          OptionList option;
          // Items 3 to 9 of this screen are OptionLists. Item 3 is the master level, and changing
          // it enables or disables items 4 to 9 through updateToggles. Item 4 has no handler here.
          if ((option = (OptionList)widget) == GameState.currentScreen.getItems().elementAt(3)) {
            GameState.setLevelA(option.selectedIndex);
            // With limit 3, choosing index 0, 1 or 2 makes items 4 to 9 unfocusable; index 3 or
            // higher makes them focusable again.
            updateToggles(option, 9, 3);
            return;
          }

          if (option != GameState.currentScreen.getItems().elementAt(4)) {
            if (option == GameState.currentScreen.getItems().elementAt(5)) {
              GameState.levelB = option.selectedIndex;
              return;
            }

            if (option == GameState.currentScreen.getItems().elementAt(6)) {
              GameState.levelC = option.selectedIndex;
              return;
            }

            if (option == GameState.currentScreen.getItems().elementAt(7)) {
              GameState.levelD = option.selectedIndex;
              return;
            }

            if (option == GameState.currentScreen.getItems().elementAt(8)) {
              GameState.levelE = option.selectedIndex;
              return;
            }

            if (option == GameState.currentScreen.getItems().elementAt(9)) {
              GameState.levelF = option.selectedIndex;
              return;
            }
          }
          break;
        case 393254:
          // Same pattern for the network screen. Item 3 toggles items 4 to 7 with limit 2, and
          // each change shows the matching help line: item 3 shows helpTexts[4], items 4 to 7 show
          // helpTexts[0] to helpTexts[3].
          if ((option = (OptionList)widget) == GameState.currentScreen.getItems().elementAt(3)) {
            GameState.setNetA(option.selectedIndex);
            updateToggles(option, 7, 2);
            showHelp((byte)8);
            return;
          }

          if (option == GameState.currentScreen.getItems().elementAt(4)) {
            GameState.netB = option.selectedIndex;
            showHelp((byte)4);
            return;
          }

          if (option == GameState.currentScreen.getItems().elementAt(5)) {
            GameState.netC = option.selectedIndex;
            showHelp((byte)5);
            return;
          }

          if (option == GameState.currentScreen.getItems().elementAt(6)) {
            GameState.netD = option.selectedIndex;
            showHelp((byte)6);
            return;
          }

          if (option == GameState.currentScreen.getItems().elementAt(7)) {
            GameState.netE = option.selectedIndex;
            showHelp((byte)7);
            return;
          }
          break;
        case 393459:
          TextItem item = (TextItem)widget;
          Tooltip tooltip;
          (tooltip = (Tooltip)GameState.currentScreen.getItems().elementAt(9)).setText(presetMessages[item.getFlags()]);
          return;
        case 524290:
          // A packet goes out only when the selection moves away from the remembered option, and
          // the new index then becomes the baseline.
          if (!(option = (OptionList)widget).isChecked(this.selectedOption)) {
            this.selectedOption = option.selectedIndex;
            (packet = new Packet(524306)).writeByte(option.selectedIndex);
            NetworkClient.getInstance().enqueueMessage(packet);
          }
          break;
      }
      return;
    }

    if (GameState.hasFlag(196608)) {
      // Menu entries hold their command code as text
      StringBuffer buffer = new StringBuffer("");
      int code;
      // The parsed value must fit in an int. A non-numeric entry makes Long.parseLong throw
      // NumberFormatException.
      switch (code = (int)Long.parseLong(buffer.append(widget.popup.entries.elementAt(index)).toString())) {
        case 393236:
          // Three ids are registered as pending before the request, and requestedTab is set to 2,
          // which keeps tryOpenFeature from sending another tab request while this one is
          // outstanding.
          NetworkClient.getInstance().setPendingIds(new int[]{1572865, 2162784, 393236});
          GameState.requestedTab = 2;
          GameState.setBusy(true);
          return;
        case 393237:
        case 1572866:
          // The selected entry's code is sent only when an ItemListPanel has focus; otherwise
          // nothing is sent.
          if (GameState.currentScreen.focusWidget instanceof ItemListPanel) {
            ItemListPanel list = (ItemListPanel)GameState.currentScreen.focusWidget;
            (packet = new Packet(code)).writeInt(list.getSelectedCode());
            NetworkClient.getInstance().enqueueMessage(packet);
            GameState.setBusy(true);
            return;
          }
          break;
        case 393238:
          packet = new Packet(code);
          NetworkClient.getInstance().enqueueMessage(packet);
          GameState.setBusy(true);
          return;
        case 393239:
          // The dialog carries 393239 as its confirm code, so the removal itself is sent only
          // after the player confirms.
          GameDialog.openDialog((byte)0, "温馨提示", "您是否确定拆除该位置的元神石", "确定", "返回", 393239, -1);
          return;
        case 393240:
          (packet = new Packet(code)).writeByte(this.selectedId);
          NetworkClient.getInstance().enqueueMessage(packet);
          GameState.setBusy(true);
          return;
        case 393251:
          // The topic id is taken from the list at item 4 and stored on the instance before
          // requestTopic is called.
          this.topicId = ((ItemListPanel)GameState.currentScreen.getItems().elementAt(4)).getSelectedCode();
          Config.getInstance().requestTopic();
          return;
        case 393253:
          GameState.loadUi("/ui/postSend.ui");
          // Tagging the new screen 393253 routes its confirm in onAction to postTopic rather than
          // postReply.
          GameState.currentScreen.setMenuId(393253);
          break;
        case 393457:
          InventoryController.getInstance().switchMode((byte)28);
          break;
        case 393460:
          // The generic help layout is reused: item 0 receives the title and item 3 the body text.
          GameState.loadUi("/ui/133.ui");
          GameState.currentScreen.setMenuId(393460);
          MenuItem helpTitle = (MenuItem)GameState.currentScreen.getItems().elementAt(0);
          helpTitle.title = "帮助说明";
          Tooltip helpText;
          (helpText = (Tooltip)GameState.currentScreen.getItems().elementAt(3)).setText("先天的激活需要先达到下一阶所需要的等级，才能够继续累积修为。然后再将修为提高到当前所需就可以晋升等阶。修为的递增由任务等条件提供。");
          return;
        case 524293:
          GameDialog.openDialog((byte)0, "温馨提示", "选择背包中的宠物粮食喂养宠物", "确定", "取消", code, -1);
          return;
        case 524294:
          // The pet name is embedded between $ marks in the dialog text, and the dialog carries
          // this code as its confirm action.
          String name = ((TextItem)GameState.currentScreen.getItems().elementAt(this.petSlotIndex)).getText();
          GameDialog.openDialog((byte)0, "温馨提示", new StringBuffer().append("让宠物休息会降低10点快乐度，您确定让$").append(name).append("$休息吗？").toString(), "确定", "取消", code, -1);
          return;
        case 524296:
          name = ((TextItem)GameState.currentScreen.getItems().elementAt(this.petSlotIndex)).getText();
          GameDialog.openDialog((byte)0, "温馨提示", new StringBuffer().append("您确定要将宠物$").append(name).append("$放生吗？放生的宠物将$不能被找回$。").toString(), "确定", "取消", code, -1);
          return;
        case 524311:
          GameState.loadUi("/ui/133.ui");
          GameState.currentScreen.setMenuId(524311);
          helpTitle = (MenuItem)GameState.currentScreen.getItems().elementAt(0);
          helpTitle.title = "帮助说明";
          (helpText = (Tooltip)GameState.currentScreen.getItems().elementAt(3)).setText("&宠物技能：&\n  宠物可以获得多个普通技能和一个灵魂技能，普通技能由宠物自动释放。灵魂技能需要玩家手动释放，在按键设置中的宠物技能设置好后，就可以通过它来进行使用了。宠物的技能可以通过技能道具书来习得各种各个等级的技能。\n&宠物成长：&\n  宠物的成长决定了宠物未来的攻击等属性。\n&宠物的使用：&\n  使用宝宝袋可以将宠物召唤出来，但是同一时间内只能有一只宠物战斗。在菜单中选择休息可以将宠物还原成宝宝袋中，菜单中的放生是指将宠物遗弃，与物品中的丢弃有同样的作用，请慎重使用，否则你将永远地失去它。");
          break;
      }
    }
  }

  /**
   * Walks items 4 to last inclusive. Each becomes focusable only when option.selectedIndex is at
   * least limit, and each is marked dirty so it is redrawn or reprocessed.
   */
  private static void updateToggles(OptionList option, int last, int limit)
  {
    for (int index = 4; index <= last; index++) {
      Widget widget = (Widget)GameState.currentScreen.getItems().elementAt(index);
      if (option.selectedIndex < limit)
        widget.setFocusable(false);
      else {
        widget.setFocusable(true);
      }
      widget.dirty = true;
    }
  }

  /**
   * The help tooltip sits at item 8 of the network screen. An index below 4 or above 8 would fall
   * outside helpTexts.
   */
  private void showHelp(byte index)
  {
    Tooltip tooltip = (Tooltip)GameState.currentScreen.getItems().elementAt(8);
    tooltip.setText(this.helpTexts[(index - 4)]);
  }

  public static void handleEvent(int code, DataBuffer buffer) {
    switch (code) {
    // The id is always read. Objects are scanned from the last to the first, and only the first
    // match has its follower's action state set to 2; when no object matches, the event is
    // ignored.
    case -2146959339:
      int id = buffer.readInt();
      for (int i = BattleManager.getInstance().previousObjects.length - 1; i >= 0; i--) {
        Actor entity = BattleManager.getInstance().previousObjects[i];
        if (entity.getId() != id) {
          continue;
        }
        ((Character)entity).follower.setActionState((byte)2);

        return;
      }

      return;
    case -2146959338:
      // One entry is removed from the grid at item 11 before the status byte is read. Only status
      // 0 carries a further UTF string, which is written into item 9 of the first panel page.
      Vector items = GameState.currentScreen.getItems();
      InventoryGrid grid = (InventoryGrid)items.elementAt(11);
      SlotTable slots = grid.items;
      InventoryController.getInstance().removeOne(slots);
      switch (buffer.readByte()) {
      case 0:
        String text = buffer.readUTF();
        PanelScreen panel = (PanelScreen)GameState.panelPages.elementAt(0);
        TextItem item = (TextItem)panel.getItems().elementAt(9);
        item.setText(text);

        return;
      }
    }
  }

  public final byte getSelectedId()
  {
    return this.selectedId;
  }

  /**
   * Entries whose subtext is "0" get no popup. Otherwise 查看 and 使用 carry codes 1572866 and 393237,
   * which onCommand handles in its shared case.
   */
  public static void handleListSelect(ItemListPanel list) {
    switch (GameState.currentScreen.getMenuId()) {
      case 393236:
        if (!"0".equals(list.getSelectedSubtext())) {
          MenuBuilder menu = new MenuBuilder((byte)0, list);
          menu.addEntry("查看", 1572866, 2);
          menu.addEntry("使用", 393237, 3);
        }
        break;
    }
  }

  public final void onAction() {
    if (GameState.currentScreen == null) {
      return;
    }
    int targetId;
    switch (GameState.currentScreen.getMenuId()) {
    case 393217:
      // Screens 393217 to 393223 each correspond to a tab kind, 0 to 4. Screen 393217 keeps its
      // OptionBar at item 11; the others keep it at item 4.
      tryOpenFeature((byte)0, (byte)11);
      if (GameState.hasFlag(196608)) {
        MenuItem menuItem = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
        // The upgrade confirmation opens only when the first field of item 2 has text.
        if (!"".equals(menuItem.fields[0].getText())) {
          GameDialog.openDialog((byte)0, "温馨提示", "您的是否需要消耗经验，确定人物升级？", "确定", "取消", 262172, -1);
        }
      }

      return;
    case 393218:
      tryOpenFeature((byte)1, (byte)4);

      return;
    case 393219:
      tryOpenFeature((byte)2, (byte)4);

      return;
    case 393222:
      tryOpenFeature((byte)3, (byte)4);

      return;
    case 393223:
      tryOpenFeature((byte)4, (byte)4);

      return;
    case 393230:
      // The viewed player must still be the current target; otherwise the view closes with a
      // message.
      targetId = BattleManager.getInstance().currentTarget.getId();

      if (targetId != this.expectedViewId) {
        MessagePanel.showMessage("您查看的玩家已经离开您的视线", null);
        GameState.closeScreen();

        return;
      }

      if (GameState.currentScreen.focusWidget instanceof ProgressBarItem)
      {
        if (PlayerCharacter.getInstance().isOutOfRange(BattleManager.getInstance().currentTarget)) {
          if (GameState.currentScreen != null)
            GameState.closeScreen();
          return;
        }

        ProgressBarItem slot = (ProgressBarItem)GameState.currentScreen.focusWidget;
        if (slot.image != null) {
          AppUtils.updateFieldText("查看", (byte)0);
          if (GameState.hasFlag(196608))
          {
            byte slotIndex;
            // Finds the focused widget's position among the screen items and sends it as the slot
            // byte, together with the target id.
            for (slotIndex = 0; slotIndex < GameState.currentScreen.getItems().size(); slotIndex = (byte)(slotIndex + 1)) {
              if (GameState.currentScreen.focusWidget == GameState.currentScreen.getItems().elementAt(slotIndex)) {
                break;
              }
            }

            Packet packet = new Packet(393231);
            packet.writeInt(targetId);
            packet.writeByte(slotIndex);
            NetworkClient.getInstance().enqueueMessage(packet);
            MenuBuilder.closeMenu();
            GameState.setBusy(true);
          }

        }
        else
        {
          AppUtils.updateFieldText("", (byte)0);
        }
      } else {
        AppUtils.updateFieldText("", (byte)0);
      }

      return;
    case 393233:
      // Marking the focused bar dirty is what onCommand's first branch tests, so the slot popup is
      // built there.
      if ((GameState.currentScreen.focusWidget instanceof ProgressBarItem) && !GameState.currentScreen.focusWidget.dirty)
      {
        GameState.currentScreen.focusWidget.dirty = true;
      }
      return;
    case 393235:
      AppUtils.updateFieldText("帮助", (byte)0);
      if (GameState.hasFlag(196608)) {
        MenuBuilder.closeMenu();
        GameState.loadUi("/ui/133.ui");
        // The help screen gets menu id 262197 rather than this screen's id.
        GameState.currentScreen.setMenuId(262197);
        MenuItem helpTitle = (MenuItem)GameState.currentScreen.getItems().elementAt(0);
        helpTitle.title = "帮助说明";
        Tooltip tooltip;
        (tooltip = (Tooltip)GameState.currentScreen.getItems().elementAt(3)).setText("你可以通过完成任务、成就、活动等手段来获得威望，威望每周会有递减，请注意积累。民意值除了获得威望，消失威望同样可以增加民意值。");
      }
      return;
    case 393236:
      if (GameState.currentScreen.focusWidget instanceof OptionBar) {
        AppUtils.updateFieldText("", (byte)0);
        return;
      }
      ItemListPanel list;
      if ((GameState.currentScreen.focusWidget instanceof ItemListPanel)) {
        // The list is always read from item 5, whichever ItemListPanel has focus. A subtext of "0"
        // removes its popup and sets the label to 查看 instead of 操作.
        list = (ItemListPanel)GameState.currentScreen.getItems().elementAt(5);
        if ("0".equals(list.getSelectedSubtext())) {
          list.popup = null;
          AppUtils.updateFieldText("查看", (byte)0);
        } else {
          AppUtils.updateFieldText("操作", (byte)0);
        }

        if (GameState.hasFlag(196608)) {
          MenuBuilder.closeMenu();
          Packet packet = new Packet(1572866);

          packet.writeInt(list.getSelectedCode());
          NetworkClient.getInstance().enqueueMessage(packet);
          GameState.setBusy(true);
        }
      }
      return;
    case 393248:
      OptionList levelList = (OptionList)GameState.currentScreen.getItems().elementAt(3);
      // On the first pass the list is not yet dirty, so it is synced to the stored levelA and the
      // toggles are applied once.
      if (!levelList.dirty) {
        levelList.dirty = true;
        levelList.setSelected(GameState.levelA);
        GameState.setLevelA(GameState.levelA);
        updateToggles(levelList, 9, 3);
      }

      if (GameState.hasFlag(196608)) {
        GameState.closeScreen();
        // Saves seven shorts in the order levelBase, levelA to levelF, under a key of "showsetup"
        // plus the player id.
        AppUtils.saveShorts(new short[] { 
          GameState.levelBase, (short)GameState.levelA, (short)GameState.levelB, (short)GameState.levelC, (short)GameState.levelD, 
          (short)GameState.levelE, (short)GameState.levelF }, 
          new StringBuffer().append("showsetup").append(PlayerCharacter.getInstance().getId()).toString());
      }
      return;
    case 393250:
      list = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
      if (list.items.isEmpty()) {
        list.popup = null;
        AppUtils.updateFieldText("", (byte)0);
      }

      // Paging wraps around. For example, with total 5, going back from page 1 gives 0 and wraps
      // to 5, and going forward from page 5 gives 6 and wraps to 1.
      if (GameState.hasFlag(16384)) {
        this.pageNumber = (short)(this.pageNumber - 1);
        if (this.pageNumber <= 0) {
          this.pageNumber = ((MenuItem)GameState.currentScreen.getItems().elementAt(2)).total;
        }
        Config.getInstance().requestPageList();
      } else if (GameState.hasFlag(32768)) {
        this.pageNumber = (short)(this.pageNumber + 1);
        MenuItem pageItem = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
        if (this.pageNumber > pageItem.total) {
          this.pageNumber = 1;
        }
        Config.getInstance().requestPageList();
      }
      return;
    case 393251:
      if (GameState.hasFlag(196608)) {
        MenuBuilder.closeMenu();
        GameState.loadUi("/ui/postReply.ui");
        // The reply editor is tagged 393252 so its confirm calls postReply.
        GameState.currentScreen.setMenuId(393252);
      }
      return;
    case 393252:
    case 393253:
      targetId = GameState.currentScreen.getMenuId();
      if (GameState.hasFlag(131072)) {
        InputField field = (InputField)GameState.currentScreen.getItems().elementAt(4);
        this.title = field.getText();
        Tooltip tooltip = (Tooltip)GameState.currentScreen.getItems().elementAt(6);
        this.content = tooltip.getText();
        // An empty or null title or body reopens the native editor instead of posting.
        if ((this.title == null) || ("".equals(this.title)) || (this.content == null) || ("".equals(this.content)))
          this.openPostEditor(4, 6);
        else if (targetId != 393252)
          Config.getInstance().postTopic();
        else
          Config.getInstance().postReply();
      }
      else if (GameState.hasFlag(65536)) {
        this.openPostEditor(4, 6);
      }
      return;
    case 393254:
      OptionList netList = (OptionList)GameState.currentScreen.getItems().elementAt(3);
      if (!netList.dirty) {
        netList.dirty = true;
        netList.setSelected(GameState.netA);
        GameState.setNetA(GameState.netA);
        updateToggles(netList, 7, 2);
      }
      if (GameState.hasFlag(196608)) {
        // The five net levels are saved under "netsetup" plus the player id. The packet then
        // carries only the indices of items 4 to 7 (netB to netE), not netA.
        AppUtils.saveShorts(new short[] { (short)GameState.netA, (short)GameState.netB, (short)GameState.netC, (short)GameState.netD, 
          (short)GameState.netE }, new StringBuffer().append("netsetup").append(PlayerCharacter.getInstance().getId()).toString());

        Packet packet = new Packet(393255);
        OptionList box = (OptionList)GameState.currentScreen.getItems().elementAt(4);
        packet.writeByte(box.selectedIndex);
        box = (OptionList)GameState.currentScreen.getItems().elementAt(5);
        packet.writeByte(box.selectedIndex);
        box = (OptionList)GameState.currentScreen.getItems().elementAt(6);
        packet.writeByte(box.selectedIndex);
        box = (OptionList)GameState.currentScreen.getItems().elementAt(7);
        packet.writeByte(box.selectedIndex);
        NetworkClient.getInstance().enqueueMessage(packet);
        GameState.closeScreen();
      }
      return;
    case 393264:
      OptionList focusList = (OptionList)GameState.currentScreen.focusWidget;
      AppUtils.updateFieldText("", (byte)1);
      if (focusList.isCurrentChecked() && GameState.hasFlag(196608)) {
        Packet packet = new Packet(262203);
        // Sends the first selected entry
        for (byte i = 0; i < focusList.checked.length; i = (byte)(i + 1)) {
          if (focusList.checked[i]) {
            packet.writeByte(i);
            break;
          }
        }
        NetworkClient.getInstance().enqueueMessage(packet);
        GameState.closeScreen();
      }
      return;
    case 393458:
      if (GameState.hasFlag(196608)) {
        int index = 0;
        // Finds the first selected widget from item 3 on; its offset from item 3 becomes the emote
        // number, defaulting to 0 when none is selected. Item 5 selected, for example, appends
        // "#2".
        for (int i = 3; i < GameState.currentScreen.getItems().size(); i++) {
          Widget item = (Widget)GameState.currentScreen.getItems().elementAt(i);
          if (item.selected) {
            index = i - 3;
            break;
          }
        }
        ChatChannel.activeView.draftText = new StringBuffer().append(ChatChannel.activeView.draftText).append("#").append(index).toString();

        // Equivalent to show(ChatChannel.privateInput).
        if (!ChatChannel.privateInput)
          ChatChannel.activeView.show(false);
        else
          ChatChannel.activeView.show(true);
      }
      return;
    case 393459:
      if (GameState.hasFlag(196608)) {
        TextItem item = (TextItem)GameState.currentScreen.focusWidget;
        int flags = item.getFlags();
        // The focused preset's flags value selects its message and channel type, and it is also
        // passed back as the slot.
        openChatEditor(presetMessages[flags], presetTypes[flags], flags);
      }
      return;
    case 393461:
      if (GameState.hasFlag(196608)) {
        int index = 0;
        for (int i = 3; i < GameState.currentScreen.getItems().size(); i++) {
          Widget item = (Widget)GameState.currentScreen.getItems().elementAt(i);
          if (item.selected) {
            index = i - 3;
            break;
          }
        }

        this.presetDraft = new StringBuffer().append(this.presetDraft).append("#").append(index).toString();
        openChatEditor(this.presetDraft, this.presetChannel, this.presetSlot);
        PanelScreen.goBack();
      }
      return;
    case 524290:
      // The first pass records list 12's current index as the baseline that onCommand compares
      // against.
      OptionList optionList = (OptionList)GameState.currentScreen.getItems().elementAt(12);
      if (!optionList.dirty) {
        this.selectedOption = optionList.selectedIndex;
        optionList.dirty = true;
      }
      if (GameState.hasFlag(196608))
        AppUtils.updateMenuBar(2);
      return;
    case 3407873:
      if (GameState.hasFlag(196608)) {
        MenuBuilder.closeMenu();
        Packet packet = new Packet(3407877);
        list = (ItemListPanel)GameState.currentScreen.getItems().elementAt(3);
        // Sends the list's selectedIndex, not the selected entry's code.
        packet.writeInt(list.selectedIndex);
        NetworkClient.getInstance().enqueueMessage(packet);
        GameState.setBusy(true);
      }
      return;
    case 3407877:
      AppUtils.updateFieldText("查看", (byte)0);
      if (GameState.hasFlag(196608)) {
        MenuBuilder.closeMenu();
        Packet packet = new Packet(3407888);
        packet.writeUTF(((ItemListPanel)GameState.currentScreen.getItems().elementAt(4)).getSelectedSubtext());
        NetworkClient.getInstance().enqueueMessage(packet);
        GameState.setBusy(true);
      }
      return;
    case 3407880:
    case 3407881:
    case 3407882:
    case 3407883:
    case 3407884:
    case 3407885:
    case 3407886:
      AppUtils.updateFieldText("查看", (byte)0);
      if (GameState.hasFlag(196608)) {
        MenuBuilder.closeMenu();
        Packet packet = new Packet(3407888);
        list = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
        String subtext = "";
        // When the list is empty an empty string is sent; otherwise the selected tile's
        // tertiaryText is sent.
        if (!list.items.isEmpty()) {
          Tile tile = (Tile)list.items.elementAt(list.selectedIndex);
          subtext = tile.tertiaryText;
        }
        packet.writeUTF(subtext);
        NetworkClient.getInstance().enqueueMessage(packet);
        GameState.setBusy(true);
      }
      return;
    default:
      break;
    }
  }

  /**
   * Acts only when no tab request is pending (requestedTab is -1) and the bar shows a tab other
   * than this screen's kind. Choosing tab 4 shows a dialog and resets the bar to the screen's own
   * tab. Any other tab sends its id from commandCodes and records the request. For example, on
   * 393218 (kind 1), choosing tab 3 sends 0x60006.
   */
  private void tryOpenFeature(byte kind, byte slot)
  {
    if (GameState.requestedTab == -1) {
      OptionBar optionBar = (OptionBar)GameState.currentScreen.getItems().elementAt(slot);
      byte selected = optionBar.getSelectedIndex();
      if (kind != selected) {
        if (selected == 4) {
          GameDialog.openDialog((byte)0, "温馨提示", "此功能没开放", "确定", "", -1, -2);
          switch (GameState.currentScreen.getMenuId()) {
          case 393217:
            optionBar.setSelectedIndex((byte)0);
            break;
          case 393218:
            optionBar.setSelectedIndex((byte)1);
            break;
          case 393219:
            optionBar.setSelectedIndex((byte)2);
            break;
          case 393222:
            optionBar.setSelectedIndex((byte)3);
          }

        }
        else
        {
          NetworkClient.getInstance().enqueueId(this.commandCodes[selected]);
          GameState.requestedTab = selected;
          GameState.setBusy(true);
        }
      }
    }
  }

  /**
   * Row 4 holds the reply count. The main post's rows 6 to 9 fill item 3, and reply i fills item
   * 4+i. With count 2, rows 10 to 13 go to item 4 and rows 14 to 17 go to item 5.
   */
  public final void showPostInfo(String[][] reply) {
    GameState.loadUi("/ui/postInfo.ui");
    GameState.currentScreen.setMenuId(393251);
    int count = Integer.parseInt(reply[4][1]);
    int index = fillPostEntry(reply, 6, 3);

    for (int i = 0; i < count; i++) {
      index = fillPostEntry(reply, index, i + 3 + 1);
    }
    GameState.setBusy(false);
  }

  /**
   * Reads column 1 of four consecutive rows as author, title, content and time, writes them into
   * the tooltip at slot, and returns the index of the next unread row.
   */
  private static int fillPostEntry(String[][] reply, int index, int slot)
  {
    StringBuffer buffer = new StringBuffer();
    Tooltip tooltip = (Tooltip)GameState.currentScreen.getItems().elementAt(slot);
    buffer.append("作者：");
    buffer.append(new StringBuffer().append(reply[(index++)][1]).append("\n").toString());
    buffer.append("标题：");
    buffer.append(new StringBuffer().append(reply[(index++)][1]).append("\n").toString());
    buffer.append("内容：");
    buffer.append(new StringBuffer().append(reply[(index++)][1]).append("\n").toString());
    buffer.append("时间：");
    buffer.append(new StringBuffer().append(reply[(index++)][1]).append("\n").toString());
    tooltip.setText(buffer.toString());

    return index;
  }

  /**
   * Row 4 is the current page (stored in both pageItem.count and the singleton's pageNumber), row
   * 5 the total pages, row 8 the post count. Posts start at row 9, so with two posts they occupy
   * rows 9 to 12 and 13 to 16.
   */
  public static void loadPostList(String[][] reply) {
    GameState.loadUi("/ui/postList.ui");
    GameState.currentScreen.setMenuId(393250);
    GameState.setMode((byte)4);
    MenuItem pageItem = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
    pageItem.count = (getInstance().pageNumber = Short.parseShort(reply[4][1]));
    pageItem.total = Short.parseShort(reply[5][1]);
    ItemListPanel panel = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
    panel.clearItems();
    panel.setStyle((short)97);
    itemCount = Byte.parseByte(reply[8][1]);
    byte index = 9;
    // Each post takes four rows: id and three text columns
    for (byte i = 0; i < itemCount; i = (byte)(i + 1)) {
      int id = Integer.parseInt(reply[index][1]);
      index = (byte)(index + 1);
      String first = reply[index][1];
      index = (byte)(index + 1);
      String second = reply[index][1];
      index = (byte)(index + 1);
      String third = reply[index][1];
      index = (byte)(index + 1);
      Tile tile = new Tile(first, second, third, (short)97);
      tile.setIndex(id);
      panel.addItem(tile);
    }

    panel.updateScrollBar();
    GameState.setBusy(false);
  }

  /**
   * Field labels come from items 3 and 5, limited to 20 and 500 characters, and are prefilled from
   * the current title input (item 4) and body tooltip (item 6). The listener receives both fields
   * and both source widgets, so it can copy the edits back.
   */
  private void openPostEditor(int titleIndex, int bodyIndex)
  {
    MenuItem menuItem = (MenuItem)GameState.currentScreen.getItems().elementAt(0);
    Form form = new Form(menuItem.title);
    TextItem titleItem = (TextItem)GameState.currentScreen.getItems().elementAt(3);
    TextItem bodyItem = (TextItem)GameState.currentScreen.getItems().elementAt(5);
    TextField titleField = new TextField(titleItem.getText(), "", 20, TextField.ANY);
    TextField bodyField = new TextField(bodyItem.getText(), "", 500, TextField.ANY);
    form.append(titleField);
    form.append(bodyField);
    InputField inputField = (InputField)GameState.currentScreen.getItems().elementAt(4);
    Tooltip tooltip = (Tooltip)GameState.currentScreen.getItems().elementAt(6);
    if (inputField != null) {
      titleField.setString(inputField.getText());
    }
    if (tooltip != null) {
      bodyField.setString(tooltip.getText());
    }
    Command okCommand = new Command(Palette.texts[2], Command.OK, 0);
    Command backCommand = new Command(Palette.texts[1], Command.CANCEL, 1);
    form.addCommand(okCommand);
    form.addCommand(backCommand);
    form.setCommandListener(new PostCommandListener(this, okCommand, titleField, bodyField, form, inputField, tooltip, backCommand));
    GameState.midlet.display.setCurrent(form);
  }

  /**
   * Bars at items 3 to 5 get the preset icons from skillTiles. TextItems at 6 to 8 get flags 0 to
   * 2, which later map the focused item back to its preset. The tooltip at item 9 starts with
   * preset 0.
   */
  public static void openChatSave() {
    GameState.loadUi("/ui/chatSave.ui");
    GameState.currentScreen.setMenuId(393459);
    GameState.setMode((byte)4);
    int slot = 3;
    for (int index = 0; index < 3; slot++)
    {
      ProgressBarItem bar = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(slot);
      bar.imageFrame = presetIds[index];
      bar.imageMode = 0;
      bar.image = GameState.skillTiles;
      TextItem item = (TextItem)GameState.currentScreen.getItems().elementAt(slot + 3);
      item.dirty = true;
      item.setFlags(index);

      index++; }
    Tooltip tooltip = (Tooltip)GameState.currentScreen.getItems().elementAt(9);
    tooltip.setWidth((short)7);
    tooltip.setText(presetMessages[0]);
  }

  public final void openChatEditor(String text, int channel, int slot) {
    Form form = new Form("自设聊天");
    Command okCommand = new Command(Palette.texts[2], Command.OK, 0);
    Command backCommand = new Command(Palette.texts[1], Command.BACK, 1);
    TextField field = new TextField("话语内容", text, 30, TextField.ANY);
    form.append(field);
    ChoiceGroup group = new ChoiceGroup("选择发送频道", Choice.EXCLUSIVE);
    // Channel label 0 is skipped, so choice index n shows channelLabels[n+1]. For example, channel
    // 0 selects the label at index 1.
    for (byte i = 1; i < ChatChannel.channelLabels.length; i = (byte)(i + 1))
      group.append(ChatChannel.channelLabels[i], null);
    group.setSelectedIndex(channel, true);
    form.append(group);
    form.addCommand(okCommand);
    form.addCommand(backCommand);
    Image image = AppUtils.loadImage("/special/face.png");
    // The hint tells the player that tags #0 to #29 in the text show face emotes, matching the
    // "#index" tags appended on 393458 and 393461.
    StringItem faceHint = new StringItem("输入#0~29显示人物表情: #0", "");
    ImageItem faceItem = new ImageItem(null, image, ImageItem.LAYOUT_CENTER, null);
    form.append(faceHint);
    form.append(faceItem);
    Command itemCommand = new Command("插入物品", Command.OK, 1);
    Command questCommand = new Command("插入任务", Command.OK, 1);
    Command faceCommand = new Command("插入表情", Command.OK, 1);
    form.addCommand(itemCommand);
    form.addCommand(questCommand);
    form.addCommand(faceCommand);
    form.append("输入您想要说的话并选择想要发送的频道，确认后即保存为一种自设模式，您可以直接使用模式按键来实现快捷聊天。");
    // The listener receives the slot, the text field and the channel group, along with the
    // insert-item, insert-quest and insert-face commands.
    form.setCommandListener(new ChatCommandListener(this, okCommand, group, field, slot, backCommand, itemCommand, form, questCommand, faceCommand));
    GameState.midlet.display.setCurrent(form);
  }
}
