package org.velvalio.vibereader.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

/**
 * Static device facts. The Build-based getters return "Unknown" for an empty value instead of an
 * empty string.
 */
public class VibeDeviceInfo
{
    // -------------------------------------------------------------
    // Class constants
    // -------------------------------------------------------------
    public static final String OPERATING_SYSTEM = "android";



    // -------------------------------------------------------------
    // Class methods
    // -------------------------------------------------------------
    public static String getSystemVersion()
    {
        if( !android.os.Build.VERSION.RELEASE.isEmpty() )
            return android.os.Build.VERSION.RELEASE;

        return "Unknown";
    }

    public static String getManufacturer()
    {
        if( !android.os.Build.MANUFACTURER.isEmpty() )
            return android.os.Build.MANUFACTURER;

        return "Unknown";
    }

    public static String getModel()
    {
        if( !android.os.Build.MODEL.isEmpty() )
            return android.os.Build.MODEL;

        return "Unknown";
    }

    public static String getSerialNumber()
    {
        // Build.SERIAL is read directly; the fallback applies only when it is empty.
        if( !android.os.Build.SERIAL.isEmpty() )
            return android.os.Build.SERIAL;

        return "Unknown";
    }

    /**
     * Gets the MAC address of the Wi-Fi connection
     */
    public static String getWifiAddress(Context context)
    {
        // The value is returned as the platform reports it; this method adds no "Unknown"
        // fallback, unlike the others.
        String macAddr;
        WifiManager wifiMan;
        WifiInfo wifiInfo;

        // initialize wifiMan object with context
        wifiMan = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );

        // get information of connection
        wifiInfo = wifiMan.getConnectionInfo();

        // get mac address
        macAddr = wifiInfo.getMacAddress();
        
        return macAddr;
    }

    /**
     * Gets the bluetooth address
     */
    public static String getBluetoothAddress()
    {
        // "Unknown" is returned only when the device has no default adapter; an adapter that is
        // present is asked for its address as is.
        BluetoothAdapter bluetoothAdapter;

        //initialize bluetooth adapter with default adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //in case that bluetooth device is not found, return Unknown
        if( bluetoothAdapter == null )
            return "Unknown";

        //return address of bluetooth
        return bluetoothAdapter.getAddress();
    }

    /**
     * Gets the storage capacity of the device's root directory
     */
    public static long getStorageCapacity()
    {
        // Measures the system root directory, not user storage.
        StatFs stat;
        stat = new StatFs( Environment.getRootDirectory().getAbsolutePath() );
        // Cast before multiplying so the product of two ints cannot overflow. For example,
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is past the int maximum.
        return ( (long) stat.getBlockCount() * stat.getBlockSize() );
    }

    /**
     * Gets the Android ID of the device
     */
    public static String getUUID(Context context)
    {
        // Returned without a fallback, so a missing value reaches the caller unchanged.
        String uuid = Settings.Secure.getString(  context.getContentResolver(),
                                        Settings.Secure.ANDROID_ID );

        return uuid;
    }
}
