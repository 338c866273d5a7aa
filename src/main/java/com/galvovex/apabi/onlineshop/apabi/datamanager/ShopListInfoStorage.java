/*
 * Keeps one process-wide static list of shop entries plus a pending entry being added, and
 * persists the list as XML at the path ReaderDataEntry supplies. readShopListInfo parses that file
 * into items through addShopItem, rebuilding each logo from stored bytes or, failing that, through
 * getLogoBitmap. saveShopListInfo serializes the list into a temporary file that then replaces the
 * old one. Adding a shop runs setAddingShopInfo, then parseLogo to fill the pending item from the
 * shop's logo metadata, then addAddingShopInfo to copy it into the list with a timestamp. onQuit
 * saves and then empties the list, so everything afterwards sees a null list until an add or a
 * read recreates it.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;

import com.galvovex.apabi.onlineshop.OnlineShopResource;
import com.galvovex.apabi.onlineshop.managed.api.Logo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.WirelessNetworkChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ShopListInfoStorage {
	/**
     * 语言编码，简体中文
     */
    public static final String        LANGUAGE_CHINESE        = "CN"; 
    
    /**
     * 语言编码，繁体中文
     */
    public static final String        LANGUAGE_TAIWAN        = "TW";
    
    /**
     * 语言编码，英文
     */
    public static final String        LANGUAGE_ENGLISH        = "US";
    
    public static final String LOCAL_STORE_LOGO_FILE_NAME = "localStrore";
    
    /**
     * 语言编码，日语
     */
    public static final String        LANGUAGE_JAP        = "JAP";

	/**
	 * Values for the platformKind argument of parseLogo: SHOP_TG selects
	 * OnlineShopResource.getLogoTg and SHOP_SZ selects getLogoSz. The value is also stored on the
	 * item as its PlatForm string, "0" or "1".
	 */
	public static final int SHOP_TG = 0;
	public static final int SHOP_SZ = 1;

	/**
	 * Null until addShopItem first runs, directly or from readShopListInfo, and null again after
	 * destroy. Add and remove calls lock on this list object, but the duplicate scans and the
	 * getters read it without the lock.
	 */
	private static ArrayList<ShopItemInfo> mShopListInfo;
	
	/**
	 * Pending item that is not yet in the list; setAddingShopInfo sets it, parseLogo fills it and
	 * addAddingShopInfo consumes it.
	 */
	private static ShopItemInfo mAddingShopInfo;
    
    ShopListInfoStorage() {
        super();
    }

    public static ArrayList<ShopItemInfo> getShopListInfo() {
        return mShopListInfo;
    }

    /**
     * Saving must come first, because destroy nulls the list and saveShopListInfo returns without
     * writing when the list is null.
     */
    public static void onQuit() {
        saveShopListInfo();
        destroy();
    }

    /**
     * Rejects an item whose base url equals one already listed; an item with a null or empty base
     * url never matches, so several such items can coexist.
     */
    public static boolean addShopItem(ShopItemInfo shopItemInfo) {
    	if (shopItemInfo == null) {
			return false;
		}
    	
    	// The list is created here, so the first accepted add is what turns the getters from
    	// returning null into returning entries.
    	if (mShopListInfo == null) {
			mShopListInfo = new ArrayList<ShopItemInfo>();
		}
    	
    	// 检查是否有重复
    	String baseUrl = shopItemInfo.getBaseUrl();
    	for (ShopItemInfo tempShopItemInfo : mShopListInfo) {
    		if (tempShopItemInfo == null) {
				continue;
			}
    		
    		String tempBaseUrl = tempShopItemInfo.getBaseUrl();
    		if (tempBaseUrl != null && tempBaseUrl.length() != 0) {
    			if (tempBaseUrl.equals(baseUrl)) {
    				return false;
				}
			}
		}
    	
        synchronized (mShopListInfo) {
            mShopListInfo.add(shopItemInfo);
        }
        return true;
    }

    /**
     * An index outside 0..size-1 is ignored silently instead of throwing.
     */
    public static void deleteShopItem(int pos) {
        
    	if (mShopListInfo == null) {
			return;
		}
        if (pos < 0 || pos >= mShopListInfo.size()) {
            return;
        }
        
        synchronized (mShopListInfo) {
        	mShopListInfo.remove(pos);
		}
    }

    /**
     * ArrayList.remove(Object) removes only the first element equal to the argument by equals, so
     * a second equal entry stays.
     */
    public static void deleteShopItem(ShopItemInfo shopItemInfo) {
        if (mShopListInfo == null) {
            return;
        }
        if (shopItemInfo == null) {
			return;
		}
        if (mShopListInfo.size() == 0) {
			return;
		}
        synchronized (mShopListInfo) {
        	mShopListInfo.remove(shopItemInfo);
		}
        
    }

    public static void deleteFirstShopItem() {
        if (mShopListInfo == null || mShopListInfo.size() == 0) {
            return;
        }
        
        synchronized (mShopListInfo) {
        	mShopListInfo.remove(0);
		}
    }

    public static void deleteLastShopItem() {

    	if (mShopListInfo == null) {
			return;
		}
        
        // The size is read before taking the lock, so the removed index is the last one as of this
        // read.
        final int nLen = mShopListInfo.size();
        if (nLen == 0) {
			return;
		}
        synchronized (mShopListInfo) {
        	mShopListInfo.remove(nLen - 1);
		}
    }

    private static void destroy() {
    	if (mShopListInfo == null || mShopListInfo.size() == 0) {
			return;
		}
    	
        for (ShopItemInfo shopItemInfo : mShopListInfo) {
        	if (shopItemInfo == null) {
        		continue;
			}
        	
        	// logos are not released here
        	shopItemInfo.getLogo();
        	
        }
        
        // Clearing and nulling makes every getter return null and lets the next addShopItem start
        // a fresh list.
        if (mShopListInfo != null) {
			mShopListInfo.clear();
			mShopListInfo = null;
		}
    }

    /**
     * Returns null, not an exception, when there is no list or the index is out of range.
     */
    public static ShopItemInfo getShopItem(int pos) {
    	if (mShopListInfo == null) {
			return null;
		}
    	if (pos < 0 || pos >= mShopListInfo.size()) {
			return null;
		}
    	
        return mShopListInfo.get(pos);
    }

    public static ShopItemInfo getFirstShopItem() {
    	if (mShopListInfo == null || mShopListInfo.size() == 0) {
			return null;
		}
    	
        return mShopListInfo.get(0);
    }

    public static ShopItemInfo getLastShopItem() {
    	if (mShopListInfo == null) {
			return null;
		}
    	
        int nLen = mShopListInfo.size();
        if (nLen <= 0) {
        	return null;
		}
        return mShopListInfo.get(nLen - 1);
    }
    
    /*
     * 从配置文件读取信息
     * 
     */
    public static boolean readShopListInfo(Context context) {
    	String shopListInfoPath = ReaderDataEntry.getInstance().getShopListFilePath();
    	if (shopListInfoPath == null || shopListInfoPath.length() == 0) {
			return false;
		}
        final File file = new File(shopListInfoPath);
        if (!file.exists()) {
            return false;
        }
        if (!file.isFile()) {
			return false;
		}
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            if (input == null) {
                return false;
            }
           // The stream serves only this emptiness check; the parser reads the file again by
           // itself through the File argument.
           if (input.available() == 0) {
                return false;
            }
            final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            final Document doc = docBuilder.parse(file);

            final Element root = doc.getDocumentElement();
            if (root == null) {
                return false;
            }

            // getElementsByTagName matches ShopItemInfo elements at any depth below the root, in
            // document order.
            final NodeList nodeList = root.getElementsByTagName("ShopItemInfo");
            if (nodeList == null)
                return true;
            final int nSizeList = nodeList.getLength();
            if (nodeList.getLength() == 0) {
				return true;
			}
            for (int i = 0; i < nSizeList; i++) {
                final Element userRoot = (Element) nodeList.item(i);
                final String baseUrl = userRoot.getAttribute("BaseUrl");
                final String logoUrl = userRoot.getAttribute("LogoUrl");
                final String logoPath = userRoot.getAttribute("LogoPath");
                final String title = userRoot.getAttribute("Title");
                final String description = userRoot.getAttribute("Description");
                final String serverId = userRoot.getAttribute("ServerId");
                final String userName = userRoot.getAttribute("UserName");
                final String type = userRoot.getAttribute("Type");
                final String platForm = userRoot.getAttribute("PlatForm");
                String logoBitmap = userRoot.getAttribute("LogoBitmap");
                // A missing attribute reads as "", which parseBoolean turns into false.
                boolean isLocal = Boolean.parseBoolean(userRoot.getAttribute("IsLocalStore"));
                String addTimeStr = userRoot.getAttribute("ShopItemAddTime");
                // A missing ShopItemAddTime leaves 0. A non-numeric value throws
                // NumberFormatException, which none of the catches below handle.
                long addTime = 0;
                if (addTimeStr != null && addTimeStr.length() != 0) {
                	addTime = Long.parseLong(addTimeStr);
				}
                
                ShopItemInfo shopItemInfo = new ShopItemInfo(baseUrl, logoUrl, logoPath, title, description, serverId,
                        userName, type, isLocal, platForm, addTime);
                // The result is ignored, so a duplicate entry still gets its logo decoded below
                // but never joins the list.
                addShopItem(shopItemInfo);
                
                // The attribute holds signed decimal byte values, each followed by a comma. For
                // example "12,-3,7," splits into three numbers, because String.split drops
                // trailing empty strings.
                if (logoBitmap != null && logoBitmap.length() > 0) {
                    String dataStr[] = logoBitmap.split(",");
                    byte[] data = new byte[dataStr.length];
                    for (int j = 0; j < dataStr.length; j++) {
                        // Stored values lie in -128..127, so the int-to-byte cast restores each
                        // byte unchanged.
                        data[j] = (byte) Integer.parseInt(dataStr[j]);
                    }
                    shopItemInfo.setLogo(BitmapFactory.decodeByteArray(data, 0, data.length));
                }

                // When no stored bitmap decoded, getLogoBitmap tries the network and otherwise
                // falls back to the bundled drawable.
                if (shopItemInfo.getServerId() != null && shopItemInfo.getLogo() == null) {
                    getLogoBitmap(context, shopItemInfo);
                }
            }
        } catch (IOException e1) {
            // Returning false here does not undo the entries already added in the loop.
            return false;
        } catch (SAXException e1) {
            return false;
        } catch (ParserConfigurationException e1) {
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        
        return true;
    }

    /*
     * 保存信息
     */
    public static void saveShopListInfo() {
        if (mShopListInfo == null)
            return;
        // The lock spans the whole file write, so add and remove calls that lock on the list wait
        // until the file is written.
        synchronized (mShopListInfo) {
        	String shopListInfoPath = ReaderDataEntry.getInstance().getShopListFilePath();
        	if (shopListInfoPath == null || shopListInfoPath.length() == 0) {
        		return;
			}
            writeShopListInfoPath(shopListInfoPath);
        }
    }
    
    /**
     * The old file is deleted for an empty list, so an empty list leaves no file, and
     * readShopListInfo then returns false.
     */
    private static void writeShopListInfoPath(String filePath) {
        
        if (filePath == null) {
            return;
        }
        final File file = new File(filePath);
        if (mShopListInfo == null || mShopListInfo.isEmpty()) {
            if (file.exists()) {
                file.delete();
            }
			return;
		}
        // The content goes to "<path>.tmp" first, so an exception while serializing or writing
        // leaves the previous file untouched. The old file is deleted only right before the
        // rename.
        final File tempFile = new File(filePath + ".tmp");
        FileOutputStream output = null;
        try {
            tempFile.createNewFile();

            String content = standarlizeShopListInfoPath();

            output = new FileOutputStream(tempFile);

            OutputStreamWriter osw = new OutputStreamWriter(output);
            osw.write(content);
            // Closing the writer flushes its buffered characters and closes the underlying stream,
            // so the later close calls have nothing left to do.
            osw.close();

            output.close();
            if (file.exists()) {
                file.delete();
            }
            tempFile.renameTo(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Builds a ShopListInfo root with Version="1" and one ShopItemInfo element per saved item,
     * using the attribute names readShopListInfo reads back. Returns null for an empty list or
     * when the serializer throws.
     */
    private static String standarlizeShopListInfoPath() {
    	if (mShopListInfo == null || mShopListInfo.isEmpty()) {
			return null;
		}
    	
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "ShopListInfo");
            serializer.attribute("", "Version", "1");

            int nLen = mShopListInfo.size();

            for (int i = 0; i < nLen; i++) {
                ShopItemInfo shopItemInfo = mShopListInfo.get(i);
                if (shopItemInfo == null) {
                    continue;
                }
                
                // items with neither a base url nor a server id are not saved
                if (shopItemInfo.getBaseUrl() == null && shopItemInfo.getServerId() == null) {
                    continue;
                }
                
                // Defaults are written into the live items, not into copies, so after a save an
                // item that had no server id reports "apabi" and its null strings become "".
                if (shopItemInfo.getServerId() == null || shopItemInfo.getServerId().length() == 0) {
					shopItemInfo.setServerId("apabi");
				}
                if (shopItemInfo.getBaseUrl() == null) {
					shopItemInfo.setBaseUrl("");
				}
                if (shopItemInfo.getLogoUrl() == null) {
                    shopItemInfo.setLogoUrl("");
                }
                if (shopItemInfo.getLogoPath() == null) {
                    shopItemInfo.setLogoPath("");
                }
                if (shopItemInfo.getTitle() == null) {
                    shopItemInfo.setTitle("");
                }
                if (shopItemInfo.getDescription() == null) {
                    shopItemInfo.setDescription("");
                }
                if (shopItemInfo.getUserName() == null) {
                    shopItemInfo.setUserName("");
                }
                if (shopItemInfo.getType() == null) {
                    shopItemInfo.setType("");
                }
                if (shopItemInfo.getPlatForm() == null) {
                    shopItemInfo.setPlatForm("");
                }
                
                serializer.startTag("", "ShopItemInfo");
                serializer.attribute("", "BaseUrl", shopItemInfo.getBaseUrl());
                serializer.attribute("", "LogoUrl", shopItemInfo.getLogoUrl());
                serializer.attribute("", "LogoPath", shopItemInfo.getLogoPath());
                serializer.attribute("", "Title", shopItemInfo.getTitle());
                serializer.attribute("", "Description", shopItemInfo.getDescription());
                serializer.attribute("", "ServerId", shopItemInfo.getServerId());
                serializer.attribute("", "UserName", shopItemInfo.getUserName());
                serializer.attribute("", "Type", shopItemInfo.getType());
                serializer.attribute("", "IsLocalStore", String.valueOf(shopItemInfo.isLocalStore()));
                serializer.attribute("", "PlatForm", shopItemInfo.getPlatForm());
                // The add time is written as a decimal long, and readShopListInfo parses it back
                // with Long.parseLong.
                serializer.attribute("", "ShopItemAddTime", Long.toString(shopItemInfo.getAddTiem()));
                
                // PNG bytes of the logo, each written as a signed decimal plus a comma, e.g. bytes
                // {12, -3} give "12,-3,". With no logo the attribute is "".
                byte data[] = bitmapToString(shopItemInfo.getLogo());

                
                StringBuffer s = new StringBuffer();
                
                if (data != null) {
                    for (byte b : data) {
                        s.append(b);
                        s.append(",");
                    }
                }
                
                serializer.attribute("", "LogoBitmap", s.toString());

                serializer.endTag("", "ShopItemInfo");

            }

            serializer.endTag("", "ShopListInfo");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes as PNG, a lossless format for which the quality value 100 has no effect, and returns
     * null for a null bitmap.
     */
    private static byte[] bitmapToString(Bitmap bitmap) {
    	if (bitmap == null) {
    		return null;
    	}
    	
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os); 
        return os.toByteArray();
    }
    
    /**
     * Tries the item's logo url first and records saveLogoPath only when that download decodes.
     * Otherwise it uses the bundled apabi_logo drawable. The bitmap is set on the item in both
     * cases, so a non-null item always ends up with a non-null result.
     */
    public static Bitmap getLogoBitmap(Context context, ShopItemInfo shopItemInfo) {
        Bitmap coverBmp = null;
        if (shopItemInfo == null) {
			return null;
		}
        coverBmp = getBookImageByTempFile(context, shopItemInfo);
        if (coverBmp != null) {
			shopItemInfo.saveLogoPath();
		}
        if (coverBmp == null) {
            coverBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.apabi_logo)).getBitmap();
        }
        shopItemInfo.setLogo(coverBmp);
        return coverBmp;
    }
    
    /**
     * The baseUrl argument is only checked for emptiness and stored on the item. The fetch itself
     * uses the pending item's base url, so setAddingShopInfo must have created that pending item
     * first. When no entry matches the current language, the title, url and id fields stay as they
     * were, yet a logo is still set and true is returned.
     */
    public static boolean parseLogo(Context context, String baseUrl, int platformKind) {
    	if (baseUrl == null || baseUrl.length() == 0) {
			return false;
		}
        Logo logo = null;
        ShopItemInfo shopItemInfo = getAddingShopInfo();

        try {
            if (platformKind == SHOP_TG) {/*TG方式*/
                logo = OnlineShopResource.getLogoTg(shopItemInfo.getBaseUrl());
            } else if (platformKind == SHOP_SZ) {
                logo = OnlineShopResource.getLogoSz(shopItemInfo.getBaseUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        String languageName = getLanguage();
        Logo.Language logoInfo = logo.getLanguages().get(languageName);
        if (logoInfo != null) {
            shopItemInfo.setLogoUrl(logoInfo.getImgUrl());
            shopItemInfo.setDescription(logoInfo.getNote());
            shopItemInfo.setTitle(logoInfo.getTitle());
            shopItemInfo.setServerId(logo.getShopId());
            shopItemInfo.setBaseUrl(baseUrl);
            shopItemInfo.setPlatForm(Integer.toString(platformKind));
        }
        getLogoBitmap(context, shopItemInfo);
        return true;
    }

    /**
     * Uses exact Locale.equals matches. zh_CN gives CN, zh_TW gives TW, ja or ja_JP gives JAP, and
     * en, en_US or en_GB gives US. Anything else, e.g. fr_FR or en_AU, falls through to CN.
     */
    private static String getLanguage() {
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE) || locale.equals(Locale.PRC)) {
            return LANGUAGE_CHINESE;
        } else if (locale.equals(Locale.TAIWAN) || locale.equals(Locale.TRADITIONAL_CHINESE)) {
            return LANGUAGE_TAIWAN;
        } else if (!locale.equals(Locale.JAPAN) && !locale.equals(Locale.JAPANESE)) {
            if (locale.equals(Locale.UK) || locale.equals(Locale.US) || locale.equals(Locale.ENGLISH)) {
                return LANGUAGE_ENGLISH;
            } else {
                return LANGUAGE_CHINESE;
            }
        } else {
            return LANGUAGE_JAP;
        }
    }

    /**
     * Returns null when the wireless check fails, when there is no logo url, or when the
     * connection fails. decodeStream also yields null when the bytes are not an image.
     */
    public static Bitmap getBookImageByTempFile(Context context, ShopItemInfo shopItemInfo) {
        Bitmap logoBitmap = null;
        if (!WirelessNetworkChecker.checkWirelessEnable(context)) {
            return null;
        }
        if (shopItemInfo == null) {
			return null;
		}
        String coverUrl = shopItemInfo.getLogoUrl();
        if (coverUrl == null || coverUrl.length() == 0) {
			return null;
		}
        
        try {
            URL booksUrl = new URL(coverUrl);
            HttpURLConnection connection =  (HttpURLConnection) booksUrl.openConnection();
            connection.setDoInput(true);
            InputStream stream = connection.getInputStream();
            logoBitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            connection.disconnect();
        } catch (MalformedURLException e) { 
            e.printStackTrace();
        } catch (IOException e) { 
            e.printStackTrace();
        }
        
        return logoBitmap;
    }

	/**
	 * The pending data is copied into a new object and the pending slot is cleared before the add.
	 * The addShopItem result is ignored, so a rejected duplicate is discarded without any signal.
	 */
	public static void addAddingShopInfo() {
		if (mAddingShopInfo == null) {
			return;
		}
		
		ShopItemInfo addingShopInfo = new ShopItemInfo();
		ShopItemInfo.copyShopItemInfo(addingShopInfo, mAddingShopInfo);
		clearAddingShopInfo();
		addingShopInfo.setAddTime(System.currentTimeMillis());
		addShopItem(addingShopInfo);
	}
	
	/**
	 * Replaces any earlier pending item. Unlike addShopItem, an existing empty base url counts as
	 * a match here, so an item with base url "" is refused when the list already has one. A null
	 * base url on the argument matches nothing.
	 */
	public static boolean setAddingShopInfo(ShopItemInfo addingShopInfo) {
		if (addingShopInfo == null) {
			return false;
		}
		String baseUrl = addingShopInfo.getBaseUrl();
		// 检查是否有重复
		if (mShopListInfo != null && mShopListInfo.size() != 0) {
			for (ShopItemInfo tempShopItemInfo : mShopListInfo) {
				if (tempShopItemInfo == null) {
					continue;
				}
				
				String tempBaseUrl = tempShopItemInfo.getBaseUrl();
				if (tempBaseUrl != null) {
					if (tempBaseUrl.equals(baseUrl)) {
						return false;
					}
				}
			}
		}
		
		mAddingShopInfo = addingShopInfo;
		return true;
	}

	/**
	 * Applies the same duplicate rule as the other overload but keeps an existing pending object.
	 * Fields filled earlier, e.g. by parseLogo, therefore survive, and only the base url changes.
	 */
	public static boolean setAddingShopInfo(String baseUrl) {
		if (baseUrl == null) {
			return false;
		}
		
		// 检查是否有重复
		if (mShopListInfo != null && mShopListInfo.size() != 0) {
			for (ShopItemInfo tempShopItemInfo : mShopListInfo) {
				if (tempShopItemInfo == null) {
					continue;
				}
				
				String tempBaseUrl = tempShopItemInfo.getBaseUrl();
				if (tempBaseUrl != null) {
					if (tempBaseUrl.equals(baseUrl)) {
						return false;
					}
				}
			}
		}
		
		if (mAddingShopInfo == null) {
			mAddingShopInfo = new ShopItemInfo();
		}
		mAddingShopInfo.setBaseUrl(baseUrl);
		
		return true;
	}
	
	public static void clearAddingShopInfo() {
		mAddingShopInfo = null;
	}
	
	public static ShopItemInfo getAddingShopInfo() {
		return mAddingShopInfo;
	}

}
