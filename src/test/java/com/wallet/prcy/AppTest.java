/*
 * Robolectric tests drive main's login panel by filling the three password fields and clicking the
 * login button. They then check toasts, panel visibility, modfunctions._loggedin and the encrypted
 * master password saved under HaveIT in haveit.ini. `start` alone gives a fresh install.
 * `startWithPassword` first writes haveit.ini, so the app opens in login mode. After each action,
 * `idle` advances the fake main-looper clock so posted UI work has run before the asserts. Further
 * tests move the clock by minutes to check the session timeouts, and they also cover the clipboard
 * wrapper and the scan-mode combo.
 */
package com.wallet.prcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import anywheresoftware.b4a.BALayout;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private main app;

    /**
     * Runs every main-looper task that falls due within the next 500 ms of fake time, so toasts
     * and panel changes posted by a click are in place.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static File loginFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "haveit.ini");
    }

    private static String stored() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(loginFile())) {
            p.load(in);
        }
        // Returns null when the file has no HaveIT entry, which is how a refused creation is
        // detected.
        return p.getProperty("HaveIT");
    }

    /** Stores the master password as a former run of the app left it, then starts the app. */
    private void startWithPassword(String pw) throws Exception {
        Properties p = new Properties();
        // Text and key are both the password, so decrypting with the right password gives the
        // password back; the asserts that read back through `_processpassword` rely on this.
        p.setProperty("HaveIT", b4xaes._encrypttext(null, pw, pw));
        try (FileOutputStream out = new FileOutputStream(loginFile())) {
            p.store(out, null);
        }
        start();
    }

    private void start() {
        app = Robolectric.buildActivity(main.class).setup().get();
        idle();
    }

    /**
     * On creation, pw1 and pw2 must match. On a password change, pw1 is the current password and
     * pw2 and pw3 are the new one and its repeat. A plain login reads only pw1.
     */
    private void press(String pw1, String pw2, String pw3) {
        app._txtpw1.getObject().setText(pw1);
        app._txtpw2.getObject().setText(pw2);
        app._txtpw3.getObject().setText(pw3);
        app._btnlogin.getObject().performClick();
        idle();
    }

    @Test
    public void freshInstallCreatesTheMasterPassword() throws Exception {
        start();
        assertTrue(app._lblmess.getText().startsWith("Here you can create your Master Password"));
        press("", "", "");
        assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
        // Two different entries are refused without a toast check: nothing is written, so
        // `stored()` stays null, and the panel stays open.
        press("one", "two", "");
        assertEquals(null, stored());
        assertTrue(app._panpw.getVisible());
        press("secret", "secret", "");
        assertEquals("secret", modfunctions._processpassword(null, stored(), "secret", false));
        assertTrue(modfunctions._loggedin);
        assertFalse(app._panpw.getVisible());
        assertTrue(app._pancombo.getVisible());
    }

    @Test
    public void storedPasswordLogsInOnlyWhenRight() throws Exception {
        startWithPassword("secret");
        assertTrue(app._lblmess.getText().startsWith("To Login"));
        // An empty entry gets the same refusal toast as a wrong one and leaves the user logged
        // out.
        for (String wrong : new String[] {"", "wrong"}) {
            press(wrong, "", "");
            assertEquals("Wrong Login. Try again.", ShadowToast.getTextOfLatestToast());
            assertFalse(modfunctions._loggedin);
            assertTrue(app._panpw.getVisible());
        }
        // The entry is accepted despite the surrounding spaces, so the login compares the trimmed
        // text.
        press(" secret ", "", "");
        assertTrue(modfunctions._loggedin);
        assertFalse(app._panpw.getVisible());
    }

    @Test
    public void changePasswordNeedsTheCurrentOneAndANewOne() throws Exception {
        startWithPassword("old");
        press("old", "", "");
        app._btnchangepw.getObject().performClick();
        idle();
        assertTrue(app._panpw.getVisible());
        assertTrue(app._lblmess.getText().startsWith("To create a new Master Password"));
        press("bad", "new", "new");
        assertEquals("Wrong Login. Try again.", ShadowToast.getTextOfLatestToast());
        press("", "new", "new");
        assertEquals("Wrong Login. Try again.", ShadowToast.getTextOfLatestToast());
        // A new password that differs from its repeat keeps the panel open; the check two steps
        // later shows that nothing was written.
        press("old", "new", "other");
        assertTrue(app._panpw.getVisible());
        // pressing the change button again after refused attempts keeps the stored password
        app._btnchangepw.getObject().performClick();
        idle();
        assertEquals("old", modfunctions._processpassword(null, stored(), "old", false));
        press("old", "new", "new");
        assertFalse(app._panpw.getVisible());
        assertEquals("new", modfunctions._processpassword(null, stored(), "new", false));
        // After the change, decrypting with the old password no longer gives "old", so the stored
        // text was replaced and not just added to.
        assertNotEquals("old", modfunctions._processpassword(null, stored(), "old", false));
        // the saved change is done: starting the login again keeps the new password
        app._login._startlogin();
        idle();
        assertEquals("new", modfunctions._processpassword(null, stored(), "new", false));
        app._btnchangepw.getObject().performClick();
        idle();
        press("new", "", "");
        // A change with an empty new password is refused, and the stored password is still the one
        // from before.
        assertEquals("New Password cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals("new", modfunctions._processpassword(null, stored(), "new", false));
    }

    @Test
    public void sessionEndsWithLoginAtTick120AndClosesAtTick240() throws Exception {
        startWithPassword("pw");
        press("pw", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertTrue(ShadowToast.showedToast("You have to login again"));
        assertFalse(modfunctions._loggedin);
        assertTrue(app._panpw.getVisible());
        // a second login counts anew with the one session timer
        press("pw", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertTrue(modfunctions._loggedin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertFalse(modfunctions._loggedin);
        assertTrue(app._panpw.getVisible());
        assertFalse(app.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(500));
        assertTrue(ShadowToast.showedToast("Closing PRivaCY Coin Web-Wallet in 20"));
        assertFalse(app.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        assertTrue(app.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After the activity finishes, a further minute shows no toast with a negative count, so
        // the countdown has stopped.
        assertFalse(ShadowToast.showedToast("Closing PRivaCY Coin Web-Wallet in -1"));
    }

    @Test
    public void clipboardWritesReadsAndSnapshotsAtInitialize() throws Exception {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip of spaces only, set before start, must not count as clip text.
        cm.setPrimaryClip(ClipData.newPlainText("text", "  "));
        start();
        assertFalse(main._clpb.hasClipText());
        assertTrue(main._clpb.writeClipboardText("Paddress"));
        assertEquals("Paddress", main._clpb.readClipboardText());
        assertTrue(main._clpb.HasTextCopied(app));
        // Writing through the wrapper does not change `hasClipText`; only a new `_initialize` call
        // reads the clipboard again, as the next two lines show.
        assertFalse(main._clpb.hasClipText());
        main._clpb._initialize(app.activityBA);
        assertTrue(main._clpb.hasClipText());
    }

    @Test
    public void comboOpensBelowItselfAndPickRaisesClicked() throws Exception {
        startWithPassword("pw");
        press("pw", "", "");
        cvcombo combo = app._cbscan;
        combo._displaylabel.getObject().performClick();
        assertTrue(combo._dummypanel.getVisible());
        BALayout.LayoutParams lp = (BALayout.LayoutParams) combo._listpanel.getObject().getLayoutParams();
        // The list panel opens at the combo panel's left edge, and its top is the combo panel's
        // bottom edge.
        assertEquals(app._pancombo.getLeft(), lp.left);
        assertEquals(app._pancombo.getTop() + app._pancombo.getHeight(), lp.top);
        // A touch on the dummy panel closes the open list without picking anything.
        combo._dummypanel.getObject().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(combo._dummypanel.getVisible());
        combo._displaylabel.getObject().performClick();
        // Position 1 picks seed scanning: the label text changes, the QR panel shows and
        // `_seed24mode` is set.
        combo._listview.getObject().performItemClick(null, 1, 1);
        idle();
        assertFalse(combo._dummypanel.getVisible());
        assertEquals("Scan Wallet Seed", combo._getdisplaytext());
        assertTrue(app._panqr.getVisible());
        assertTrue(app._qr._seed24mode);
    }
}
