/*
 * Robolectric tests of the screens that need no server: the launcher activity and its empty-field
 * check, the Settings notification switch and alarm-temperature dialog and what they store,
 * navigation from the main screen to Settings to Search, the distance text Search shows for a
 * signal strength, and edge cases of the phone, AES and RSA helpers. Controls are reached by their
 * visible text through Ui.tap, and dialogs and delayed work are driven by idling the main looper.
 */
package com.zalnolio.tem;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolio.tem.net.AESOperator;
import com.zalnolio.tem.net.Net;
import com.zalnolio.tem.net.RSAEncryptor;
import com.zalnolio.tem.utils.CommonUtils;
import com.zalnolio.tem.utils.PreferenceUtils;

import org.bluetooth.bledemo.BleWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void loginIsTheLauncherAndWantsBothFields() {
        // The application class must be Net, since ServerFlowsTest casts the application to it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Net);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.zalnolio.tem");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(Login.class.getName(), found.get(0).activityInfo.name);

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800138000");
        // Only the phone field is filled, so login must refuse before any request; the toast text
        // is compared exactly, trailing space included.
        Ui.tap(login, "登录");
        assertEquals("密码或账号不能为空 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSwitchFlipsAndIsKept() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ImageView open = settings.findViewById(R.id.iv_switch_open_notification);
        ImageView close = settings.findViewById(R.id.iv_switch_close_notification);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(View.INVISIBLE, close.getVisibility());

        // Tapping the shown open icon turns notifications off: the icons swap and false is stored.
        open.performClick();
        assertEquals(View.INVISIBLE, open.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertFalse(PreferenceUtils.getInstance(settings).getSettingMsgNotification());

        // A fresh Settings must read the stored false and start with the closed icon shown.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_close_notification).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_switch_open_notification).getVisibility());
    }

    private static void enterTemperature(Settings settings, String text) {
        Ui.tap(settings, "报警温度");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work the button posted run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void temperatureDialogStoresANumberAndIgnoresAnEmptyEntry() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        TextView shown = settings.findViewById(R.id.tv_tem_number);
        assertEquals("37.5", shown.getText().toString());

        enterTemperature(settings, "38");
        // The entry is kept as a float, so 38 shows as 38.0; an empty entry afterwards must leave
        // both shown and stored values at 38.
        assertEquals("38.0", shown.getText().toString());
        assertEquals(38f, PreferenceUtils.getInstance(settings).getSettingTemNumber(), 0f);

        enterTemperature(settings, "");
        assertEquals("38.0", shown.getText().toString());
        assertEquals(38f, PreferenceUtils.getInstance(settings).getSettingTemNumber(), 0f);
    }

    @Test
    public void mainScreenOpensSettingsWhichOpensSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.tap(main, "设置");
        assertEquals(Settings.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Ui.tap(settings, "查找体温计");
        assertEquals(Search.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static String distanceFor(int rssi) {
        // Set before Search is built so that screen reads this strength.
        MainActivity.mDeviceRSSI = rssi;
        ActivityController<Search> search = Robolectric.buildActivity(Search.class).setup();
        // While Search is resumed it has set the polling interval to one second; pausing it sets
        // 60 seconds.
        assertEquals(1000, BleWrapper.RSSI_UPDATE_TIME_INTERVAL);
        // Advancing the clock one second lets the timed update write the distance text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = ((TextView) search.get().findViewById(R.id.temnumber)).getText().toString();
        search.pause();
        assertEquals(60000, BleWrapper.RSSI_UPDATE_TIME_INTERVAL);
        return shown;
    }

    @Test
    public void searchShowsTheDistanceBandOfTheSignal() {
        // -60 must show the within-one-metre band and -95 the within-ten-metres band.
        assertEquals("1米内", distanceFor(-60));
        assertEquals("10米内", distanceFor(-95));
    }

    @Test
    public void rulesTheFlowsRestOn() throws Exception {
        assertTrue(CommonUtils.isMobile("13800138000"));
        // Rejected cases in turn: second digit 2, ten digits, twelve digits, and a letter in the
        // last place.
        assertFalse(CommonUtils.isMobile("12800138000"));
        assertFalse(CommonUtils.isMobile("1380013800"));
        assertFalse(CommonUtils.isMobile("138001380001"));
        assertFalse(CommonUtils.isMobile("1380013800a"));

        // Input that fails to decrypt under the app's key is caught and returns the failure text
        // instead of throwing.
        assertEquals("解密失败", new AESOperator().decrypt("bm90IGNpcGhlciB0ZXh0"));

        try {
            // An empty public key cannot be turned into an RSA key, so encryptByPublic must throw.
            RSAEncryptor.encryptByPublic("{}", "");
            fail("an empty key must be refused");
        } catch (Exception expected) {
        }
    }
}
