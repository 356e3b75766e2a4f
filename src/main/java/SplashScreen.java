/*
 * Startup scene that advances through phases on each paint. Phase 0 records the time, reads the
 * JarSrc property into Config.fromChannel and loads the first logo; phase 1 shows it for two
 * seconds, then phase 2 shows /logo_1.png for one second and starts run on a new thread to load
 * resources; phase 3 draws the loading screen. Phase -1 is a music on/off prompt answered in
 * update by keys or touch. Timing is shared through the static startTime and timeoutReached.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Scene, Runnable {
   /**
    * timeUp sets timeoutReached; the next paint clears it and restarts startTime, so each phase's
    * timer begins on the frame after the previous one ended.
    */
   private static long startTime;
   private static boolean timeoutReached;
   private int phase = 0;
   private Image logo;
   /**
    * Three lines of notice text centred on the loading screen.
    */
   private String[] loadingTexts = new String[]{"天劫贰ONLINE为免费手机", "网络游戏，下载安装不", "会有其他捆绑业务。"};
   /**
    * Percentage shown on the loading screen; it starts at 5 and climbs one step per paint towards
    * GameState.loadTarget.
    */
   private byte progress = 5;

   public SplashScreen() {
      this.phase = 0;
   }

   public final void run() {
      GameState.canvas.loadResources();
   }

   public final void onTick() {
   }

   public final void onEvent(Widget widget, byte event) {
   }

   public final void update() {
      switch(this.phase) {
      case -1:
         // A tap on the left button area acts as key 131072 and on the right as 262144, the same
         // keys checked just below.
         if(GameState.touchEnabled && GameState.isHeld(268435456)) {
            if(GameState.isPointerIn(5, GameState.screenHeight - GameState.lineHeight - 5, GameState.buttonWidth, GameState.lineHeight)) {
               GameState.pressKey(131072);
            } else if(GameState.isPointerIn(GameState.screenWidth - GameState.buttonWidth - 5, GameState.screenHeight - GameState.lineHeight - 5, GameState.buttonWidth, GameState.lineHeight)) {
               GameState.pressKey(262144);
            }
         }

         // Either answer sets music on or off and moves on to phase 0.
         if(GameState.isHeld(131072)) {
            this.phase = 0;
            AppUtils.setMusic(true);
         } else if(GameState.isHeld(262144)) {
            this.phase = 0;
            AppUtils.setMusic(false);
         }
         break;
      default:
         if(GameState.dialog != null) {
            return;
         }
      }

   }

   public final void paint(Graphics g) {
      short width = GameState.screenWidth;
      short height = GameState.screenHeight;
      short clipWidth = GameState.screenWidth;
      short clipHeight = GameState.screenHeight;
      g.setColor(16777215);
      g.setClip(0, 0, clipWidth, clipHeight);
      g.fillRect(0, 0, clipWidth, clipHeight);
      long now = System.currentTimeMillis();
      if(timeoutReached) {
         timeoutReached = false;
         startTime = now;
      }

      switch(this.phase) {
      case -1:
         g.setColor(0);
         g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
         g.setColor(14991458);
         int centerX = GameState.screenWidth >> 1;
         int centerY = GameState.screenHeight >> 1;
         // Anchor 33 is HCENTER|BOTTOM, so the question sits just above the middle; 20 is TOP|LEFT
         // for the two answer labels.
         g.drawString("是否开启音乐", centerX, centerY, 33);
         g.drawString("（关闭音乐可以使游戏更加流畅）", centerX, centerY + GameState.lineHeight + 5, 33);
         g.drawString("是", 5, GameState.screenHeight - GameState.lineHeight - 5, 20);
         g.drawString("否", GameState.screenWidth - GameState.buttonWidth - 5, GameState.screenHeight - GameState.lineHeight - 5, 20);
         break;
      case 0:
         startTime = System.currentTimeMillis();
         this.phase = 1;
         int logoIndex = 0;
         String jarSource;
         // The JarSrc application property selects the first logo shown.
         if((jarSource = GameState.midlet.getAppProperty("JarSrc")) == null || "".equals(jarSource.trim())) {
            jarSource = "4ko1";
         }

         Config.fromChannel = jarSource.trim();
         // Two channel values switch the first logo to logo_2; every other value uses logo_0.
         if("4shv".equals(Config.fromChannel) || "4shw".equals(Config.fromChannel)) {
            logoIndex = 2;
         }

         this.logo = AppUtils.loadImage((new StringBuffer()).append("/logo_").append(logoIndex).append(".png").toString());
         break;
      case 1:
         g.setColor(16777215);
         g.fillRect(0, 0, width, height);
         if(this.logo != null) {
            g.drawImage(this.logo, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3);
         }

         if(timeUp(2000L)) {
            this.phase = 2;
            this.logo = AppUtils.loadImage("/logo_1.png");
         }
         break;
      case 2:
         g.setColor(16777215);
         g.fillRect(0, 0, width, height);
         if(this.logo != null) {
            g.drawImage(this.logo, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3);
         }

         if(timeUp(1000L)) {
            this.phase = 3;
            (new Thread(this)).start();
         }
         break;
      case 3:
         this.logo = null;
         this.drawLoading(g);
         break;
      default:
         GameState.setState((byte)7);
      }

   }

   private static boolean timeUp(long duration) {
      if(System.currentTimeMillis() - startTime >= duration) {
         timeoutReached = true;
      }

      return timeoutReached;
   }

   private void drawLoading(Graphics g) {
      short width = GameState.screenWidth;
      short height = GameState.screenHeight;
      g.setColor(16777215);
      g.setClip(0, 0, width, height);
      g.fillRect(0, 0, width, height);
      g.setColor(0);
      g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      int centerX = GameState.screenWidth >> 1;
      int barY = GameState.screenHeight - 56;
      int textY = GameState.screenHeight - 40;
      g.setColor(181, 142, 82);

      for(int i = 0; i < this.loadingTexts.length; ++i) {
         // Subtraction binds before the shift, so x is (screenWidth - textWidth) / 2.
         g.drawString(this.loadingTexts[i], GameState.screenWidth - AppUtils.gameTextWidth(this.loadingTexts[i]) >> 1, 80 + i * 30, 20);
      }

      String text = (new StringBuffer()).append("游戏加载中，请稍等...").append(this.progress).append("%").toString();
      g.drawString(text, GameState.screenWidth - AppUtils.gameTextWidth(text) >> 1, textY, 20);
      int barWidth = GameState.screenWidth - 80;
      int barX = centerX - (barWidth >> 1);
      int barTop = barY - 1;
      // The fill is proportional to progress: a 240-pixel screen gives a 160-pixel bar, filled 80
      // pixels at 50%.
      int fillWidth = barWidth * this.progress / 100;
      g.setColor(15653377);
      g.fillRect(barX + 2, barTop + 2, fillWidth, 3);
      g.setColor(128, 103, 63);
      g.drawRect(barX, barTop, barWidth + 3, 6);
      // Progress catches up with loadTarget only one step per frame, so the bar animates even when
      // loading jumps ahead.
      if(GameState.loadTarget > this.progress) {
         ++this.progress;
      }

   }
}
