/**
 * Drives two settings screens: a PK mode and target-selection screen (menu id 262170) and an
 * auto-hang configuration panel (menu id 262192). A lazily created singleton, filled by
 * getInstance while the 262170 screen is current, keeps the chosen PK mode and target selection in
 * static fields. It shows hint text as focus moves, then on confirm either applies the choices to
 * the player and server or restores the values captured at load. showPanel builds the
 * configuration panel from a per-player byte record, and saveConfig reads the lists back into the
 * player's buffer, storing and sending it only when a byte changed. onItemClick and onAction
 * dispatch popup commands and confirm presses by menu id.
 */
public final class AutoHangSettings {
  /**
   * Created on demand; commit and clearInstance set it back to null so the next getInstance builds
   * and loads a fresh one.
   */
  private static AutoHangSettings instance = null;

  /**
   * Makes the widget setup in getInstance run once per instance even though getInstance is called
   * repeatedly.
   */
  private boolean loading = false;

  /**
   * Static, so the value outlives instance resets until the next load overwrites it from the
   * player's pkMode.
   */
  private static byte targetMode;

  /**
   * Kept as a one-element array so it can be handed straight to saveBytes and replaced by
   * readRecord.
   */
  private static byte[] targetSelection = new byte[1];

  /**
   * Snapshot taken at load; commit falls back to this pair when no apply is pending.
   */
  private static byte savedTargetMode = targetMode;

  private static byte savedTargetSelection = targetSelection[0];

  /**
   * Indices 0-3 follow the PK mode index, 4-8 the target selection, 9-10 the two custom attack
   * entries; the target mapping is not in list order (selection 1 shows index 6, selection 2 shows
   * index 5).
   */
  private String[] hintTexts = { 
      "只攻击怪物。", "可以攻击怪物和所有玩家。", "可以攻击怪物和红名、黄名玩家。", 
      "可以攻击怪物和除友好帮派外所有玩家。", "优先选择NPC。", "优先选择怪物。", 
      "优先选择可攻击玩家。", "优先选择白名玩家", "优先选择矿物", 
      "按确认键或左软键进入自定义攻击模式一的界面。", "按确认键或左软键进入自定义攻击模式二的界面。" };

  /**
   * 0 or 1 for custom attack mode one or two; set by focus in updateHint and written into the
   * packet by onAction.
   */
  public byte selectedMode = 0;

  /**
   * 1 once the user confirms on the 262170 screen; commit reads it to choose between applying and
   * reverting, then clears it.
   */
  private byte applyPending = 0;

  private AutoHangSettings() {
  }

  /**
   * Besides creating the singleton, loads the 262170 screen once: item 4 is the PK mode list and
   * item 6 the target list. Both get the stored values, and the pair is snapshotted for commit.
   */
  public static AutoHangSettings getInstance() {
    if (instance == null) {
      instance = new AutoHangSettings();
    }
    if (GameState.currentScreen != null &&
        GameState.currentScreen.getMenuId() == 262170 && !instance.loading) {
      instance.loading = true;

      byte mode = PlayerCharacter.getInstance().pkMode;
      OptionList optionList;
      (optionList = (OptionList)GameState.currentScreen.getItems().elementAt(4))
          .dirty = true;
      instance.updateHint(optionList);
      OptionList targetList;
      (targetList = (OptionList)GameState.currentScreen.getItems().elementAt(6))
          .dirty = true;
      targetMode = mode;
      optionList.setSelected(targetMode);
      // readRecord gives null when nothing was stored, so the selection defaults to a single zero
      // byte.
      if ((targetSelection = AppUtils.readRecord("select_targer")) == null) {
        targetSelection = new byte[1];
        targetSelection[0] = 0;
      }
      targetList.setSelected(targetSelection[0]);
      savedTargetMode = targetMode;
      savedTargetSelection = targetSelection[0];
      // Refreshes the hint for whichever widget actually holds focus after both lists are set.
      instance.updateHint(
          (OptionList)GameState.currentScreen.focusWidget);
    } 
    return instance;
  }

  public static void clearInstance() {
    instance = null;
  }

  /**
   * pos -1 on a dirty widget signals a changed option list rather than a popup pick. On the 262192
   * panel it re-evaluates focusability; elsewhere it refreshes the hint.
   */
  public final void onItemClick(Widget widget, byte pos) {
    if (GameState.currentScreen == null)
      return; 
    if (widget.dirty && pos == -1) {
      switch (GameState.currentScreen.getMenuId()) {
        case 262192:
          refreshOptions(GameState.currentScreen,
              widget);
          return;
      } 
      updateHint((OptionList)widget);
      return;
    } 
    if (GameState.hasFlag(196608)) {
      MenuBuilder menu;
      int commandId;
      // Popup entries hold command ids; the entry at pos is turned into a string, parsed as a long
      // and narrowed to int. For example, the entry added as 262193 becomes the stop case.
      switch (commandId = (int)Long.parseLong((new StringBuffer()).append(
          (menu = widget.popup).entries
          .elementAt(pos)).toString())) {
        // Stop clears auto fight locally before the stop command is queued.
        case 262193:
          PlayerCharacter.getInstance().setAutoFight(false);
          NetworkClient.getInstance().enqueueId(commandId);
          break;
        // Save while auto fight runs only opens a dialog whose confirm command is 262196;
        // otherwise the settings are saved at once.
        case 262192:
          if (PlayerCharacter.getInstance().isAutoFight()) {
            GameDialog.openDialog((byte)0, "温馨提示", 
                "内挂设置已变更，是否以最新的设置重新启动内挂？重新启动将再次扣除活力并计时。", 
                "确定", "取消", 262196, -1);
            break;
          } 
          saveConfig();
          break;
        // Start saves, queues the start command and closes the panel, unless auto fight is
        // running, in which case it opens the same restart dialog.
        case 262196:
          if (PlayerCharacter.getInstance().isAutoFight()) {
            GameDialog.openDialog((byte)0, "温馨提示", 
                "当前内挂启动中，是否以最新的设置重新启动内挂？重新启动将再次扣除活力并计时。", 
                "确定", "取消", 262196, -1);
            break;
          } 
          saveConfig();
          NetworkClient.getInstance().enqueueId(commandId);
          GameState.closeScreen();
          break;
        // Help replaces the screen with a loaded UI, retags it 262197 and fills item 0's title and
        // item 3's text.
        case 262197:
          GameState.loadUi("/ui/133.ui");
          GameState.currentScreen.setMenuId(262197);
          ((MenuItem)GameState.currentScreen.getItems()
            .elementAt(0)).title = "帮助说明";
          ((Tooltip)GameState.currentScreen.getItems()
            .elementAt(3)).setText(
              "内挂每次开启，都将根据所设模式扣除相应的活力值（可维持10分钟），之后每隔10分钟扣除一次活力。\n一、内挂设置\n1.自动回复模式\n该模式下可设置生命、法力的临界以及对应情况下使用的药品，开启后每10分钟消耗5点活力。\n2.自动打怪模式\n该模式下可选择预设的攻击技能（模式一、模式二指战斗设置中的自定义攻击），但无自动回复血、蓝功能，开启后每10分钟消耗5点活力。\n3.高级托管模式\n该模式下即可同时设置攻击技能、自动回复血蓝功能，开启后每10分钟消耗10点活力。");
      } 
    } 
  }

  /**
   * Panel layout: items 3 and 4 are the helper mode and skill lists, 5/7/9 threshold lists and
   * 6/8/10 their potion lists. For example, helper mode index 1 makes item 4 focusable and locks
   * items 5-10, while 0 or 2 unlock the thresholds again.
   */
  private static void refreshOptions(PanelScreen screen, Widget target) {
    byte targetOption;
    if (target == screen.getItems().elementAt(3)) {
      targetOption = ((OptionList)target).selectedIndex;
      ((Widget)screen.getItems().elementAt(4)).setFocusable(targetOption > 0);
      switch (targetOption) {
        case 1:
          for (int i = 5; i < screen.getItems().size(); i++)
            ((Widget)screen.getItems().elementAt(i)).setFocusable(false); 
          break;
        case 0:
        case 2:
          // Steps by two over the threshold lists; each threshold's potion list is the item right
          // after it.
          for (int i = 5; i < screen.getItems().size(); i += 2) {
            OptionList option;
            if (!(option = (OptionList)screen.getItems().elementAt(i))
              .focusable) {
              option.setFocusable(true);
              // A threshold at index 0 (off) leaves its potion list locked; an empty potion list
              // stays locked too.
              if (option.selectedIndex != 0) {
                OptionList sub = (OptionList)screen.getItems().elementAt(i + 1);
                sub.setFocusable((sub.items.size() > 0));
              } 
            } 
          } 
          break;
      } 
    } else if (target.focusable) {
      for (int i = 5; i < screen.getItems().size(); i++) {
        OptionList option;
        if ((option = (OptionList)screen.getItems().elementAt(i)) == target) {
          // the item after an option holds its sub-choices
          OptionList sub = (OptionList)screen.getItems().elementAt(i + 1);
          sub.setFocusable(((((OptionList)target).selectedIndex != 0) &&
              sub.items
              .size() > 0));
          break;
        } 
      } 
    } 
  }

  /**
   * The tooltip is item 12. The list argument is read only when item 4 or 6 has focus, and those
   * branches also store its index into targetMode or targetSelection.
   */
  private void updateHint(OptionList list) {
    Tooltip tip = (Tooltip)GameState.currentScreen.getItems()
      .elementAt(12);
    if (GameState.currentScreen.focusWidget == 
      GameState.currentScreen.getItems().elementAt(4)) {
      switch (targetMode = list.selectedIndex) {
        case 0:
          tip.setText(this.hintTexts[0]);
          break;
        case 1:
          tip.setText(this.hintTexts[1]);
          break;
        case 2:
          tip.setText(this.hintTexts[2]);
          break;
        case 3:
          tip.setText(this.hintTexts[3]);
          break;
      } 
    } else if (GameState.currentScreen.focusWidget == 
      GameState.currentScreen.getItems().elementAt(6)) {
      targetSelection[0] = list.selectedIndex;
      switch (targetSelection[0]) {
        case 0:
          tip.setText(this.hintTexts[4]);
          break;
        case 1:
          tip.setText(this.hintTexts[6]);
          break;
        case 2:
          tip.setText(this.hintTexts[5]);
          break;
        case 3:
          tip.setText(this.hintTexts[7]);
          break;
        case 4:
          tip.setText(this.hintTexts[8]);
          break;
      } 
    } else if (GameState.currentScreen.focusWidget == 
      GameState.currentScreen.getItems().elementAt(9)) {
      tip.setText(this.hintTexts[9]);
      this.selectedMode = 0;
    } else if (GameState.currentScreen.focusWidget == 
      GameState.currentScreen.getItems().elementAt(11)) {
      tip.setText(this.hintTexts[10]);
      this.selectedMode = 1;
    } 
    // Holds whenever selectedMode is 0 or 1, the only values this class assigns; the icons at
    // items 8 and 10 get skill tile frames 39 and 40.
    if (this.selectedMode >= 0 && this.selectedMode <= 1) {
      ProgressBarItem modeOneIcon = (ProgressBarItem)GameState.currentScreen.getItems()
        .elementAt(8);
      ProgressBarItem modeTwoIcon = (ProgressBarItem)GameState.currentScreen.getItems()
        .elementAt(10);
      modeOneIcon.imageMode = 3;
      modeOneIcon.fillState = 1;
      modeOneIcon.imageFrame = 39;
      modeOneIcon.image = GameState.skillTiles;
      modeTwoIcon.imageMode = 3;
      modeTwoIcon.fillState = 1;
      modeTwoIcon.imageFrame = 40;
      modeTwoIcon.image = GameState.skillTiles;
      TextItem modeOneText = (TextItem)GameState.currentScreen.getItems()
        .elementAt(9);
      TextItem modeTwoText = (TextItem)GameState.currentScreen.getItems()
        .elementAt(11);
      modeOneText.setText("模式一");
      modeTwoText.setText("模式二");
    } 
  }

  /**
   * Handles the confirm key by menu id. On 262170, focus on a custom attack entry sends 1572873
   * with the mode byte; any other focus applies the PK settings.
   */
  public final void onAction() {
    int index;
    if (GameState.currentScreen == null)
      return; 
    String[] hint = null;
    switch (GameState.currentScreen.getMenuId()) {
      case 262170:
        if (GameState.hasFlag(196608)) {
          if (GameState.currentScreen.focusWidget == 
            GameState.currentScreen.getItems().elementAt(9)) {
            Packet packet = new Packet(1572873);
            this.selectedMode = 0;
            packet.writeByte(this.selectedMode);
            NetworkClient.getInstance().enqueueMessage(packet);
            // Marks the game busy after queuing the request and closes the menu so no second
            // confirm is taken meanwhile.
            GameState.setBusy(true);
            MenuBuilder.closeMenu();
            return;
          } 
          if (GameState.currentScreen.focusWidget == 
            GameState.currentScreen.getItems().elementAt(11)) {
            Packet packet = new Packet(1572873);
            this.selectedMode = 1;
            packet.writeByte(this.selectedMode);
            NetworkClient.getInstance().enqueueMessage(packet);
            GameState.setBusy(true);
            MenuBuilder.closeMenu();
            return;
          } 
          // Both rank branches apply identically; ranks 0 and 6 only add the refusal for PK mode
          // 3, reported as a system message.
          if (ClanActionHandler.getRank() == 0 || 
            ClanActionHandler.getRank() == 6) {
            // mode 3 needs clan membership
            if (AutoHangSettings.targetMode == 3) {
              hint = new String[] { "入帮后才能设置此模式", "0" };
              MessagePanel.getInstance().systemMessages
                .addElement(hint);
              return;
            } 
            // Set before commit is reached so commit applies the new values instead of restoring
            // the snapshot.
            this.applyPending = 1;
            AppUtils.saveBytes(targetSelection, "select_targer");
            GameState.closeScreen();
            commit();
            return;
          } 
          this.applyPending = 1;
          AppUtils.saveBytes(targetSelection, "select_targer");
          GameState.closeScreen();
          commit();
          return;
        } 
        // Without flag 196608 the confirm key only shows the hint for a focused custom attack
        // entry.
        Tooltip tip = (Tooltip)GameState.currentScreen.getItems()
          .elementAt(12);
        if (GameState.currentScreen.focusWidget == 
          GameState.currentScreen.getItems().elementAt(9)) {
          tip.setText(this.hintTexts[9]);
          return;
        } 
        if (GameState.currentScreen.focusWidget == 
          GameState.currentScreen.getItems().elementAt(11)) {
          tip.setText(this.hintTexts[10]);
        } 
        return;
      case 262177:
        ItemListPanel list = (ItemListPanel)GameState.currentScreen.getItems()
          .elementAt(4);
        Tile tile = null;
        // With exactly four tiles, the first is restyled when its tertiary text contains the fixed
        // substring after position 0 (indexOf > 0 ignores a match at the start) and the profession
        // is not 4.
        if (list.items.size() == 4 && (tile = (Tile)list.items

          .elementAt(0)).tertiaryText
          .indexOf("师门") > 0 && 
          
          PlayerCharacter.getInstance().getProfession() != 4) {

          tile.setStyle((byte)1);
          tile.tertiaryStyle = tile.secondaryStyle = 1;
        } 
        if (GameState.hasFlag(196608)) {
          // Sends -1 when the list is empty, otherwise the selected tile's own index rather than
          // its list position.
          index = -1;
          if (list.items.size() > 0)
            index = (tile = (Tile)list.items
              .elementAt(list.selectedIndex)).index; 
          Packet packet;
          (packet = new Packet(262178)).writeInt(index);
          NetworkClient.getInstance().enqueueMessage(packet);
          GameState.closeScreen();
          GameState.setBusy(true);
        } 
        return;
      case 262192:
        AppUtils.updateMenuBar(2);
        return;
    } 
  }

  /**
   * Applies and sends the new PK mode (262171) or restores the snapshot, then drops the instance
   * so the next getInstance reloads from the player.
   */
  public final void commit() {
    if (this.applyPending == 1) {
      PlayerCharacter.getInstance().setPkMode(targetMode);
      PlayerCharacter.getInstance().setTargetSelection(targetSelection[0]);
      Packet packet;
      (packet = new Packet(262171)).writeByte(targetMode);
      NetworkClient.getInstance().enqueueMessage(packet);
    } else {
      PlayerCharacter.getInstance().setPkMode(savedTargetMode);
      PlayerCharacter.getInstance()
        .setTargetSelection(savedTargetSelection);
    } 
    this.applyPending = 0;
    instance = null;
  }

  /**
   * The record key is "DnfSet" followed by the player name; a missing record becomes eight zero
   * bytes, stored at once so later reads find it.
   */
  public static void loadConfig(String key) {
    key = (new StringBuffer()).append("DnfSet").append(key).toString();
    PlayerCharacter.getInstance().buffer = AppUtils.readRecord(key);
    if (PlayerCharacter.getInstance().buffer == null) {
      PlayerCharacter.getInstance().buffer = new byte[8];
      AppUtils.saveBytes(PlayerCharacter.getInstance().buffer, key);
    } 
  }

  /**
   * Requires the current screen to be the panel from showPanel, with buffer entry i read from item
   * i + 3; for the eight-byte buffer that is items 3-10. The buffer is always replaced, but it is
   * stored and sent only when some byte differs from before.
   */
  public final void saveConfig() {
    int length = PlayerCharacter.getInstance().buffer.length;
    byte[] previousBuffer = PlayerCharacter.getInstance().buffer;
    PlayerCharacter.getInstance().buffer = new byte[length];
    boolean dirty = false;
    for (int i = 0; i < 
      PlayerCharacter.getInstance().buffer.length; i++) {
      OptionList option;
      if (
        (option = (OptionList)GameState.currentScreen.getItems()
        .elementAt(i + 3)).items != null) {
        if (option.items.size() > 0) {
          PlayerCharacter.getInstance().buffer[i] = (byte)option.selectedIndex;
        } else {
          // -1 marks an option without any choices
          PlayerCharacter.getInstance().buffer[i] = -1;
        } 
      } else {
        PlayerCharacter.getInstance().buffer[i] = -1;
      } 
      if (PlayerCharacter.getInstance().buffer[i] != previousBuffer[i])
        dirty = true; 
    } 
    if (dirty) {
      String key = (new StringBuffer()).append("DnfSet")
        .append(PlayerCharacter.getInstance().getName()).toString();
      AppUtils.saveBytes(PlayerCharacter.getInstance().buffer, key);
      sendConfig();
    } 
  }

  /**
   * Sends the buffer bytes in index order under 262192 with no length prefix.
   */
  public static void sendConfig() {
    Packet packet = new Packet(262192);

    for (int i = 0; i < PlayerCharacter.getInstance().buffer.length; i++)
      packet.writeByte(PlayerCharacter.getInstance().buffer[i]); 
    NetworkClient.getInstance().enqueueMessage(packet);
  }

  /**
   * Builds the 220 by 250 configuration panel: header, scroll area and footer at items 0-2, then
   * eight labelled option lists at items 3-10, one line height plus 5 apart.
   */
  public final void showPanel(String[] potion1, String[] potion2, String[] potion3) {
    loadConfig(PlayerCharacter.getInstance().getName());
    // Subtraction binds tighter than the shift, so this is (width - 220) / 2, e.g. a 480-pixel
    // screen gives 130.
    short x = (short)(GameState.screenWidth - 220 >> 1);
    PanelScreen screen = new PanelScreen(
        x, 
        (short)20, (short)220, 
        (short)250);
    screen.setMenuId(262192);
    MenuItem header;
    (header = new MenuItem((byte)0, screen)).title = "内挂设置";
    screen.addItem(header);
    SlotItem scrollArea;
    (scrollArea = new SlotItem(x, (short)(20 + header.height), 
          (short)220, 
          (short)(250 - header.height), 
          (byte)3, screen)).layoutMode = 2;
    screen.addItem(scrollArea);
    scrollArea.scale(false);
    MenuItem footer;
    (footer = new MenuItem((byte)1, screen)).setFields(new String[] { "操作", "返回" });
    screen.addItem(footer);
    // prevId and nextId start at the first option's item index and the one after, and rise by one
    // each pass together with the item count.
    byte prevId = 3;
    byte nextId = 4;
    int step = GameState.lineHeight + 5;
    short optionX = (short)(x + 40);
    short optionY = (short)(scrollArea.y + 10);
    String[] labels = { 
        "内挂助手模式", "内挂技能设置", "内挂生命低于", "使用药品", 
        "内挂生命急救", "使用药品", "内挂法力低于", "使用药品" };
    String[] percents = { "关", "10%", 
        "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%" };
    String[][] choices = { { "自动回复", "自动打怪", "高级托管" }, { "模式一", "模式二" }, percents, potion1, percents, potion2, percents, potion3 };
    int j;
    for (j = 0; j < labels.length; j++) {
      boolean focused = false;
      if (j == 0)
        focused = true; 
      String label = labels[j];
      // Stored bytes become selections only from 1 to length - 1, so 0, the -1 empty marker or a
      // stale larger value leave the list's default.
      byte initialSelection = PlayerCharacter.getInstance().buffer[j];
      OptionList option;
      (option = new OptionList(optionX, 
          optionY, (byte)1, "", screen)).addItems(choices[j]);
      option.setText(label);
      if (initialSelection < (choices[j]).length && initialSelection > 0)
        option.setSelected(initialSelection);
      screen.addItem(option);
      option.select(focused, screen);

      // link the new option with the item before it for key navigation
      Widget previous;
      if ((previous = (Widget)screen.getItems().elementAt(prevId - 1)) != option) {
        option.setNav((byte)0, prevId);
        previous.setNav((byte)1, nextId);
      } 
      // Even j means items 3, 5, 7 and 9, the lists whose changes onItemClick routes to
      // refreshOptions.
      option.dirty = j % 2 == 0;

      optionY += step;
      prevId++;
      nextId++;
    } 
    // Runs refreshOptions for items 3, 5, 7 and 9 so initial focusability matches the loaded
    // selections.
    for (j = 3; j < screen.getItems().size(); 
      j++) {
      if (j % 2 == 1)
        refreshOptions(screen, 
            (Widget)screen.getItems().elementAt(j)); 
    } 
    MenuBuilder buttonMenu;

    (buttonMenu = new MenuBuilder((byte)0, footer)).addEntry("保存", 262192, 3);
    buttonMenu.addEntry("启动", 262196, 3);
    buttonMenu.addEntry("停止", 262193, 3);
    buttonMenu.addEntry("帮助", 262197, 2);
    GameState.pushScreen(screen);
    GameState.currentScreen = screen;
    GameState.setMode((byte)4);
  }

  /**
   * True only when the first stored byte, the helper mode selection, is positive; a null or empty
   * buffer gives false.
   */
  public static boolean isEnabled() {
    if (PlayerCharacter.getInstance().buffer != null && PlayerCharacter.getInstance().buffer.length > 0 && 
      PlayerCharacter.getInstance().buffer[0] > 0) {
      return true;
    }
    return false;
  }
}
