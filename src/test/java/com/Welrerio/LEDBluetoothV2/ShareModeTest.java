package com.Welrerio.LEDBluetoothV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.CommandBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

import smb.util.ByteUtils;
import standin.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class ShareModeTest {
    private final PausedExecutorService background = new PausedExecutorService();
    private ShareServer server;

    @Before
    public void startServer() throws Exception {
        // The executor is replaced before any click, so the task queued by the share button waits
        // until runAll instead of running straight away.
        ShadowPausedAsyncTask.overrideExecutor(background);
        server = ShareServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<LEDControlTabFragmentActivityBase> clickShare() {
        CustomModeListFragmentTest.saveMode("Party", 80, 1, Color.GREEN);
        ActivityController<LEDControlTabFragmentActivityBase> controller = CustomModeListFragmentTest.openModes();
        CustomModeListFragmentTest.firstRow(controller.get()).findViewById(R.id.item_custom_mode_btnShare).performClick();
        return controller;
    }

    private LEDControlTabFragmentActivityBase shareFirstMode() {
        LEDControlTabFragmentActivityBase activity = clickShare().get();
        // runAll runs the queued upload on this thread; AppRun.idle then lets the main-thread work
        // it left behind run, such as handling its result.
        background.runAll();
        AppRun.idle();
        return activity;
    }

    @Test
    public void sharedModeIsUploadedAndItsIdIsInTheShareText() {
        LEDControlTabFragmentActivityBase activity = shareFirstMode();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The id lies between the last "/a/" and the first space; for example, ".../a/1001 Party"
        // gives "1001", the first id the server hands out.
        String id = text.substring(text.lastIndexOf("/a/") + 3, text.indexOf(' '));
        Map<String, String> upload = server.uploads.get(id);
        // There are 16 colour slots with only the first one set and the rest left at zero, which
        // matches the one-colour mode saved with 80 and 1.
        int[] colors = new int[16];
        colors[0] = Color.GREEN;
        assertEquals(ByteUtils.bytesToString(CommandBuilder.buildCustomModeShare(colors, 80, 1)), upload.get("code"));
        assertEquals("Party", upload.get("name"));
    }

    @Test
    public void failedUploadShowsTheNoNetworkMessage() {
        // With the server stopped before the click, the upload's connection fails, and that
        // failure path is what the assertions check.
        server.stop();
        LEDControlTabFragmentActivityBase activity = shareFirstMode();

        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertEquals(activity.getText(R.string.str_share_notNetWork_note), shadowOf(message).getMessage());
        // A failed upload starts no share Intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void uploadEndingAfterTheScreenIsClosedIsDropped() {
        // The activity is paused, stopped and destroyed while the upload is still waiting in
        // `background`. The upload still reaches the server afterwards (one entry), and the test
        // only needs handling its result on the destroyed activity to raise nothing.
        clickShare().pause().stop().destroy();
        background.runAll();
        AppRun.idle();
        assertEquals(1, server.uploads.size());
    }
}
