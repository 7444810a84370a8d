// Stand-in written for this project: the Baidu panorama (street view) SDK cannot be had here; shows as text which place was asked for and keeps the state it was given.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int error);
}
