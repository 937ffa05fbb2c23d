/*
 * Robolectric tests of QR scanning. Before each test a back camera (id 0) and a front camera (id
 * 1) are registered. `startScan` grants the camera permission the app asked for, creates a
 * password on a fresh install, and picks a scan mode from the combo list. `frame` draws a real QR
 * code into a preview buffer and passes it to the app's preview callback. The asserts then check
 * toasts, dialogs, the scanned fields in modfunctions, the clipboard and the camera parameters.
 */
package com.wallet.prcy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    private static final String ADDRESS = "PaBc123XyZ456";
    private main app;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Before
    public void cameras() {
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** Allows the camera when asked, logs in on a fresh install and picks a scan mode in the combo (0 address, 1 seed). */
    private void startScan(int mode) {
        app = Robolectric.buildActivity(main.class).setup().get();
        // The app asks for the camera permission at start, before any scan mode is picked.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(app).getLastRequestedPermission().requestedPermissions);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app._txtpw1.getObject().setText("pw");
        app._txtpw2.getObject().setText("pw");
        app._btnlogin.getObject().performClick();
        idle();
        // Picks the list item directly, without opening the list first.
        app._cbscan._listview.getObject().performItemClick(null, mode, mode);
        idle();
    }

    /** Shows the camera a frame (640x480 preview) holding a QR code of text. */
    private void frame(String text) throws Exception {
        cameraexclass._camerasize s = app._qr._camera.getPreviewSize();
        // A YUV 4:2:0 frame is the full luma plane plus half as many chroma bytes; at 640x480 that
        // gives 460800 bytes. Filling it with 255 makes the background white.
        byte[] yuv = new byte[s.Width * s.Height * 3 / 2];
        Arrays.fill(yuv, (byte) 255);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++)
                if (m.get(x, y))
                    yuv[(y + 40) * s.Width + x + 120] = 0;
        app._qr._previewtime = 0;
        shadowOf(app._qr._camera._cam).invokePreviewCallback(yuv);
        idle();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    @Test
    public void addressQrIsConfirmedAndCopied() throws Exception {
        startScan(0);
        frame("not an address");
        // Text that is not an address is refused with a toast that quotes the text.
        assertEquals("Wrong PRCY Wallet Address: not an address", ShadowToast.getTextOfLatestToast());
        // a QR encrypted under the app's key is decrypted before the address check
        frame(b4xaes._encrypttext(null, ADDRESS, "YOUR_AES_KEY"));
        assertEquals("Found: " + ADDRESS, ShadowToast.getTextOfLatestToast());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button leaves the camera previewing, and the next frame opens a new dialog.
        press(first, AlertDialog.BUTTON_NEGATIVE);
        Camera cam = app._qr._camera._cam;
        assertTrue(shadowOf(cam).isPreviewing());
        frame(ADDRESS);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        press(again, AlertDialog.BUTTON_POSITIVE);
        // The positive button releases the camera, stores the address in `_xscannedseed` and
        // copies it to the clipboard, as the following asserts show.
        assertTrue(shadowOf(cam).isReleased());
        app._qr._closecam(true); // a second close skips the released camera
        assertEquals(ADDRESS, modfunctions._xscannedseed);
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ADDRESS, cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void seedQrHandsOnNamePasswordAndSeed() throws Exception {
        String seed = "w1 w2 w3 w4 w5 w6 w7 w8 w9 w10 w11 w12 w13 w14 w15 w16 w17 w18 w19 w20 w21 w22 w23 w24";
        startScan(1);
        // The three lines of the QR text go to name, password and 24-word seed in that order.
        frame("alice\nsecret\n" + seed);
        assertEquals("alice", modfunctions._xscannedname);
        assertEquals("secret", modfunctions._xscannedpass);
        assertEquals(seed, modfunctions._xscannedseed24);
    }

    @Test
    public void cameraControlsChangeTheCamera() throws Exception {
        // the back camera lists effects and zoom, the front one does not
        Camera back = Camera.open(0);
        Camera.Parameters p = back.getParameters();
        p.set("effect-values", "none,mono");
        p.set("effect", "none");
        p.set("zoom-supported", "true");
        p.set("max-zoom", "30");
        back.release();
        startScan(0);
        Camera cam = app._qr._camera._cam;
        app._btneffect.getObject().performClick();
        // Starting from "none", one press moves the effect to "mono" and shows its name in a
        // toast.
        assertEquals("mono", ShadowToast.getTextOfLatestToast());
        assertEquals("mono", cam.getParameters().getColorEffect());
        app._btnflash.getObject().performClick();
        assertEquals("on", ShadowToast.getTextOfLatestToast());
        assertEquals("on", cam.getParameters().getFlashMode());
        app._btnpicturesize.getObject().performClick();
        assertEquals("640x480", ShadowToast.getTextOfLatestToast());
        assertEquals(640, cam.getParameters().getPictureSize().width);
        shadowOf(app._seekbar1.getObject()).getOnSeekBarChangeListener()
                .onProgressChanged(app._seekbar1.getObject(), 50, true);
        // Progress 50 gives zoom 15, half of the max-zoom of 30.
        assertEquals(15, cam.getParameters().getZoom());
        // Switching cameras releases the back camera and opens camera 1, the front one.
        app._changecamera.getObject().performClick();
        assertTrue(shadowOf(cam).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(app._qr._camera.cameraFrontActive);
        app._btneffect.getObject().performClick();
        // The front camera lists no effect values, so the effect button only shows a toast.
        assertEquals("Effects not supported.", ShadowToast.getTextOfLatestToast());
    }
}
