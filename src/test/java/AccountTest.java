/*
 * Drives the account screens with emulated key presses and checks what the client shows and what
 * the judge receives or stores. The tests run in name order and share one emulator session, so
 * each starts on the screen and with the accounts the previous test left. For example, player01 is
 * registered in a_, its password changes in d_, and later tests log in with the new password.
 * Dialog text is read by reflection on the open dialog's prompt box. answerDialog confirms a
 * dialog only after its text has appeared, then waits for it to close.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4-6: register, log in, change password, quick register, account security; against the judge stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        // the game gateway's answer to the socket login of 当乐 accounts: the server list
        Emulator.start("when 0x00010001\nsend 0x80010005\nbyte 1\nutf 当乐一服(流畅)\nutf 127.0.0.1:1\nbyte 7\n");
        // Waiting for state 3 puts the client on the screen that a_ navigates from.
        Emulator.waitForState(3);
    }

    /**
     * Reads the private promptBox field of the open GameDialog. It gives null when there is no
     * dialog or the dialog has no prompt box, so the callers' waits can poll it before any dialog
     * exists.
     */
    static String dialogText() {
        try {
            java.lang.reflect.Field f = GameDialog.class.getDeclaredField("promptBox");
            f.setAccessible(true);
            GameDialog d = GameState.dialog;
            return d == null || f.get(d) == null ? null : ((Tooltip) f.get(d)).getText();
        } catch (ReflectiveOperationException e) {
            // A missing field means the test set-up is broken, so the test fails with an
            // AssertionError instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Waits for the dialog with the text, then presses OK on it. */
    static void answerDialog(String text) throws Exception {
        // indexOf matches a substring, so a short text such as 命令已下发 also accepts the longer
        // message; the wait gives up after 10 seconds.
        Emulator.waitFor(() -> dialogText() != null && dialogText().indexOf(text) >= 0, 10000);
        Emulator.fire();
        // Waiting for the dialog to close keeps the next key press from landing on it.
        Emulator.waitFor(() -> GameState.dialog == null, 5000);
    }

    /**
     * Items are addressed by position on the current screen; on the login screen, index 3 holds
     * the account name and 4 the password, as the assertions in c_ show.
     */
    static InputField field(int index) {
        return (InputField) GameState.currentScreen.getItems().elementAt(index);
    }

    @Test
    public void a_registerAddsTheAccountOnTheJudge() throws Exception {
        // From state 3, right then fire opens the registration screen (state 15). On it, each fire
        // opens the editor for the focused field, and down moves through name, password and
        // confirmation.
        Emulator.right();
        Emulator.fire();
        Emulator.waitForState(15);
        Emulator.fire();
        Emulator.typeInEditor("player01");
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("秘密1234");
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("秘密1234");
        // The left soft key submits; the success dialog appears only after the judge accepts, and
        // confirming it returns to state 4.
        Emulator.leftSoft();
        answerDialog("注册成功");
        assertEquals(4, GameState.getState());
        // The Chinese characters of the password reach the judge UTF-8 percent-encoded, while
        // ASCII letters and digits pass unchanged.
        assertTrue(Emulator.judgeLog().contains("usr=player01&pwd=%E7%A7%98%E5%AF%861234&cmd=r"));
        // The judge's account map holds the password decoded, so the whole encoding round trip is
        // checked.
        assertEquals("秘密1234", Emulator.judge.accounts.get("player01"));
    }

    @Test
    public void b_emptyFieldsOpenTheEditorAndAWrongPasswordIsRefused() throws Exception {
        // After registering, the name field on the login screen is empty, which is what this test
        // starts from.
        assertEquals("", field(3).getText());
        // With both fields empty, the left soft key first opens the editor for the name, then for
        // the password, and only the third press sends the login.
        Emulator.leftSoft();
        Emulator.typeInEditor("player01");
        Emulator.leftSoft();
        Emulator.typeInEditor("wrong999");
        Emulator.leftSoft();
        // The judge refuses the wrong password and the client stays on state 4, leaving player01
        // in the name field for c_.
        answerDialog("账号或密码错误");
        assertEquals(4, GameState.getState());
    }

    @Test
    public void c_loginReachesTheServerListAndRemembersTheAccount() throws Exception {
        // The name is still filled in from b_, so down goes straight to the password field.
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("秘密1234");
        Emulator.leftSoft();
        Emulator.waitForState(5);
        // This name differs from the one in the socket script given in startMidlet, which only the
        // 当乐 account type in g_ receives.
        assertEquals("天劫一服(流畅)", TitleMenuScreen.serverNames[0][1]);
        Emulator.rightSoft();
        Emulator.waitForState(4);
        // Going back shows both fields filled from the saved account, the password included,
        // because remembering is on by default.
        assertEquals("player01", field(3).getText());
        assertEquals("秘密1234", field(4).getText());
    }

    /**
     * In name order c_ sorts before cc_ because the underscore's code is below that of c, so this
     * test runs after the login and before d_.
     */
    @Test
    public void cc_withRememberOffTheDeviceKeepsNoPassword() throws Exception {
        OptionList remember = (OptionList) GameState.currentScreen.getItems().elementAt(5);
        // a tap in the box's row but below the box only focuses it
        Emulator.tap(remember.x + 4, remember.y + 20);
        assertSame(remember, GameState.currentScreen.focusWidget);
        assertTrue(remember.isChecked((byte) 0));
        Emulator.fire();
        assertFalse(remember.isChecked((byte) 0));
        Emulator.up();
        Emulator.leftSoft();
        Emulator.waitForState(5);
        // Of the two strings loaded from the record name_password, the second is the password;
        // with remembering off it is saved empty.
        assertEquals("", AppUtils.loadStringArray("name_password", 2)[1]);
        Emulator.rightSoft();
        Emulator.waitForState(4);
        assertEquals("", field(4).getText());
        // on again, with the password, for the logins after this one
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("秘密1234");
        Emulator.down();
        Emulator.fire();
        Emulator.up();
        Emulator.leftSoft();
        Emulator.waitForState(5);
        Emulator.rightSoft();
        Emulator.waitForState(4);
    }

    @Test
    public void d_changePasswordThenLogInWithTheNewOne() throws Exception {
        // On the login screen, three downs and a right pick the entry whose left soft key opens
        // the password change screen (state 16); e_ uses two rights for quick registration
        // instead.
        Emulator.down();
        Emulator.down();
        Emulator.down();
        Emulator.right();
        Emulator.leftSoft();
        Emulator.waitForState(16);
        // The account name comes prefilled, so only the old password and the new one twice are
        // typed.
        assertEquals("player01", field(3).getText());
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("秘密1234");
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("newpass1");
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("newpass1");
        Emulator.leftSoft();
        answerDialog("密码修改成功");
        assertEquals(4, GameState.getState());
        // The new password is typed over the remembered old one before logging in.
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("newpass1");
        Emulator.leftSoft();
        Emulator.waitForState(5);
        assertTrue(Emulator.judgeLog().contains("usr=player01&pwd=newpass1&cmd=l"));
        Emulator.rightSoft();
        Emulator.waitForState(4);
    }

    @Test
    public void e_quickRegisterGivesAnAccountToLogInWith() throws Exception {
        Emulator.down();
        Emulator.down();
        Emulator.down();
        Emulator.right();
        Emulator.right();
        Emulator.leftSoft();
        answerDialog("快速注册成功");
        assertEquals(4, GameState.getState());
        // The judge hands out the account name and the client puts it in the name field, so the
        // left soft key can log in straight away.
        assertEquals("tj100001", field(3).getText());
        Emulator.leftSoft();
        Emulator.waitForState(5);
        Emulator.rightSoft();
        Emulator.waitForState(4);
        // Two backs return to state 3, where f_ starts.
        Emulator.rightSoft();
        Emulator.waitForState(3);
    }

    @Test
    public void f_accountSecuritySendsBindAndFindPasswordCommands() throws Exception {
        // The security screen (state 17) opens after the client sends the judge a cmd=s request.
        Emulator.right();
        Emulator.fire();
        Emulator.waitForState(17);
        assertTrue(Emulator.judgeLog().contains("cmd=s"));
        Emulator.leftSoft();
        Emulator.waitForState(21);
        Emulator.fire();
        Emulator.typeInEditor("player01");
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("newpass1");
        Emulator.leftSoft();
        // The bind is logged as an SMS command made of BD, the name and the password, and
        // confirming the dialog leaves the client on state 17.
        answerDialog("命令已下发，请及时查收短信查看结果");
        assertEquals(17, GameState.getState());
        assertTrue(Emulator.judgeLog().contains("sms command: BD player01 newpass1"));
        // Two downs move to the find-password entry; its screen (state 23) asks only for the name.
        Emulator.down();
        Emulator.down();
        Emulator.leftSoft();
        Emulator.waitForState(23);
        Emulator.fire();
        Emulator.typeInEditor("player01");
        Emulator.leftSoft();
        answerDialog("命令已下发");
        // The trailing newline shows that nothing follows the name in the ZH command.
        assertTrue(Emulator.judgeLog().contains("sms command: ZH player01\n"));
    }

    @Test
    public void g_theDangleAccountTypeHasItsOwnSavedAccountAndAuthenticatesAsDl() throws Exception {
        Emulator.rightSoft();
        Emulator.waitForState(3);
        // The channel and the platform are switched to 4dcn before the login screen is reopened,
        // which makes the 当乐 account type available.
        Config.fromChannel = "4dcn";
        GameState.platform = new Platform("4dcn");
        Emulator.left();
        Emulator.left();
        Emulator.fire();
        Emulator.waitForState(4);
        Emulator.up();
        Emulator.right(); // account type 当乐乐号: its own saved account, none yet
        assertEquals("", field(3).getText());
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("player01");
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("newpass1");
        Emulator.leftSoft();
        Emulator.waitForState(5);
        // A login with this type adds the game, subgame and channel after the usual fields, plus
        // auth=dl, and the server list then comes from the scripted socket answer rather than the
        // judge.
        assertTrue(Emulator.judgeLog().contains("usr=player01&pwd=newpass1&cmd=l&game=tian2&subgame=t2-1f&from=4dcn"));
        assertTrue(Emulator.judgeLog().contains("&auth=dl"));
        assertEquals("当乐一服(流畅)", TitleMenuScreen.serverNames[0][1]);
    }

    @Test
    public void h_anUnreachableJudgeIsReportedInADialog() throws Exception {
        Emulator.rightSoft();
        Emulator.waitForState(4);
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
        // so the login connection is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        Config.getInstance().judgeHost = "127.0.0.1:" + closed.getLocalPort();
        closed.close();
        Emulator.leftSoft();
        answerDialog("连接服务器失败，请检查网络设置");
        // The failed connection is reported in a dialog and the client stays on the login screen.
        assertEquals(4, GameState.getState());
    }
}
