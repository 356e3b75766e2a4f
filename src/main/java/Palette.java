/**
 * Holds the client's fixed strings and colours: the version number, soft-key and alert texts, race
 * names, and tips for network mode, account security and music. It also holds the colour markers
 * used inside text, quality colour pairs, frame colour lists, and single colours for widgets and
 * list rows. Every field is public static final and read by other classes. Colours are 24-bit
 * 0xRRGGBB ints as Graphics.setColor takes them.
 */
public final class Palette {
    // client version, sent at login and in the update check
    public static final int version = 103;

    // soft-key and alert texts: 1 back, 2 OK, 9 alert title
    public static final String[] texts = { "操作", "返回", "确定", "发送", "删除", "保存", "清除", "帮助", "退出", "提示" };

    public static final String[] raceNames = { "人族", "仙族", "妖族", "魔族" };
    /**
     * Three tips in the order CMWAP, CMNET, automatic choice.
     */
    public static final String[] networkModeTips = { "CMWAP：移动梦网接入，适用于大多数手机。", "CMNET：互联网接入，速度较快，需手机支持。", "自动选择：由游戏自动选择接入方式。" };
    /**
     * Same order as SmsSender's command codes: bind 0, unbind 1, find password 2.
     */
    public static final String[] securityTips = { "绑定手机号码，保护账号安全。", "解除账号与手机号码的绑定。", "忘记密码时，通过短信找回密码。" };
    public static final String[] musicTips = { "开启游戏背景音乐。", "关闭游戏背景音乐。" };

    // colour markers in texts ('$' ... toggles a coloured span) and their colours; users may not type them
    public static final char[] colorMarkers = { '$', '#', '@', '^', '~', '&' };
    /**
     * Six colours for the six markers above, in the same order, e.g. '$' with 0xffff00.
     */
    public static final int[] markerColors = { 0xffff00, 0x00ff00, 0x00ccff, 0xff9900, 0xff66cc, 0xff3333 };

    // quality colours: [quality][0 fill, 1 border/text]
    public static final int[][] slotColors = {
        { 0x2a2a2a, 0xffffff },
        { 0x0f3a0f, 0x33ff33 },
        { 0x0f234a, 0x3399ff },
        { 0x35104a, 0xcc66ff },
        { 0x4a2a00, 0xff9900 },
        { 0x4a0f0f, 0xff3333 },
        { 0x4a4a00, 0xffff00 } };

    // frames drawn from the outside in (length = thickness)
    public static final int[] frameColors = { 0x2a1a08, 0xb08850 };
    /**
     * Two-entry lists in the same outer-then-inner form as frameColors.
     */
    public static final int[] selectedColors = { 0xffffff, 0xffcc00 };
    public static final int[] focusColors = { 0xffcc00, 0x806000 };
    public static final int[] panelFrame = { 0x6b4f2a, 0x241606 };
    public static final int[] borderColors = { 0x000000, 0xd8b870 };
    public static final int margin = 2;

    // widget colours
    public static final int backColor = 0x1c1208;
    public static final int backgroundColor = 0x000000;
    public static final int shadowColor = 0x0c0804;
    public static final int lightColor = 0x5a4428;
    public static final int lineColor = 0x6b4f2a;
    public static final int accentColor = 0xe8c880;
    public static final int highlightColor = 0xffcc00;
    public static final int selectedColor = 0xffff00;
    public static final int normalColor = 0xc8b090;
    public static final int frameColor = 0xb08850;
    public static final int fillColor = 0x281a0c;
    public static final int textColor = 0xffffff;
    public static final int labelColor = 0xc8a46a;
    public static final int valueColor = 0xffffff;
    public static final int noteColor = 0x99cc66;
    public static final int priceColor = 0xffcc00;
    public static final int focusColor = 0xffcc00;
    public static final int barColor = 0x3a2812;
    public static final int progressFillColor = 0xeeda01;
    public static final int menuTextColor = 0xffffff;
    public static final int titleColor = 0xffee99;
    public static final int lockedTextColor = 0x999999;

    public static final int colorNormal = 0xffffff;
    public static final int colorFocused = 0xffcc00;
    public static final int colorSelected = 0xffff00;
    public static final int colorAlt = 0x99ccff;
    public static final int colorHighlight = 0xff9900;
    public static final int colorDisabled = 0x808080;
    public static final int colorLocked = 0xff3333;
    public static final int colorUnlocked = 0x33ff33;
    public static final int colorBorder = 0xb08850;
    public static final int colorSlot = 0x6b4f2a;
    public static final int colorCooldown = 0x3399ff;
    public static final int colorCooldownAlt = 0x1c4a80;

    // text colour of list rows by style number (0 = default)
    public static final int defaultColor = 0xffffff;
    /**
     * Styles 1 to 9 in order after the default of style 0.
     */
    public static final int firstStyleColor = 0xffff00;
    public static final int secondStyleColor = 0x33ff33;
    public static final int thirdStyleColor = 0x3399ff;
    public static final int fourthStyleColor = 0xcc66ff;
    public static final int fifthStyleColor = 0xff9900;
    public static final int sixthStyleColor = 0xff3333;
    public static final int seventhStyleColor = 0x00ffff;
    public static final int eighthStyleColor = 0xff66cc;
    public static final int ninthStyleColor = 0x999999;
}
