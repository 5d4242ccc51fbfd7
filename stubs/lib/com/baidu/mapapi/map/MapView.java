// Stand-in for the Baidu map SDK's MapView: a plain map renderer. It paints a background with a
// grid, the markers and the info window of its BaiduMap; dragging pans the map, a tap goes to the
// marker or map click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private boolean loaded;
    private float lastX, lastY, downX, downY;
    private boolean dragging;
    private View infoView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onCreate(Context context, android.os.Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.viewWidth = w;
        map.viewHeight = h;
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.loadedCallback != null) {
                        map.loadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    /**
     * An info window built from a view is a live child view (its buttons take clicks), placed above its coordinate.
     */
    void placeInfoWindow() {
        InfoWindow w = map.infoWindow;
        View wanted = w == null ? null : w.view;
        if (infoView != wanted) {
            if (infoView != null) {
                removeView(infoView);
            }
            infoView = wanted;
            if (wanted != null) {
                if (wanted.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) wanted.getParent()).removeView(wanted);
                }
                addView(wanted, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow w = map.infoWindow;
        if (infoView != null && w != null && w.position != null) {
            Point p = map.getProjection().toScreenLocation(w.position);
            int x = p.x - infoView.getMeasuredWidth() / 2;
            int y = p.y + w.yOffset - infoView.getMeasuredHeight();
            infoView.layout(x, y, x + infoView.getMeasuredWidth(), y + infoView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xEE, 0xEC, 0xE4));
        paint.setColor(Color.rgb(0xD8, 0xD4, 0xC8));
        paint.setStrokeWidth(1);
        for (int x = 0; x < getWidth(); x += 64) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = 0; y < getHeight(); y += 64) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        Projection projection = map.getProjection();
        for (Overlay o : new ArrayList<>(map.overlays)) {
            if (!(o instanceof Marker) || !o.visible || ((Marker) o).position == null) {
                continue;
            }
            Marker m = (Marker) o;
            Point p = projection.toScreenLocation(m.position);
            Bitmap b = m.icon == null ? null : m.icon.bitmap;
            if (b != null) {
                canvas.drawBitmap(b, p.x - b.getWidth() * m.anchorX, p.y - b.getHeight() * m.anchorY, null);
            } else {
                paint.setColor(Color.rgb(0xE0, 0x40, 0x30));
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
        InfoWindow w = map.infoWindow;
        if (w != null && w.position != null && w.view == null) {
            Bitmap b = w.bitmap != null ? w.bitmap.bitmap : null;
            if (b != null) {
                Point p = projection.toScreenLocation(w.position);
                canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y + w.yOffset - b.getHeight(), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    dragging = true;
                    if (map.statusListener != null) {
                        map.statusListener.onMapStatusChangeStart(map.getMapStatus());
                    }
                }
                if (dragging) {
                    map.panBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    if (map.statusListener != null) {
                        map.statusListener.onMapStatusChange(map.getMapStatus());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (map.statusListener != null) {
                        map.statusListener.onMapStatusChangeFinish(map.getMapStatus());
                    }
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        Projection projection = map.getProjection();
        List<Overlay> list = new ArrayList<>(map.overlays);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!(list.get(i) instanceof Marker)) {
                continue;
            }
            Marker m = (Marker) list.get(i);
            if (m.position == null || !m.visible) {
                continue;
            }
            Point p = projection.toScreenLocation(m.position);
            if (Math.abs(p.x - x) < 48 && Math.abs(p.y - y) < 48) {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
        if (map.clickListener != null) {
            LatLng point = projection.fromScreenLocation(new Point(Math.round(x), Math.round(y)));
            map.clickListener.onMapClick(point);
        }
    }
}
