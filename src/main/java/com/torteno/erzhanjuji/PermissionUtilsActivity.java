/*
 * Start-up screen that shows a logo layout and then decides whether the game activity may start.
 * On API 22 and below it starts ErPaoShouActivity at once. On newer systems it checks storage and
 * phone-state permissions, shows a tips dialog when any is missing, and requests the missing ones
 * after the user agrees. Refusing the dialog ends the activity, and a denied request shows a tip,
 * opens this app's settings page and ends it. Every path that reaches the game finishes this
 * activity.
 */
package com.torteno.erzhanjuji;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import cn.m4399.single.api.OperateConfig;
import cn.m4399.single.api.RechargeListener;
import cn.m4399.single.api.RechargeOrder;
import cn.m4399.single.api.SingleOperateCenter;

import java.util.ArrayList;
import java.util.List;

import permissions.tools.CPResourceUtil;
import permissions.tools.ITipsResultCallback;
import permissions.tools.PermissionUtil;
import permissions.tools.TipsDialog;

public class PermissionUtilsActivity extends Activity {
    
    private final static String TAG = "Android__PermissionUtilsActivity__";
    /**
     * onRequestPermissionsResult acts only on this request code.
     */
    private final static int REQUEST_PERMISSIONS_CODE = 100;
    public final static String permissionName_1 = "android.permission.WRITE_EXTERNAL_STORAGE"; //储存权限
    public final static String permissionName_2 = "android.permission.READ_PHONE_STATE"; //手机状态权限
    /**
     * Static list rebuilt by isNeedShowTips and read by checkAndRequestPermissions and
     * onRequestPermissionsResult, so isNeedShowTips must run before either.
     */
    public static List<String> mPermissionList = null;
    /**
     * Permissions still missing; checkAndRequestPermissions appends to this list and never clears
     * it.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When another activity is already the task root and this start came from the launcher's
        // MAIN intent, the activity finishes and returns so the game is not started a second time.
        if (!isTaskRoot()){
            final Intent intent = getIntent();
            if (intent != null) {
                final String intentAction = intent.getAction();
                // 非任务栈根且通过桌面图标启动时，直接结束以避免重启
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                    Log.d(TAG, "To avoid restarting");
                    finish();
                    return;
                }
            }
        }
        try {
            // 加载启动页面
            int layoutId = CPResourceUtil.getLayoutId(this, "logo");
            setContentView(layoutId);
        } catch (Exception e) {
            Log.d(TAG, "setContentView--- e = " + e);
        } 
        
        // 安卓6.0以上版本才弹出提示窗口申请权限，否则直接跳到主界面
        Log.d(TAG, "onCreate--- Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        // Runtime permission requests exist from API 23; at 22 and below, permissions are granted
        // at install, so the game starts directly, and the else branch covers every higher level.
        if( Build.VERSION.SDK_INT <=Build.VERSION_CODES.LOLLIPOP_MR1){      	
        	jumpToMainActivity();
        } else if(Build.VERSION.SDK_INT >Build.VERSION_CODES.LOLLIPOP_MR1){
        	showTips();
        }   
    }
    
    /**
     * 弹出窗口：
     */
    private void showTips() {
    	Log.d(TAG, "showTips");
        // When both permissions are already held, no dialog is shown and the game starts.
        if (isNeedShowTips()) {
            TipsDialog.showDialog(PermissionUtilsActivity.this, new ITipsResultCallback() {
                @Override
                public void onResult(boolean isAgreed) { // 同意或不同意回调
                	Log.d(TAG, "showTips--- isAgreed = " + isAgreed);
                    if (isAgreed){
                        checkAndRequestPermissions();
                    }
                    else{
                        finish();
                    }
                }
            });
        } else {
            jumpToMainActivity();
        }
    }
    
    /**
     * ：是否需要提示用户及请求开启权限
     */
    public boolean isNeedShowTips() {
        boolean isShowTips = false;
        Log.d(TAG, "isNeedShowTips");
        // A new list of the two permissions is built on each call; the result is true if at least
        // one is missing.
        mPermissionList = new ArrayList<String>();
		mPermissionList.add(permissionName_1);
		mPermissionList.add(permissionName_2);
        if (!PermissionUtil.hasPermissions(PermissionUtilsActivity.this, mPermissionList)) {
            isShowTips = true;
        }
        return isShowTips;
    }
    
    /**
     * 跳转到主界面
     */
    private void jumpToMainActivity() {
    	Log.d(TAG, "jumpToMainActivity");
        Intent intent = new Intent(this, ErPaoShouActivity.class);
        startActivity(intent);
        // finish removes this screen so Back from the game does not return here.
        finish();
    }
    
    /** 
     * ：请求开启权限
     */
    private void checkAndRequestPermissions() {
    	Log.d(TAG, "checkAndRequestPermissions");
    	for (String s:mPermissionList) {
    		if (!PermissionUtil.hasPermission(PermissionUtilsActivity.this, s)) {
        		mNeedRequestPMSList.add(s);
        	}
        }
    	
        // If the user agreed but nothing is missing any more, the game starts with no request;
        // otherwise only the missing permissions are requested.
        if (mNeedRequestPMSList.size() == 0) {
            jumpToMainActivity();
        } else {
        	String[] requestPMSList = new String[mNeedRequestPMSList.size()];
        	mNeedRequestPMSList.toArray(requestPMSList);
        	ActivityCompat.requestPermissions(this, requestPMSList, REQUEST_PERMISSIONS_CODE);
        }
    }
    
    /**
     * ： 请求开启权限回调
     */
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CODE:
                // Success is judged by checking the whole list again rather than grantResults, so
                // both permissions must now be held.
                if (PermissionUtil.hasPermissions(this, mPermissionList)) {
                    jumpToMainActivity();
                } else {
                    // 缺少权限时提示用户，打开应用设置页面后退出
                    int permissionsTips = CPResourceUtil.getStringId(this, "permissions_tips");
                    Toast.makeText(this, permissionsTips, Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(i);
                    finish();
                }
                break;
        }
    }
    
    /**
     * 
     * @Description: sdk初始化
     *
     */
    private void sdkInit() {
    	Log.d(TAG, "sdkInit");
        // Unlike ErPaoShouActivity's setup, orientation is 0 and the listener only logs and
        // returns shouldDeliver unchanged, so nothing reaches Unity.
        OperateConfig config = new OperateConfig()
                .debuggable(false) // 调试标记
                .orientation(0) // 屏幕方向
                .supportExcess(false) // 不支持超出面额点卡充值
                .gameKey("YOUR_GAME_KEY") // 游戏key
                .gameName("二战狙击");   // 游戏名称

        // 充值回调设定
        RechargeListener singleRechargeListener = new RechargeListener() {
            /**
             * 充值完成回调
             * @param success 充值是否成功
             * @param msg     充值结束提示
             */
        	@Override
        	public void onRechargeFinished(boolean success, String msg) {
        		Log.d(TAG, "onRechargeFinished --- success = " + success + " --- msg = " + msg);
        	}
        	
        	/**
             * 根据充值订单查询结果通知游戏是否可以发放物品
             * @param shouldDeliver true 表示应该发放该笔订单的游戏物品，否则不发放
             * @param o             充值订单信息
             * @return 是否发放物品
             */
            @Override
            public boolean notifyDeliverGoods(boolean shouldDeliver, RechargeOrder o) {
            	Log.d(TAG, "notifyDeliverGoods --- shouldDeliver = " + shouldDeliver);
                if (shouldDeliver) {
                	Log.d(TAG, "单机充值发放物品, [" + o +"]");
                	return true;
                } else {
                	Log.d(TAG, "单机充值查询到的订单状态不正常，建议不要发放物品");
                    return false;
                }
            }
            
        };
        // 初始化单机sdk
        SingleOperateCenter.init(this, config, singleRechargeListener);
        
        // The init above runs directly on the calling thread with no delay, before this version
        // log.
        Log.d(TAG, "sdkInitEnd SingleOperateCenter.getVersion() = " + SingleOperateCenter.getVersion());
        
    }
    
    
}
