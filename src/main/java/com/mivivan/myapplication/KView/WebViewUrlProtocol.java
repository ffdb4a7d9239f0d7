/*
 * Serves game resources to a WebView through a private cache. It decides which URLs map to
 * cacheable files, looks them up in the cache directory or the APK assets, saves downloaded data
 * and queues downloads on a shared thread pool. setContext must run first: it stores the Context
 * and calls _initProperty, which sets the cache directory and loads two persisted configs. One is
 * a JSON map of resource name to version; the other is a "###"-joined pair of script URLs.
 * setupNewFileCfg and setupJsFileCfg replace those configs, delete cache entries whose version
 * changed, and rebuild the path sets that isResFile checks.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;

import com.mivivan.myapplication.GameUtils;
import com.mivivan.myapplication.Gloable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so every caller shares one cache directory, one config and one
 * download queue; only the task queue is guarded by a lock.
 */
public class WebViewUrlProtocol {
    /**
     * Cache root ending in "/lRes/"; every file name read, written or deleted here is appended to
     * it, so it is null until _initProperty has run.
     */
    public static String m_cacheDir;
    private static Context m_context;
    /**
     * Prefix that urlStr2FilePath strips to get a relative path; setBaseUrl replaces it with a
     * value that always ends in "res/".
     */
    private static String m_baseUrl = "https://res.game.example/assets/res/";// 将这里的域名换成自己的远程资源下载地址
    /**
     * Maps a resource name such as "ui/a.png" to its version string; being non-null also marks
     * _initProperty as done.
     */
    private static Map<String, String> m_fileJsonCfg = null;
    /**
     * Versioned names built from m_fileJsonCfg, e.g. "ui/a.png" with version "3" becomes
     * "ui/a-3.png"; _initProperty leaves it empty and only setupNewFileCfg fills it.
     */
    private static Set<String> m_ResfilePath = null;
    /**
     * The two script URLs, read by index 0 and 1 in setupJsFileCfg.
     */
    private static ArrayList<String> m_jsFileUrl = null;
    /**
     * Relative paths that getCodeAndData derives from m_jsFileUrl; isResFile answers 1 for these.
     */
    private static Set<String> m_jsFilePath = null;

    /**
     * Cross-origin response headers, filled once in _initProperty.
     */
    public static Map<String, String> m_header = null;

    /**
     * Pending downloads in FIFO order; ArrayDeque is not thread-safe, so every access here is made
     * inside synchronized on this queue.
     */
    private static Queue<KAsyncTaskData> m_asyncTaskDatas = new ArrayDeque<KAsyncTaskData>();

    /**
     * Up to 4 tasks run on core threads; further tasks wait in these 32 slots; once those are full
     * the pool grows toward 64 threads, and beyond that execute throws RejectedExecutionException,
     * which nextTask catches.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(32);

    public static final int CORE_POOL_SIZE = 4;    //同时运行线程数量

    public static final int MAXIMUM_POOL_SIZE = 64;

    public static final int KEEP_ALIVE_SECONDS = 30;

    public static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS,
            workQueue);

    /**
     * Runs its body once, guarded by m_fileJsonCfg being null; m_context must already be set
     * because the cache directory and the assets come from it.
     */
    public static void _initProperty() {
        try {
            if (m_fileJsonCfg == null) {
                m_ResfilePath = new HashSet<String>();
                // Must be set before getJsonCfgStr, because getFileString reads from this
                // directory.
                m_cacheDir = StorageHelper.getSDCardPrivateCacheDir(m_context) + "/lRes/";
                Map<String, String> m_fileJsonCfgEx = getJsonCfgStr();
                // A missing or unparsable config falls back to an empty map, so after this the
                // guard is non-null and the block does not run again.
                if (m_fileJsonCfgEx == null) {
                    m_fileJsonCfg = new HashMap<String, String>();
                } else {
                    m_fileJsonCfg = m_fileJsonCfgEx;
                }

                //初始化js文件配置
                m_jsFileUrl = new ArrayList<String>();
                m_jsFilePath = new HashSet<String>();
                String urlStr = getFileString("jsFileCfg.txt");
                if (urlStr != null) {
                    // The file holds "url1###url2" as written by setupJsFileCfg; getFileString has
                    // already joined any lines without separators.
                    String[] arr = urlStr.split("###");
                    for (String item : arr) {
                        m_jsFileUrl.add(item);
                        // URLs without "/data.ss" or "/main.js" give null and stay only in the URL
                        // list.
                        String m_codeStr = WebViewUrlProtocol.getCodeAndData(item);
                        if (m_codeStr != null) {
                            m_jsFilePath.add(m_codeStr);
                        }
                    }
                }

                m_header = new HashMap<String, String>();
                m_header.put("Access-Control-Allow-Origin", "*");
                m_header.put("Access-Control-Allow-Headers", "Content-Type");

                if (true) {
                    Logger httpLog = Logger.getLogger(HttpURLConnection.class.getName());
                    httpLog.setLevel(Level.OFF); //  关闭HttpURLConnection的LOG
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setBaseUrl(String baseUrl){
        String host = Gloable.appinfo.get("base_url");

        if (baseUrl.contains("://")){
            m_baseUrl = baseUrl + "res/";
        }else{
            m_baseUrl = host + baseUrl + "res/";
        }
    }

    /**
     * For each key whose version differs from the stored one, the cached file of the old version
     * is deleted, e.g. "ui/a.png" going from "3" to "4" removes "ui/a-3.png". New keys also count
     * as a change, while equal versions are skipped.
     */
    public static void setupNewFileCfg(String js_cfg) {
        _initProperty();
        Map<String, String> js_cfg_obj = WebViewUrlProtocol.getMap(js_cfg);
        if(js_cfg_obj != null && !js_cfg_obj.isEmpty()){
            boolean isChanged = false;
            for (Map.Entry<String, String> entry : js_cfg_obj.entrySet()) {
                String value = m_fileJsonCfg.get(entry.getKey());
                if(value != null && value.length()>0){
                    if(value.equals(entry.getValue())){
                        continue;
                    }else{
                        String _key = entry.getKey();
                        // Splits at the first dot only, so "ui/a.b.png" gives "ui/a" and "b.png",
                        // i.e. "ui/a-3.b.png"; a key without a dot yields no path.
                        String[] arr = _key.split("\\.",2);
                        if(arr.length == 2){
                            _removePath(arr[0] + "-" + value + "." + arr[1]);
                        }
                    }
                }
                isChanged = true;
            }
            // The whole map is replaced and the raw JSON saved, so the next _initProperty reloads
            // this config.
            if(isChanged){
                m_fileJsonCfg = js_cfg_obj;
                saveData2File("fileJsonCfg.json", js_cfg.getBytes());
            }
        }

        // Rebuilt on every call, also when js_cfg is invalid or empty, from whichever map is now
        // current.
        m_ResfilePath.clear();
        for (Map.Entry<String, String> entry : m_fileJsonCfg.entrySet()) {
            String[] arr = entry.getKey().split("\\.",2);
            if(arr.length == 2){
                String _value = arr[0] + "-" + entry.getValue() + "." + arr[1];
                m_ResfilePath.add(_value);
            }
        }
    }

    /**
     * Needs _initProperty to have run, since m_jsFileUrl is cleared unconditionally below. When a
     * URL is new, the cached file of the matching old slot is deleted, which expects the stored
     * list to hold two entries.
     */
    public static void setupJsFileCfg(String url1, String url2) {
        if(m_jsFileUrl != null && m_jsFileUrl.isEmpty() == false){
            //比较相等就不需要改了
            if(m_jsFileUrl.contains(url1) && m_jsFileUrl.contains(url2)){
                return;
            }

            //不相等，则要删除之前的缓存
            if(m_jsFileUrl.contains(url1) == false){
                _removePath(WebViewUrlProtocol.getCodeAndData(m_jsFileUrl.get(0)));
            }
            if(m_jsFileUrl.contains(url2) == false){
                _removePath(WebViewUrlProtocol.getCodeAndData(m_jsFileUrl.get(1)));
            }
        }

        //清空后直接添加
        m_jsFileUrl.clear();
        // Saved in the "###" form that _initProperty splits on the next start.
        String value = url1 + "###" + url2;
        saveData2File("jsFileCfg.txt", value.getBytes());
        m_jsFileUrl.add(url1);
        m_jsFileUrl.add(url2);

        //清除之前的缓存，然后重新添加
        m_jsFilePath.clear();
        String _url1 = WebViewUrlProtocol.getCodeAndData(url1);
        if (_url1 != null) {
            m_jsFilePath.add(_url1);
        }
        String _url2 = WebViewUrlProtocol.getCodeAndData(url2);
        if (_url2 != null) {
            m_jsFilePath.add(_url2);
        }
    }

    /**
     * _removePath("") targets the cache root itself, which passes isInCacheDir, so the whole
     * "lRes" directory is deleted; later saves recreate parent folders.
     */
    public static void clearLResCache(){
        GameUtils.clearCodeAndData(m_context);
        _removePath("");
    }

    /**
     * Starts at most one queued task per call, always the oldest. The lock is released before
     * submitting, so adding tasks is not blocked by pool work.
     */
    public static void nextTask(){
        KAsyncTaskData item = null;
        synchronized (m_asyncTaskDatas) {
            item = m_asyncTaskDatas.poll();
            if(item == null){ return;}
        }

        try {
            // On rejection the item goes back to the tail, so it may now run after tasks queued
            // later.
            new KDownloadClient(m_context).executeOnExecutor(WebViewUrlProtocol.threadPoolExecutor, item.m_url, item.m_path);
        } catch (RejectedExecutionException e) {
            // A full pool keeps the task queued for the next poll.
            synchronized (m_asyncTaskDatas) {
                m_asyncTaskDatas.add(item);
            }
        }
    }

    /**
     * The task is queued first; nextTask then starts the oldest queued task, which is not
     * necessarily this one.
     */
    public static void addAsyncTask(String m_url ,String m_path){
        try{
            KAsyncTaskData item = new KAsyncTaskData();
            item.m_url = m_url;
            item.m_path = m_path;
            synchronized (m_asyncTaskDatas) {
                m_asyncTaskDatas.add(item);
            }
            nextTask();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setContext(Context context){
        m_context = context;
        _initProperty();
    }

    //判断是否需要做缓存
    public static int isResFile(String filePath){
        // 1 means script file, 2 versioned resource, 3 neither; null gives 3. Scripts are checked
        // first, so a path in both sets gives 1.
        if(filePath == null){ return 3;}
        if(m_jsFilePath.contains(filePath)){
            return 1;
        }else if(m_ResfilePath.contains(filePath)){
            return 2;
        }else{
            return 3;
        }
    }

    //根据url，获取文件路径
    public static String urlStr2FilePath(String _url){
        // Matches only when the URL starts with the base. Example: base ".../res/" and URL
        // ".../res/ui/a-3.png" give "ui/a-3.png"; the base URL alone gives null.
        if(_url.indexOf(m_baseUrl) == 0){
            int s = m_baseUrl.length();
            if(s < _url.length()){
                return _url.substring(s);
            }
        }else if(m_jsFileUrl != null && m_jsFileUrl.contains(_url)){
            return WebViewUrlProtocol.getCodeAndData(_url);
        }

        return null;
    }
    //根据文件路径，获取缓存地址
    public static String getCachePath(String relative_path){
        return m_cacheDir + relative_path;
    }

    //检测当前是否有本地文件
    public static boolean isFileInLocal(String filePath,String _url){
        // The cache is checked first, then the assets: paths containing "main.js" or "data.ss" are
        // looked up at the asset root, others under "res/". Any failure to open means false.
        String url = m_cacheDir + filePath;
        File _file = new File(url);
        if (_file.exists()) {
            return true;
        }
        try {
            AssetManager assetManager = m_context.getAssets();
            InputStream fin = null;

            if(filePath.contains("main.js") || filePath.contains("data.ss")){
                fin = assetManager.open(filePath);
            }else{
                fin = assetManager.open("res/" + filePath);
            }

            if(fin != null){
                fin.close();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lines are joined without newlines. An empty cache file counts as missing, and only
     * fileJsonCfg.json falls back to the bundled asset.
     */
    private static String getFileString(String fileName){
        try{
            String url = m_cacheDir + fileName;
            InputStream inputStream = getInputStreamFromStorage(url);
            if(inputStream != null){
                String Result = "";
                InputStreamReader inputReader = new InputStreamReader(
                        inputStream);
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = bufReader.readLine()) != null)
                {
                    Result += line;
                }
                bufReader.close();
                return Result;
            }

            if("fileJsonCfg.json".equals(fileName)){
                return getFromAssets(fileName);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    //获取资源配置文件
    private static Map<String,String> getJsonCfgStr(){
        try{

            String jsonStr =  getFileString("fileJsonCfg.json");
            if(jsonStr != null){
                return getMap(jsonStr);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads a file from the asset root, joining lines without newlines; null if it cannot be
     * opened or read.
     */
    private static String getFromAssets(String fileName){
        try {
            AssetManager assetManager = m_context.getAssets();
            InputStream fin = assetManager.open(fileName);
            String Result = "";
            InputStreamReader inputReader = new InputStreamReader( fin);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";

            while((line = bufReader.readLine()) != null){
                Result += line;
            }

            bufReader.close();
            return Result;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Same root or "res/" rule as isFileInLocal; returns an open stream the caller must close, or
     * null on failure.
     */
    public static InputStream getInputStreamFromAssets(String _url){
        try {
            AssetManager assetManager = m_context.getAssets();
            InputStream fin = null;
            if(_url.contains("main.js") || _url.contains("data.ss")){
                fin = assetManager.open(_url);
            }else{
                fin = assetManager.open("res/" + _url);
            }

            return fin;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for a missing file and for one with nothing available, so an empty cached file
     * is treated as absent; the caller closes a returned stream.
     */
    public static InputStream getInputStreamFromStorage(String _url){

        try {
            FileInputStream fin = new FileInputStream(_url);
            if(fin.available()>0){
                return fin;
            }
            fin.close();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * A null path, as getCodeAndData gives for unmatched URLs, is ignored; a path resolving
     * outside the cache directory is not deleted.
     */
    private static void _removePath(String _path){
        if(_path == null){
            return;
        }
        String target = m_cacheDir + _path;
        if(!isInCacheDir(target)){
            return;
        }
        deleteDir(target);
    }

    /**
     * Canonical paths resolve ".." and links, so "../x" cannot leave the cache; the separator
     * check keeps a sibling such as ".../lResX" from matching ".../lRes".
     */
    private static boolean isInCacheDir(String path){
        try {
            String base = new File(m_cacheDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //保存二进制到文件
    public static boolean saveData2File(String file_nm, byte[] data){

        try {
            String filePath = m_cacheDir + file_nm;
            if(!isInCacheDir(filePath)){
                return false;
            }
            File file = new File(filePath);
            if(!file.exists()){
                File p = new File(file.getParent());
                if(!p.exists()){
                    p.mkdirs();
                }
            }

            FileOutputStream fout = new FileOutputStream(filePath);
            fout.write(data);
            fout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    //保存输入流到文件
    public static boolean saveInputStream2File(String file_nm, InputStream inputStream) {
        try {
            String filePath = m_cacheDir + file_nm;
            if(!isInCacheDir(filePath)){
                return false;
            }
            File file = new File(filePath);
            if(!file.exists()){
                File p = new File(file.getParent());
                if(!p.exists()){
                    p.mkdirs();
                }
            }
            // Closing out flushes the buffered bytes, so the file is complete before true is
            // returned.
            FileOutputStream fout = new FileOutputStream(filePath);

            BufferedInputStream in=new BufferedInputStream(inputStream);
            BufferedOutputStream out=new BufferedOutputStream(fout);
            byte[] b=new byte[1024];
            int len=0;

            // Copies in 1 KB chunks. The caller's stream is closed afterwards, also when the copy fails.
            try {
                while((len=in.read(b))!=-1){
                    out.write(b,0,len);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Takes the extension from the URL and looks it up; returns null when no type is known for it.
     */
    public static String getMIMEType(String url) {
        String type=null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    //删除文件
    public static void deleteDir(String deletePath) {
        File file = new File(deletePath);
        deleteDirWithFile(file);
    }

    public static void deleteDirWithFile(File dir) {
        // A plain file is deleted, a directory with its contents. A null or missing path is left untouched.
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isFile()) {
            dir.delete();
            return;
        }

        // Children are removed first so the directory is empty when it is deleted itself; failed
        // deletes are not reported.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteDirWithFile(file); // 递规的方式删除文件夹
            }
        }
        dir.delete();// 删除目录本身
    }

    /**
     * Each value is read with getString, so a number such as 3 becomes "3"; invalid JSON returns
     * null.
     */
    public static Map<String,String> getMap(String jsonString){
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            Map<String, String> valueMap = new HashMap<String, String>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.getString(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCodeAndData(String _url){
        if(_url.contains("/data.ss")){
            String[] strArr = _url.split("/proto/",2);
            if(strArr.length > 1){ return strArr[1];}
        }
        if(_url.contains("/main.js")){
            String[] strArr = _url.split("/client/",2);
            if(strArr.length > 1){ return strArr[1];}
        }
        return null;
    }
}
