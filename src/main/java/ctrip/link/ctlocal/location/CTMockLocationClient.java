/*
 * Location client that reports a fixed coordinate instead of a real fix. After a 200 ms delay on
 * its handler, it caches the coordinate and sends coordinate success. It does this only when the
 * provider tag is internal_mock or sys_mock.
 */
package ctrip.link.ctlocal.location;

import android.content.Context;

/**
 * 模拟坐标定位客户端
 */
class CTMockLocationClient extends CTBaseLocationClient {
    private CTCoordinate2D mMockCoordinate;

    public CTMockLocationClient(Context context, CTCoordinate2D coor) {
        // The provider tag comes from the coordinate itself, so coor must not be null here.
        super(context,coor.provider);
        mMockCoordinate=coor;
    }

    @Override
    public void startLocating() {
        if (mMockCoordinate != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocationLogUtil.d("CTMockLocationClient startLocating provider:" + mProvider);
                    if ("internal_mock".equals(mProvider) || "sys_mock".equals(mProvider)) {
                        processGpsLocation(mMockCoordinate);
                    }
                }
            }, 200);
        }
    }

    protected void processGpsLocation(CTCoordinate2D coor) {
        LocationLogUtil.d("BaseLocationClient processGpsLocation coor:" + coor);
        CTLocationUtil.setCachedCoordinate(coor);
        notifyCoordinateSuccess(coor);
    }
}
