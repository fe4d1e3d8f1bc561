/*
 * Reads SDK settings from the GMConfig.xml asset and from a channel marker entry in the APK,
 * caching each value in a field after it is read. XML lookups go through getValue,
 * getThirdInfoByKey or readMiliModels, which parse the asset into mRootElement when it is still
 * null. If parsing fails, the element stays null and later getValue and readMiliModels calls try
 * again, returning "" or null meanwhile. The class is a lazily created singleton, and the server
 * URLs are built on the base that getGssUrl chooses from appMode.
 */
package com.gm88.gmcore;

import android.content.Context;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SDKConfigManager {
    private static final String TAG = SDKConfigManager.class.getName();

    /**
     * Created by the first getInstance call and then reused for the life of the process.
     */
    private static SDKConfigManager mInstance = null;
    private static final String CONFIG_NAME = "GMConfig.xml";

    private static final String NODE_THRID_PARAM = "param";

    private static final String NODE_MODULES = "modules";
    private static final String NODE_GAME = "gameinfo";
    private static final String NODE_MILISDKINFO = "sdkinfo";
    private static final String NODE_MODULE = "module";
    private static final String MODULE_CLASS = "class";

    private static final String NODE_THIRD_INFO = "thirdInfo";

    private static final String ATTRS_GAME_CHANNEL_ID = "gssBid";
    private static final String ATTRS_GAME_APP_ID = "gssAppId";
    private static final String ATTRS_GAME_APP_KEY = "gssAppKey";
    private static final String ATTRS_GAME_URL = "gssUrl";
    private static final String ATTRS_GAME_SERVERLIST_URL = "gssServerListUrl";

    private static final String ATTRS_MILI_VERSION_CODE = "versionCode";
    private static final String ATTRS_MILI_VERSION_NAME = "versionName";
    private static final String ATTRS_APP_MODE = "appMode";
    private static final String GSS_URL_DEBUG = "https://demo.gamesdk.example/";
    private static final String GSS_URL_RELEASE = "https://m.gamesdk.example/";
    private static final String TAG_CHANNEL = "channel_";

    private static final String ALIGAMEID = "aligameid";
    private static final String ALIGAMEORIENTATION = "aligameorientation";
    private String mChannelId;
    private String mAppId;
    private String mAppKey;
    private String mGssUrl;
    private String mMiliSdkVersionCode;
    private String mMiliSdkVersionName;
    private String mServerListUrl;
    private Context mContext;
    private Element mRootElement;
    /**
     * Param name to value pairs from the thirdInfo element, filled on the first getThirdInfoByKey
     * call.
     */
    private Map<String, String> mThirdInfoMap;

    /**
     * Like the other lazy getters, this reads its gameinfo attribute only while
     * UCommUtil.isStrEmpty holds for the cached field, and otherwise returns the field.
     */
    public String getmAliGameOrientation() {
        if (UCommUtil.isStrEmpty(mAliGameOrientation)) {
            mAliGameOrientation = getValue(NODE_GAME, ALIGAMEORIENTATION);
        }
        return mAliGameOrientation;
    }

    public String getmAliGameId() {
        if (UCommUtil.isStrEmpty(mAliGameId)) {
            mAliGameId = getValue(NODE_GAME, ALIGAMEID);
        }
        return mAliGameId;
    }

    private String mAliGameId;
    private String mAliGameOrientation;

    private static final String THIRD_SDK_ID = "third_sdk_id";
    private String mThirdSdkId;

    private static final String BILI_MERCHAN_ID = "merchantid";
    private String mBILIMerchanId;

    private static final String BILI_APP_ID = "biliappid";
    private String mBILIAppId;

    private static final String BILI_SERVER_ID = "biliserverid";
    private String mBILIServerId;

    private static final String BILI_APP_KEY = "biliappkey";
    private String mBILIAppKey;

    private SDKConfigManager(Context context) {
        mContext = context;
        mRootElement = null;
    }

    /**
     * Only the first call's context is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static SDKConfigManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SDKConfigManager(context);
        }
        return mInstance;
    }

    public String getChannelId() {
        if (UCommUtil.isStrEmpty(mChannelId)) {
            // The channel comes from a META-INF entry name inside the APK, not from the XML; see
            // getBindInfoFromApk.
            mChannelId = getBindInfoFromApk(mContext, TAG_CHANNEL);
        }
        return mChannelId;
    }

    public String getAppId() {
        if (UCommUtil.isStrEmpty(mAppId)) {
            mAppId = getValue(NODE_GAME, ATTRS_GAME_APP_ID);
        }
        return mAppId;
    }

    public String getThirdSdkId() {
        if (UCommUtil.isStrEmpty(mThirdSdkId)) {
            mThirdSdkId = getValue(NODE_GAME, THIRD_SDK_ID);
        }
        return mThirdSdkId;
    }

    public String getAppKey() {
        if (UCommUtil.isStrEmpty(mAppKey)) {
            mAppKey = getValue(NODE_GAME, ATTRS_GAME_APP_KEY);
        }
        return mAppKey;
    }

    public String getBILIMerchantId() {
        if (UCommUtil.isStrEmpty(mBILIMerchanId)) {
            mBILIMerchanId = getValue(NODE_GAME, BILI_MERCHAN_ID);
        }
        return mBILIMerchanId;
    }

    public String getBILIAppId() {
        if (UCommUtil.isStrEmpty(mBILIAppId)) {
            mBILIAppId = getValue(NODE_GAME, BILI_APP_ID);
        }
        return mBILIAppId;
    }

    public String getBILIServerId() {
        if (UCommUtil.isStrEmpty(mBILIServerId)) {
            mBILIServerId = getValue(NODE_GAME, BILI_SERVER_ID);
        }
        return mBILIServerId;
    }

    public String getBILIAppKey() {
        if (UCommUtil.isStrEmpty(mBILIAppKey)) {
            mBILIAppKey = getValue(NODE_GAME, BILI_APP_KEY);
        }
        return mBILIAppKey;
    }

    public String getGssUrl() {// 服务器Dev,测试,release
        if (UCommUtil.isStrEmpty(mGssUrl)) {
            // appMode is compared with "release" ignoring case, so "Release" or "RELEASE" select
            // the release base. Any other value, including "" for a missing attribute or config,
            // selects the debug base.
            String value = getValue(NODE_GAME, ATTRS_APP_MODE);
            if (value.toUpperCase().equals("release".toUpperCase())) {
                mGssUrl = GSS_URL_RELEASE;
            } else {
                mGssUrl = GSS_URL_DEBUG;
            }
        }
        return mGssUrl;
    }

    public String getServerListUrl() {// 服务器serverList,测试,release
        // This checks for null rather than using isStrEmpty, so an empty result from getValue is
        // cached and never read again.
        if (mServerListUrl == null) {
            mServerListUrl = getValue(NODE_GAME, ATTRS_GAME_SERVERLIST_URL);
        }
        return mServerListUrl;
    }

    /**
     * This URL and the ones below are the getGssUrl base plus a fixed path, so all of them switch
     * between release and debug with appMode.
     */
    public String getApiUrl() {
        return getGssUrl() + "api/";
    }

    public String getCreatOrderApiUrl() {
        return getGssUrl() + "api/index.php";
    }

    public String getOrderUrl() {
        return getGssUrl() + "/gss/order/generate";
    }

    public String getSpotUrl(){
        return getGssUrl() + "/gss/spot";
    }

    public String getLoginCheckUrl() {
        return getGssUrl() + "/gss/verify";
    }

    /**
     * The version values come from the sdkinfo element rather than gameinfo.
     */
    public String getMiliSdkVersionCode() {
        if (UCommUtil.isStrEmpty(mMiliSdkVersionCode)) {
            mMiliSdkVersionCode = getValue(NODE_MILISDKINFO,
                    ATTRS_MILI_VERSION_CODE);
        }
        return mMiliSdkVersionCode;
    }

    public String getMiliSdkVersionName() {
        if (UCommUtil.isStrEmpty(mMiliSdkVersionName)) {
            mMiliSdkVersionName = getValue(NODE_MILISDKINFO,
                    ATTRS_MILI_VERSION_NAME);
        }
        return mMiliSdkVersionName;
    }

    public String getWaresId(String productId) {
        String INFOKEY_GAMEPRODUCT = "gameProductList";
        String INFOKEY_THIRDPRODUCT = "ThirdProductList";
        String product = getThirdInfoByKey(INFOKEY_GAMEPRODUCT);
        String wrid = getThirdInfoByKey(INFOKEY_THIRDPRODUCT);
        // gameProductList and ThirdProductList are parallel lists separated by "|", escaped
        // because split takes a regex. The position where productId matches picks the ware id:
        // with "p1|p2" and "w1|w2", productId "p2" gives "w2", and no match gives "".
        String[] wrids = wrid.split("\\|");
        String[] products = product.split("\\|");
        for (int i = 0; i < products.length; i++) {
            if (productId.equals(products[i])) {
                return wrids[i];
            }
        }
        SDKLog.w(TAG, "get wresid empty...");
        return "";
    }

    public String getThirdInfoByKey(String key) {
        // The map is built once from the first thirdInfo node; a missing config, node or key
        // gives "".
        if (mThirdInfoMap == null) {
            mThirdInfoMap = new HashMap<String, String>();
            if (mRootElement == null) {
                getRootElement();
            }
            if (mRootElement == null) {
                return "";
            }
            // Only the first thirdInfo element is read.
            NodeList list = mRootElement.getElementsByTagName(NODE_THIRD_INFO);
            if (list != null && list.getLength() > 0) {
                NodeList params = list.item(0).getChildNodes();
                for (int i = 0; i < params.getLength(); i++) {
                    Node node = params.item(i);
                    // The children include whitespace text nodes, so only elements named param are
                    // kept. Each one is read by its name and value attributes, and a repeated name
                    // keeps the last value.
                    if (node.getNodeName().equals(NODE_THRID_PARAM)) {
                        NamedNodeMap map = node.getAttributes();
                        mThirdInfoMap.put(map.getNamedItem("name").getNodeValue(), map.getNamedItem("value").getNodeValue());
                    }
                }
            } else {
                SDKLog.w(TAG, "node is not exits, note name:" + NODE_THIRD_INFO);
                return "";
            }
        }
        return mThirdInfoMap.containsKey(key) ? mThirdInfoMap.get(key) : "";
    }

    public String getValue(String nodeTag, String attrs) {
        if (mRootElement == null) {
            getRootElement();
        }
        if (mRootElement == null) {
            return "";
        }
        // getElementsByTagName searches the whole tree and only the first match is used. A missing
        // element and a missing attribute both give "", which callers cannot tell apart from an
        // empty value.
        NodeList list = mRootElement.getElementsByTagName(nodeTag);
        if (list != null && list.getLength() > 0) {
            Node node = list.item(0).getAttributes().getNamedItem(attrs);
            if (node != null) {
                return node.getNodeValue();
            }
            return "";
        } else {
            SDKLog.w(TAG, "node is not exits, note name:" + nodeTag);
            return "";
        }
    }

    /**
     * 读取米粒模块信息
     *
     * @return 米粒模块列表
     */
    public List<String> readMiliModels() {
        if (mRootElement == null) {
            getRootElement();
        }

        if (mRootElement == null) {
            // null here means the config could not be loaded, unlike the empty list returned when
            // the modules element is missing.
            return null;
        }
        List<String> mMiliModels = new ArrayList<String>();
        NodeList list = mRootElement.getElementsByTagName(NODE_MODULES);
        if (list != null && list.getLength() > 0) {
            NodeList modules = list.item(0).getChildNodes();
            for (int i = 0; i < modules.getLength(); i++) {
                Node node = modules.item(i);
                // Each module element's class attribute is collected in document order.
                if (node.getNodeName().equals(NODE_MODULE)) {
                    mMiliModels.add(node.getAttributes().getNamedItem(MODULE_CLASS).getNodeValue());
                }
            }
        } else {
            SDKLog.w(TAG, "node is not exits, note name:" + NODE_MODULES);
        }
        return mMiliModels;
    }

    private void getRootElement() {
        // try-with-resources closes the asset stream whether or not parsing succeeds.
        try (InputStream inputStream = mContext.getAssets().open(CONFIG_NAME)) {

            DocumentBuilder builder = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            try {
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                SDKLog.e(TAG, "readConfigXml factory创建失败", e);
            }
            try {
                // After a SAXException or IOException, mRootElement stays null, so the next lookup
                // calls this method again.
                mRootElement = builder.parse(inputStream).getDocumentElement();
            } catch (SAXException e) {
                SDKLog.e(TAG, "解析xml失败", e);
            }
        } catch (IOException e) {
            SDKLog.e(TAG, "解析xml失败", e);
        }
    }

    private static String getBindInfoFromApk(Context context, String keyPrex) {
        // sourceDir is the path of the installed APK, which is read here as a zip archive.
        String filename = context.getApplicationInfo().sourceDir;
        ZipFile myZipFile = null;
        String channel = "";
        try {
            myZipFile = new ZipFile(filename);
            Enumeration<? extends ZipEntry> entries = myZipFile.entries();
            String zipEntryName;
            while (entries.hasMoreElements()) {
                zipEntryName = entries.nextElement().getName();
                // The first entry, in the zip's own order, whose name starts with META-INF/ plus
                // the prefix is used.
                if (zipEntryName.startsWith("META-INF/" + keyPrex)) {
                    channel = zipEntryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (myZipFile != null) {
                try {
                    myZipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The channel is the text after the last underscore, so META-INF/channel_1001 gives
        // "1001". With no matching entry, or a read error before one is found, the result is "-1".
        if ("" != channel) {
            channel = channel.substring(channel.lastIndexOf("_") + 1);
        } else {
            channel = "-1";
        }
        return channel;
    }
}
