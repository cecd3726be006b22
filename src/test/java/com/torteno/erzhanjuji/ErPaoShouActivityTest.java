/*
 * Drives the game screen under Robolectric after granting the two start-up permissions and giving
 * the package a signature, then checks what it starts, logs and sends to the game. Effects are
 * read back from the log: lines under the "UnityPlayer" tag are what reached the game,
 * "SingleOperateCenter" lines are the payment calls in order, and an "erpaojni" line carries the
 * signature. Every test works on the activity built in launch, and tests that need the payment SDK
 * first idle the main looper three seconds so its delayed init has run.
 */
package com.torteno.erzhanjuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.m4399.single.api.RechargeListener;
import cn.m4399.single.api.RechargeOrder;
import cn.m4399.single.api.SingleOperateCenter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ErPaoShouActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ErPaoShouActivity> controller;
    private ErPaoShouActivity game;

    /**
     * setup() runs create, start and resume, so the permissions and the signature are written
     * first; the first test expects the signature already logged under "erpaojni" once setup
     * returns.
     */
    @Before
    public void launch() {
        // The start-up screen lets the game start only with its permissions, and installed apps are signed.
        shadowOf(app).grantPermissions(PermissionUtilsActivity.permissionName_1, PermissionUtilsActivity.permissionName_2);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122")};
        controller = Robolectric.buildActivity(ErPaoShouActivity.class).setup();
        game = controller.get();
    }

    /**
     * Messages come back in the order they were logged, which is what lets the tests index them:
     * get(1) is the second line under that tag.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Each message the game receives is logged as "UnitySendMessage <object> <method> <message>".
     */
    private static List<String> sentToGame() {
        return logs("UnityPlayer");
    }

    @Test
    public void startStartsServiceInitialisesSdkAfterThreeSecondsAndDestroyReleasesIt() {
        assertTrue(app instanceof MainApplication);
        // Checks the only started service is the game's own service.
        assertEquals(ErPaoShouService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(logs("erpaojni").contains("30820122"));
        // Nothing logged at 2.9 s but init logged once the clock reaches 3 s, so the init delay
        // lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(logs("SingleOperateCenter").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("init OperateConfig{debuggable=false, orientation=6, supportExcess=false, gameKey=YOUR_GAME_KEY, gameName=二战狙击}",
                logs("SingleOperateCenter").get(0));

        // Destroying the activity must release the SDK, which logs "destroy" right after the init
        // line.
        controller.destroy();
        assertEquals("destroy", logs("SingleOperateCenter").get(1));
    }

    @Test
    public void purchaseReachesTheGame() {
        // get(1) below is the recharge line only because init has already logged at index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Worked example: "gold100_6_A17" is expected to become an order of money 6 with
        // passthrough "A17," plus the game id, and the game hears "3%gold100%-1": the id passed
        // in, the name part before the first underscore, and -1 because this answer is not a
        // delivery.
        game.buyGoods(3, "gold100_6_A17", 0);
        assertEquals("recharge RechargeOrder{money=6, supportExcess=false, commodity=二战狙击商品, passthrough=A17,"
                + GameConstants.PFU_GAME_ID + "}", logs("SingleOperateCenter").get(1));
        assertEquals("UnitySendMessage _MyClass androidBuySuccess 3%gold100%-1", sentToGame().get(0));
        // A toast with some text is also expected after a purchase that is not delivered.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());

        // Same split on a second name: "gems_12_B18" gives "5%gems%-1" as the game's second
        // message.
        game.buyGoods(5, "gems_12_B18", 0);
        assertEquals("UnitySendMessage _MyClass androidBuySuccess 5%gems%-1", sentToGame().get(1));

        // After a restart the SDK delivers the first order; only test code makes its answer paid.
        controller.destroy();
        Robolectric.buildActivity(ErPaoShouActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The listener that init kept is read from a private static field, so the test can answer
        // as the SDK would.
        RechargeListener listener = ReflectionHelpers.getStaticField(SingleOperateCenter.class, "listener");
        assertTrue(listener.notifyDeliverGoods(true, new RechargeOrder(6).passthrough("A17," + GameConstants.PFU_GAME_ID)));
        // A delivered answer for the first order's passthrough brings back that order's 3 and
        // gold100, now with 1 in place of -1.
        assertEquals("UnitySendMessage _MyClass androidBuySuccess 3%gold100%1", sentToGame().get(2));

        game.buyGoods(4, "", 0);
        // An empty goods name sends nothing to the game, so the count stays at three.
        assertEquals(3, sentToGame().size());
    }

    @Test
    public void phoneTypeFollowsTheCarrier() {
        // The result is expected to depend on phone type, subscriber id prefix, SIM operator and
        // SIM state, changed one at a time below.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        phone.setSubscriberId("460001234567890");
        assertEquals("1", game.getPhoneType());
        phone.setSubscriberId("460011234567890");
        assertEquals("2", game.getPhoneType());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        phone.setSimOperator("46003");
        assertEquals("3", game.getPhoneType());
        // An absent SIM gives "0" even with the CDMA type and operator still set.
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("0", game.getPhoneType());
    }

    @Test
    public void deviceQueries() throws Exception {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setLine1Number("+8612345678901");
        // The leading "+86" is dropped; a null number gives "0".
        assertEquals("12345678901", game.getPhoneNum());
        phone.setLine1Number(null);
        assertEquals("0", game.getPhoneNum());

        phone.setDeviceId("867530");
        phone.setSimSerialNumber("8986");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Expected UUID: high 64 bits are the ANDROID_ID's hashCode, low 64 bits are the device
        // id's hashCode shifted up 32 ORed with the SIM serial's hashCode.
        assertEquals(new UUID("a1b2".hashCode(), ((long) "867530".hashCode() << 32) | "8986".hashCode()).toString(),
                game.getDeviceId_2());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("02:11:22:33:44:55", game.getMac());

        // The signature written in launch comes back unchanged.
        assertEquals("30820122", game.getSignature());
        assertEquals("1.0", game.GetPageVersion());

        // Robolectric's default network info gives true; replacing both the WiFi and the mobile
        // entries with a disconnected one turns it false.
        assertTrue(game.getNetWork());
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.DISCONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        assertFalse(game.getNetWork());

        assertTrue(game.isMainThread());
        // Starts true so the assert fails if the other thread never stores its answer; join waits
        // for it.
        final AtomicBoolean onOtherThread = new AtomicBoolean(true);
        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                onOtherThread.set(game.isMainThread());
            }
        });
        other.start();
        other.join();
        assertFalse(onOtherThread.get());
    }

    @Test
    public void clipboardOrderIdAndProgressDialog() throws Exception {
        game.copyToAndroid("A17-code");
        assertEquals("A17-code", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        game.SendOrderId("A17", "2", "1.0", "99");
        // The four arguments reach the game joined by "%".
        assertEquals("UnitySendMessage _MyClass SendOrderId A17%2%1.0%99", sentToGame().get(0));

        // The method is private, so it is called by reflection and the dialog it shows is taken
        // from the shadow.
        ReflectionHelpers.callInstanceMethod(game, "showProgressDialog");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        game.dismissProgressDialog();
        assertFalse(progress.isShowing());
    }

    @Test
    public void jsonAndSignData() {
        HashMap<String, String> one = new HashMap<String, String>();
        one.put("a", "1");
        // Keys and values are quoted with single quotes; an empty map gives "{}".
        assertEquals("{'a':'1'}", ErPaoShouActivity.hashMapToJson(one));
        assertEquals("{}", ErPaoShouActivity.hashMapToJson(new HashMap<String, String>()));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("sign", "x");
        params.put("a", "1");
        params.put("c", null);
        params.put("B", "3");
        // The "sign" key and null values are left out and keys come in code-point order, so
        // uppercase "B" precedes "a"; pairs join with "&", and an empty map gives "".
        assertEquals("B=3&a=1&b=2", ErPaoShouActivity.getSignData(params));
        assertEquals("", ErPaoShouActivity.getSignData(new HashMap<String, String>()));
    }

    @Test
    public void recordLogRemovesTheOldLogFile() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "Logcat.txt");
        old.getParentFile().mkdirs();
        // createNewFile returning true also proves the file did not exist before this test.
        assertTrue(old.createNewFile());
        game.recordLog();
        assertFalse(old.exists());
    }
}
