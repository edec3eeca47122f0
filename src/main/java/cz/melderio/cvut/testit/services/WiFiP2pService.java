/*
 * Plain holder pairing a Wi-Fi P2P device with a service instance name and registration type.
 */
package cz.melderio.cvut.testit.services;

import android.net.wifi.p2p.WifiP2pDevice;

public class WiFiP2pService {
	WifiP2pDevice device;
	String instanceName = null;
	String serviceRegistrationType = null;
}
