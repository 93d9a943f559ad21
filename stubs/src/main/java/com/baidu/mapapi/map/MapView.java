// Stand-in for the Baidu Map SDK's MapView: a plain view with no map tiles. It holds a BaiduMap
// (centre, zoom, my-location) and draws a flat background with the centre and the last location
// written on it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * Draws the last location line at the bottom left, but only when my-location is enabled and a
 * location was set, and above it the map centre, each to five decimals.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.rgb(0xE9, 0xE5, 0xDC));
        paint.setColor(Color.rgb(0x55, 0x55, 0x55));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Does nothing here, like onPause and onSaveInstanceState; the SDK's MapView ties its map
     * rendering to these lifecycle calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float line = paint.getTextSize() * 1.4f;
        float y = getHeight() - line;
        MyLocationData loc = map.getLocationData();
        if (map.isMyLocationEnabled() && loc != null) {
            canvas.drawText(String.format(Locale.US, "我的位置 %.5f, %.5f", loc.latitude, loc.longitude),
                    line / 2, y, paint);
            y -= line;
        }
        MapStatus status = map.getMapStatus();
        if (status.target != null) {
            canvas.drawText(String.format(Locale.US, "地图中心 %.5f, %.5f", status.target.latitude,
                    status.target.longitude), line / 2, y, paint);
        }
    }
}
