/*
 * Copies a device profile's anchor coordinates and pairs them with a separate scale, keeping a
 * reference back to that profile.
 */
package com.taldalia.avatarlauncher;

import android.graphics.PointF;

class AnchorPoint {

    // 基准点X
    float anchorX;
    // 基准点Y
    float anchorY;
    // 基准点Scale
    float scale;
    // 基准点
    PointF point;

    // 所在的设备配置信息
    DeviceProfile parent;

    AnchorPoint(DeviceProfile parent, float sc) {
        this.anchorX = parent.anchorX;
        this.anchorY = parent.anchorY;
        this.scale = sc;
        // Built from the copied floats, so later changes to the profile don't move it.
        this.point = new PointF(anchorX, anchorY);
        this.parent = parent;
    }
}
