/*
 * Hosts the Unity game on Android and links it to a single-player payment SDK and to device
 * queries. onCreate reads the carrier, calls the native signature routine and starts
 * ErPaoShouService. Three seconds later it initializes the SDK with a recharge listener. buyGoods
 * splits an underscore-joined code into fields, and sdkPay turns those fields into a recharge
 * order. The listener's delivery verdict reaches buySuccess, which sends the delivered order's
 * stored id and code back to Unity. The other public methods report device, package and network
 * details or copy text to the clipboard.
 */
package com.torteno.erzhanjuji;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.m4399.single.api.OperateConfig;
import cn.m4399.single.api.RechargeListener;
import cn.m4399.single.api.RechargeOrder;
import cn.m4399.single.api.SingleOperateCenter;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("NewApi")
public class ErPaoShouActivity extends UnityPlayerActivity {
	
	private static final String TAG = "Android__ErPaoShouActivity__";
	
	/**
	 * Set to this activity in onCreate; getNetWork reads system services through it, so getNetWork
	 * must not run before onCreate.
	 */
	private Context m_context = null;
	/**
	 * Created in onCreate with an indeterminate spinner; showProgressDialog builds a new one only
	 * if this is null.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * getPhoneType also falls back to 1 when the IMSI is null or matches no listed prefix, so -1
	 * lasts only until onCreate runs it.
	 */
	private int m_phoneType = -1;//默认值是-1 返回1是移动 2是联通 3是电信 0 代表没有检测到SIM卡
	private boolean b_login = false;
	private boolean b_initSdk = false;
	//支付相关
	private String m_goodsId;
	/**
	 * Order state written by buyGoods and read by sdkPay and buySuccess. sdkPay also keeps the id
	 * and code under the order's passthrough, and the delivery callback restores that order's
	 * pair, so overlapping purchases and restarts report the order actually delivered.
	 */
	private String m_goodsCode;
	private String m_goodsPrice;
	private String m_orderId;
	/**
	 * Set to 1 in onCreate only when getPhoneType returned 1; otherwise it keeps the int default
	 * 0.
	 */
	private int m_ydChange;
	
	// 签名相关
    private StringBuilder builder = null;
    /**
     * Filled by getSignature; it stays empty if the package lookup fails, and each later
     * successful call overwrites it.
     */
    private String signature = "";
    private Signature[] signatures;
    PackageManager manager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 初始化m_context
        m_context = this;
            
        // 创建进度条
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("请稍候...");
        
        // 获取运营商信息，仅在创建时初始化
        getPhoneType();
        GetEPSignature();
        // Must follow getPhoneType, which sets m_phoneType.
        if(m_phoneType==1){
        	m_ydChange = 1;
        }
        
        // 创建service
    	Intent i = new Intent(this, ErPaoShouService.class);
    	startService(i);
    	
    	//延时3秒初始化SDK
    	Handler mHandler = new Handler();
        // The Handler was created on the main thread, so sdkInit runs there after 3000 ms; a
        // buyGoods call within that window reaches recharge before SingleOperateCenter.init has
        // run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	sdkInit();
            }
        }, 3000);
        
        Log.d(TAG, "onCreatEnd");
    }
    
    /**
     * @Description: 获取sign值
     * */
    public native void GetEPSignature();
    
    /**
     * True when the calling thread's Looper is the main Looper; a thread with no Looper gets null
     * from myLooper and so yields false.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
    
    /**
     * 
     * @Description: sdk初始化
     *
     */
    private void sdkInit() {
    	Log.d(TAG, "sdkInit");
        // Orientation 6 and the game key and name are passed to the SDK as given, and
        // excess-amount card recharge is turned off.
        OperateConfig config = new OperateConfig()
                .debuggable(false) // 调试标记
                .orientation(6) // 屏幕方向
                .supportExcess(false) // 不支持超出面额点卡充值
                .gameKey("YOUR_GAME_KEY") // 游戏key
                .gameName("二战狙击");   // 游戏名称

        // 充值回调设定
        final RechargeListener singleRechargeListener = new RechargeListener() {
            /**
             * 充值完成回调
             * @param success 充值是否成功
             * @param msg     充值结束提示，充值失败时提示给用户
             */
        	@Override
        	public void onRechargeFinished(boolean success, String msg) {
        		Log.d(TAG, "onRechargeFinished --- success = " + success + " --- msg = " + msg);
        		// Failure messages are shown to the player; successful finishes are only logged,
        		// and goods delivery goes through notifyDeliverGoods.
        		if (!success) {
        			Toast.makeText(ErPaoShouActivity.this, msg, Toast.LENGTH_LONG).show();
                }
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
                // The verdict is forwarded to Unity as 1 or -1 through buySuccess and returned to
                // the SDK unchanged; buySuccess reports the id and code that sdkPay kept for order o.
                String[] goods = getSharedPreferences(TAG, MODE_PRIVATE).getString(o.getPassthrough(), "null%null").split("%", 2);
                m_goodsId = goods[0];
                m_goodsCode = goods[1];
                if (shouldDeliver) {
                	Log.d(TAG, "单机充值发放物品, [" + o +"]");
                	buySuccess(1);
                	return true;
                } else {
                	Log.d(TAG, "单机充值查询到的订单状态不正常，建议不要发放物品");
                	buySuccess(-1);
                    return false;
                }
            }
        };
        
        // Reached from the delayed Handler on the main thread, runOnUiThread runs the init at
        // once, so it completes before the version log below.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run(){
    			Log.d(TAG, "sdkInitEnd config = " + config + " singleRechargeListener = " + singleRechargeListener);
    	        SingleOperateCenter.init(ErPaoShouActivity.this, config, singleRechargeListener);
    		}
    	});
        Log.d(TAG, "sdkInitEnd SingleOperateCenter.getVersion() = " + SingleOperateCenter.getVersion());
    }
    
    /**
     * 
     * @Description: 单机付费接口
     * @param id 物品id
     * @param goodsCode 物品描述，格式：商品编码_价格_订单号
     * @param type 类型
     */
    public void buyGoods(int id, String goodsCode,  int type)
    {
    	Log.d(TAG, "buyGoods--- id = " + id + "--- goodsCode = " + goodsCode + "--- type = " + type);
    	// Empty or null codes are ignored, so no order is sent and no callback follows.
    	if("".equals(goodsCode) || goodsCode == null)
    	{
    		return;
    	}
    	//商品充值
    	m_goodsId = id + "";
    	// goodsCode must hold at least three underscore-separated parts, code_price_order; for
    	// "gold100_6_A17" the fields become code gold100, price 6 and order A17, and any further
    	// parts are ignored.
    	String[] temp = goodsCode.split("_");
    	m_goodsCode = temp[0];
    	m_goodsPrice = temp[1];
    	m_orderId = temp[2];
    	sdkPay();
    }
    
    /**
     * 
     * @Description: SDK充值接口
     */
    private void sdkPay() {
    	//充值金额必须是整数
        final int priceInt = Integer.valueOf(m_goodsPrice);
    	//充值的商品订单。传输格式：orderId + "," + gameId，用,进行区分
    	final String extra = m_orderId + "," + GameConstants.PFU_GAME_ID;
    	Log.d(TAG, "pay --- priceInt = " + priceInt);
    	// m_goodsPrice must parse as a whole number: "6" gives 6, while "6.00" makes
    	// Integer.valueOf throw NumberFormatException. The passthrough text joins the order id and
    	// PFU_GAME_ID with a comma, so order A17 gives "A17," followed by the game id.
    	final RechargeOrder order = new RechargeOrder(priceInt)
                .supportExcess(false) // 不支持超出范围金额的充值
                .commodity("二战狙击商品") // 本次充值商品简要描述
                .passthrough(extra); // 充值订单透传数据
    	getSharedPreferences(TAG, MODE_PRIVATE).edit().putString(extra, m_goodsId + "%" + m_goodsCode).commit();
        
    	// The recharge is posted to the UI thread, so it runs there whichever thread called
    	// buyGoods.
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run(){
    			SingleOperateCenter.recharge(ErPaoShouActivity.this, order);
    		}
    	});
    }
    
    /**
     * 
     * @Description: 单机付费回调
     * @param type 1成功 -1失败
     */
	public void buySuccess(int type) {
		// Unity receives id%code%type on object _MyClass, method androidBuySuccess; id 3, code
		// gold100 and success give "3%gold100%1". Before any buyGoods call, the id and code are
		// the text null.
		Log.d(TAG, "buySuccess--- type = " + type);
		// 调用u3d函数
		UnityPlayer.UnitySendMessage("_MyClass", "androidBuySuccess", m_goodsId + "%" + m_goodsCode + "%" + type);
	}
	
	/**
	 * 获取CP 验签 signature
	 */
    public String getSignature()  
    {  
    	// The lookup also stores into the manager, signatures and builder fields, replacing any
    	// earlier call's values.
    	manager = getPackageManager();
        try 
        {  
            String packageName = getPackageName();  
            // 获得应用程序签名  
            PackageInfo packageInfo = manager.getPackageInfo(packageName,  
                    PackageManager.GET_SIGNATURES);  
            signatures = packageInfo.signatures;  
            builder = new StringBuilder();  
            // Each signature's hex char form is appended with no separator, so several signatures
            // yield one concatenated string.
            for (Signature signature : signatures)
            {  
                builder.append(signature.toCharsString()); 
            }
            // 获取验签的signature字符串  
        	signature = builder.toString();  
        	
        } catch (PackageManager.NameNotFoundException e)
        {  
            e.printStackTrace();  
        } 
        // On NameNotFoundException the field's previous value is returned, which is empty if no
        // lookup has succeeded.
        return signature;
    }  
	
	/**
	 * @Description 复制内容到剪切板
	 */
	public void copyToAndroid(final String text) {
		// The clipboard is set on the UI thread; text is captured as a final parameter.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            }
        });
	}
	
	/**
	 * 获取mac地址
	 */
	public String getMac() {
	    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    WifiInfo info = wifi.getConnectionInfo();
	    return info.getMacAddress();
	}
	
	/**
	 * 由设备号、SIM卡序列号和ANDROID_ID生成设备唯一标识，失败时返回默认值
	 */
	public String getDeviceId_2() {
        // Returned whenever any step below throws.
        final String defaultId = "A234687BCDEF23589735";
        try
        {
        	final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        	final String tmDevice, tmSerial, androidId;
        	// Concatenating with the empty string turns a null result into the text null, so
        	// hashCode below never meets null.
        	tmDevice = "" + tm.getDeviceId();
        	tmSerial = "" + tm.getSimSerialNumber();
        	androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
        			android.provider.Settings.Secure.ANDROID_ID);

        	// The ANDROID_ID hash fills the high 64 bits. The low 64 bits put the device-id hash
        	// in the upper half and the SIM serial hash, unsigned, in the lower half, so the same
        	// three inputs always give the same UUID text.
        	UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        	return deviceUuid.toString();
        }
        catch (Exception e) { }
        return defaultId;
    }
	
	/**
	 * 获取手机卡当前运营商信息
	 */
	public String getPhoneType()
	{
		TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
		//IMSI前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。   
		String imsi = null;
	    // GSM phones supply the subscriber id and other types except NONE supply the SIM operator
	    // code; both start with the country and network digits tested below, and PHONE_TYPE_NONE
	    // leaves imsi null.
	    if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
	        imsi = telManager.getSubscriberId();
	    } else if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
	    } else {
	        imsi = telManager.getSimOperator();
		}
	    if (imsi != null) {
	        // Only the prefix matters, so "460011234567890" gives 2; any unlisted prefix or a null
	        // imsi falls back to 1.
	        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") || imsi.startsWith("41004")) {  
	        	//中国移动  
	        	m_phoneType = 1;
	        } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {  
	        	//中国联通 
	        	m_phoneType = 2;
	        } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {  
	        	//中国电信 
	        	m_phoneType = 3;
	        }else {
	        	m_phoneType = 1;
	        }  
	    } else {
	    	m_phoneType = 1;
	    }
	    // An absent SIM overrides any prefix result with 0, even if an operator code was read.
	    switch (telManager.getSimState()) 
	    {  
	    case TelephonyManager.SIM_STATE_ABSENT:  
	    	m_phoneType = 0;//没有检测到SIM卡
	    	break;  
	    default:  
	    }  
		// The result is also kept in m_phoneType, so each call replaces the value onCreate set.
		return "" + m_phoneType;
	}
	
	/**
	 * 获取当前包的版本名称
	 */
	public String GetPageVersion()
	{
	   // Stays empty if the package lookup throws.
	   String ver="";
	   try
	   {
		   PackageManager manager = getPackageManager(); //获取包管理器
		   PackageInfo info = manager.getPackageInfo(getPackageName(), 0);//通过包管理器获取指定包名的包信息，其中包含版本信息
		   ver = info.versionName; //获取版本名称
	   }
	   catch (Exception e)
	   {
	       e.printStackTrace();
	   }
       return ver;
	}
	
	void SendOrderId(String oid,String factor,String version,String gameid)
	{
		// Sends the four values joined by % to the same Unity object as buySuccess.
		UnityPlayer.UnitySendMessage("_MyClass", "SendOrderId", oid+"%"+factor+"%"+version+"%"+gameid); //调用u3d函数 
	}
	
    private void showProgressDialog(){
        // A null dialog is rebuilt with a longer ellipsis than onCreate's; show is skipped while
        // the dialog is visible, so repeated calls do not stack dialogs.
        if (mProgressDialog == null) {           
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("请稍候.....");
        }
        if (!mProgressDialog.isShowing()) {            
            mProgressDialog.show();
        }
        
    }
    
    public void dismissProgressDialog() {       
        // Does nothing when the dialog is null or hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {            
            mProgressDialog.dismiss();
        }
    }
    

    
	public boolean getNetWork()
	{
		// Returns true as soon as any network reports CONNECTED; a null manager or null array
		// yields false.
		ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null)
		{
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if(info != null)
			{
				for(int i=0; i<info.length; i++)
				{
					if(info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取手机号码
	 * @return 去掉+86前缀的手机号码，获取不到时返回"0"
	 */
	public String getPhoneNum() {  
        TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
        if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {  
            telManager.getSubscriberId();  
      
        } else if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {  
            // 不是GSM网  
        } else {  
            telManager.getSimOperator();  
        } 
        String phoneString = telManager.getLine1Number();    
        // Null or empty numbers become "0"; a +86 prefix is cut, so "+8612345678901" becomes
        // "12345678901", and other numbers pass unchanged.
        if(phoneString != null && !"".equals(phoneString))
        {
        	if (phoneString.startsWith("+86"))
            {
            	phoneString = phoneString.substring(3, phoneString.length());
            }
        }
        else
        {
        	phoneString = "0";
        }
        return phoneString;
    }
	
	public static String hashMapToJson(HashMap hashMap) {
		String string = "{";
		// Entries follow HashMap iteration order, and keys and values are written in single quotes
		// through string concatenation, so {a=1} gives {'a':'1'}.
		for (Iterator it = hashMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			string += "'" + e.getKey() + "':";
			string += "'" + e.getValue() + "',";
		}
		// Drops the trailing comma left by the last entry; an empty map has no comma, so the
		// result is {}.
		int lastComma = string.lastIndexOf(",");
		if (lastComma >= 0) {
			string = string.substring(0, lastComma);
		}
		string += "}";
		return string;
	}
	
	public static String getSignData(Map<String, String> params) {
		StringBuffer content = new StringBuffer();

		// 按照key做首字母升序排列
		List<String> keys = new ArrayList<String>(params.keySet());
		// Keys sort in natural String order, which is case-sensitive, so uppercase keys come
		// before lowercase ones.
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			// The sign key and null values are left out: {b=2, a=1, sign=x} gives a=1&b=2, and an
			// empty map gives the empty string.
			if ("sign".equals(key)) {
				continue;
			}
			String value = params.get(key);
			if (value == null) {
				continue;
			}
			content.append((content.length() == 0 ? "" : "&") + key + "=" + value);

		}

		return content.toString();

	}
	
	@Override 
	protected void onResume() {
		super.onResume();
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK after the activity's own teardown.
		SingleOperateCenter.destroy();
	}
	
	/**
	 * 记录Log日志
	 */
	public void recordLog() {  
		// Any earlier log file is deleted first, so logcat starts a new file at the external
		// storage root.
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		String logPath = sdPath + "/Logcat.txt";
		File f=new File(logPath);
		 if(f.exists()){
			 f.delete();
		 }
        try {  
            // Starts a separate logcat process that keeps writing after this method returns; only
            // an IOException from starting it is caught.
            Runtime.getRuntime().exec("logcat -f" + logPath);  
        } catch (IOException e) {  
            Log.e("create logfile fail", "===============");  
        } 
    }
	
	static {
		// Loaded when the class initializes, before onCreate calls the native GetEPSignature; a
		// missing library makes class loading fail with UnsatisfiedLinkError.
		System.loadLibrary("erpaojni");
    }
}
