/*
 * Application object that holds state shared across the app and starts its background services
 * when the process starts. onCreate does the following in order: it resets the push flags, saves
 * the static context, loads the saved community fields, installs the crash handler, configures the
 * image cache, starts a one-shot location fix, registers for push and prepares the file cache.
 * Activities register themselves here so exitApp can finish them all before the process ends. A
 * second location client, started and stopped on demand, posts the user's position to the server
 * about once a minute.
 */
package com.sf.myhome.sys;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sf.myhome.MyPushIntentService;
import com.sf.myhome.h5.Callback;
import com.sf.myhome.util.DataManager;
import com.sf.myhome.util.FileCache;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.vo.Resp;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.JsonUtil;

public class DemoApp extends Application {

    public ArrayList<JSONObject> modules001 = new ArrayList<JSONObject>();
    public ArrayList<JSONObject> modules002 = new ArrayList<JSONObject>();
    /**
     * Filled by addActivity and drained by removeActivity or clearActivities; exitApp finishes
     * every activity still listed.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    private List<String> pictures = new ArrayList<String>();

    /**
     * These three fields are loaded from preferences in onCreate, so they start empty until a
     * community has been saved.
     */
    public String commId = "";
    public String commName = "";
    public String commType = "";
    public String callBrandId = "";
    public String callBrandName = "";
    public String callPhone = "";
	/**
	 * The array of Boolean objects starts with all eight entries null, so onCreate sets each one
	 * to false before anything reads them.
	 */
	public Boolean pushFlags[] = new Boolean[8];

    public ArrayList<String> pushTitles = new ArrayList<String>();
    /**
     * Most recent non-null fix delivered to the startup listener; it stays null until the first
     * fix arrives.
     */
    public BDLocation lastLocation = null;


    /**
     * Client for the startup fix, created by initLocation; startLocation and stopLocation do
     * nothing while it is null.
     */
    private LocationClient locationClient = null;

    /**
     * 百度地图
     */

    public void initLocation() {
        // The scan span is 1000 ms, but the listener stops the client on the first non-null
        // result, so each startLocation call gives in effect a single fix.
        locationClient = new LocationClient(this);
        //设置定位条件
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setNeedDeviceDirect(false);//返回的定位结果不包含手机机头的方向
        locationClient.setLocOption(option);

        //注册位置监听器
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null)
                    return;
                // The client is stopped before the result is handled, so repeated callbacks at the
                // scan interval do not keep arriving.
                stopLocation();
                lastLocation = location;
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(lastLocation.getTime());
                sb.append("\nerror code : ");
                sb.append(lastLocation.getLocType());
                sb.append("\nlatitude : ");
                sb.append(lastLocation.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(lastLocation.getLongitude());
                sb.append("\nradius : ");
                sb.append(lastLocation.getRadius());
                // GPS results only log speed and satellite count, while network results log the
                // address fields, so the city can only be saved from a network fix.
                if (lastLocation.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append("\nspeed : ");
                    sb.append(lastLocation.getSpeed());
                    sb.append("\nsatellite : ");
                    sb.append(lastLocation.getSatelliteNumber());
                } else if (lastLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append("\naddr : ");
                    sb.append(lastLocation.getAddrStr());
                    sb.append("\nProvince : ");
                    sb.append(lastLocation.getProvince());
                    sb.append("\ncity : ");
                    sb.append(lastLocation.getCity());
                    sb.append("\ncityCode : ");
                    sb.append(lastLocation.getCityCode());
                    sb.append("\nDistrict : ");
                    sb.append(lastLocation.getDistrict());
                    sb.append("\nstreet : ");
                    sb.append(lastLocation.getStreet());
                    sb.append("\nStreetNumber : ");
                    sb.append(lastLocation.getStreetNumber());
                    sb.append("\nFloor : ");
                    sb.append(lastLocation.getFloor());
                    // The saved city is overwritten only when the fix has a city, so a previous
                    // value survives a fix that has no address.
                    if (lastLocation.getCity() != null)
                        PrefsUtil.putString(appContext, "user_current_city", lastLocation.getCity());
                }
                sb.append("\ndirection : ");
                sb.append(lastLocation.getDirection());
                Log.d("baidu", sb.toString());
            }
        });
    }

    /**
     * Starts the client if needed and then asks for a fix, so calling this again after the
     * listener stopped the client gets a fresh location.
     */
    public void startLocation() {
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            locationClient.requestLocation();
        }
    }

    public void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    public String locationText;

    /** 最近打开网页的页面类名 */
    public String fromActivityName;

    /************************************ 获取上下文 ********************************************/
    private static Context appContext;

    /**
     * Returns null until onCreate has run, because appContext is only assigned there.
     */
    public static Context getContext() {
        return appContext;
    }

    public DataManager dataManager;

    /************************************ oncreate ****************************************/

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Each flag is reset to false, because the array elements start null and unboxing a null
        // would throw.
        for(int f = 0; f < 8; f++)
            pushFlags[f] = false;
        
        
        // This is assigned early because the location listener and other code read it through
        // getContext.
        appContext = getApplicationContext();

        dataManager = new DataManager(this);

        /* 初始化参数 */
        commId = PrefsUtil.getString(this, "commid", "");
        commName = PrefsUtil.getString(this, "commname", "");
        commType = PrefsUtil.getString(this, "commtype", "");

        /* 普通异常捕捉 */
        CrashHandler exceptionHandler = CrashHandler.getInstance(getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        /* 缓存系统设置 */
        initImageLoader(getApplicationContext());

        /* 百度地图 */
        SDKInitializer.initialize(getApplicationContext());
        // The location client is created before startLocation, so that the null check in
        // startLocation passes here.
        initLocation();
        startLocation();

        /* 友盟推送 */
        registerPush();

        /* 文件缓存 */
        FileCache.initDirs();
    }

    /**
     * 友盟推送
     */
    private PushAgent pushAgent;
    /**
     * If set before registration completes, it receives true on the main thread once the device
     * registers for push.
     */
    public Callback<Boolean> pushCallback = null;

    private void registerPush() {
        pushAgent = PushAgent.getInstance(this);
        // 开启推送
        pushAgent.enable();
        // On registration the app first broadcasts "callback_receiver_action" and then, if a
        // callback is set, posts it through a Handler on the main looper, so it runs on the UI
        // thread whatever thread delivered the registration.
        pushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String id) {
                Intent intent = new Intent("callback_receiver_action");
                sendBroadcast(intent);
                if (pushCallback != null) {
                    new Handler(getMainLooper()).post(new Runnable() {
                        public void run() {
                            pushCallback.onResult(true);
                        }
                    });
                }
            }
        });

        // 本应用内置的IntentService
        pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
    }

    /**
     * Activity的管理
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void clearActivities() {
        activities.clear();
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public int getActivityCount() {
        return activities.size();
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> list) {
        this.pictures = list;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        exitApp();
    }

    /**
     * Finishes each tracked activity and then ends the process with status 0, so nothing after the
     * loop runs.
     */
    public void exitApp() {
        for (Activity act : activities) {
            act.finish();
        }
        System.exit(0);
    }

    /**
     * Returns true when at least one activity resolves the intent; for example, an empty result
     * list gives false.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /**
     * 网络图片缓存管理设定
     */
    public static void initImageLoader(Context context) {
        // 缓存容量最大可用内存的1/3
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 3);
        MemoryCacheAware<String, Bitmap> memoryCache = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            memoryCache = new LruMemoryCache(memClass);
        } else {
            memoryCache = new LRULimitedMemoryCache(memClass);
        }

        // 定义配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(memoryCache)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(
                        new Md5FileNameGenerator()).tasksProcessingOrder(
                        QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

	/**
	 * Created on the first startUploadLocation call and kept afterwards; stopUploadLocation stops
	 * it but does not clear it, so later starts reuse the same client and listener.
	 */
	private LocationClient uploadLocationClient = null;
    public BDLocationListener uploadListener = null;

    public class LocationUploader implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A longitude of exactly 0 is treated as no usable fix and nothing is sent.
			if (location == null || location.getLongitude() == 0)
				return;
			uploadLocation(location);
		}
	}

	private void uploadLocation(BDLocation location) {
	      // The reply is parsed into Resp and its state is compared with "1". logFailure is empty,
	      // so request failures are dropped silently.
	      DataResponseHandler resHandler = new DataResponseHandler(this, false, false) {
	    	      	  
    	@Override
    	public void handleResponse(String response) {
    		Resp resp = JsonUtil.parseObject(response, Resp.class);
    		if(!resp.getState().equals("1")) {
    			return;
    		}
       	}

		@Override
		public void logFailure(Throwable e) {
		}		
	     };
	      
        RequestParams params = new RequestParams();
        // The community id is read from the application instance at send time, so a community
        // changed after start is sent as it is at that moment.
        params.put("commid", ((DemoApp) getApplicationContext()).commId);
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        // The coordinates are sent as decimal strings built by concatenation, in the bd09ll system
        // set on the client.
        params.put("longitude", location.getLongitude() + "");
        params.put("latitude", location.getLatitude() + "");
        RestClient.post(ApiConfig.addUserPositionUrl, params, resHandler);   
	}
    
	public void stopUploadLocation()
	{
		// The listener is unregistered here, which is why startUploadLocation registers it again
		// on every call.
		if (uploadLocationClient != null) {
			uploadLocationClient.stop();
			uploadLocationClient.unRegisterLocationListener(uploadListener);
		}
	}

	public void startUploadLocation() {
		/* 设置隔一定时间发送一次定位消息 */
		if (uploadLocationClient == null) {
			uploadLocationClient = new LocationClient(this);	
			uploadListener = new LocationUploader();
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
			option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
			option.setIsNeedAddress(true);//返回的定位结果包含地址信息
			// A 60000 ms scan span gives one upload about every minute while the client runs,
			// unlike the one-shot startup client.
			option.setScanSpan(60000);//设置发起定位请求的间隔时间为60000ms
			option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
			uploadLocationClient.setLocOption(option);
		}
		// This runs on every call, not just the first, so it re-attaches the listener after
		// stopUploadLocation removed it.
		uploadLocationClient.registerLocationListener(uploadListener);
		uploadLocationClient.start();
		uploadLocationClient.requestLocation();
	}

}
