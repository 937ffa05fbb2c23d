/*
 * Robolectric tests of wallet backup and restore. Both go through the document picker that main
 * starts for a result. `answer` replies to that request, and streams registered on the shadow
 * content resolver for DOC receive or supply the backup bytes. A backup is written as the wallet
 * lines with "=" changed to ";", then a line "HaveIT;" with the stored cipher. A restore runs only
 * if the password in txtpw1 decrypts the backup's HaveIT cipher. It then rewrites haveit.ini from
 * that line and the wallet file from all the other lines.
 */
package com.wallet.prcy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import anywheresoftware.b4a.objects.ButtonWrapper;

/** J5 backup and J6 restore, driven through main's login panel and the document picker. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private static final Uri DOC = Uri.parse("content://docs/backup.txt");
    private main a;

    private void open() {
        // the camera was allowed before, so only the document picker is started for a result
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a = Robolectric.buildActivity(main.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void click(ButtonWrapper b) {
        b.getObject().performClick();
        idle();
    }

    /** Creates the master password on a fresh install, then restarts into the login panel. */
    private void install(String pw) throws Exception {
        open();
        a._txtpw1.getObject().setText(pw);
        a._txtpw2.getObject().setText(pw);
        click(a._btnlogin);
        // A second activity started after the password was created finds haveit.ini and opens in
        // login mode.
        open();
    }

    private File file(String name) {
        return new File(a.getFilesDir(), name);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), UTF_8);
    }

    private Properties props(String name) throws Exception {
        Properties p = new Properties();
        p.load(new StringReader(read(name)));
        return p;
    }

    /** Answers the picker the app started; returns the request. */
    private Intent answer(int code, Uri uri) {
        // Takes the next request the activity started for a result. If the app started none, the
        // chained call fails on null, so callers must trigger the picker first.
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED is sent with no data Intent, the same way a dismissed picker reports.
        shadowOf(a).receiveResult(req, code, uri == null ? null : new Intent().setData(uri));
        idle();
        return req;
    }

    private void restore(String pw, String backup) {
        // The stream must be registered before the picker is answered, because the answer starts
        // the read.
        shadowOf(a.getContentResolver()).registerInputStream(DOC, new ByteArrayInputStream(backup.getBytes(UTF_8)));
        a._txtpw1.getObject().setText(pw);
        click(a._btnrestore);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(Activity.RESULT_OK, DOC).getAction());
    }

    @Test
    public void backupWritesWalletsThenLoginLineToPickedDocument() throws Exception {
        install("alpha");
        Files.write(file(modfunctions._walletfilename).toPath(), "w1=seed one\nw2=seed two\n".getBytes(UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(DOC, out);
        a._txtpw1.getObject().setText("alpha");
        click(a._btnbackup);
        Intent req = answer(Activity.RESULT_OK, DOC);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, req.getAction());
        // The backup is also kept in the files directory under `_backupfilename`, and the next
        // assert shows the picked document gets the same bytes.
        String backup = read(a._login._backupfilename);
        // Each "name=value" line becomes "name;value", and the login line comes last with the very
        // cipher stored in haveit.ini.
        assertEquals("w1;seed one\nw2;seed two\nHaveIT;" + props("haveit.ini").getProperty("HaveIT") + "\n", backup);
        assertEquals(backup, out.toString("UTF-8"));
        assertEquals("File " + a._login._backupfilename + " saved successfully", ShadowToast.getTextOfLatestToast());

        click(a._btnbackup);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("File not saved", ShadowToast.getTextOfLatestToast());

        for (String wrong : new String[] {"", "wrong"}) {
            ShadowToast.reset();
            a._txtpw1.getObject().setText(wrong);
            click(a._btnbackup);
            assertTrue(ShadowToast.showedToast("Wrong Login. Try again."));
            // A wrong or empty password shows the refusal toast and then a second message. No
            // picker is started, as the null check below shows.
            assertEquals("Your Password is wrong\n\nPlease try again", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivityForResult());
        }
    }

    @Test
    public void restoreNeedsTheBackupPasswordThenReplacesBothFiles() throws Exception {
        install("current");
        Files.write(file(modfunctions._walletfilename).toPath(), "w0=s0\n".getBytes(UTF_8));
        String login = read("haveit.ini");
        String cipher = modfunctions._processpassword(null, "old", "old", true);
        // The HaveIT line sits between wallet lines, so restore must find it by key and not by
        // position.
        String backup = "w1;s1\nHaveIT;" + cipher + "\nw2;s2\n";

        // The current password does not decrypt the backup's cipher of "old", so both files stay
        // byte for byte as they were.
        restore("current", backup);
        assertEquals("Wrong Login. Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(login, read("haveit.ini"));
        assertEquals("w0=s0\n", read(modfunctions._walletfilename));

        restore("old", backup);
        // haveit.ini now holds only the backup's cipher. The wallet file holds only w1 and w2, so
        // the earlier w0 entry is gone, not merged.
        assertEquals(Collections.singletonMap("HaveIT", cipher), props("haveit.ini"));
        assertEquals(Map.of("w1", "s1", "w2", "s2"), props(modfunctions._walletfilename));

        // After a restart, the restored password "old" logs in, and "current" would no longer be
        // the password.
        open();
        a._txtpw1.getObject().setText("old");
        click(a._btnlogin);
        assertFalse(a._panpw.getVisible());
    }

    @Test
    public void restoreReportsBrokenBackupAndMissingPick() throws Exception {
        install("pw");
        // The password is right, but a line without ";" makes the restore report a broken backup.
        restore("pw", "HaveIT;" + modfunctions._processpassword(null, "pw", "pw", true) + "\nno separator\n");
        assertTrue(ShadowToast.showedToast("Something wrong with your Backup"));

        click(a._btnrestore);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("No Backup Selected to Restore", ShadowToast.getTextOfLatestToast());
    }
}
