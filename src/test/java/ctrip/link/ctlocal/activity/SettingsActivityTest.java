package ctrip.link.ctlocal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.link.ctlocal.LocalTests;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.util.SAVE;
import host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: cache size and clearing (the chosen city survives), and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Before
    public void point() {
        Servers.pointAppAtStandIns();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void clearingTheCacheEmptiesItButKeepsTheCity() throws Exception {
        File cached = new File(app.getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SAVE.saveStringToFile(app, "CITY_ID", "359");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.cache_size);
        assertNotEquals(SettingsActivity.CACHE_TEXT, size.getText().toString());

        settings.findViewById(R.id.clear_cache_rl).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("将删除"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.CACHE_TEXT, size.getText().toString());
        assertFalse(cached.exists());
        assertEquals("359", SAVE.readStringFromFile(app, "CITY_ID"));
    }

    @Test
    public void signOutEndsTheSessionAndClosesTheScreen() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        CtripLoginManager.goLogin(null, caller, 1);
        LocalTests.signIn(shadowOf(caller).getNextStartedActivityForResult().intent);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.login_out_rl).performClick();
        assertFalse(CtripLoginManager.isMemberLogin());
        assertTrue(settings.isFinishing());
    }
}
