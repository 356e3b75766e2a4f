/*
 * Drives the pre-game front end: an animated main menu over a rising starfield, then the login,
 * registration, password change, account security, network and music settings, help, about, server
 * list and role select and create screens. Each screen is a GameState state. The constructor loads
 * and fills the UI file for whichever state is current when it runs. onEvent refreshes tooltips
 * and live checks when a dirty widget reports event -1, update handles the main menu's keys and
 * taps, onTick handles the confirm and back keys of each UI state, and paint draws the menu
 * itself. Static role tables, server tables and selectedRole are shared with the rest of the
 * program, and stored records such as name_password, save_pipeline, lastserver and gamemount carry
 * choices from one visit to the next.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Implements Scene through a static instance that points at the most recently constructed screen.
 * Non-static fields such as the star table and the menu layout belong to that instance, so they
 * are laid out again each time a state-3 screen is built.
 */
public final class TitleMenuScreen implements Scene {
   /**
    * Set in the constructor, so getInstance returns null until the first TitleMenuScreen exists.
    */
   private static TitleMenuScreen instance = null;
   /**
    * Main-menu highlight, an index 0..6 into mainMenuItems. It is static, so it survives
    * rebuilding the screen. The confirm switch in update maps each value to a target in the same
    * order as the labels.
    */
   private static byte selectedIndex = 0;
   /**
    * Wrapped together with selectedIndex by the arrow keys. scrollOffset is held within 0..4, and
    * pageIndex steps, wrapping over 0..6, only when scrollOffset would leave that range.
    */
   private static byte pageIndex = 1;
   private static byte scrollOffset = 0;
   /**
    * Labels in menu order. The array length sets the wrap point for arrow navigation, so adding a
    * label also needs matching menuItem coordinates, a hit test and a confirm case.
    */
   private String[] mainMenuItems = new String[]{
      "开始游戏", "注册账号", "账号安全", "连接设置", "游戏帮助", "游戏关于", "退出游戏"
   };
   // per star: x, y, speed, core color, drift, glow color, respawn height
   private int[][] stars = new int[25][7];
   /**
    * Core colours that a star draws with randomInt(4). The third and fourth entries hold the same
    * colour.
    */
   private int[] starColors = new int[]{11088938, 13202244, 15840565, 15840565};
   /**
    * Glow colours chosen with randomInt(3), used for the small cross drawn around a star's core
    * pixel.
    */
   private int[] starColorsDim = new int[]{5378573, 11088938, 11088938};
   /**
    * Two server groups. Row 0 of each group is its header text and rows 1 onward are servers, so
    * list row k maps to index k + 1. serverIds and serverCodes are read with the same group and
    * index.
    */
   public static String[][] serverNames = new String[2][0];
   public static String[][] serverIds = new String[2][0];
   public static byte[][] serverCodes = new byte[2][0];
   /**
    * Parallel role tables with three slots each, allocated by initRoleSlots and indexed by
    * selectedRole. A slot whose roleStates entry is 0 is offered for creation in state 18.
    */
   public static ProgressBarItem[] roleSlots = null;
   public static int[] roleStates = null;
   public static String[] roleNames = null;
   public static int[] roleLevels = null;
   public static byte[] roleRaceIndexes = null;
   public static byte[] roleGenders = null;
   public static String[] roleTitles = null;
   public static String[] roleGuilds = null;
   public static boolean loaded = false;
   public static byte pendingSlot = 0;
   /**
    * Current role slot, 0..2. initRoleSlots, resetRoles and restoreSelectedRole set it back to the
    * middle slot 1, and state 18 saves it in a record keyed by the username.
    */
   public static byte selectedRole = 1;
   /**
    * Role name typed in state 19, read from the name field just before the create packet is built.
    */
   private String pendingRoleName;
   /**
    * Gender picked in the state-19 gender list. Its value times 4 is the base of the preview's
    * layer, so raceDescriptions and the choice frames use their second half for gender 1.
    */
   private byte genderSelection = 0;
   /**
    * Help titles and help texts are parallel arrays: the list row picked in state 9 becomes
    * helpIndex, which selects both the title and the body shown in state 10.
    */
   private String[] helpMenuItems = new String[]{"游戏简介", "游戏规则", "操作说明"};
   private String[] helpTexts = new String[]{
      "邪皇归来\n距离上次天劫大战已经过去了数百年，人界日渐趋向安定，各个种族似乎也厌倦了争斗，归隐到了世界的边缘。一颗邪恶的种子一直在等待着。\n七杀、贪狼、破军在命宫的三方四正会照，大地失去了阳光，一声巨响、大地撕裂着，宛如漩涡般把地面上的一切卷入黑色的空洞中。\n“我已经等了一千年，战败的耻辱一直在折磨着我，死亡之门正在向你们打开。自相残杀吧，我会赋予胜利者永恒的生命！让我好好欣赏一下你们垂死挣扎的丑态吧！”\n邪恶的声响回荡在每位天劫勇士们的脑海之中，何去何从，你来做主！",
      "《天劫贰》为著名手机网络游戏正统续作。沿袭战士、刺客、道士、医师（更名为巫医）的职业设定，取消阵营的设定，让游戏具备更多的自由度。\n对“元神”的修炼可以满足你对悟真修道的追求，对装备的“强化”可以让你拥有独一无二的神兵利器，可爱的“宠物”让你不再形单影只，“百变”的任务会充分考验你的RP，“时间副本”让你经典重温，“攻城略地”让你享有王者的荣耀。\n《天劫贰》的世界中有你过去的战友，现在的战友，未来的战友，来吧，穿越平行世界的阻碍，踏上新的征程。",
      "菜单界面：\n方向键上：上移选择框\n方向键下：下移选择框\n方向键左：左移选择框\n方向键右：右移选择框\n左侧软键：确定\n右侧软键：返回\n游戏中界面：\n方向键上：向上移动\n方向键下：向下移动\n方向键左：向左移动\n方向键右：向右移动\n方向键中间键：攻击\n数字键＃：切换目标\n数字键0：打开引导界面\n数字键9：切换技能栏\n左侧软键：根据画面提示确认相应操作\n右侧软键：根据画面提示确认相应操作\n1-8、＊、0、＃：可以在游戏中设置选项中更改其代表的功能"
   };
   /**
    * Row of the help list that was last opened, restored when state 10 goes back to state 9.
    */
   private byte helpIndex = 0;
   /**
    * Indexed by the preview's layer, which is gender * 4 + race, so entries 0..3 belong to gender
    * 0 and entries 4..7 to gender 1. For example, gender 1 with race 2 shows entry 6.
    */
   private String[] raceDescriptions = new String[]{
      "人族后裔，精忠报国，铁骨铮铮，热血男儿：不能报国平天下，枉为男儿大丈夫。",
      "仙族后裔，与世无争，云游江湖，逍遥自在：始知驾鹤乘云外，别有逍遥地上仙。",
      "妖族后裔，生性孤傲，外冷内热，悲天悯人：傲骨虽寒胜剑光， 冷眼斜量人世上。",
      "魔族后裔，生性豪爽，行侠仗义，放荡不羁：满堂花醉三千客，一剑霜寒十四州。",
      "人族后裔，瑰姿艳逸，心怀仁爱，侠骨柔情：春城无处不飞花，寒食东风御柳斜。",
      "仙族后裔，玉洁冰清，寒若冰霜，凝傲于世：清风自有神仙骨，冷艳偏宜到玉堂。",
      "妖族后裔，嫉恶如仇，爱憎分明，倾国不让须眉：弯弓征战作男儿，梦里曾经与画眉。",
      "魔族后裔，娇妍调皮，机敏聪慧，爱打抱不平：天公娇子性通灵， 风沙磨砺俏玉容。"
   };
   /**
    * Account-type index that the login fields were last filled for. onEvent reloads the fields
    * when the account-type list reports a different selection.
    */
   private byte savedLoginMode;
   /**
    * Logo top-left corner, centred on the screen by initStarfield. Every menu hit box and the
    * cursor are offset from it.
    */
   private int logoX = 0;
   private int logoY = 0;
   /**
    * Top-left corners of the seven 23x69 menu buttons, set on one row 29 pixels apart.
    */
   private int menuItem0X = 0;
   private int menuItem0Y = 0;
   private int menuItem1X = 0;
   private int menuItem1Y = 0;
   private int menuItem2X = 0;
   private int menuItem2Y = 0;
   private int menuItem3X = 0;
   private int menuItem3Y = 0;
   private int menuItem4X = 0;
   private int menuItem4Y = 0;
   private int menuItem5X = 0;
   private int menuItem5Y = 0;
   private int menuItem6X = 0;
   private int menuItem6Y = 0;
   /**
    * Where the cursor frame is drawn, and which 23-pixel column of menuImage it uses. paint copies
    * these from the highlighted button on each frame.
    */
   private int cursorX = 0;
   private int cursorY = 0;
   private int cursorIndex = 0;

   public static TitleMenuScreen getInstance() {
      return instance;
   }

   /**
    * Builds the UI for the state that is current at construction. Most states load a .ui file and
    * fill its widgets by fixed index, so every elementAt index below must match the layout in that
    * file. Most branches end with GameDialog.clearDialog. State 3 only lays out the starfield,
    * state 18 only loads its images, and state 20 saves credentials and returns to state 4.
    */
   public TitleMenuScreen() {
      instance = this;
      switch (GameState.getState()) {
         case 3:
            this.initStarfield();
            return;
         case 4: {
            // Login screen. save_pipeline holds the account-key suffix that the last
            // saveCredentials call wrote: empty for the default account type, or the channel
            // string for the second type.
            GameState.loadUi("/ui/login.ui");
            String[] savedPipeline = AppUtils.loadStringArray("save_pipeline", 1);
            OptionList accountType;
            (accountType = (OptionList)GameState.currentScreen.getItems().elementAt(11)).dirty = true;
            // Centres the list, since the shift binds after the subtraction: on a 240-pixel screen
            // a 100-pixel list gets x = 140 >> 1 = 70.
            accountType.setX((short)(GameState.screenWidth - accountType.width >> 1));
            // Only the listed channels get a second account type. For channel 4dcn it is
            // preselected when nothing was saved or when the last save used that channel's key. A
            // last save with the default type stores an empty suffix, which leaves the default
            // type selected.
            if ("4dcn".equals(Config.fromChannel)) {
               accountType.addItem("当乐乐号");
               if (savedPipeline == null || savedPipeline.length <= 0) {
                  accountType.setSelected((byte)1);
               } else if ("4dcn".equals(savedPipeline[0])) {
                  accountType.setSelected((byte)1);
               }
            } else if (Config.fromChannel.indexOf("4dg") == 0 || Config.fromChannel.indexOf("4gu") == 0) {
               accountType.addItem("九游账号");
               if (savedPipeline != null && savedPipeline.length > 0) {
                  if (savedPipeline[0].indexOf("4dg") == 0 || savedPipeline[0].indexOf("4gu") == 0) {
                     accountType.setSelected((byte)1);
                  }
               } else {
                  accountType.setSelected((byte)1);
               }
            }

            // Runs after the account type is chosen, so the saved name and password come from that
            // type's record. The four widgets marked dirty below then get their tooltips through
            // onEvent.
            this.loadSavedLogin();
            ((Widget)GameState.currentScreen.getItems().elementAt(8)).dirty = true;
            ((Widget)GameState.currentScreen.getItems().elementAt(6)).dirty = true;
            ((Widget)GameState.currentScreen.getItems().elementAt(7)).dirty = true;
            ((Widget)GameState.currentScreen.getItems().elementAt(9)).dirty = true;
            GameDialog.clearDialog();
            return;
         }
         case 5: {
            // Allocates fresh role tables before connecting, so state 18 starts from empty slots.
            initRoleSlots((byte)0);
            GameState.loadUi("/ui/severList.ui");
            ItemListPanel lastServerList;
            (lastServerList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4)).clearItems();
            ItemListPanel firstGroupList;
            (firstGroupList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(6)).clearItems();
            ItemListPanel secondGroupList;
            (secondGroupList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(8)).clearItems();
            // lastserver holds the bare server name that onTick saved. It is found by substring
            // match inside each full list entry.
            String[] lastServer = AppUtils.loadStringArray("lastserver", 1);
            String lastServerName = null;

            // Each group fills its own header text and list, header 5 with list 6 for group 0 and
            // header 7 with list 8 for group 1.
            for(byte group = 0; group < serverNames.length; ++group) {
               TextItem header;
               if (group == 0) {
                  header = (TextItem)GameState.currentScreen.getItems().elementAt(5);
               } else {
                  header = (TextItem)GameState.currentScreen.getItems().elementAt(7);
               }
               header.setText(serverNames[group][0]);

               // Starts at 1 to skip the header row. When several entries contain the saved name,
               // the last one sets activeServerUrl and serverCode.
               for(byte index = 1; index < serverNames[group].length; ++index) {
                  String name = serverNames[group][index];
                  // Tile status chosen by keyword in the entry name. The keywords are tested in
                  // order, so a name containing two of them takes the first that matches, and a
                  // name with none keeps 2.
                  int status = 2;
                  if (lastServer != null && name.indexOf(lastServer[0]) != -1) {
                     lastServerName = name;
                     NetworkClient.activeServerUrl = serverIds[group][index];
                     NetworkClient.serverCode = serverCodes[group][index];
                  }

                  if (name.indexOf("繁忙") != -1) {
                     status = 1;
                  } else if (name.indexOf("良好") != -1) {
                     status = 6;
                  } else if (name.indexOf("维护") != -1) {
                     status = 3;
                  } else if (name.indexOf("流畅") != -1) {
                     status = 2;
                  }

                  Tile tile = new Tile(name, (byte)status, (short)0);
                  if (group == 0) {
                     firstGroupList.addItem(tile);
                  } else {
                     secondGroupList.addItem(tile);
                  }
               }
            }

            // A matched last server gets its own tile with status 9 in list 4. Otherwise that list
            // is deselected and focus goes to the first group when it has items, else to the
            // second.
            if (lastServerName != null) {
               lastServerList.addItem(new Tile(lastServerName, (byte)9, (short)0));
            } else {
               lastServerList.select(false, GameState.currentScreen);
               if (!firstGroupList.items.isEmpty()) {
                  firstGroupList.select(true, GameState.currentScreen);
               } else {
                  secondGroupList.select(true, GameState.currentScreen);
               }
            }

            firstGroupList.updateScrollBar();
            secondGroupList.updateScrollBar();
            GameDialog.clearDialog();
            return;
         }
         case 8:
            GameState.loadUi("/ui/about.ui");
            ((Tooltip)GameState.currentScreen.getItems().elementAt(3)).setText("青石游戏版权所有，中国地区独家发行\n青石游戏是青石网旗下知名手机游戏品牌\n青石网（Nasdaq：QSNW）是中国手机娱乐先锋门户和中国领先的2.5G无线增值服务提供商\nwww.qingshi.example\nGM值班电话\n000-00000000");
            GameDialog.clearDialog();
            return;
         case 9: {
            // Help list with one tile per helpMenuItems entry, so list row i opens helpTexts[i] in
            // state 10.
            GameState.loadUi("/ui/listScreen.ui");
            ((MenuItem)GameState.currentScreen.getItems().elementAt(0)).title = "帮　助";
            ItemListPanel helpList;
            (helpList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(3)).clearItems();

            for(int i = 0; i < this.helpMenuItems.length; ++i) {
               helpList.addItem(new Tile(this.helpMenuItems[i], (short)0));
            }

            GameDialog.clearDialog();
            return;
         }
         case 10:
            // Reads the row from the help list that is still loaded as currentScreen. This has to
            // happen before loadUi replaces the screen.
            this.helpIndex = ((ItemListPanel)GameState.currentScreen.getItems().elementAt(3)).selectedIndex;
            GameState.loadUi("/ui/infoScreen.ui");
            ((MenuItem)GameState.currentScreen.getItems().elementAt(0)).title = this.helpMenuItems[this.helpIndex];
            ((MenuItem)GameState.currentScreen.getItems().elementAt(2)).setFields(new String[]{"", "返回"});
            ((Tooltip)GameState.currentScreen.getItems().elementAt(3)).setText(this.helpTexts[this.helpIndex]);
            GameDialog.clearDialog();
            return;
         case 14: {
            GameState.loadUi("/ui/networksetup.ui");
            OptionList modeList;
            (modeList = (OptionList)GameState.currentScreen.getItems().elementAt(3)).items = new Vector();
            modeList.addItems(new String[]{"CMWAP", "CMNET", "自动选择"});
            modeList.dirty = true;
            // With no record the index is 2, the last choice. Otherwise the record's first byte is
            // used as the index into both the list and networkModeTips.
            byte[] savedMode = AppUtils.readRecord("gamemount");
            byte mode;
            if (savedMode == null) {
               mode = 2;
            } else {
               mode = savedMode[0];
            }
            modeList.setSelected(mode);
            ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(Palette.networkModeTips[mode]);
            GameDialog.clearDialog();
            return;
         }
         case 15:
            // Registration screen. Fields 3..5 and items 9 and 10 are marked dirty so that onEvent
            // updates the tooltip at 11 and the length and match marks as these gain focus.
            GameState.loadUi("/ui/enrol.ui");
            ((InputField)GameState.currentScreen.getItems().elementAt(3)).dirty = true;
            ((InputField)GameState.currentScreen.getItems().elementAt(4)).dirty = true;
            ((InputField)GameState.currentScreen.getItems().elementAt(5)).dirty = true;
            GameDialog.clearDialog();
            ((Widget)GameState.currentScreen.getItems().elementAt(9)).dirty = true;
            ((Widget)GameState.currentScreen.getItems().elementAt(10)).dirty = true;
            ((Tooltip)GameState.currentScreen.getItems().elementAt(11)).setText("请输入您要注册账号的用户名。");
            return;
         case 16: {
            // Password-change screen with the username field prefilled from Config. Fields 3..6
            // are marked dirty so that onEvent updates the tooltip at 9.
            GameState.loadUi("/ui/updataName.ui");
            InputField nameField;
            (nameField = (InputField)GameState.currentScreen.getItems().elementAt(3)).dirty = true;
            nameField.setText(Config.getInstance().username);
            ((InputField)GameState.currentScreen.getItems().elementAt(4)).dirty = true;
            ((InputField)GameState.currentScreen.getItems().elementAt(5)).dirty = true;
            ((InputField)GameState.currentScreen.getItems().elementAt(6)).dirty = true;
            ((Tooltip)GameState.currentScreen.getItems().elementAt(9)).setText("请输入您要修改账号的新密码");
            GameDialog.clearDialog();
            return;
         }
         case 17: {
            // Account-security list. The tooltip starts on securityTips[0] and then follows the
            // selected row through onEvent.
            GameState.loadUi("/ui/seizing.ui");
            ItemListPanel options;
            (options = (ItemListPanel)GameState.currentScreen.getItems().elementAt(3)).dirty = true;
            options.updateScrollBar();
            ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(Palette.securityTips[0]);
            GameDialog.clearDialog();
            return;
         }
         case 18:
            // Role select loads its two images only once and keeps them in GameState for later
            // visits.
            if (GameState.selectRoleBgImage == null) {
               GameState.selectRoleBgImage = AppUtils.loadImage("/ui_t4_pic/selectRoleBg.png");
            }

            if (GameState.createRoleImage == null) {
               GameState.createRoleImage = AppUtils.loadImage("/ui_t4_pic/createRoleImg.png");
            }
            break;
         case 19: {
            // Role creation. The preview widget at index 3 replaces the selected role slot and
            // gets a new Character, so that slot holds the preview while creating.
            GameState.loadUi("/ui/createRole.ui");
            ((SlotItem)GameState.currentScreen.getItems().elementAt(1)).setStyle((short)81);
            ProgressBarItem preview;
            (preview = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(3)).setStyle((short)7);
            roleSlots[selectedRole] = preview;
            roleSlots[selectedRole].child = new Character((byte)4, (byte)0);
            roleSlots[selectedRole].child.setActionState((byte)0);

            // Items 9..12 are the four race choices, with frames 0..3 for gender 0.
            // updateRaceChoice shifts them by 4 for gender 1.
            for(int i = 9; i < 13; ++i) {
               ProgressBarItem choice;
               (choice = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(i)).setStyle((short)6);
               choice.imageFrame = i - 9;
            }

            ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(this.raceDescriptions[roleSlots[selectedRole].child.getLayer()]);
            // Reset to 0 to match the fresh preview Character, which was built with 0 as its
            // second argument.
            this.genderSelection = 0;
            GameDialog.clearDialog();
            break;
         }
         case 20:
            // Quick registration: clears the token, saves credentials, returns to the login state
            // and asks Config for an account. saveCredentials runs while the state is 20, so it
            // writes the default name_password key with account type 0.
            Config.authToken = "";
            saveCredentials();
            GameState.setState((byte)4);
            Config.getInstance().quickRegister();
            return;
         case 21:
            // Bind, unbind and password recovery share these seed UIs, and only the title differs
            // for 22 and 23. onTick sends SmsSender request types 0, 1 and 2 for the three states.
            GameState.loadUi("/ui/seed_seizing.ui");
            GameDialog.clearDialog();
            return;
         case 22:
            GameState.loadUi("/ui/seed_seizing.ui");
            ((MenuItem)GameState.currentScreen.getItems().elementAt(0)).title = "解除绑定";
            GameDialog.clearDialog();
            return;
         case 23:
            GameState.loadUi("/ui/seed_password.ui");
            ((MenuItem)GameState.currentScreen.getItems().elementAt(0)).title = "找回密码";
            GameDialog.clearDialog();
            return;
         case 25: {
            // Music settings reuse the network UI with tab 1 of the option bar selected. Index 0
            // means music on and index 1 means off, matching musicTips.
            GameState.loadUi("/ui/networksetup.ui");
            ((OptionBar)GameState.currentScreen.getItems().elementAt(5)).setSelectedIndex((byte)1);
            OptionList musicList;
            (musicList = (OptionList)GameState.currentScreen.getItems().elementAt(3)).setText("背景音乐");
            musicList.dirty = true;
            musicList.items = new Vector();
            musicList.addItems(new String[]{"开启", "关闭"});
            int musicIndex = GameState.musicOn ? 0 : 1;
            musicList.setSelected((byte)musicIndex);
            ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(Palette.musicTips[musicIndex]);
            GameDialog.clearDialog();
            return;
         }
         default:
            break;
      }

   }

   /**
    * Handles two kinds of event. A dirty widget reporting event -1 only refreshes tooltips and
    * live validation marks for the current state, then returns. Otherwise, while mask 196608 is
    * set in state 18, event 0 enters the game with the selected role and event 1 deletes it.
    */
   public final void onEvent(Widget item, byte event) {
      if (item.dirty && event == -1) {
         switch (GameState.getState()) {
            case 4: {
               Tooltip tip = (Tooltip)GameState.currentScreen.getItems().elementAt(10);
               if (item == GameState.currentScreen.getItems().elementAt(8)) {
                  tip.setText("由服务器为您自动生成账号密码，方便您快速进入游戏");
                  return;
               }
               if (item == GameState.currentScreen.getItems().elementAt(6)) {
                  tip.setText("进入游戏账号注册界面");
                  return;
               }
               if (item == GameState.currentScreen.getItems().elementAt(7)) {
                  tip.setText("对账号的密码进行修改");
                  return;
               }
               if (item == GameState.currentScreen.getItems().elementAt(9)) {
                  tip.setText("选择联网方式分为CMNET、CMWAP等连接方式");
                  return;
               }
               // Only a real change of account type reloads the saved login, so moving focus onto
               // the list keeps the text already typed.
               if (item == GameState.currentScreen.getItems().elementAt(11) && this.savedLoginMode != ((OptionList)item).selectedIndex) {
                  this.loadSavedLogin();
                  return;
               }
               break;
            }
            case 14:
               ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(Palette.networkModeTips[((OptionList)item).selectedIndex]);
               return;
            case 15: {
               // Each focused widget gets its own hint. The length and match marks are then
               // recomputed for whichever input field is selected.
               Tooltip tip = (Tooltip)GameState.currentScreen.getItems().elementAt(11);
               if (item == GameState.currentScreen.getItems().elementAt(3)) {
                  tip.setText("请输入您要注册账号的用户名。");
               } else if (item == GameState.currentScreen.getItems().elementAt(4)) {
                  tip.setText("请输入您要注册账号的密码");
               } else if (item == GameState.currentScreen.getItems().elementAt(5)) {
                  tip.setText("请重复输入您要注册账号的密码");
               } else if (item == GameState.currentScreen.getItems().elementAt(9)) {
                  tip.setText("由服务器为您自动生成账号密码，方便您快速进入游戏");
               } else if (item == GameState.currentScreen.getItems().elementAt(10)) {
                  tip.setText("选择联网方式分为CMNET、CMWAP等连接方式");
               }

               // Mark 6 is the username length check, mark 7 the password length check and mark 8
               // the password match. The registration submit in onTick reads marks 6 and 8.
               InputField nameField = (InputField)GameState.currentScreen.getItems().elementAt(3);
               InputField passwordField = (InputField)GameState.currentScreen.getItems().elementAt(4);
               InputField confirmField = (InputField)GameState.currentScreen.getItems().elementAt(5);
               if (nameField.selected) {
                  String name = nameField.getText();
                  OptionList nameCheck = (OptionList)GameState.currentScreen.getItems().elementAt(6);
                  if (isLengthInvalid(name)) {
                     nameCheck.setMarked(0, false);
                     break;
                  }
                  nameCheck.setMarked(0, true);
                  return;
               }
               if (passwordField.selected) {
                  String password = passwordField.getText();
                  OptionList passwordCheck = (OptionList)GameState.currentScreen.getItems().elementAt(7);
                  if (isLengthInvalid(password)) {
                     passwordCheck.setMarked(0, false);
                  } else {
                     passwordCheck.setMarked(0, true);
                  }

                  // Rechecked whenever the password changes, so editing the first password clears
                  // a match that was set earlier.
                  this.checkPasswordMatch(passwordField, confirmField);
                  return;
               }
               if (confirmField.selected) {
                  this.checkPasswordMatch(passwordField, confirmField);
               }
               break;
            }
            case 16: {
               Tooltip tip = (Tooltip)GameState.currentScreen.getItems().elementAt(9);
               if (item == GameState.currentScreen.getItems().elementAt(3)) {
                  tip.setText("请输入您要修改账号的用户名。");
               } else if (item == GameState.currentScreen.getItems().elementAt(4)) {
                  tip.setText("请输入您要修改账号的原密码");
               } else if (item == GameState.currentScreen.getItems().elementAt(5)) {
                  tip.setText("请输入您要修改账号的新密码");
               } else if (item == GameState.currentScreen.getItems().elementAt(6)) {
                  tip.setText("请重复输入您要修改账号的新密码");
               }

               // Password change reuses marks 7 and 8 for the new password. The old password gets
               // no mark here.
               InputField newField = (InputField)GameState.currentScreen.getItems().elementAt(5);
               InputField repeatField = (InputField)GameState.currentScreen.getItems().elementAt(6);
               if (newField.selected) {
                  String password = newField.getText();
                  OptionList passwordCheck = (OptionList)GameState.currentScreen.getItems().elementAt(7);
                  if (isLengthInvalid(password)) {
                     passwordCheck.setMarked(0, false);
                  } else {
                     passwordCheck.setMarked(0, true);
                  }

                  this.checkPasswordMatch(newField, repeatField);
                  return;
               }
               if (repeatField.selected) {
                  this.checkPasswordMatch(newField, repeatField);
                  return;
               }
               break;
            }
            // The tooltip follows the security list, so row i shows securityTips[i].
            case 17:
               ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(Palette.securityTips[((ItemListPanel)item).selectedIndex]);
               return;
            case 25:
               ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(Palette.musicTips[((OptionList)item).selectedIndex]);
               return;
            default:
               break;
         }

         return;
      }

      if (GameState.hasFlag(196608)) {
         switch (GameState.getState()) {
            case 18: {
               // Saves the chosen slot under the username so restoreSelectedRole can reselect it
               // later. This happens for any event while the mask is set.
               AppUtils.saveBytes(new byte[]{selectedRole}, Config.getInstance().username);
               // The text of item 15 decides the action. In a panel passed to refreshRoleInfo,
               // item 15 holds roleGuilds[selectedRole].
               TextItem roleStatus = (TextItem)GameState.currentScreen.getItems().elementAt(15);
               switch (event) {
                  case 0:
                     // Empty status enters the game at once. Otherwise the frozen and wait-minutes
                     // markers each block entry, and indexOf > 0 needs the marker after the first
                     // character. A status matching neither opens a confirmation carrying 65539,
                     // the same code the direct path gives sendEnterGame.
                     if ("".equals(roleStatus.getText())) {
                        sendEnterGame(new Packet(65539));
                        return;
                     }
                     if (roleStatus.getText().indexOf("冻") > 0) {
                        GameDialog.openDialog((byte)0, "温馨提示", "当前角色正在冻结状态，无法登录游戏。", "确定", "", -1, -2);
                        return;
                     }
                     if (roleStatus.getText().indexOf("分钟后可登录") > 0) {
                        GameDialog.openDialog((byte)0, "温馨提示", "当前角色被GM踢下线，暂时无法登录游戏。", "确定", "", -1, -2);
                        return;
                     }
                     GameDialog.openDialog((byte)0, "温馨提示", "进入游戏将取消删除计时操作", "确定", "取消", 65539, -1);
                     return;
                  case 1: {
                     // Empty status asks for confirmation with 1114116, the delete packet code. A
                     // frozen status refuses, and any other status sends the delete packet for
                     // selectedRole at once.
                     if ("".equals(roleStatus.getText())) {
                        GameDialog.openDialog((byte)0, "温馨提示", "您确定要删除这个人物吗？三天后可以正式删除。", "确定", "取消", 1114116, -1);
                        return;
                     }
                     if (roleStatus.getText().indexOf("冻") > 0) {
                        GameDialog.openDialog((byte)0, "温馨提示", "当前角色正在冻结状态，无法进行删除操作。", "确定", "", -1, -2);
                        return;
                     }
                     AppUtils.showWarning("请稍候...");
                     Packet deletePacket;
                     (deletePacket = new Packet(1114116)).write(selectedRole);
                     NetworkClient.getInstance().enqueueMessage(deletePacket);
                     break;
                  }
                  default:
                     break;
               }
               break;
            }
            default:
               break;
         }
      }
   }

   /**
    * Appends selectedRole to the caller's packet, queues it, switches to state 2 and names the
    * player from roleNames. It then queues a 393255 packet carrying the four enter parameters,
    * after the enter request. Requires roleNames to be allocated.
    */
   public static void sendEnterGame(Packet packet) {
      AppUtils.showWarning("请稍候...");
      packet.write(selectedRole);
      NetworkClient.getInstance().enqueueMessage(packet);
      GameState.setState((byte)2);
      GameState.setPlayerName(roleNames[selectedRole]);
      Packet followUp;
      (followUp = new Packet(393255)).write(GameState.enterGameParam1);
      followUp.write(GameState.enterGameParam2);
      followUp.write(GameState.enterGameParam3);
      followUp.write(GameState.enterGameParam4);
      NetworkClient.getInstance().enqueueMessage(followUp);
   }

   /**
    * Length rule shared by the registration and password checks: 6..16 characters, with null
    * counting as invalid. A 5-character text fails and a 16-character one passes.
    */
   private static boolean isLengthInvalid(String text) {
      return text == null || text.length() < 6 || text.length() > 16;
   }

   /**
    * Sets mark 8 only when the confirmation passes the length rule and equals the password: abcdef
    * with abcdef sets it, but abc with abc does not.
    */
   private void checkPasswordMatch(InputField passwordField, InputField confirmField) {
      String password = passwordField.getText();
      String confirm = confirmField.getText();
      OptionList matchCheck = (OptionList)GameState.currentScreen.getItems().elementAt(8);
      if (!isLengthInvalid(confirm) && confirm.equals(password)) {
         matchCheck.setMarked(0, true);
      } else {
         matchCheck.setMarked(0, false);
      }
   }

   /**
    * Does nothing while the platform is busy. When a UI screen is loaded it only updates that
    * screen, so the main-menu handling below runs only while currentScreen is null.
    */
   public final void update() {
      if (!GameState.platform.busy) {
         if (GameState.currentScreen != null) {
            GameState.currentScreen.update();
            return;
         }

         switch (GameState.getState()) {
            case 3:
               // Touch input goes first to an open dialog. Otherwise each button is hit-tested
               // with its 23x69 box: the first tap on a button highlights it, and a tap on the
               // already highlighted one calls pressKey with 131072, one of the two bits in the
               // 196608 mask tested next.
               if (GameState.touchEnabled && GameState.hasFlag(268435456)) {
                  if (GameState.dialog != null) {
                     GameState.dialog.handleInput();
                  } else if (GameState.isPointerIn(this.menuItem0X, this.menuItem0Y, 23, 69)) {
                     if (selectedIndex != 0) {
                        selectedIndex = 0;
                     } else {
                        GameState.pressKey(131072);
                     }
                  } else if (GameState.isPointerIn(this.menuItem1X, this.menuItem1Y, 23, 69)) {
                     if (selectedIndex != 1) {
                        selectedIndex = 1;
                     } else {
                        GameState.pressKey(131072);
                     }
                  } else if (GameState.isPointerIn(this.menuItem2X, this.menuItem2Y, 23, 69)) {
                     if (selectedIndex != 2) {
                        selectedIndex = 2;
                     } else {
                        GameState.pressKey(131072);
                     }
                  } else if (GameState.isPointerIn(this.menuItem3X, this.menuItem3Y, 23, 69)) {
                     if (selectedIndex != 3) {
                        selectedIndex = 3;
                     } else {
                        GameState.pressKey(131072);
                     }
                  } else if (GameState.isPointerIn(this.menuItem4X, this.menuItem4Y, 23, 69)) {
                     if (selectedIndex != 4) {
                        selectedIndex = 4;
                     } else {
                        GameState.pressKey(131072);
                     }
                  } else if (GameState.isPointerIn(this.menuItem5X, this.menuItem5Y, 23, 69)) {
                     if (selectedIndex != 5) {
                        selectedIndex = 5;
                     } else {
                        GameState.pressKey(131072);
                     }
                  } else if (GameState.isPointerIn(this.menuItem6X, this.menuItem6Y, 23, 69)) {
                     if (selectedIndex != 6) {
                        selectedIndex = 6;
                     } else {
                        GameState.pressKey(131072);
                     }
                  }
               }

               // Confirm opens the highlighted entry, in the same order as mainMenuItems.
               if (GameState.hasFlag(196608)) {
                  switch(selectedIndex) {
                     case 0:
                        GameState.setState((byte)4);
                        break;
                     case 1:
                        GameState.setState((byte)15);
                        break;
                     case 2:
                        Config.getInstance().openAccountSecurity();
                        break;
                     case 3:
                        GameState.setState((byte)14);
                        break;
                     case 4:
                        GameState.setState((byte)9);
                        break;
                     case 5:
                        GameState.setState((byte)8);
                        break;
                     case 6:
                        GameState.exit();
                        break;
                     default:
                        break;
                  }
                  return;
               }

               // Up wraps, so from 0 the highlight goes to 6. After wrapping pageIndex the branch
               // returns early, which has the same effect as the break.
               if (GameState.hasFlag(16384)) {
                  if (--selectedIndex < 0) {
                     selectedIndex = (byte)(this.mainMenuItems.length - 1);
                  }

                  if (--scrollOffset < 0) {
                     scrollOffset = 0;
                     if (--pageIndex < 0) {
                        pageIndex = (byte)(this.mainMenuItems.length - 1);
                        return;
                     }
                  }
                  break;
               }

               // Down wraps: from 6 the increment gives 7, which equals the length, so the
               // highlight returns to 0. scrollOffset stops at 4 and moves pageIndex on instead,
               // wrapping it at 7.
               if (GameState.hasFlag(32768)) {
                  if (++selectedIndex == this.mainMenuItems.length) {
                     selectedIndex = 0;
                  }

                  if (++scrollOffset == 5) {
                     scrollOffset = 4;
                     if (++pageIndex == this.mainMenuItems.length) {
                        pageIndex = 0;
                     }
                  }
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Finds the slot by identity and makes it current. A slot that is not in the table leaves
    * selectedRole unchanged. Requires roleSlots to be allocated.
    */
   public static void selectRoleSlot(ProgressBarItem slot) {
      for(byte i = 0; i < roleSlots.length; ++i) {
         if (roleSlots[i] == slot) {
            selectedRole = i;
            return;
         }
      }

   }

   /**
    * States 1 and 7 draw nothing, state 3 draws the menu here, and every other state defers to the
    * platform's painter. Drawing the menu also advances the starfield, so star speed follows the
    * paint rate.
    */
   public final void paint(Graphics g) {
      switch (GameState.getState()) {
         case 1:
            return;
         case 3:
            g.setColor(Palette.backgroundColor);
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            AppUtils.drawImageAt(g, GameState.logoImage, this.logoX, this.logoY);
            int count = this.stars.length;

            for(int i = 0; i < count; ++i) {
               // Each star climbs by its speed. A non-zero drift moves x one pixel toward its sign
               // and counts down to 0, and at 0 a new drift is drawn. For example, a drift of -3
               // shifts x left on the next three frames.
               this.stars[i][1] -= this.stars[i][2];
               if (this.stars[i][4] < 0) {
                  this.stars[i][0]--;
                  this.stars[i][4]++;
               } else if (this.stars[i][4] > 0) {
                  this.stars[i][0]++;
                  this.stars[i][4]--;
               } else {
                  this.stars[i][4] = AppUtils.randomInt(20) - 10;
               }

               // Once above its respawn height, the star restarts 70 pixels above the bottom with
               // new random values. Its new respawn height is screenHeight - 100 minus a random
               // draw: a draw of 50 on a 320-pixel screen gives 170.
               if (this.stars[i][1] < this.stars[i][6]) {
                  this.stars[i][0] = AppUtils.randomInt(GameState.screenWidth);
                  this.stars[i][1] = GameState.screenHeight - 70;
                  this.stars[i][2] = AppUtils.randomInt(8) + 2;
                  this.stars[i][3] = this.starColors[AppUtils.randomInt(4)];
                  this.stars[i][4] = AppUtils.randomInt(20) - 10;
                  this.stars[i][5] = this.starColorsDim[AppUtils.randomInt(3)];
                  this.stars[i][6] = GameState.screenHeight - 100 - AppUtils.randomInt(GameState.screenHeight - 100);
               }

               // Appearance depends on i % 13. Of the 25 stars, 0 and 13 are glints, 1..6 and
               // 14..19 are small crosses, and 7..12 and 20..24 are single dim pixels.
               switch(i % 13) {
                  case 0:
                     // A glint is a small cross while within 100 pixels of its respawn height.
                     // Otherwise it is the full five-pixel star with a bright centre.
                     if (this.stars[i][1] < this.stars[i][6] + 100) {
                        g.setColor(this.stars[i][5]);
                        g.drawLine(this.stars[i][0] - 1, this.stars[i][1], this.stars[i][0] + 1, this.stars[i][1]);
                        g.drawLine(this.stars[i][0], this.stars[i][1] - 1, this.stars[i][0], this.stars[i][1] + 1);
                        g.setColor(this.stars[i][3]);
                        g.fillRect(this.stars[i][0], this.stars[i][1], 1, 1);
                        break;
                     }
                     g.setColor(11088938);
                     g.drawLine(this.stars[i][0] - 2, this.stars[i][1], this.stars[i][0] + 2, this.stars[i][1]);
                     g.drawLine(this.stars[i][0] - 1, this.stars[i][1] - 1, this.stars[i][0] + 1, this.stars[i][1] - 1);
                     g.drawLine(this.stars[i][0] - 1, this.stars[i][1] + 1, this.stars[i][0] + 1, this.stars[i][1] + 1);
                     g.drawLine(this.stars[i][0], this.stars[i][1] - 2, this.stars[i][0], this.stars[i][1] + 2);
                     g.drawLine(this.stars[i][0] - 1, this.stars[i][1] - 1, this.stars[i][0] - 1, this.stars[i][1] + 1);
                     g.drawLine(this.stars[i][0] + 1, this.stars[i][1] - 1, this.stars[i][0] + 1, this.stars[i][1] + 1);
                     g.setColor(15840565);
                     g.drawLine(this.stars[i][0] - 1, this.stars[i][1], this.stars[i][0] + 1, this.stars[i][1]);
                     g.drawLine(this.stars[i][0], this.stars[i][1] + 1, this.stars[i][0], this.stars[i][1] - 1);
                     g.setColor(16766308);
                     g.fillRect(this.stars[i][0], this.stars[i][1], 1, 1);
                     break;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                     // A small cross while the star is still 100 or more pixels below its respawn
                     // height. Closer than that it falls through to the dim pixel of the default
                     // case.
                     if (this.stars[i][1] >= this.stars[i][6] + 100) {
                        g.setColor(this.stars[i][5]);
                        g.drawLine(this.stars[i][0] - 1, this.stars[i][1], this.stars[i][0] + 1, this.stars[i][1]);
                        g.drawLine(this.stars[i][0], this.stars[i][1] - 1, this.stars[i][0], this.stars[i][1] + 1);
                        g.setColor(this.stars[i][3]);
                        g.fillRect(this.stars[i][0], this.stars[i][1], 1, 1);
                        break;
                     }
                  default:
                     g.setColor(5378573);
                     g.fillRect(this.stars[i][0], this.stars[i][1], 1, 1);
                     break;
               }
            }

            // Copies the highlighted button's position and index into the cursor fields.
            switch (selectedIndex) {
               case 0:
                  this.cursorIndex = 0;
                  this.cursorX = this.menuItem0X;
                  this.cursorY = this.menuItem0Y;
                  break;
               case 1:
                  this.cursorIndex = 1;
                  this.cursorX = this.menuItem1X;
                  this.cursorY = this.menuItem1Y;
                  break;
               case 2:
                  this.cursorIndex = 2;
                  this.cursorX = this.menuItem2X;
                  this.cursorY = this.menuItem2Y;
                  break;
               case 3:
                  this.cursorIndex = 3;
                  this.cursorX = this.menuItem3X;
                  this.cursorY = this.menuItem3Y;
                  break;
               case 4:
                  this.cursorIndex = 4;
                  this.cursorX = this.menuItem4X;
                  this.cursorY = this.menuItem4Y;
                  break;
               case 5:
                  this.cursorIndex = 5;
                  this.cursorX = this.menuItem5X;
                  this.cursorY = this.menuItem5Y;
                  break;
               case 6:
                  this.cursorIndex = 6;
                  this.cursorX = this.menuItem6X;
                  this.cursorY = this.menuItem6Y;
                  break;
               default:
                  break;
            }

            // The cursor frame is column cursorIndex * 23 of menuImage, drawn over the button;
            // entry 2, for example, uses source x 46.
            AppUtils.drawImageRegion(g, GameState.menuImage, this.cursorIndex * 23, 0, 23, 69, this.cursorX, this.cursorY);
            g.setColor(766033);
            StringBuffer versionText;
            (versionText = new StringBuffer(4)).append("版本：");
            versionText.append(GameState.getVersion(Palette.version));
            // Anchor 20 is TOP | LEFT in MIDP Graphics, so the version text's top-left corner sits
            // 5 pixels in from the screen corner.
            g.drawString(versionText.toString(), 5, 5, 20);
            return;
         case 7:
            return;
         default:
            GameState.platform.paint(g);
            return;
      }

   }

   // 记住密码 of an account type: the flag the login saves (record save_name_password<type>), on until it is saved off
   private static boolean isPasswordRemembered(int mode) {
      byte[] rememberFlag = AppUtils.loadByteArray(new StringBuffer().append("save_name_password").append(mode).toString(), 1);
      return rememberFlag != null && rememberFlag.length >= 1 ? rememberFlag[0] == 1 : true;
   }

   /**
    * Fills the login fields for the selected account type and records that type in savedLoginMode.
    * Type 1 makes items 6, 7 and 8 unfocusable and type 0 makes them focusable again, and the
    * isFocusable test skips the change when it is already made. Non-default types append the
    * channel to the record key, so channel 4dcn reads name_password4dcn.
    */
   private void loadSavedLogin() {
      OptionList accountType = (OptionList)GameState.currentScreen.getItems().elementAt(11);
      this.savedLoginMode = accountType.selectedIndex;
      OptionList rememberBox = (OptionList)GameState.currentScreen.getItems().elementAt(5);
      boolean remember = isPasswordRemembered(this.savedLoginMode);
      rememberBox.setMarked(0, remember);
      Widget registerItem = (TextItem)GameState.currentScreen.getItems().elementAt(6);
      if (accountType.selectedIndex == 1) {
         if (registerItem.isFocusable()) {
            registerItem.setFocusable(false);
            ((TextItem)GameState.currentScreen.getItems().elementAt(7)).setFocusable(false);
            ((TextItem)GameState.currentScreen.getItems().elementAt(8)).setFocusable(false);
         }
      } else if (accountType.selectedIndex == 0 && !registerItem.isFocusable()) {
         registerItem.setFocusable(true);
         ((TextItem)GameState.currentScreen.getItems().elementAt(7)).setFocusable(true);
         ((TextItem)GameState.currentScreen.getItems().elementAt(8)).setFocusable(true);
      }

      String key = "name_password";
      if (accountType.selectedIndex != 0) {
         key = new StringBuffer().append(key).append(Config.fromChannel).toString();
      }

      // With no record, both Config fields are cleared. With a record, the name is always taken
      // but the password only when it is remembered, and otherwise the password field is shown
      // empty.
      String[] saved;
      if ((saved = AppUtils.loadStringArray(key, 2)) == null) {
         Config.getInstance().username = "";
         Config.getInstance().password = "";
      } else {
         Config.getInstance().username = saved[0];
         if (remember) {
            Config.getInstance().password = saved[1];
         }
      }

      InputField nameField = (InputField)GameState.currentScreen.getItems().elementAt(3);
      InputField passwordField = (InputField)GameState.currentScreen.getItems().elementAt(4);
      if (nameField != null && passwordField != null) {
         nameField.setBuffer(new StringBuffer(Config.getInstance().username == null ? "" : Config.getInstance().username));
         if (remember) {
            passwordField.setBuffer(new StringBuffer(Config.getInstance().password == null ? "" : Config.getInstance().password));
            return;
         }
         passwordField.setText("");
         return;
      }

      AppUtils.logDebug("找不到对应控件");
   }

   /**
    * Empties all three slots and returns the selection to slot 1. Requires initRoleSlots to have
    * allocated the arrays.
    */
   public static void resetRoles() {
      pendingSlot = 0;
      selectedRole = 1;

      for(int i = 0; i < roleSlots.length; ++i) {
         roleSlots[i] = null;
         roleStates[i] = 0;
         roleNames[i] = null;
         roleLevels[i] = 0;
         roleRaceIndexes[i] = 0;
         roleTitles[i] = null;
         roleGuilds[i] = null;
      }

   }

   /**
    * Fills role texts 4 and 12..15 for selectedRole, and does nothing for panels with fewer than
    * 16 items. A null or blank name counts as empty: the name text then offers role creation and
    * the other texts are blanked. Otherwise the level is shown as the number followed by 级, as in
    * 12级.
    */
   public static void refreshRoleInfo(PanelScreen panel) {
      if (panel.getItems().size() < 16) {
         return;
      }
      TextItem nameItem = (TextItem)panel.getItems().elementAt(4);
      String name;
      boolean empty = (name = roleNames[selectedRole]) == null || "".equals(name.trim());
      nameItem.setText(empty ? "创建新角色" : name);
      ((TextItem)panel.getItems().elementAt(12)).setText(empty ? "" : new StringBuffer().append(roleLevels[selectedRole]).append("级").toString());
      ((TextItem)panel.getItems().elementAt(13)).setText(empty ? "" : Palette.raceNames[roleRaceIndexes[selectedRole]]);
      ((TextItem)panel.getItems().elementAt(14)).setText(empty ? "" : roleTitles[selectedRole]);
      ((TextItem)panel.getItems().elementAt(15)).setText(empty ? "" : roleGuilds[selectedRole]);
   }

   /**
    * Reads the slot byte stored under the username. A slot other than 1 moves the selection from
    * slot 1 to that slot, and a slot holding a character is lowered to y 80. With no record,
    * selectedRole is reset to 1.
    */
   public static void restoreSelectedRole() {
      GameDialog.clearDialog();
      byte[] saved;
      if ((saved = AppUtils.readRecord(Config.getInstance().username)) != null) {
         byte slot;
         if ((slot = saved[0]) != 1) {
            roleSlots[1].select(false, roleSlots[1].scene);
            roleSlots[slot].select(true, roleSlots[slot].scene);
         }

         if (roleSlots[slot].child != null) {
            roleSlots[slot].setY((short)80);
         }
         return;
      }

      selectedRole = 1;
   }

   /**
    * Centres the logo and places the buttons 29 pixels apart, from x offset 21 and y offset 217
    * inside it. A 200-pixel logo on a 240-pixel screen gives logoX 20, so the buttons run from x
    * 41 to x 215. Stars start in a band above screenHeight - 70 with random speed, colours and
    * drift.
    */
   private void initStarfield() {
      this.logoX = GameState.screenWidth - GameState.logoImage.getWidth() >> 1;
      this.logoY = GameState.screenHeight - GameState.logoImage.getHeight() >> 1;
      this.menuItem0X = 21 + this.logoX;
      this.menuItem0Y = 217 + this.logoY;
      this.menuItem1X = 50 + this.logoX;
      this.menuItem1Y = this.menuItem0Y;
      this.menuItem2X = 79 + this.logoX;
      this.menuItem2Y = this.menuItem0Y;
      this.menuItem3X = 108 + this.logoX;
      this.menuItem3Y = this.menuItem0Y;
      this.menuItem4X = 137 + this.logoX;
      this.menuItem4Y = this.menuItem0Y;
      this.menuItem5X = 166 + this.logoX;
      this.menuItem5Y = this.menuItem0Y;
      this.menuItem6X = 195 + this.logoX;
      this.menuItem6Y = this.menuItem0Y;
      this.cursorX = this.menuItem0X;
      this.cursorY = this.menuItem0Y;
      this.cursorIndex = 0;

      for(int i = 0; i < this.stars.length; ++i) {
         this.stars[i][0] = 5 + AppUtils.randomInt(GameState.screenWidth - 10);
         this.stars[i][1] = GameState.screenHeight - 70 - AppUtils.randomInt(170);
         this.stars[i][2] = AppUtils.randomInt(8) + 2;
         this.stars[i][3] = this.starColors[AppUtils.randomInt(4)];
         this.stars[i][4] = AppUtils.randomInt(20);
         this.stars[i][5] = this.starColorsDim[AppUtils.randomInt(3)];
         this.stars[i][6] = GameState.screenHeight - 100 - AppUtils.randomInt(GameState.screenHeight);
      }

   }

   /**
    * Per-tick key handling for the UI states. Where shown, it sets the left soft-key label for the
    * focused widget, then acts on the confirm mask 196608 or the back mask 262144. Some states use
    * 131072 alone as submit.
    */
   public final void onTick() {
      switch (GameState.getState()) {
         case 4: {
            Widget quickItem = (TextItem)GameState.currentScreen.getItems().elementAt(8);
            Widget settingsItem = (TextItem)GameState.currentScreen.getItems().elementAt(9);
            Widget registerItem = (TextItem)GameState.currentScreen.getItems().elementAt(6);
            Widget changeItem = (TextItem)GameState.currentScreen.getItems().elementAt(7);
            // The label follows focus: select for the account-type list, otherwise the action of
            // the selected item, with login as the default.
            if (GameState.currentScreen.focusWidget instanceof OptionList) {
               AppUtils.updateFieldText("选择", (byte)0);
            } else if (quickItem.selected) {
               AppUtils.updateFieldText("快注", (byte)0);
            } else if (registerItem.selected) {
               AppUtils.updateFieldText("注册", (byte)0);
            } else if (changeItem.selected) {
               AppUtils.updateFieldText("修改", (byte)0);
            } else if (settingsItem.selected) {
               AppUtils.updateFieldText("设置", (byte)0);
            } else {
               AppUtils.updateFieldText("登录", (byte)0);
            }

            if (GameState.hasFlag(196608)) {
               InputField nameField = (InputField)GameState.currentScreen.getItems().elementAt(3);
               InputField passwordField = (InputField)GameState.currentScreen.getItems().elementAt(4);
               OptionList rememberBox = (OptionList)GameState.currentScreen.getItems().elementAt(5);
               // Trimmed field text becomes Config's credentials before any check is made.
               Config.getInstance().username = nameField.getBuffer().toString().trim();
               Config.getInstance().password = passwordField.getBuffer().toString().trim();
               OptionList accountType = (OptionList)GameState.currentScreen.getItems().elementAt(11);
               // When none of the name field, password field or account list is selected, confirm
               // runs whichever action item is selected. If none is selected, nothing happens.
               if (!nameField.selected && !passwordField.selected && !accountType.selected) {
                  if (quickItem.selected) {
                     GameState.setState((byte)20);
                     break;
                  }
                  if (registerItem.selected) {
                     GameState.setState((byte)15);
                     break;
                  }
                  if (changeItem.selected) {
                     GameState.setState((byte)16);
                     break;
                  }
                  if (settingsItem.selected) {
                     GameState.setState((byte)14);
                  }
                  return;
               }

               // An empty selected field opens its editor first. After that, a missing username or
               // password opens that field's editor instead of submitting.
               if (nameField.selected && (Config.getInstance().username == null || Config.getInstance().username.equals(""))) {
                  AppUtils.showFieldEditor(nameField);
                  return;
               }

               if (passwordField.selected && (Config.getInstance().password == null || Config.getInstance().password.equals(""))) {
                  AppUtils.showFieldEditor(passwordField);
                  return;
               }

               if (Config.getInstance().username != null && !Config.getInstance().username.equals("")) {
                  if (Config.getInstance().password != null && !Config.getInstance().password.equals("")) {
                     // Non-default account types send a fixed token for their channel family. The
                     // default type and other channels send an empty token.
                     if (accountType.selectedIndex != 0) {
                        if ("4dcn".equals(Config.fromChannel)) {
                           Config.authToken = "dl";
                        } else if (Config.fromChannel.indexOf("4dg") == 0 || Config.fromChannel.indexOf("4gu") == 0) {
                           Config.authToken = "jy";
                        } else {
                           Config.authToken = "";
                        }
                     } else {
                        Config.authToken = "";
                     }

                     // Stores the remember checkbox under save_name_password plus the type index,
                     // for example save_name_password1. This must come before submitAccount,
                     // because saveCredentials reads the flag to decide whether the password is
                     // kept.
                     byte[] rememberFlag = new byte[]{(byte)(rememberBox.isChecked((byte)0) ? 1 : 0)};
                     AppUtils.saveBytes(rememberFlag, new StringBuffer().append("save_name_password").append(accountType.selectedIndex).toString());
                     submitAccount();
                     break;
                  }

                  AppUtils.showFieldEditor(passwordField);
                  return;
               }

               AppUtils.showFieldEditor(nameField);
               return;
            }

            if (GameState.hasFlag(262144)) {
               GameState.setState((byte)3);
               return;
            }
            break;
         }
         case 5:
            // Connects to the chosen server. Roles are reset, and the focused list's row is mapped
            // past the header row; the focused widget must be a list for the cast. A group list
            // sets the server and saves its bare name to lastserver. From the last-server list,
            // group stays -1 and the server matched in the constructor is used.
            if (GameState.hasFlag(196608)) {
               AppUtils.showWarning("请稍候...");
               resetRoles();
               ItemListPanel focusedList = (ItemListPanel)GameState.currentScreen.focusWidget;
               byte serverIndex = (byte)(focusedList.selectedIndex + 1);
               int group = -1;
               if (GameState.currentScreen.getItems().elementAt(6) == focusedList) {
                  group = 0;
               } else if (GameState.currentScreen.getItems().elementAt(8) == focusedList) {
                  group = 1;
               }

               if (group >= 0) {
                  NetworkClient.activeServerUrl = serverIds[group][serverIndex];
                  // the stored name is the text between ']' and '('
                  int end;
                  if ((end = serverNames[group][serverIndex].indexOf(40)) < 0) {
                     end = serverNames[group][serverIndex].length();
                  }

                  // For the entry [1]Alpha(x), ']' at index 2 gives start 3 and '(' at index 8
                  // gives end 8, so Alpha is saved. With no ']', start is 0.
                  int start = serverNames[group][serverIndex].indexOf(93) + 1;
                  AppUtils.saveStrings(new String[]{serverNames[group][serverIndex].substring(start, end)}, "lastserver");
                  NetworkClient.serverCode = serverCodes[group][serverIndex];
               }

               // A raw framed packet carrying the server code is queued with enqueueBytes before
               // the login message.
               byte[] header = new byte[]{0, 0, 0, 10, -124, 0, 0, 0, 0};
               Packet connectPacket;
               (connectPacket = new Packet()).write(new DataBuffer(header));
               connectPacket.write(NetworkClient.serverCode);
               NetworkClient.getInstance().enqueueBytes(connectPacket);
               Packet loginPacket;
               (loginPacket = new Packet(131071)).write(Character.protocolId);
               loginPacket.write(NetworkClient.serverCode);
               loginPacket.write(Palette.version);
               loginPacket.write((byte)4);
               loginPacket.write(Config.getInstance().username);
               loginPacket.write(Config.getInstance().password);
               loginPacket.write("l");
               byte lineType = -1;
               // lineType: authMode 0 sends the code of a pending loginReply once and clears it,
               // authMode 1 always sends 1, and any other mode sends -1.
               switch(GameState.platform.authMode) {
                  case 0:
                     if (Config.getInstance().loginReply != null) {
                        lineType = (byte)Config.getInstance().loginReply.code;
                        Config.getInstance().loginReply = null;
                     }
                     break;
                  case 1:
                     lineType = 1;
                     break;
                  default:
                     break;
               }

               loginPacket.write(lineType);
               loginPacket.write(GameState.platform.clientTag);
               loginPacket.write("TJ2_M.jar");
               loginPacket.write(Config.fromChannel);
               loginPacket.write(GameState.platform.clientCode);
               loginPacket.write(Config.authToken);
               byte[] petBytes = AppUtils.readRecord("petDatas");
               // The pet count is frames / 3 of the loaded animation, so 12 frames give 4. A saved
               // petDatas record whose first byte is larger is sent instead, and that record also
               // replaces petAnimation.
               byte petCount = (byte)(GameState.petAnimation.frames.length / 3);
               if (petBytes != null && petCount < petBytes[0]) {
                  loginPacket.write(petBytes[0]);
                  ByteArrayInputStream stream = new ByteArrayInputStream(petBytes);
                  GameState.petAnimation = Animation.readFromStream(new DataInputStream(stream));
               } else {
                  loginPacket.write(petCount);
               }

               // Ends the message with the glyph count as a short.
               loginPacket.write((short)GlyphFont.glyphs.length);
               NetworkClient.getInstance().enqueueMessage(loginPacket);
               return;
            }

            if (GameState.hasFlag(262144)) {
               GameState.setState((byte)4);
               return;
            }
            break;
         case 8:
            if (GameState.hasFlag(262144)) {
               GameState.setState((byte)3);
               return;
            }
            break;
         case 9:
            // Either 65536 or 131072 opens the selected help entry, whose row the state-10
            // constructor reads from the list.
            if (!GameState.hasFlag(65536) && !GameState.hasFlag(131072)) {
               if (GameState.hasFlag(262144)) {
                  GameState.setState((byte)3);
                  return;
               }
               break;
            }

            GameState.setState((byte)10);
            return;
         case 10:
            // Back returns to the help list and restores the row that was open.
            if (GameState.hasFlag(262144)) {
               GameState.setState((byte)9);
               ((ItemListPanel)GameState.currentScreen.getItems().elementAt(3)).setSelectedIndex(this.helpIndex);
               return;
            }
            break;
         case 14:
            // the music tab of the same screen is state 25
            if (((OptionBar)GameState.currentScreen.getItems().elementAt(5)).getSelectedIndex() == 1) {
               GameState.setState((byte)25);
               return;
            }

            // Leaving with back is what saves the setting: the chosen index goes to the gamemount
            // record and to GameState.networkMode.
            if (GameState.hasFlag(262144)) {
               byte[] mode = new byte[1];
               mode[0] = ((OptionList)GameState.currentScreen.getItems().elementAt(3)).selectedIndex;
               AppUtils.saveBytes(mode, "gamemount");
               GameState.networkMode = mode[0];
               GameState.setState((byte)3);
            }
            break;
         case 15: {
            // Registration. The quick and settings items switch state before any field is read.
            Widget quickItem = (TextItem)GameState.currentScreen.getItems().elementAt(9);
            Widget settingsItem = (TextItem)GameState.currentScreen.getItems().elementAt(10);
            if (quickItem.selected) {
               AppUtils.updateFieldText("快注", (byte)0);
            } else if (settingsItem.selected) {
               AppUtils.updateFieldText("设置", (byte)0);
            } else {
               AppUtils.updateFieldText("注册", (byte)0);
            }

            if (GameState.hasFlag(196608)) {
               if (quickItem.selected) {
                  GameState.setState((byte)20);
                  return;
               }

               if (settingsItem.selected) {
                  GameState.setState((byte)14);
                  return;
               }

               InputField nameField = (InputField)GameState.currentScreen.getItems().elementAt(3);
               InputField passwordField = (InputField)GameState.currentScreen.getItems().elementAt(4);
               Config.getInstance().username = nameField.getBuffer().toString().trim();
               Config.getInstance().password = passwordField.getBuffer().toString().trim();
               if (nameField.selected && (Config.getInstance().username == null || Config.getInstance().username.equals(""))) {
                  AppUtils.showFieldEditor(nameField);
                  break;
               }

               if (passwordField.selected && (Config.getInstance().password == null || Config.getInstance().password.equals(""))) {
                  AppUtils.showFieldEditor(passwordField);
                  break;
               }

               if (Config.getInstance().username != null && !Config.getInstance().username.equals("")) {
                  if (Config.getInstance().password != null && !Config.getInstance().password.equals("")) {
                     OptionList nameCheck = (OptionList)GameState.currentScreen.getItems().elementAt(6);
                     OptionList matchCheck = (OptionList)GameState.currentScreen.getItems().elementAt(8);
                     // Submits only when mark 6 (name length) and mark 8 (match) are both set.
                     // Otherwise the message names the first failing rule in this order: short
                     // name, long name, short password, then mismatch.
                     if (nameCheck.isChecked((byte)0) && matchCheck.isChecked((byte)0)) {
                        Config.getInstance().register();
                        break;
                     }

                     String message;
                     if (Config.getInstance().username.length() < 6) {
                        message = "账号不能少于6位。";
                     } else if (Config.getInstance().username.length() > 16) {
                        message = "账号不能多于16位。";
                     } else if (Config.getInstance().password.length() < 6) {
                        message = "密码不能少于6位。";
                     } else {
                        message = "新密码与确认密码不一致。";
                     }

                     GameDialog.openDialog((byte)0, "温馨提示", message, "确定", "", -1, -2);
                     return;
                  }

                  AppUtils.showFieldEditor(passwordField);
                  break;
               }

               AppUtils.showFieldEditor(nameField);
               break;
            }

            if (GameState.hasFlag(262144)) {
               // Back returns to login when registration was opened from it, and to the main menu
               // otherwise.
               switch (GameState.getPreviousState()) {
                  case 4:
                     GameState.setState(GameState.getPreviousState());
                     return;
                  default:
                     GameState.setState((byte)3);
                     return;
               }
            }
            break;
         }
         case 16:
            if (GameState.hasFlag(196608)) {
               InputField nameField = (InputField)GameState.currentScreen.getItems().elementAt(3);
               InputField oldPasswordField = (InputField)GameState.currentScreen.getItems().elementAt(4);
               InputField newPasswordField = (InputField)GameState.currentScreen.getItems().elementAt(5);
               // Config.password holds the old password here. The new one is passed to
               // changePassword only when marks 7 and 8 are set.
               Config.getInstance().username = nameField.getBuffer().toString().trim();
               Config.getInstance().password = oldPasswordField.getBuffer().toString().trim();
               String newPassword = newPasswordField.getBuffer().toString().trim();
               if (nameField.selected && (Config.getInstance().username == null || Config.getInstance().username.equals(""))) {
                  AppUtils.showFieldEditor(nameField);
                  break;
               }

               if (newPasswordField.selected && (newPasswordField.getText() == null || "".equals(newPasswordField.getText()))) {
                  AppUtils.showFieldEditor(newPasswordField);
                  break;
               }

               if (oldPasswordField.selected && (Config.getInstance().password == null || Config.getInstance().password.equals(""))) {
                  AppUtils.showFieldEditor(oldPasswordField);
                  break;
               }

               if (Config.getInstance().username != null && !Config.getInstance().username.equals("")) {
                  if (Config.getInstance().password != null && !Config.getInstance().password.equals("")) {
                     OptionList lengthCheck = (OptionList)GameState.currentScreen.getItems().elementAt(7);
                     OptionList matchCheck = (OptionList)GameState.currentScreen.getItems().elementAt(8);
                     if (lengthCheck.isChecked((byte)0) && matchCheck.isChecked((byte)0)) {
                        Config.getInstance().changePassword(newPassword);
                        break;
                     }

                     String message;
                     // The message is about length when the new password is under 6 characters,
                     // and about the mismatch otherwise.
                     if (newPassword.length() < 6) {
                        message = "新密码不能少于6位。";
                     } else {
                        message = "新密码与重复密码不一致";
                     }

                     GameDialog.openDialog((byte)0, "温馨提示", message, "确定", "", -1, -2);
                     return;
                  }

                  AppUtils.showFieldEditor(oldPasswordField);
                  break;
               }

               AppUtils.showFieldEditor(nameField);
               break;
            }

            if (GameState.hasFlag(262144)) {
               GameState.setState(GameState.getPreviousState());
               return;
            }
            break;
         case 17:
            if (GameState.hasFlag(196608)) {
               ItemListPanel options = (ItemListPanel)GameState.currentScreen.getItems().elementAt(3);
               byte choice;
               // Row 0 binds, first asking for confirmation with 1114126 when AccountStatus says
               // the account is already bound. Rows 1 and 2 open unbind and recovery.
               if ((choice = options.selectedIndex) == 0) {
                  if (AccountStatus.bound) {
                     GameDialog.openDialog((byte)0, "温馨提示", "您的帐号已经绑定，还要进入绑定界面吗？", "确定", "返回", 1114126, -1);
                     break;
                  }

                  GameState.setState((byte)21);
                  break;
               }

               if (choice == 1) {
                  GameState.setState((byte)22);
                  break;
               }

               if (choice == 2) {
                  GameState.setState((byte)23);
               }
               return;
            }

            if (GameState.hasFlag(262144)) {
               GameState.setState((byte)3);
               return;
            }
            break;
         case 18:
            // The label reads create for an empty slot and operate for a filled one.
            if (roleStates[selectedRole] == 0) {
               AppUtils.updateFieldText("创建", (byte)0);
            } else {
               AppUtils.updateFieldText("操作", (byte)0);
            }

            // Slot motion per tick. The selected slot sinks 2 pixels while y is below 78 (70, 72
            // ... 78). The other slots rise 2 pixels while y is above 70, then face direction 3 in
            // action 0. A null slot throws inside the loop, and the catch logs it and ends this
            // pass.
            try {
               for(int i = 0; i < roleSlots.length; ++i) {
                  if (roleSlots[i].child != null) {
                     if (roleSlots[i].selected) {
                        if (roleSlots[i].y < 78) {
                           roleSlots[i].setY((short)(roleSlots[i].y + 2));
                        }
                     } else if (roleSlots[i].y > 70) {
                        roleSlots[i].setY((short)(roleSlots[i].y - 2));
                     } else {
                        ((AnimatedSprite)roleSlots[i].child).setDirection((byte)3);
                        roleSlots[i].child.setActionState((byte)0);
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Confirm on an empty slot saves the slot and opens creation. On a filled slot it
            // shows menu bar 2. Both paths mark the role choice as confirmed.
            if (GameState.hasFlag(196608)) {
               if (roleStates[selectedRole] == 0) {
                  AppUtils.saveBytes(new byte[]{selectedRole}, Config.getInstance().username);
                  GameState.setState((byte)19);
               } else {
                  AppUtils.updateMenuBar(2);
               }

               GameState.roleSelectConfirmed = true;
               return;
            }

            if (GameState.hasFlag(262144)) {
               // Back only opens a confirmation dialog carrying -7 and does not change state here.
               GameDialog.openDialog((byte)0, "温馨提示", "是否确定退回到主菜单界面", "确定", "返回", -7, -1);
               return;
            }
            break;
         case 19:
            // While the gender or race list has focus, the label reads select until the current
            // row is checked. Checking a row applies it to the preview.
            if (GameState.currentScreen.focusWidget instanceof OptionList) {
               OptionList genderList = (OptionList)GameState.currentScreen.getItems().elementAt(7);
               OptionList raceList = (OptionList)GameState.currentScreen.getItems().elementAt(13);
               if (GameState.currentScreen.focusWidget == genderList) {
                  if (genderList.isCurrentChecked()) {
                     // A new gender rebuilds the preview Character with that gender. It then
                     // reapplies the race, so the layer becomes gender * 4 + race, and remaps part
                     // 0 through the mirrorTable entry for the new layer. Race 2 switching to
                     // gender 1 gives layer 6.
                     if (this.genderSelection != genderList.selectedIndex) {
                        this.genderSelection = genderList.selectedIndex;
                        if (roleSlots[selectedRole].child != null && ((Character)roleSlots[selectedRole].child).getGender() != this.genderSelection) {
                           roleSlots[selectedRole].child = null;
                           roleSlots[selectedRole].child = new Character((byte)4, this.genderSelection);
                           roleSlots[selectedRole].child.setActionState((byte)0);
                           this.updateRaceChoice(raceList);
                           byte[] parts = new byte[]{0};
                           short[][] table = new short[][]{Character.mirrorTable[roleSlots[selectedRole].child.getLayer()]};
                           ((Character)roleSlots[selectedRole].child).remapParts((byte)4, parts, table);
                        }
                     }

                     AppUtils.updateFieldText("创建", (byte)0);
                  } else {
                     AppUtils.updateFieldText("选中", (byte)0);
                  }
               } else if (GameState.currentScreen.focusWidget == raceList) {
                  if (raceList.isCurrentChecked()) {
                     if (roleSlots[selectedRole].child != null) {
                        Character preview;
                        // The race is recovered as the layer minus gender * 4, so layer 5 with
                        // gender 1 is race 1.
                        int race = (preview = (Character)roleSlots[selectedRole].child).getLayer() - (preview.getGender() << 2);
                        if (race != raceList.selectedIndex) {
                           this.updateRaceChoice(raceList);
                           preview.remapParts((byte)4, new byte[]{0}, new short[][]{Character.mirrorTable[preview.getLayer()]});
                        }
                     }

                     AppUtils.updateFieldText("创建", (byte)0);
                  } else {
                     AppUtils.updateFieldText("选中", (byte)0);
                  }
               }
            } else {
               AppUtils.updateFieldText("创建", (byte)0);
            }

            // Create sends the slot, the name, the gender and the layer as a short under 1114114,
            // and sets creatingRole and the player name. An empty name opens the editor instead.
            if (GameState.hasFlag(131072)) {
               InputField nameField = (InputField)GameState.currentScreen.getItems().elementAt(14);
               this.pendingRoleName = nameField.getBuffer().toString();
               if (this.pendingRoleName != null && !"".equals(this.pendingRoleName)) {
                  AppUtils.showWarning("请稍候...");
                  GameState.creatingRole = true;
                  Packet createPacket;
                  (createPacket = new Packet(1114114)).write(selectedRole);
                  createPacket.write(this.pendingRoleName);
                  createPacket.write(this.genderSelection);
                  createPacket.write((short)roleSlots[selectedRole].child.getLayer());
                  NetworkClient.getInstance().enqueueMessage(createPacket);
                  GameState.setPlayerName(this.pendingRoleName);
                  return;
               }

               AppUtils.showFieldEditor(nameField);
               break;
            }

            // Back clears the role tables and sends 65542 without changing state here.
            if (GameState.hasFlag(262144)) {
               resetRoles();
               Packet backPacket = new Packet(65542);
               NetworkClient.getInstance().enqueueMessage(backPacket);
               AppUtils.showWarning("请稍候...");
               return;
            }
            break;
         case 21:
            // Bind request: both fields must be non-empty after trimming. They are copied into
            // Config and sent as SmsSender request 0. State 22 does the same with request 1, and
            // state 23 sends request 2 with the name alone.
            if (GameState.hasFlag(131072)) {
               InputField nameField = (InputField)GameState.currentScreen.getItems().elementAt(3);
               InputField passwordField = (InputField)GameState.currentScreen.getItems().elementAt(4);
               if (nameField.getBuffer().toString().trim() != null && !nameField.getBuffer().toString().trim().equals("")) {
                  if (passwordField.getBuffer().toString().trim() != null && !passwordField.getBuffer().toString().trim().equals("")) {
                     Config.getInstance().username = nameField.getBuffer().toString().trim();
                     Config.getInstance().password = passwordField.getBuffer().toString().trim();
                     SmsSender.getInstance().request(0, Config.getInstance().username, Config.getInstance().password);
                     return;
                  }

                  AppUtils.showFieldEditor(passwordField);
                  break;
               }

               AppUtils.showFieldEditor(nameField);
               break;
            }

            if (GameState.hasFlag(262144)) {
               GameState.setState(GameState.getPreviousState());
               return;
            }
            break;
         case 22:
            if (GameState.hasFlag(131072)) {
               InputField nameField = (InputField)GameState.currentScreen.getItems().elementAt(3);
               InputField passwordField = (InputField)GameState.currentScreen.getItems().elementAt(4);
               if (nameField.getBuffer().toString().trim() != null && !nameField.getBuffer().toString().trim().equals("")) {
                  if (passwordField.getBuffer().toString().trim() != null && !passwordField.getBuffer().toString().trim().equals("")) {
                     Config.getInstance().username = nameField.getBuffer().toString().trim();
                     Config.getInstance().password = passwordField.getBuffer().toString().trim();
                     SmsSender.getInstance().request(1, Config.getInstance().username, Config.getInstance().password);
                     return;
                  }

                  AppUtils.showFieldEditor(passwordField);
                  break;
               }

               AppUtils.showFieldEditor(nameField);
               break;
            }

            // Back from unbind returns to the previous state and restores the security list to row
            // 1 with its tooltip. Recovery does the same for row 2.
            if (GameState.hasFlag(262144)) {
               GameState.setState(GameState.getPreviousState());
               ((ItemListPanel)GameState.currentScreen.getItems().elementAt(3)).setSelectedIndex((byte)1);
               ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(Palette.securityTips[1]);
               return;
            }
            break;
         case 23:
            if (GameState.hasFlag(131072)) {
               InputField nameField;
               if ((nameField = (InputField)GameState.currentScreen.getItems().elementAt(3)).getBuffer().toString().trim() != null && !nameField.getBuffer().toString().trim().equals("")) {
                  Config.getInstance().username = nameField.getBuffer().toString().trim();
                  SmsSender.getInstance().request(2, Config.getInstance().username, (String)null);
                  return;
               }

               AppUtils.showFieldEditor(nameField);
               break;
            }

            if (GameState.hasFlag(262144)) {
               GameState.setState(GameState.getPreviousState());
               ((ItemListPanel)GameState.currentScreen.getItems().elementAt(3)).setSelectedIndex((byte)2);
               ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(Palette.securityTips[2]);
               return;
            }
            break;
         case 25: {
            OptionBar tabs;
            // On the music tab, back applies the setting, with index 0 meaning on, and returns to
            // the menu. Switching to tab 0 goes to network state 14.
            if ((tabs = (OptionBar)GameState.currentScreen.getItems().elementAt(5)).getSelectedIndex() == 1) {
               if (GameState.hasFlag(262144)) {
                  OptionList musicList = (OptionList)GameState.currentScreen.getItems().elementAt(3);
                  AppUtils.setMusic(musicList.selectedIndex == 0);
                  GameState.setState((byte)3);
                  return;
               }
               break;
            }

            GameState.setState((byte)14);
            return;
         }
         default:
            break;
      }

   }

   /**
    * Sets the preview layer to gender * 4 + the race row and shows that layer's description. It
    * also shifts choice frames 9..12 into the gender's range, giving frames 4..7 for gender 1.
    */
   private void updateRaceChoice(OptionList raceList) {
      Actor preview = roleSlots[selectedRole].child;
      int genderBase = this.genderSelection << 2;
      preview.setLayer((byte)(genderBase + raceList.selectedIndex));
      ((Tooltip)GameState.currentScreen.getItems().elementAt(4)).setText(this.raceDescriptions[roleSlots[selectedRole].child.getLayer()]);

      for(int i = 9; i < 13; ++i) {
         ProgressBarItem choice;
         (choice = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(i)).setStyle((short)6);
         choice.imageFrame = i - 9 + (this.genderSelection << 2);
      }

   }

   /**
    * Allocates three slots for each role table, replacing earlier role data, and selects slot 1.
    */
   public static void initRoleSlots(byte reserved) {
      roleSlots = new ProgressBarItem[3];
      roleStates = new int[3];
      roleNames = new String[3];
      roleLevels = new int[3];
      roleRaceIndexes = new byte[3];
      roleGenders = new byte[3];
      roleTitles = new String[3];
      roleGuilds = new String[3];
      selectedRole = 1;
   }

   /**
    * Saves credentials. Then authMode 0 goes straight to the server list, authMode 1 asks Config
    * to log in, and any other mode shows a waiting notice.
    */
   public static void submitLogin() {
      saveCredentials();
      switch (GameState.platform.authMode) {
         case 0:
            GameState.setState((byte)5);
            return;
         case 1:
            Config.getInstance().beginLogin();
            return;
         default:
            AppUtils.showWarning("等待认证中...");
      }
   }

   /**
    * Saves credentials. Then authModes 0 and 1 start Config's authentication, and any other mode
    * only shows the waiting notice.
    */
   public static void submitAccount() {
      saveCredentials();
      switch (GameState.platform.authMode) {
         case 0:
         case 1:
            Config.getInstance().beginAuthentication();
            return;
         default:
            AppUtils.showWarning("等待认证中...");
      }
   }

   /**
    * Picks the record key. Only in state 4 does a non-default account type append fromChannel;
    * elsewhere the default key and type 0 are used. save_pipeline then stores just the suffix,
    * 4dcn for name_password4dcn or an empty string for the default key, which the login
    * constructor uses to preselect the account type.
    */
   public static void saveCredentials() {
      String key = "name_password";
      byte mode = 0;
      if (4 == GameState.getState()) {
         OptionList accountType = (OptionList)GameState.currentScreen.getItems().elementAt(11);
         mode = accountType.selectedIndex;
         if (accountType.selectedIndex != 0) {
            key = new StringBuffer().append(key).append(Config.fromChannel).toString();
         }
      }

      // the password is kept only while 记住密码 is on
      AppUtils.saveStrings(new String[]{Config.getInstance().username, isPasswordRemembered(mode) ? Config.getInstance().password : ""}, key);
      AppUtils.saveStrings(new String[]{key.substring("name_password".length())}, "save_pipeline");
   }

   /**
    * Returns false only for channel 4dcn on the login screen with a non-default account type and
    * remember set. Every other case returns true.
    */
   public static boolean canSaveCredentials(boolean remember) {
      if ("4dcn".equals(Config.fromChannel) && GameState.getState() == 4) {
         OptionList accountType = (OptionList)GameState.currentScreen.getItems().elementAt(11);
         if (accountType.selectedIndex != 0) {
            return !remember;
         }
      }

      return true;
   }
}
