package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

/**
 * Stand-in for AMap's MapView (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on this host:
 * its map engine is native Android code needing EGL/GLES). A plain view that draws what its
 * {@link AMap} keeps - lines, markers with their icons, the user's position with its accuracy
 * circle - in Web Mercator around the camera centre, on a plain background without map tiles.
 * Destroying it switches the my-location layer off.
 */
public class MapView extends View {

    private static final int BACKGROUND = Color.rgb(242, 239, 233);

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public AMap getMap() {
        return map;
    }

    /*
     * The lifecycle calls the activity forwards. The plain view has no engine to start, pause or
     * save, so only onDestroy has work.
     */

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.onMapLoadedListener != null) {
                        map.onMapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    /**
     * Size of the whole world in pixels at a zoom level (256 dp at level 0).
     */
    private double worldSize(float zoom) {
        return 256 * density * Math.pow(2, zoom);
    }

    /**
     * Web Mercator position of a point in the world square, both 0 to 1.
     */
    private static double[] mercator(double latitude, double longitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return new double[]{(longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private PointF toScreen(LatLng point) {
        double scale = worldSize(map.cameraZoom);
        double[] p = mercator(point.latitude, point.longitude);
        double[] c = mercator(map.cameraTarget.latitude, map.cameraTarget.longitude);
        return new PointF((float) ((p[0] - c[0]) * scale + getWidth() / 2f),
                (float) ((p[1] - c[1]) * scale + getHeight() / 2f));
    }

    /**
     * The largest zoom at which the box fits in the view less the padding; the current zoom while
     * the view has no size yet.
     */
    float zoomToFit(LatLngBounds bounds, int padding, float currentZoom) {
        if (getWidth() <= 2 * padding || getHeight() <= 2 * padding) {
            return currentZoom;
        }
        double[] sw = mercator(bounds.southwest.latitude, bounds.southwest.longitude);
        double[] ne = mercator(bounds.northeast.latitude, bounds.northeast.longitude);
        double spanX = Math.max(ne[0] - sw[0], 1e-9);
        double spanY = Math.max(sw[1] - ne[1], 1e-9);
        double fit = Math.min((getWidth() - 2 * padding) / spanX, (getHeight() - 2 * padding) / spanY);
        return (float) Math.min(20, Math.log(fit / (256 * density)) / Math.log(2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions line : map.polylines) {
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                PointF p = toScreen(line.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            paint.setPathEffect(line.isDottedLine()
                    ? new DashPathEffect(new float[]{line.getWidth(), line.getWidth() * 2}, 0) : null);
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
        for (MarkerOptions marker : map.markers) {
            drawIcon(canvas, marker.getIcon(), toScreen(marker.getPosition()), Color.RED);
        }
        Location location = map.myLocation;
        if (location != null) {
            PointF p = toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
            double metresPerPixel = Math.cos(Math.toRadians(location.getLatitude())) * 40075016.686
                    / worldSize(map.cameraZoom);
            float radius = (float) (location.getAccuracy() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(map.myLocationStyle.getRadiusFillColor());
            canvas.drawCircle(p.x, p.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(map.myLocationStyle.getStrokeColor());
            canvas.drawCircle(p.x, p.y, radius, paint);
            drawIcon(canvas, map.myLocationStyle.getMyLocationIcon(), p, Color.BLUE);
        }
    }

    /**
     * Draws the icon's drawable centred on the point, or a dot of the given colour without an icon.
     */
    private void drawIcon(Canvas canvas, BitmapDescriptor icon, PointF p, int defaultColor) {
        if (icon == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(defaultColor);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
            return;
        }
        Drawable drawable = getContext().getDrawable(icon.getResourceId());
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (24 * density);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (24 * density);
        drawable.setBounds((int) p.x - w / 2, (int) p.y - h / 2, (int) p.x + w / 2, (int) p.y + h / 2);
        drawable.draw(canvas);
    }
}
