/*
 * Displays the positions of the community's guarders as labelled markers on a satellite map and
 * opens the dialer with a guarder's number when their marker is tapped. onCreate sets up the map
 * and its marker listener, then loadMembers posts the community id. On success, loadMembers turns
 * each entry of the "data" array into a marker whose icon is a bitmap that captureView renders
 * from one shared item_map view. Each marker carries the guarder's user_tel in its extra-info
 * bundle, which the click listener reads back. The lifecycle overrides pass pause, resume and
 * destroy on to the MapView.
 */
package com.sf.myhome.guard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

@SuppressLint("HandlerLeak")
public class GuarderMapActivity extends BaseActivity {

    BaiduMap baiduMap;
    MapView mapView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_map);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();

        baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        // Zoom level 18 is set before any markers exist; the first marker later only recentres the
        // map and keeps this zoom.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                // Relies on every marker carrying the "tel" bundle that loadMembers attaches.
                String tel = arg0.getExtraInfo().getString("tel");
                Intent phoneIntent = new Intent(
                        "android.intent.action.DIAL", Uri.parse("tel:"
                        + tel));
                startActivity(phoneIntent);
                // Returning true marks the tap as handled by this listener.
                return true;
            }

        });

        ((TextView) findViewById(R.id.tv_title)).setText("队员位置查看");
        MobclickAgent.onEvent(GuarderMapActivity.this,
                ((TextView) findViewById(R.id.tv_title)).getText().toString());
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        loadMembers();


    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Renders a view that is not attached to any window into a bitmap. Measuring with UNSPECIFIED
     * lets the view take its natural size, and layout places it at that size. The drawing cache is
     * then copied into a separate immutable ARGB_8888 bitmap before the cache is destroyed, so the
     * returned bitmap outlives the cache.
     */
    public static Bitmap captureView(View view) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        view.destroyDrawingCache();

        return bitmap;
    }

    private void loadMembers() {
        DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.log("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if (resp.getState().equals("1")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray array = obj.getJSONArray("data");
                        int count = array.length();
                        Log.i("-------------", "1");

                        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // One view is inflated and reused for every member. This works because
                        // captureView copies the pixels, so setting the next member's name does
                        // not change icons already built.
                        View convertView = mInflater.inflate(R.layout.item_map, null);
                        Log.i("-------------", "2");
                        for (int i = 0; i < count; i++) {
                            JSONObject item = array.getJSONObject(i);

                            Log.i("-------------", "3");
                            ((TextView) convertView.findViewById(R.id.name)).setText(item.getString("user_name") + "    联系他");
                            // The label is the member's user_name followed by a prompt to contact
                            // them.
                            Bitmap bmp = captureView(convertView);

                            Log.i("-------------", "4");
                            LatLng point = new LatLng(item.getDouble("latitude"), item.getDouble("longitude"));
                            //构建MarkerOption，用于在地图上添加Marker
                            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bmp);

                            Log.i("-------------", "5");
                            //在地图上添加Marker，并显示
                            OverlayOptions bitmap = new MarkerOptions()
                                    .position(point).icon(bd);
                            // addOverlay returns the overlay it created, which is cast to Marker
                            // so that the phone number can be attached to it.
                            Marker mMarker = (Marker) (baiduMap.addOverlay(bitmap));

                            Log.i("-------------", "6");
                            Bundle bundle = new Bundle();
                            bundle.putString("tel", item.getString("user_tel"));
                            Log.i("-------------", "7");
                            mMarker.setExtraInfo(bundle);

                            // Only the first member's position recentres the map, with an
                            // animation; the view is not fitted to the other members.
                            if (i == 0) {
                                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                                baiduMap.animateMapStatus(u);
                            }
                        }

                    } catch (JSONException e) {
                        // A missing field stops the loop at that member; markers already added
                        // stay on the map.
                        e.printStackTrace();
                    }

                } else {
                    showToast(resp.getMessage());
                }

            }

            @Override
            public void logFailure(Throwable error) {
                showToast("网络连接失败");
            }

        };

        // The stored "area_id" is used first, and DemoApp's commId is used when it is null or
        // empty.
        String commid = PrefsUtil.getString(this, "area_id");
        if (commid == null || commid.length() == 0) {
            commid = ((DemoApp) getApplicationContext()).commId;
        }

        RequestParams params = new RequestParams();
        params.put("commid", commid);

        RestClient.post(ApiConfig.getUserPositionUrl, params, responseHandler);


    }


}
