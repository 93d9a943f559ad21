// Stand-in for the Baidu Location SDK's BDLocationListener (old form: one method).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
