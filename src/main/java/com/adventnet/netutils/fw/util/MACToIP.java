/*
 * Keeps an insertion-ordered map from IP address to a three-element list (MAC, DNS name,
 * timestamp) and stores it in a text file in the cache directory. The singleton's constructor
 * creates the file if it is missing or empty, loads it through readCacheFile and parseData, merges
 * the current ARP table and writes the result back. Lookups by IP read the map directly, while
 * lookup by MAC scans every entry. The add and addToCache variants replace an IP's entry, notify
 * registered MACIPListener objects when the IP is new or its MAC changed, and can rewrite the
 * file. The file holds two header lines followed by one "$ip##mac##dns##date" row per IP.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.netutils.fw.MACIPListener;
import com.adventnet.netutils.fw.i18n.I18nUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to store mappings of IP vs MAC address in a cache file.
 */

public class MACToIP {
	/**
	 * Keyed by IP string; each value is an ArrayList holding the formatted MAC, the DNS name (two
	 * spaces when none) and a "yyyy-MM-dd,HH:mm:ss" timestamp, and file rows follow the order in
	 * which keys were first put.
	 */
	private LinkedHashMap macIpCache = null;
	private static Logger logger = Logger.getLogger(MACToIP.class.getName());
	/**
	 * Volatile so the double-checked locking in getInstance never exposes a partly constructed
	 * instance.
	 */
	private static volatile MACToIP macToIp = null;
        /**
         * Static, but created only by the constructor, so getInstance must run before listeners
         * are registered; re-registering an existing key replaces the earlier listener.
         */
        private static Hashtable listeners = null;

	/**
	 * Field initializers run before the constructor body, so cacheFile is already set when the
	 * constructor checks it.
	 */
	File cacheDir = WebClientUtilities.getCacheDir();
	File cacheFile = new File(cacheDir, "MACToIP.data");

	/* 
	 *private constructor
	 */
	private MACToIP() {
		//if cache file does not exist/zerolength file, create it		
		if ((!cacheFile.exists()) || (cacheFile.length() == 0)) {
			// A creation failure is ignored; readCacheFile then finds no file and leaves the map
			// empty.
			try {
				cacheFile.createNewFile();
			} catch (Exception e) {
			}
		}
		// Runs before the listener table exists, which is fine because the cache construction path
		// notifies no one.
		constructCache();
                listeners = new Hashtable();
	}

	/**
	 * 
	 * Returns a Singleton instance of MACToIP
	 */
	public static MACToIP getInstance() {
		if (macToIp == null) {
			synchronized(MACToIP.class) {
				if ( macToIp == null)
					macToIp = new MACToIP();
			}
		}
		return macToIp;
	}

        public void registerForNotification(String key,MACIPListener li){
           listeners.put(key,li);
        }

        public void deRegisterForNotification(String key){
           listeners.remove(key);
        }

	/**
	 * The argument is formatted the same way stored MACs are, so different spellings of one MAC
	 * still match; when several IPs share a MAC, the earliest inserted IP is returned.
	 */
	public String getIP(String mac) {
		mac = CommonUtil.formatMAC(mac);
		if (macIpCache == null) {
			return null;
		} else {
			Set keySet = macIpCache.keySet();
			Iterator ite = keySet.iterator();
			while(ite.hasNext()){
				String ipAdd = ""+ite.next();
				ArrayList val = (ArrayList )macIpCache.get(ipAdd);
				String mac1 = (String)val.get(0);
				if( mac1.equals(mac) ){ 
					return ipAdd;
				}
			}
			return null;
		}
	}

        public String getMAC(String ip){
            if(macIpCache==null){
                return null;
            }
            else{
                // The IP is not normalised, so only an exact key string finds an entry.
                ArrayList val = (ArrayList )macIpCache.get(ip);
                if(val==null)
                    return null;
                else
                    return (String )val.get(0);
            }
        }

	public String getDNSName(String ip) {
		if (macIpCache == null) {
			return null;
		} else {
			ArrayList val = (ArrayList )macIpCache.get(ip);
                        if(val==null)
                            return null;
                        else
                            return (String )val.get(1);
		}
	}

	public String getResolvedDate(String ip) {
		if (macIpCache == null) {
			return null;
		} else {
			ArrayList val = (ArrayList )macIpCache.get(ip);
                        if(val==null)
                            return null;
                        else
                            return (String )val.get(2);
		}
	}	

	/**
	 * Returns the live map, so caller changes alter the cache and what the next writeCacheToFile
	 * saves.
	 */
	public LinkedHashMap getMACIPCache(){
		return macIpCache;
	}
	
	/**
	 * Here hash maps IP to MAC. With ipDnsMap given, a name comes from it, else from the cached
	 * entry, else stays empty; without it, each IP is resolved. Neither listeners nor the file are
	 * touched, and all entries share one timestamp.
	 */
	public synchronized void updateMACIPCacheMemory(Hashtable hash,Hashtable ipDnsMap){
            if ( macIpCache == null) {
                macIpCache = new LinkedHashMap();
            }
            String date = CommonUtil.formatDate(new Date(), "yyyy-MM-dd,HH:mm:ss");
            Enumeration en = hash.keys();
            while (en.hasMoreElements()) {
                String ip = "" + en.nextElement();
                String mac = "" + hash.get(ip);
                mac = CommonUtil.formatMAC(mac);
                String dnsName = "";
                if(ipDnsMap!=null) {
                    if(ipDnsMap.get(ip)!=null) {
                        dnsName = (String )ipDnsMap.get(ip);
                    } else if(macIpCache.get(ip)!=null) {
                        // keep the previously resolved name
                        ArrayList ipVal = (ArrayList )macIpCache.get(ip);
                        dnsName = (String )ipVal.get(1);
                    }
                }
                else
                    dnsName = NetUtilities.getDNSName(ip);
                // The placeholder keeps the DNS field non-empty because StringTokenizer skips
                // empty tokens: a row "$ip##mac####date" would read back with the date in the DNS
                // slot.
                if( dnsName.equals(ip) || dnsName.equals("")){
                    dnsName = "  ";
                }
                ArrayList val = new ArrayList();
                val.add(mac);
                val.add(dnsName);
                val.add(date);
                val.trimToSize();
                macIpCache.put(ip,val);
            }           
	}

        /**
         * add true calls addMACIPData, otherwise updateMACIPData; each listener's exception is
         * caught so the rest are still notified.
         */
        private void notifyListeners(String mac,String ip,boolean add){
           if(listeners==null || listeners.size()==0){
               return;
           }
           Enumeration e = listeners.keys();
            while(e.hasMoreElements()){
                try {
                    String key = (String )e.nextElement();
                    MACIPListener listener = (MACIPListener )listeners.get(key);
                    if(add)
                        listener.addMACIPData(mac,ip);
                    else
                        listener.updateMACIPData(mac,ip);
                }
                catch( Exception ex ) {
                    ex.printStackTrace();
                }
            }                
        }

	/**
	 * Rewrites the whole file from the map and returns false if any write step throws.
	 */
	public synchronized boolean writeCacheToFile() {
		String date = CommonUtil.formatDate(new Date(), "yyyy-MM-dd,HH:mm:ss");
		StringBuffer buffer = new StringBuffer();
		// Neither header line contains "##", so parseData skips them when reading back.
		buffer.append("PLEASE DONT EDIT THE FILE. IT WILL RESULT IN PARSE ERROR OR INVALID BEHAVIOR.");
		buffer.append("\n");
		buffer.append("Last Updated on: " + date);
		buffer.append("\n");
		Set keySet = macIpCache.keySet();
		Iterator ite = keySet.iterator();
		while(ite.hasNext()){
			String ip = ""+ite.next();
			String mac = (String )((ArrayList )macIpCache.get(ip)).get(0);
			String dns = (String )((ArrayList )macIpCache.get(ip)).get(1);
			String lastUpdate = (String )((ArrayList )macIpCache.get(ip)).get(2);
			String row = "$";
			row += ip+"##"+mac+"##"+dns+"##"+lastUpdate;
			buffer.append(row+"\n");
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cacheFile);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeBytes(buffer.toString());
			dos.close();
			fos.close();
		} catch (Exception ex) {
			try { fos.close(); } catch(Exception e) {}
			ex.printStackTrace();
			logger.log(Level.SEVERE, I18nUtil.getString("MACToIP :  writeCacheFile() : Exception thrown while writing to cache file " ));
			return false;
		}
		return true;
	}	

	/**
	 * Persists at once, rewriting the whole file.
	 */
	public synchronized void addToCache(String mac, String ip, String dns) {
           add(mac,ip,dns,true);
	}

	/**
	 * Unlike updateMACIPCacheMemory, hash here maps MAC to IP; every entry calls addToCache, so n
	 * entries rewrite the file n times.
	 */
	public synchronized void addToCache(Hashtable hash,Hashtable ipDnsMap) {
		Enumeration en = hash.keys();
		while(en.hasMoreElements()){
			String mac = (String )en.nextElement();
			String ip = (String )hash.get(mac);
			String dns = null;
			if(ipDnsMap!=null)
				dns = (String )ipDnsMap.get(ip);
			addToCache(mac,ip,dns);
		}
	}

	/**
	 * DNS is resolved because null is passed, and the file is not written.
	 */
	public synchronized void addToCacheMemory(String mac, String ip) {
            add(mac,ip,null,false);            
        }

	public synchronized void addToCacheMemory(String mac, String ip, String dns) {
            add(mac,ip,dns,false);            
	}

        /**
         * Relies on macIpCache being non-null, which the constructor ensures. The old value is
         * read before the put so it can be compared: if an IP cached with MAC A is added with MAC
         * B, listeners get an update; with A again, only the timestamp changes.
         */
        public synchronized void add(String mac, String ip, String dns,boolean dbUpdate) {
		mac = CommonUtil.formatMAC(mac);
                ArrayList val = (ArrayList )macIpCache.get(ip);
                ArrayList newVal = new ArrayList();
                newVal.add(mac);
                // An explicit empty string skips the lookup and becomes the two-space placeholder
                // below.
                String dnsName = (dns != null) ? dns : NetUtilities.getDNSName(ip);
                if(dnsName.equals(ip) || dnsName.equals(""))
                    dnsName = "  ";
                newVal.add(dnsName);                
                newVal.add(CommonUtil.formatDate(new Date(), "yyyy-MM-dd,HH:mm:ss"));
                macIpCache.put(ip,newVal);
                // Listeners are told about an addition when the IP was not already cached, and
                // about an update when its cached MAC differs from the new one.
                if( val==null){
                    notifyListeners(mac,ip,true);
                }
                else if( !val.get(0).equals(mac) ){
                    notifyListeners(mac,ip,false);
                }
                if(dbUpdate)
                    writeCacheToFile();
	}

	/**
	 * The file is read only if the map is still null; ARP entries then overwrite file rows for the
	 * same IP, and the merged map is written out.
	 */
	public void constructCache() {
            if (macIpCache == null) {
                readCacheFile();
            }
            // The table maps IP to MAC, as the loop reads it.
            Hashtable hash = Ping.getArpAddrs();
            String date = CommonUtil.formatDate(new Date(), "yyyy-MM-dd,HH:mm:ss");
            Enumeration en = hash.keys();
            while (en.hasMoreElements()) {
                String ip = "" + en.nextElement();
                String mac = "" + hash.get(ip);
                mac = CommonUtil.formatMAC(mac);
                String dnsName = NetUtilities.getDNSName(ip);
		// Only a name equal to the IP is replaced; an empty name is stored as is.
		if( dnsName.equals(ip) ){
			dnsName = "  ";
		}
                ArrayList val = new ArrayList();
                val.add(mac);
                val.add(dnsName);
                val.add(date);
                val.trimToSize();
                macIpCache.put(ip,val);
            }
            writeCacheToFile();
	}

	/**
	 * Always starts a new empty map, so entries held in memory are dropped even when the file is
	 * absent.
	 */
	public void readCacheFile() {
            macIpCache = new LinkedHashMap();
            RandomAccessFile raf = null;
            StringBuffer buffer = new StringBuffer();
            if (cacheFile != null && cacheFile.exists()) {
                try {
                    raf = new RandomAccessFile(cacheFile,"r");
                    String lineData = null;
                    // Lines are joined with no separator, so row boundaries rest only on the "$"
                    // markers parseData splits on.
                    while((lineData = raf.readLine())!=null) {
                        buffer.append(lineData);
                    }
                    raf.close();
                    parseData( buffer );
                }catch(Exception e) {
                    try { raf.close(); } catch(Exception ex) {}
                    e.printStackTrace();
                    logger.log(Level.SEVERE, I18nUtil.getString("MACToIP :  readCacheFile() : Exception thrown while reading cache file " ));
                    raf = null;
                }
            }
	}

		
	/**
	 * Loads the cache file as a Properties table, treats each key as a MAC and its value as an IP,
	 * and adds them through addToCache, which rewrites the file in the "$" row format.
	 */
	public void checkAndLoadPropertiesFile() {
		Properties props = new Properties();
		FileInputStream ips = null;
		try {
			ips = new FileInputStream(cacheFile);
			props.load(ips);
			ips.close();
			logger.log(Level.WARNING, "MACToIP : checkAndLoadPropertiesFile: Loading data from properties file");
			addToCache(props,null);
		}catch(Exception ex) {
			try { ips.close(); } catch(Exception e) {}
			logger.log(Level.WARNING, "MACToIP : checkAndLoadPropertiesFile: Not a properties file");
		}
	}

        /**
         * Each "$" segment yields fields in file order ip, mac, dns, date, stored as mac, dns,
         * date. StringTokenizer treats each '#' as its own delimiter, so a lone '#' inside a field
         * also splits it; fields beyond the fourth are ignored and missing ones stay empty.
         */
        public void parseData( StringBuffer dataBuffer ) {
            StringTokenizer dollarSplitter = new StringTokenizer(dataBuffer.toString(),"$");
            while(dollarSplitter.hasMoreTokens()) {
                String dataString = dollarSplitter.nextToken();
		// Skips segments without "##", such as the header text that ends up before the first "$".
		if( dataString.indexOf("##") == -1){
			continue;
		}
                StringTokenizer hashSplitter = new StringTokenizer(dataString,"##");
                int count = 0;
                String ip = "";
                String dns = "";
                String mac = "";
                String lastUpdate = "";
                while(hashSplitter.hasMoreTokens()) {
                    String token = hashSplitter.nextToken();
                    switch(count) {
                        case 0:
                            ip = token;
                            break;
                        case 1:
                            mac = token;
                            break;
                        case 2:
                            dns = token;
                            break;
                        case 3:
                            lastUpdate = token;
                            break;
                    }
                    count++;
                }
                ArrayList val = new ArrayList();
                val.add(mac);
                val.add(dns);
                val.add(lastUpdate);
                val.trimToSize();
                macIpCache.put(ip,val);
            }
        }

	/**
	 * Same merge as constructCache but synchronized and without writing the file.
	 */
	public synchronized void constructCacheMemory() {
            if (macIpCache == null) {
                readCacheFile();
            }
            Hashtable hash = Ping.getArpAddrs();
            String date = CommonUtil.formatDate(new Date(), "yyyy-MM-dd,HH:mm:ss");
            Enumeration en = hash.keys();
            while (en.hasMoreElements()) {
                String ip = "" + en.nextElement();
                String mac = "" + hash.get(ip);
                mac = CommonUtil.formatMAC(mac);
                String dnsName = NetUtilities.getDNSName(ip);
		if(dnsName.equals(ip)){
		    dnsName = "  ";
		}
                ArrayList val = new ArrayList();
                val.add(mac);
                val.add(dnsName);
                val.add(date);
                val.trimToSize();
                macIpCache.put(ip,val);
            }            
	}
}
