package com.adventnet.netutils.fw;

/**
 * Told by MACToIP when a MAC/IP pair is cached: addMACIPData for an IP not cached before,
 * updateMACIPData when a cached IP gets another MAC.
 */
public interface MACIPListener {

	public void addMACIPData(String mac, String ip);

	public void updateMACIPData(String mac, String ip);
}
