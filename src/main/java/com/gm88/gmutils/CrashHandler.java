/*
 * Makes itself the process-wide default uncaught-exception handler and turns each crash into a
 * report. The report holds the app version, every field of Build and the stack trace. It is either
 * posted, signed with the app key, or written to a log file named by timestamp under the crash
 * directory on external storage. After three seconds the process is killed. init must run before
 * any crash, and set may add optional user fields to later uploads.
 */
package com.gm88.gmutils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.gm88.gmutils.http.HttpInvoker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = CrashHandler.class.getName();


    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defalutHandler;
    //CrashHandler实例
    private static CrashHandler instance;
    //程序的Context对象
    private Context context;
    //用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<String, String>();

    //发送错误信息的地址
    private String Url = "https://crash.gamesdk.example/gss/crash";

    //保存文件的地址
    private String filePath = DeviceInfo.getSdPath()+"/MLCrash";

    //是否发送到云端
    private boolean isSend = true;

    /**
     * Set by init; appkey only feeds the signature and is never sent as a field of its own.
     */
    private String appid = "";
    private String appkey = "";

    /**
     * Optional ids from set; null or empty ones are left out of the upload.
     */
    private String aid = "";
    private String userid = "";
    private String sessionid = "";
    private String roleid = "";
    private String serverid = "";

    //该类为单例
    private CrashHandler() {
    }

    /**
     * Creates the single instance lazily; the check inside the lock stops two threads that both
     * saw null from each creating one.
     */
    public static CrashHandler getInstance() {

        // 使用双重校验锁保证只有一个CrashHandler实例
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }


    /**
     * Keeps the previous default handler so uncaughtException can fall back to it; getFileList
     * here only logs the crash files already present.
     */
    public void init (Context context, String appid, String appkey, boolean isSend) {

        this.context = context;
        this.isSend = isSend;
        this.appid = appid;
        this.appkey = appkey;

        //获取系统默认的UncaughtException处理器
        defalutHandler = Thread.getDefaultUncaughtExceptionHandler();

        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);

        getFileList();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {


        // handleException returns false only for a null throwable; if no previous handler exists
        // either, the else branch still kills the process.
        if (!handleException(ex) && defalutHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defalutHandler.uncaughtException(thread, ex);
        } else {
            //sleep一会后结束程序
            try {
                Thread.sleep(3000);//睡眠3秒钟，方便用户看Toast
            } catch (InterruptedException e) {
                SDKLog.e(TAG,"error : ", e);
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(final Throwable ex) {
        if(ex == null) {
            return false;
        }

        // A Toast needs a Looper, which the crashing thread may lack, so a new thread prepares its
        // own and loops to keep the toast shown.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ex.printStackTrace();
                String det = "[" + ex.getMessage() + "]";
                Toast.makeText(context, "程序出现异常." + det, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        //获取设备基本信息
        collectDeviceInfo(context);
        //保存错误异常信息到文件或发送
        saveCrashInfo2File(ex);

        return true;
    }

    /*
     * 收集设备参数信息
     * @param ctx
     */

    public void collectDeviceInfo(Context ctx) {
        // infos is shared and keyed by name, so collecting again overwrites the earlier values.
        infos.put("versionName", UCommUtil.getVersionName(ctx));
        infos.put("versionCode", String.valueOf(UCommUtil.getVersionCode(ctx)));

        infos.put("systemversion", String.valueOf(Build.VERSION.SDK_INT) );

        // Each field of Build is read by reflection with a null target; one that can't be read or
        // holds null throws, is logged and is skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                SDKLog.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                SDKLog.e(TAG,  "an error occured when collect crash info", e);
            }
        }
    }

    /*
     * 保存错误信息到文件中，或发送到服务器
     * @param ex
     */
    private void saveCrashInfo2File(Throwable ex) {
        // The report is key=value lines in HashMap order, followed by the trace text.
        StringBuffer sb = new StringBuffer();
        for(Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();

        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while(cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        sb.append( writer.toString() );
        if (isSend){
            sendBug(sb);
        }else {
            try {
                // Names resolve to the second, so two crashes in the same second share a file name
                // and the later write replaces the earlier.
                String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                String fileName = "MLCrash-" + time + ".log";

                // When external storage is not mounted, nothing is written and the report is
                // dropped.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File dir = new File(filePath + "/");
                    if(!dir.exists()) {
                        dir.mkdirs();
                    }

                    try (FileOutputStream fos = new FileOutputStream(filePath + "/" + fileName)) {
                        fos.write(sb.toString().getBytes());
                    }
                }
            } catch (Exception e) {
                SDKLog.e(TAG, "an error occured while writing file...", e);
            }
        }

    }

    public void set(String aid, String userid, String sessionid, String roleid,String serverid) {

        SDKLog.d(TAG,"设置bug信息，非必传");
        this.aid = aid;
        this.userid = userid;
        this.sessionid = sessionid;
        this.roleid = roleid;
        this.serverid = serverid;
    }

    private void sendBug (StringBuffer sb){

        Map<String, String> map = new HashMap<String, String>();

        map.put("gss_appid", appid);
        map.put("deviceid", DeviceInfo.getDeviceId(context));
        // ts is in seconds: 1700000000123 ms becomes "1700000000".
        map.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("message", sb.toString());
        if (this.aid != null && this.aid.length() != 0) {
            map.put("aid", this.aid);
        }
        if (this.userid != null && this.userid.length() != 0) {
            map.put("userid", this.userid);
        }
        if (this.sessionid != null && this.sessionid.length() != 0) {
            map.put("sessionid", this.sessionid);
        }
        if (this.roleid != null && this.roleid.length() != 0) {
            map.put("roleid", this.roleid);
        }
        if (this.serverid != null && this.serverid.length() != 0) {
            map.put("serverid", this.serverid);
        }


        // sign also adds the nonce to map, so the nonce is sent along with the signature.
        map.put("sign", sign(map,appkey));

        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync(Url, map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String s) {
                SDKLog.d(TAG, s);
                SDKLog.d(TAG, "SDK,发送bug信息完成");
            }
        });
    }

    /**
     * Adds a 10-character random nonce to the caller's map, sorts the keys by String order, joins
     * only the values in that order, appends appkey and returns the MD5. For {a=1, b=2} and nonce
     * "x", the keys are a, b, nonce and the hashed text is "12x" followed by appkey.
     */
    public static String sign(Map<String,String> params, String appkey) {

        params.put("nonce", UCommUtil.getRandomStr(10));
        List<String> keys = new ArrayList<String>();
        keys.addAll(params.keySet());
        Collections.sort(keys);
        StringBuffer data = new StringBuffer();

        for (String key : keys) {
            data.append(params.get(key));
        }
        data.append(appkey);
        return UCommUtil.md5(data.toString());
    }

    /**
     * Logs the name, path and modification time of each file in the crash directory and returns
     * them; when the path is not a directory, listFiles gives null and that null is returned.
     */
    public File[] getFileList() {
        File myPath = new File(filePath );
        File[] fileArr = myPath.listFiles();
        if (myPath.isDirectory()) {
            int count = fileArr.length;
            for (int i = 0; i < count; i++) {
                String fileName = fileArr[i].getName();
                SDKLog.d(TAG,"fileName:" + fileName);
                String filePath = fileArr[i].getPath();
                SDKLog.d(TAG,"filePath:"+filePath);
                long time = fileArr[i].lastModified();
                SDKLog.d(TAG,"time:" +time);
            }
        }
        return fileArr;
    }
}
