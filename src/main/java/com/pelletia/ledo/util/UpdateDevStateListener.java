package com.pelletia.ledo.util;

import com.pelletia.viwa.ViwaInfo;

/**
* Content :更新设备状态
* 
*/
public interface UpdateDevStateListener
{

	// 更新设备的状态信息
	void onUpdateViwaState(ViwaInfo info);

	// 更新分组的状态信息
	void onUpdateGroupState(int gnum, ViwaInfo info);

}
