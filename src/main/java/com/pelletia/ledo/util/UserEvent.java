/*
 * Defines fixed event-name strings grouped by feature, plus a log tag and a mutable debug flag,
 * all read statically by other classes. The names follow a feature_network_action pattern. Most
 * lamp and scene controls come in lan and wlan pairs, so events on each network path are recorded
 * under separate names. Changing a string's text changes the event key, even if the constant keeps
 * its name.
 */
package com.pelletia.ledo.util;

public class UserEvent {
	public static final String TAG="MobclickAgent";
	
	/**
	 * Starts false and is not final, so any class can switch it at run time, and every reader sees
	 * the shared value.
	 */
	public static boolean EVENT_DEBUG_MODE=false;
	
	/**
	 * Smart app
	 */
    public static final String SMART_APP_DOWNLOAD="smart_app_download";
    public static final String SMART_APP_ENTER="smart_app_enter";
    
    /**
     * Guide
     */
    public static final String GUID_SKIP="guid_skip";
    /**
     * The event text keeps the "guid" spelling, matching the constant names.
     */
    public static final String GUID_GIVE_UP="guid_give_up";
    public static final String GUID_FINISH="guid_finish";
    
    /**
     * Color lamp control
     */
    public static final String COLORLAMP_LAN_COLOR_CONTROL="colorlamp_lan_color_control";
    /**
     * Each control has one name per network path; pick the lan or wlan form by the current
     * connection, not by the lamp type.
     */
    public static final String COLORLAMP_WLAN_COLOR_CONTROL="colorlamp_wlan_color_control";
    public static final String COLORLAMP_LAN_WARMCOLOR_CONTROL="colorlamp_lan_warmcolor_control";
    public static final String COLORLAMP_WLAN_WARMCOLOR_CONTROL="colorlamp_wlan_warmcolor_control";
    
    public static final String COLORLAMP_LAN_FLICKER_CONTROL="colorlamp_lan_flicker_control";
    public static final String COLORLAMP_WLAN_FLICKER_CONTROL="colorlamp_wlan_flicker_control";
    
    public static final String COLORLAMP_LAN_BRIGHT_CONTROL="colorlamp_lan_bright_control";
    public static final String COLORLAMP_WLAN_BRIGHT_CONTROL="colorlamp_wlan_bright_control";
    
    public static final String COLORLAMP_WLAN_SELECT_PIC="colorlamp_wlan_select_pic";
    public static final String COLORLAMP_LAN_SELECT_PIC="colorlamp_lan_select_pic";
    
    /**
     * Scene control
     */
    public static final String SCENE_WLAN_CONTROL="scene_wlan_control";
    public static final String SCENE_LAN_CONTROL="scene_lan_control";
     
    /**
     * Scene management
     */
    public static final String SCENE_ADD="scene_add";
    public static final String SCENE_DELETE="scene_delete";
    public static final String SCENE_EDIT="scene_edit";
    
    /**
     * White lamp and warm lamp control
     */
    public static final String WHITELAMP_WLAN_STATUS_CONTROL="whitelamp_wlan_status_control";
    public static final String WHITELAMP_WLAN_BRIGHT_CONTROL="whitelamp_wlan_bright_control";
    public static final String WHITELAMP_WLAN_FLICKER_CONTROL="whitelamp_wlan_flicker_control";
    public static final String WHITELAMP_LAN_STATUS_CONTROL="whitelamp_lan_status_control";
    public static final String WHITELAMP_LAN_BRIGHT_CONTROL="whitelamp_lan_bright_control";
    public static final String WHITELAMP_LAN_FLICKER_CONTROL="whitelamp_lan_flicker_control";
    
    public static final String WARMLAMP_WLAN_COLOR_CONTROL="warmlamp_wlan_color_control";
    public static final String WARMLAMP_LAN_COLOR_CONTROL="warmlamp_lan_color_control";
    public static final String WARMLAMP_WLAN_BRIGHT_CONTROL="warmlamp_wlan_bright_control";
    public static final String WARMLAMP_LAN_BRIGHT_CONTROL="warmlamp_lan_bright_control";
    public static final String WARMLAMP_WLAN_FLICKER_CONTROL="warmlamp_wlan_flicker_control";
    public static final String WARMLAMP_LAN_FLICKER_CONTROL="warmlamp_lan_flicker_control";
    
    /**
     * Plug events cover only switching and delay, each again split into wlan and lan names.
     */
    public static final String PLUG_WLAN_SWITCH_CONTROL="plug_wlan_switch_control";
    public static final String PLUG_LAN_SWITCH_CONTROL="plug_lan_switch_control";
    
    public static final String PLUG_WLAN_DELAY_CONTROL="plug_wlan_delay_control";
    public static final String PLUG_LAN_DELAY_CONTROL="plug_lan_delay_control";
}
