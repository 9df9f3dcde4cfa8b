/*
 * Splash screen that chooses, based on a stored first-run flag, between two server requests made
 * at startup, and then opens the next screen. A first run fetches the app configuration. It
 * downloads the start-page image and any guide-page images into the cache directory, then stores
 * the hot topics, users, adverts, logo URL and section versions from that response. Later runs
 * send the locally stored section versions and refresh only the sections whose version differs.
 * Both paths compare the server's APK version with the installed one and may show an update
 * dialog. Offline or on any parse failure the screen goes straight on.
 */
package cn.jalmetia.client3.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.client3.application.JalmetiaApplication;
import cn.jalmetia.client3.database.AdvertDaoUtil;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Advert;
import cn.jalmetia.client3.simplebean.App;
import cn.jalmetia.client3.simplebean.AppVersion;
import cn.jalmetia.client3.simplebean.IndexConfig;
import cn.jalmetia.client3.simplebean.Information;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.ui.main.Constants;
import cn.jalmetia.client3.utils.DownloadItem;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client3.utils.SerializableUtil;
import cn.jalmetia.client8_375.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends InstrumentedActivity {
    /**
     * Reused as the Context for preferences, dialogs and intents.
     */
    Context context = this;
    JalmetiaApplication application;
    private ImageView imageview;
    /**
     * 用来存放网络返回的广告对象
     */
    private ArrayList<Advert> adverts = new ArrayList<Advert>();
    /**
     * 用来存放网络返回的热销好友对象
     */
    private LinkedList<User> users = new LinkedList<User>();
    /**
     * 用来存放网络返回的热点知识对象
     */
    private LinkedList<Information> infos = new LinkedList<Information>();
    /**
     * 用来存放网络返回的系统配置对象
     */
    private App app;
    private AppVersion appVersion;
    /**
     * Logo image URL from the response's IndexConfig; it keeps any earlier value when a response
     * has no IndexConfig.
     */
    private String head_img;

    /**
     * Progress dialog shown while a server request is in flight; initData dismisses it before
     * leaving.
     */
    ProgressDialog dialog;
    AdvertDaoUtil advertDaoUtil;
    PackageManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity registers with the application before super.onCreate runs.
        application = (JalmetiaApplication) getApplication();
        application.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        imageview = (ImageView) findViewById(R.id.startpage);
        String startpage = PrefHelper.getStartPage(context);
        // The cache file name is the hash code of the stored start-page URL, the same key
        // DownLoadThread uses when saving it. A cached start page is therefore shown at once,
        // before any network result arrives.
        String hashcode = String.valueOf(startpage.hashCode());
        File file = new File(Constants.CACHE_ROOT, hashcode);
        // A zero-length file is skipped; DownLoadThread creates the file before downloading, so a
        // failed download can leave an empty file behind.
        if (file.exists() && file.length() > 0) {
            imageview.setImageURI(Uri.fromFile(file));
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在更新");
        advertDaoUtil = new AdvertDaoUtil(context);
        process();
    }


    public long time;

    /**
     * 初始化程序
     */
    protected void process() {
        // 初始化推送
        JPushInterface.init(getApplicationContext());
        manager = context.getPackageManager();
        Boolean isFirstInit = PrefHelper.getIsFirstInit(context);

        if (JalmetiaUtils.isNetworkConnected(this)) {
            dialog.show();
            if (isFirstInit) {
                String app_url = JalmetiaUtils.getInstance(this).buildUrl("/service/app/v1002/conf.xml", null);
                // Tag 1 routes the reply to firstInit. This request sends no body.
                new HttpTask(app_url, null, new TaskHandler(), 1).start();
            } else {
                // The posted body tells the server which section versions are cached, so it can
                // decide what is stale.
                String parameterXml = makeParameterXml();
                String app_url = JalmetiaUtils.getInstance(this).buildUrl("/service/app/v1002/qappindx.xml", null);
                // Tag 2 routes the reply to secondInit.
                new HttpTask(app_url, parameterXml, new TaskHandler(), 2).start();
            }
        } else {
            initData();
        }

        // Screen size is saved on every path, including offline, where initData has already called
        // finish(). Calling finish does not stop the rest of this method from running.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        PrefHelper.setScreenWidth(this, screenWidth);
        PrefHelper.setScreenHeight(this, screenHeight);
    }


    /**
     * 制造更新配置信息提交的参数 xml
     */
    private String makeParameterXml() {

        ArrayList<Paramater> params = new ArrayList<Paramater>();

        String update = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            update = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Paramater updateVersion = new Paramater("andrVersion", update);
        params.add(updateVersion);

        String hot = PrefHelper.getHotInfoVersion(context);
        Paramater hotVersion = new Paramater("hotVersion", hot);
        params.add(hotVersion);

        String recomm = PrefHelper.getRecommVersion(context);
        Paramater recommVersion = new Paramater("recommVersion", recomm);
        params.add(recommVersion);


        PrefHelper.getAdvertVersion(context);
        Paramater adverVersion = new Paramater("adverVersion", "-1");
        params.add(adverVersion);

        String head = PrefHelper.getHeadVersion(context);
        Paramater headVersion = new Paramater("headVersion", head);
        params.add(headVersion);

        JalmetiaUtils.getInstance(this);
        return JalmetiaUtils.buildXML("appVersion", params);
    }

    /**
     * 跳转到下一个界面
     */

    private void initData() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent();
        int viewPagerNum = PrefHelper.getFirstPagesNum(context);
        if (viewPagerNum == 0) {
            intent.setClass(context, MainTabActivity.class);
        } else {
            intent.setClass(context, NavigationActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /***
     * 把返回的对象对本地文件进行初始化
     *
     * @param response
     */
    private void initOther(Response response) {
        /** 初始化热门知识 */
        ArrayList<Information> temp = response.getInformations();
        // removeAll on the list itself empties it. When the response has no topics, an empty list
        // is still written to the cache file.
        infos.removeAll(infos);
        if (temp != null && temp.size() > 0) {
            infos.addAll(temp);
        }
        initHotInfo();

        /** 初始化热销好友 */
        ArrayList<User> list = response.getUsers();
        users.removeAll(users);
        if (list != null && list.size() > 0) {
            users.addAll(list);
        }
        initUsers();

        /** 初始化广告页面 */
        adverts = response.getAdverts();
        if (adverts != null) {
            initAdvert();
        }

        /** 初始化头部图片 */
        if (response.getIndexConfig() != null) {
            head_img = response.getIndexConfig().getLogoImg();
        }
        if (head_img != null) {
            initHeadImg();
        }

        /** 初始化应用版本数据 */
        appVersion = response.getAppVersion();
        // These versions are what makeParameterXml sends on the next launch.
        PrefHelper.setAdvertVersion(context, appVersion.getAdverVersion());
        PrefHelper.setHotInfoVersion(context, appVersion.getHotVersion());
        PrefHelper.setRecommVersion(context, appVersion.getRecommVersion());
        PrefHelper.setHeadVersion(context, appVersion.getHeadVersion());

        String new_version = appVersion.getAndrVersion();
        String old_version = null;

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            old_version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 更新版本信息
        if (appVersion.getAndrUrl() != null && !new_version.equals(old_version)
                && appVersion.getAndrUrl().toLowerCase().endsWith(".apk")) {
            // The progress dialog is closed so it does not sit under the update prompt.
            dialog.dismiss();
            showUpdateDialog(appVersion);
        } else {
            initData();
        }
    }

    /**
     * 更新版本提示
     */
    private void showUpdateDialog(final AppVersion appVersion) {
        final String andrUrl = appVersion.getAndrUrl();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setMessage(appVersion.getAndrDesc());
        alertBuilder.setTitle("更新提示：");
        alertBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new DownloadItem(context, andrUrl, appVersion.getAndrVersion()).startDownload();
                Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();

            }
        });
        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                initData();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /*
     * 热点知识初始化
     */
    private void initHotInfo() {
        File file = new File(Constants.CACHE_ROOT, "hotinfos");
        try {
            if (!file.exists()) {
                File f = file.getParentFile();
                if (!f.exists()) {
                    f.mkdirs();
                }
                file.createNewFile();
            }
            SerializableUtil.put(infos, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 热销好友初始化
     */

    private void initUsers() {
        File file = new File(Constants.CACHE_ROOT, "users");
        try {
            if (!file.exists()) {
                File f = file.getParentFile();
                if (!f.exists()) {
                    f.mkdirs();
                }
                file.createNewFile();
            }
            SerializableUtil.put(users, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用来初始化首页广告
     */
    private void initAdvert() {
        for (int i = 0; i < adverts.size(); i++) {
            Advert advert = adverts.get(i);
            advertDaoUtil.addAdvert(advert);
        }
    }

    private void initHeadImg() {
        PrefHelper.setLogoUrl(context, head_img);
    }

    @Override
    protected void onDestroy() {
        // The lists are cleared here, which is why both handlers check isFinishing before touching
        // them.
        adverts = null;
        users = null;
        infos = null;
        imageview = null;
        manager = null;
        super.onDestroy();
    }

    /**
     * Receives the XML reply from HttpTask on the main thread. msg.what selects the path and
     * msg.obj is read as the response text. Parsing uses Simple XML. A null result or any
     * exception skips the update and calls initData.
     */
    private class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Left with Back meanwhile: the lists are gone and nothing follows.
            if (isFinishing()) {
                return;
            }
            int what = msg.what;
            String resource = (String) msg.obj;
            Serializer serializer = new Persister();
            try {
                Response response = serializer.read(Response.class, resource);
                if (response != null) {
                    switch (what) {
                        case 1:
                            firstInit(response);
                            break;
                        case 2:
                            secondInit(response);
                            break;
                    }
                } else {
                    initData(); // 跳过更新
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                initData(); // 跳过更新
            }
        }

        /**
         * Later-run refresh. Each section is rewritten only when its server version differs from
         * the stored one; for example, stored hotVersion "3" and server "4" rewrites the hot-topic
         * cache. Adverts are replaced whenever the reply has at least one. All four versions are
         * then stored. With no AppVersion in the reply, the screen moves on at once.
         */
        private void secondInit(Response response) {
            appVersion = response.getAppVersion();
            if (appVersion != null) {
                String andrVersion = appVersion.getAndrVersion();
                appVersion.getAdverVersion();
                String head = appVersion.getHeadVersion();
                String hotinfo = appVersion.getHotVersion();
                String recomm = appVersion.getRecommVersion();
                //获取本地的版本信息
                String old_hotInfoVersion = PrefHelper.getHotInfoVersion(context);
                String old_recommVersion = PrefHelper.getRecommVersion(context);
                String old_headVersion = PrefHelper.getHeadVersion(context);
                PrefHelper.getAdvertVersion(context);
                if (!old_headVersion.equals(head)) {
                    IndexConfig indexConfig = response.getIndexConfig();
                    if (indexConfig != null) {
                        head_img = indexConfig.getLogoImg();
                    }
                    if (head_img != null && !head_img.equals("")) {
                        initHeadImg();
                    }
                }

                if (!old_hotInfoVersion.equals(hotinfo)) {

                    infos.removeAll(infos);
                    ArrayList<Information> list = response.getInformations();
                    if (list != null && list.size() > 0) {
                        infos.addAll(list);
                    }
                    initHotInfo();
                }

                adverts = response.getAdverts();

                if (adverts != null && adverts.size() > 0) {
                    // Existing adverts are deleted only when a non-empty list has arrived, so an
                    // empty reply keeps the cached ones.
                    advertDaoUtil.deleteAllAdverts();
                    initAdvert();
                }

                if (!old_recommVersion.equals(recomm)) {
                    users.removeAll(users);
                    ArrayList<User> list = response.getUsers();
                    if (list != null && list.size() > 0) {
                        users.addAll(list);
                    }
                    initUsers();
                }

                PrefHelper.setAdvertVersion(context, appVersion.getAdverVersion());
                PrefHelper.setHotInfoVersion(context, appVersion.getHotVersion());
                PrefHelper.setRecommVersion(context, appVersion.getRecommVersion());
                PrefHelper.setHeadVersion(context, appVersion.getHeadVersion());

                // 更新apk提示
                String old_version = null;
                try {
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    old_version = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (appVersion.getAndrUrl() != null && !andrVersion.equals(old_version)
                        && appVersion.getAndrUrl().toLowerCase().endsWith(".apk")) {
                    showUpdateDialog(appVersion);
                } else {
                    initData();
                }
            } else {
                initData();
            }
        }

        /**
         * First-run setup. It saves the app configuration to preferences and collects the image
         * URLs to fetch. It starts one DownLoadThread per URL, and its local handler calls
         * initOther only after every thread has reported.
         */
        private void firstInit(final Response response) {
            // The flag is cleared before anything else, so later launches take the version-check
            // path even if this run returns early below.
            PrefHelper.setIsFirstInit(context, false);
            app = response.getApp();
            if (app != null) {
                PrefHelper.setContactNum(context, app.getContact());
                PrefHelper.setAboutUsText(context, app.getAboutUs());
                PrefHelper.setFirstPagesNum(context, app.getFirstPage());
                PrefHelper.setMemberUpContent(context, app.getMemberUpContent());
                PrefHelper.setAgreementTitle(context, app.getAppName());
                PrefHelper.setAgreementContent(context, app.getAgreementContent());

                final ArrayList<String> navUrls = new ArrayList<String>();
                String startPage = app.getStartPage();

                // The start page always takes index 0 of navUrls. Without it the method returns
                // early, and nothing is downloaded or saved beyond the preferences above.
                if (startPage != null) {
                    navUrls.add(startPage);
                    PrefHelper.setStartPage(context, startPage);
                } else {
                    Toast.makeText(context, "请配置欢迎页背景图!!!", Toast.LENGTH_LONG).show();
                    return;
                }

                int firstPage = app.getFirstPage();
                Log.e("welcome", "fisrtpage : " + firstPage);

                // The cases fall through on purpose, adding guide pages from firstPage down to 1.
                // For example, firstPage 3 gives 5-3=2, so navUrls becomes [start, fp3, fp2, fp1].
                // firstPage 0 matches no case and only the start page is fetched.
                switch (5 - firstPage) {
                    case 0:
                        navUrls.add(app.getFpurl5());
                        PrefHelper.setFirstPage5(context, app.getFpurl5());
                    case 1:
                        navUrls.add(app.getFpurl4());
                        PrefHelper.setFirstPage4(context, app.getFpurl4());
                    case 2:
                        navUrls.add(app.getFpurl3());
                        PrefHelper.setFirstPage3(context, app.getFpurl3());
                    case 3:
                        navUrls.add(app.getFpurl2());
                        PrefHelper.setFirstPage2(context, app.getFpurl2());
                    case 4:
                        navUrls.add(app.getFpurl1());
                        PrefHelper.setFirstPage1(context, app.getFpurl1());
                }

                // Created on the main thread, so download results arrive there. Each message's
                // what is the download's index in navUrls.
                Handler handler = new Handler() {

                    @Override
                    public void handleMessage(android.os.Message msg) {
                        // Left with Back meanwhile: the lists are gone and nothing follows.
                        if (isFinishing()) {
                            return;
                        }
                        // Marks this download as done. Index 0 also carries the cached start-page
                        // File, which is shown immediately.
                        flags[msg.what] = false;
                        if (msg.what == 0) {
                            File file = (File) msg.obj;
                            imageview.setImageURI(Uri.fromFile(file));
                            Log.e("welcome", "设置首页背景图");
                        }

                        // Only the indices in use are checked. initOther runs once, when the last
                        // outstanding download reports.
                        for (int i = 0; i < navUrls.size(); i++) {
                            if (flags[i]) {
                                return;
                            }
                        }
                        // 全部图片处理完成后初始化其它数据
                        initOther(response);
                    }

                };

                // The used slots are set to true again before any thread starts, so no early reply
                // can finish the wait too soon.
                for (int i = 0; i < navUrls.size(); i++) {
                    flags[i] = true;
                }

                for (int i = 0; i < navUrls.size(); i++) {
                    new DownLoadThread(i, navUrls.get(i), handler).start();
                }
            } else {
                Toast.makeText(context, "后台配置数据不全！！！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pending-download markers indexed by position. Its six slots cover the start page plus at
     * most five guide pages.
     */
    Boolean[] flags = {true, true, true, true, true, true};

    /**
     * 下载欢迎页/引导页图片到缓存目录，完成后通知 handler
     */
    public class DownLoadThread extends Thread {
        String url;
        int position;
        Handler handler;

        public DownLoadThread(int position, String url, Handler handler) {
            this.url = url;
            this.handler = handler;
            this.position = position;
        }

        @Override
        public void run() {
            // The hash is taken before the "xxx" placeholder is replaced below. It therefore
            // matches the key onCreate computes from the stored start-page URL.
            File file = new File(Constants.CACHE_ROOT, String.valueOf(url.hashCode()));
            FileOutputStream fos = null;
            InputStream in = null;
            // A cached non-empty file counts as done without any network access.
            if (file.exists() && file.length() > 0) {
                if (position == 0) {
                    Message message = handler.obtainMessage();
                    message.obj = file;
                    message.what = position;
                    handler.sendMessage(message);
                    Log.e("gx", "url=" + String.valueOf(url.hashCode()));
                } else {
                    handler.sendEmptyMessage(position);
                }

            } else {
                try {
                    if (!file.exists()) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // An empty file is created before downloading. If the download fails it
                        // stays empty, and the length check above makes the next launch try again.
                        file.createNewFile();
                    }

                    if (url.contains("startpage")) {
                        // Both the start page and guide pages get the same replacement token,
                        // built from the app id and user id.
                        url = url.replace("xxx", "800" + "_" + app.getId() + "_" + app.getUserId());
                    } else if (url.contains("helppage")) {
                        url = url.replace("xxx", "800" + "_" + app.getId() + "_" + app.getUserId());
                    }

                    URL downloadUrl = new URL("http://download.example" + url);
                    in = downloadUrl.openStream();

                    if (in != null) {
                        fos = new FileOutputStream(file);
                        // The response is copied in 1 KB chunks until read returns -1.
                        byte[] buf = new byte[1024];
                        int len = in.read(buf);
                        while (len != -1) {
                            fos.write(buf, 0, len);
                            fos.flush();
                            len = in.read(buf);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        // Reporting happens in finally, so the handler hears from every thread
                        // even when the download fails.
                        if (position == 0) {
                            Message message = handler.obtainMessage();
                            message.obj = file;
                            message.what = position;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(position);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
