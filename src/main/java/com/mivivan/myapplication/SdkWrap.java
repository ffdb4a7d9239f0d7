/*
 * Connects the game to the QuickGame Android SDK: it forwards the host activity's lifecycle
 * events, starts the SDK and its login, checks the SDK token against the game's own login server,
 * and turns the game's JSON strings into SDK role and payment calls. On login, InitSDK registers a
 * callback whose success path calls loginVerify; loginVerify posts to loginUrl on a worker thread,
 * stores the game uid, token and login time, and reports to ISDKWrapListener. Paying goes pay,
 * then requestCpid, which fetches an order id from orderUrl, then requestPay, which calls the SDK.
 * onCreate must run before init, since InitSDK and every SDK call pass the activity stored by
 * onCreate.
 */
package com.mivivan.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gjyxfz.lky.R;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkWrap {

    // 实例
    private static SdkWrap instance;

    // 获取实例
    public static SdkWrap getInstance() {
        // Created lazily on the first call, after which all callers share one object and its
        // fields, such as mUserId and mGameToken.
        if (instance == null) {
            instance = new SdkWrap();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private SdkWrap() {

    }

    public static Boolean isShowFloat = true;

    // 上下文
    private Context mContext;
    /**
     * Set only by onCreate and handed to every QuickGameManager call that needs an activity.
     */
    private Activity mActivity;

    // SDK监听器
    private ISDKWrapListener mSDKWrapListener;

    /**
     * Filled by loginVerify from the login server's reply and later sent as the token of each
     * order request.
     */
    public String mGameToken;

    /**
     * The SDK's platform uid and token from onLoginFinished; loginVerify sends both to the login
     * server, and submitRoleInfo receives mUserId.
     */
    public String mUserId;
    public String mToken;

    public int mNeedDot;

    /**
     * Read from the login reply's loginTime and sent as a string with each order request.
     */
    public long mLoginTime;
    /**
     * The game server's uid from the login reply; it becomes the PayInfo user id and the uid of
     * the order request.
     */
    public String mGameUserId;

    /**
     * These two are only assigned when the reply text contains their names, and nothing resets
     * them, so a later login without those keys keeps the earlier values.
     */
    public int mNeedRealNameAuth;
    public String mIdNo;

    /**
     * The listener stored here receives every init and login result reported below.
     */
    protected void init(Context context, ISDKWrapListener listener) {
        mContext = context;
        mSDKWrapListener = listener;

        InitSDK();
    }

    protected void onCreate(Context activity) {
        // The cast throws ClassCastException if the caller passes a Context that is not an
        // Activity.
        mActivity = (Activity) activity;

        // 生命周期回调
        QuickGameManager.getInstance().onCreate(mActivity);
    }

    /**
     * These lifecycle methods forward to the SDK with the activity kept by onCreate.
     */
    protected void onStart() {
        QuickGameManager.getInstance().onStart(mActivity);
    }

    protected void onPause() {
        QuickGameManager.getInstance().onPause(mActivity);
    }

    protected void onResume() {
        QuickGameManager.getInstance().onResume(mActivity);
    }

    protected void onStop() {
        QuickGameManager.getInstance().onStop(mActivity);
    }

    protected void onDestroy() {
        QuickGameManager.getInstance().onDestroy(mActivity);
    }

    protected void onRestart() {

    }

    protected void onNewIntent(Intent intent) {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        QuickGameManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        QuickGameManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void applicationOnCreate(Application application) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * 支付
     */
    public String payCallback;

    /**
     * The lock covers only parsing and starting the asynchronous order request, not the payment
     * itself. A missing key or bad JSON throws JSONException, which is printed, and the payment is
     * dropped without any callback.
     */
    public void pay(String callbackListener, String item) {
        synchronized (this) {
            payCallback = callbackListener;
            try {
                JSONObject jsonObject = new JSONObject(item);

                PayInfo mPayInfo = new PayInfo();
                mPayInfo.setUserId(mGameUserId);
                // money is an integer in hundredths, since requestPay divides it by 100.
                mPayInfo.setAmount(jsonObject.getInt("money"));
                mPayInfo.setModuleType(jsonObject.getInt("type"));
                mPayInfo.setProductId(jsonObject.getString("productId"));
                mPayInfo.setProductName(jsonObject.getString("productName"));
                mPayInfo.setProductInfo("购买" + jsonObject.getString("productName"));
                mPayInfo.setServerId(jsonObject.getInt("server_id"));
                mPayInfo.setServerName(jsonObject.getString("server_name"));
                mPayInfo.setRoleName(jsonObject.getString("role_name"));
                mPayInfo.setRoleLevel(jsonObject.getInt("role_level"));
                mPayInfo.setRoleId(jsonObject.getString("role_id"));
                mPayInfo.setGameToken(mGameToken);
                // Concatenation turns the long into its decimal string.
                mPayInfo.setLoginTime("" + mLoginTime);

                // 先获取订单id，再调起支付
                requestCpid(mPayInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取订单id
     *
     * @param payInfo 支付信息
     */
    @SuppressLint("StaticFieldLeak")
    private void requestCpid(final PayInfo payInfo) {
        // A TreeMap holds the fields in sorted key order; values missing from Gloable.appinfo go
        // in as null.
        final TreeMap treeMap = new TreeMap();
        treeMap.put("uid", payInfo.getUserId());
        treeMap.put("packageId", Gloable.appinfo.get("packageId"));
        treeMap.put("serverId", String.valueOf(payInfo.getServerId()));
        treeMap.put("productId", payInfo.getProductId());
        treeMap.put("currency", Gloable.appinfo.get("currency"));
        treeMap.put("money", String.valueOf(payInfo.getAmount()));
        treeMap.put("productName", payInfo.getProductName());
        treeMap.put("productDesc", payInfo.getProductInfo());
        treeMap.put("roleId", payInfo.getRoleId());
        treeMap.put("token", payInfo.getGameToken());
        treeMap.put("type", String.valueOf(payInfo.getModuleType()));
        treeMap.put("loginTime", payInfo.getLoginTime());
        treeMap.put("subPkgId", Gloable.appinfo.get("subPkgId"));
        // Running on the thread pool avoids queueing behind serial AsyncTasks, and onPostExecute
        // runs on the main thread, so the toast and requestPay happen there.
        new AsyncTask<Object, Object, String>() {//后台请求订单id
            // Passed as the third argument to sendPost, the same value the login request uses.
            int count = 3;

            @Override
            protected String doInBackground(Object[] params) {
                // 拼接地址
                String payURL = Gloable.appinfo.get("orderUrl") + Gloable.appinfo.get("packageId");
                return GameUtils.sendPost(payURL, treeMap, count, "form");
            }

            @Override
            protected void onPostExecute(String result) {
                GameUtils.log("getcpid:", result);
                // A null or empty reply, a code other than 0 or an unreadable reply shows a toast
                // and stops. Only an order id reaches requestPay.
                if (result != null && result.length() > 0) {
                    String cpid = "";
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getInt("code") == 0) {
                            // A missing or non-integer orderID throws, which leaves cpid empty and
                            // leads to the error toast.
                            cpid = String.valueOf(obj.getInt("orderID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (cpid.isEmpty()) {
                        // The raw reply is appended to the error text so the toast shows what the
                        // server sent.
                        GameUtils.printToast(mContext, mContext.getResources().getString(R.string.get_cpid_error) + result);
                    } else {
                        requestPay(payInfo, cpid);
                    }
                } else {
                    GameUtils.printToast(mContext, mContext.getResources().getString(R.string.get_cpid_error) + result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * quickSDK接入
     */
    public void InitSDK() {
        String productCode = Gloable.appinfo.get("Product_Code");
        Log.e("Tag", "productCode:" + productCode);
        // The SDK calls this callback for the init result, each login result and each logout.
        QuickGameManager.getInstance().init(mActivity, productCode, new QuickGameManager.SDKCallback() {
            @Override
            public void onInitFinished(boolean initState) {
                Log.e("Tag", "init state:" + initState);
                if (initState) {
                    // Init success is reported as 16 with "init_success", failure as 17 with
                    // "init_faile".
                    mSDKWrapListener.onInitResult(16, "init_success");
                } else {
                    mSDKWrapListener.onInitResult(17, "init_faile");
                }
            }

            @Override
            public void onLoginFinished(QGUserData platformUser, QGUserHolder userHolder) {
                // State code 1 counts as success: the platform uid and token are kept, then
                // checked with the game server.
                if (userHolder.getStateCode() == 1) {
                    mUserId = platformUser.getUid();
                    platformUser.getdisplayUid();
                    mToken = platformUser.getToken();
                    platformUser.getOpenType();
                    platformUser.isGuest();
                    loginVerify();
                } else {
                    // Any other state waits one second on the calling thread and then posts login
                    // to the main looper, so the login is shown again after each failure, with no
                    // limit on repeats.
                    try {
                        Thread.sleep(1000);
                        // 调用登录方法
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                login();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Tells the game to switch account, hides the floating view and opens the login again,
            // so switchAccount's logout ends back at the login.
            @Override
            public void onLogout() {
                GameUtils.log("quick sdk logout callback");
                mSDKWrapListener.onSwitchAccount();
                QuickGameManager.getInstance().closeFloatView(mActivity);
                login();
            }

        });

        QuickGameManager.getInstance().setShowFloatDialog(true);
    }


    /**
     * Opens the SDK login on the stored activity; the result arrives in onLoginFinished.
     */
    public void login() {
        GameUtils.log("sdk login");
        QuickGameManager.getInstance().login(mActivity);
    }

    /**
     * 登陆验证
     */
    public void loginVerify() {
        // The lock covers only building the form and starting the thread; the request itself runs
        // after it is released.
        synchronized (this) {
            final TreeMap treeMap = new TreeMap();
            treeMap.put("token", mToken);
            treeMap.put("uid", mUserId);
            treeMap.put("device", GameUtils.getDeviceID(mContext));
            treeMap.put("auditState", Gloable.appinfo.get("auditState"));
            treeMap.put("packageId", Gloable.appinfo.get("packageId"));
            treeMap.put("subPkgId", Gloable.appinfo.get("subPkgId"));

            //登陆验证线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 拼接地址
                    String loginURL = Gloable.appinfo.get("loginUrl") + Gloable.appinfo.get("packageId");

                    /**
                     * 这里发送请求到自己的后台服务器
                     * 进行token验证
                     */
                    String mResponse = GameUtils.sendPost(loginURL, treeMap, 3, "json");  //登陆验证

                    // 请求无返回时延时重试
                    if (mResponse == null || mResponse.isEmpty()) {
                        // Trace of empty replies: tryTimes 0 and 1 retry after 500 ms, 2 after
                        // 1500 ms, and at 3 the counter resets and 19 is reported, so three
                        // retries come before failure.
                        if (tryTimes <= 1) {
                            connectDelay = 500;
                        } else if (tryTimes > 1 && tryTimes < 3) {
                            connectDelay = 1500;
                        } else {
                            tryTimes = 0;
                            mSDKWrapListener.onLoginResult(19, "");
                            return;
                        }
                        tryTimes++;
                        // The retry calls loginVerify again, which rebuilds the form from the
                        // current mToken and mUserId.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(connectDelay);
                                    loginVerify();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        try {
                            //解析返回
                            JSONObject obj = new JSONObject(mResponse);
                            int code = obj.getInt("code");
                            // Only code 0 counts as verified; a missing uid, token, loginTime or
                            // needDot throws and is reported as 19 by the catch.
                            if (code == 0) {
                                // 拼接参数
                                JSONObject loginPar = new JSONObject();
                                mGameUserId = obj.getString("uid");
                                mGameToken = obj.getString("token");
                                mLoginTime = obj.getLong("loginTime");
                                mNeedDot = obj.getInt("needDot");

                                // The test searches the raw reply text, so the optional field is
                                // read whenever its name appears anywhere in the reply.
                                if (mResponse.contains("needRealNameAuth")) {
                                    mNeedRealNameAuth = obj.getInt("needRealNameAuth");
                                    loginPar.put("needRealNameAuth", mNeedRealNameAuth);
                                }

                                if (mResponse.contains("idNo")) {
                                    mIdNo = obj.getString("idNo");
                                    loginPar.put("idNo", mIdNo);
                                }

                                // The game receives user_id, token and loginTime, plus
                                // needRealNameAuth and idNo when present.
                                loginPar.put("user_id", mGameUserId);
                                loginPar.put("token", mGameToken);
                                loginPar.put("loginTime", mLoginTime);

                                // The floating view is shown only after the server has accepted
                                // the login.
                                QuickGameManager.getInstance().showFloatView(mActivity);

                                // 调用游戏登录回调通知
                                mSDKWrapListener.onLoginResult(18, loginPar.toString());

                                // A successful verification, like the last failed retry, resets the retry counter.
                                tryTimes = 0;

                            } else {
                                // A non-zero code is reported as 19 at once, with no retry.
                                GameUtils.log("登陆验证失败," + mResponse);
                                mSDKWrapListener.onLoginResult(19, "");
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            mSDKWrapListener.onLoginResult(19, "");
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 切换账号，先注销，重新登陆
     */
    public void switchAccount() {
        // Logging out makes the SDK call onLogout, which notifies the game and reopens the login.
        QuickGameManager.getInstance().closeFloatView(mActivity);
        QuickGameManager.getInstance().logout(mActivity);
    }

	/*
     * 关闭用户中心
     */
    public void closeUserCenter() {

    }

    /**
     * 游戏退出，弹出退出窗
     */
    public void onExit() {
        // 退出
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        // Built on mContext from init; the OK button casts it to Activity, so it must be one.
        String title = mContext.getResources().getString(R.string.exit_title);
        String message = mContext.getResources().getString(R.string.exit_message);
        dialog.setTitle(title);
        // 设置Content来显示一个信息
        dialog.setMessage(message);
        // 设置一个PositiveButton
        dialog.setPositiveButton(mContext.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {

            // Finishes the activity, then System.exit(0) ends the whole process.
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ((Activity) mContext).finish();
                dialogInterface.dismiss();
                System.exit(0);
            }
        });
        // 设置一个NegativeButton
        dialog.setNegativeButton(mContext.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

            // Cancel does nothing more; the dialog closes itself on any button.
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });

        AlertDialog alertDialog = dialog.create();
        // 去除蒙版
        alertDialog.getWindow().setDimAmount(0);
        // Touching outside does not close the dialog; only its buttons do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 解析游戏角色信息
     *
     * @param roleJSON 角色json字符串
     */
    public void roleInfo(final String roleJSON) {
        // Null or empty input returns at once, without parsing.
        if (roleJSON == null || roleJSON.isEmpty()) {
            return;
        }

        // 初始化数据
        int state;
        int serverId;
        int sex;
        int level;
        int vip;
        String serverName;
        String roleId;
        String roleName;

        try {
            JSONObject obj = new JSONObject(roleJSON);

            // 赋值数据
            state = obj.getInt("state");
            serverId = obj.getInt("server_id");
            sex = obj.getInt("role_sex");
            level = obj.getInt("role_level");
            vip = obj.getInt("role_vip");

            serverName = obj.getString("server_name");
            roleId = obj.getString("role_id");
            roleName = obj.getString("role_name");
        } catch (JSONException e) {
            // A missing key or bad JSON is logged and the method returns normally.
            GameUtils.log("roleInfo JSONException" + e);
            e.printStackTrace();
        }
    }

    /**
     * 游戏关键节点逻辑
     *
     * @param event json字符串 事件详细信息
     */
    public void analysisLogEvent(final String event) {
        // Null or empty input is ignored, as in roleInfo.
        if (event == null || event.isEmpty()) {
            return;
        }

        // 初始化事件类型
        int evenType = 0;
        try {
            JSONObject obj = new JSONObject(event);

            // 赋值事件类型
            evenType = obj.getInt("evenType");
            int serverId = obj.getInt("server_id");
            int vip = obj.getInt("role_vip");
            String serverName = obj.getString("server_name");
            // role_level is read as a string here, while pay reads it as an int.
            String roleLevel = obj.getString("role_level");
            String roleId = obj.getString("role_id");
            String roleName = obj.getString("role_name");
            String createTime = obj.getString("createTime");


            // The role object is built for every event, but only types 2, 6 and 7 send it to the
            // SDK.
            QGRoleInfo qgRoleInfo = new QGRoleInfo();
            qgRoleInfo.setRoleId(roleId);
            qgRoleInfo.setRoleName(roleName);
            qgRoleInfo.setRoleLevel(roleLevel);
            qgRoleInfo.setServerId(String.valueOf(serverId));
            qgRoleInfo.setServerName(serverName);

            Log.e("Tag", "roleId:" + roleId + " roleName:" + roleName + " roleLevel:" + roleLevel + " serverId:" + serverId + " serverName:" + serverName);

            // Types not listed, and the listed types 1, 4, 10 and 13, make no SDK call.
            switch (evenType) {
                case 1://创建角色
                case 10://选择服务器
                case 13://俱乐部升级
                    break;
                case 2://进入游戏:提交角色信息
                    // submitRoleInfo gets the SDK platform uid, not the game server uid.
                    QuickGameManager.getInstance().submitRoleInfo(mUserId, qgRoleInfo);
                    QuickGameManager.getInstance().updateRoleInfo(false, qgRoleInfo);
                    break;
                case 4://钻石变化
                    if (event.contains("diamond_change")) {
                        int diamond_change = obj.getInt("diamond_change");
                    }
                    break;
                case 6: //玩家升级
                    QuickGameManager.getInstance().submitRoleInfo(mUserId, qgRoleInfo);
                    // Only level-up (6) passes true as the first argument to updateRoleInfo;
                    // entering the game (2) and power changes (7) pass false.
                    QuickGameManager.getInstance().updateRoleInfo(true, qgRoleInfo);
                    break;
                case 7: // 战斗力变化
                    QuickGameManager.getInstance().submitRoleInfo(mUserId, qgRoleInfo);
                    QuickGameManager.getInstance().updateRoleInfo(false, qgRoleInfo);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付
     *
     * @param mPayInfo 支付信息
     * @param cpid     cpid
     */
    private void requestPay(PayInfo mPayInfo, String cpid) {
        // 商品id
        int productId = Integer.valueOf(mPayInfo.getProductId());
        int amount = mPayInfo.getAmount(); //充值金额
        int moduleType = mPayInfo.getModuleType(); //充值档位类型
        // For module types from 5000001 to 6000000 the amount picks the product id, e.g. amount
        // 499 gives 102; amounts not listed keep the id parsed from productId.
        if (moduleType >= 5000001 && moduleType <= 6000000) {
            switch (amount) {
                case 99:
                    productId = 101;
                    break;
                case 199:
                    productId = 1103;
                    break;
                case 299:
                    productId = 1104;
                    break;
                case 499:
                    productId = 102;
                    break;
                case 999:
                    productId = 103;
                    break;
                case 1999:
                    productId = 104;
                    break;
                case 2999:
                    productId = 1007;
                    break;
                case 4999:
                    productId = 105;
                    break;
                case 6999:
                    productId = 1105;
                    break;
                case 9999:
                    productId = 106;
                    break;
            }
        }
        String goodsID = null;
        try {
            // The product id, as a string, is the key into Gloable.orders; a missing key throws,
            // is logged, and goodsID stays null.
            goodsID = Gloable.orders.getString(String.valueOf(productId));
        } catch (Exception e) {
            GameUtils.log("获取商品id异常:" + e);
        }

        // Without a goods id the payment stops here, with only a log line and no toast.
        if (goodsID == null) {
            GameUtils.log("商品id不能为空！");
            return;
        }
        //封装QGOrderInfo
        QGOrderInfo orderInfo = new QGOrderInfo();
        String callbackUrl = Gloable.appinfo.get("callbackUrl");
        try {
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            // Divides by 100 and keeps two decimals with a dot whatever the device's locale, e.g.
            // 499 becomes "4.99" and then 4.99f.
            Float amount_float = Float.valueOf(df.format((float) amount / 100));
            Log.e("tag", "amount_float:" + amount_float);
            orderInfo.setAmount(amount_float);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        orderInfo.setOrderSubject(mPayInfo.getProductName());
        // The same cpid is sent both as the order id and as the pass-through extras.
        orderInfo.setProductOrderId(cpid);
        orderInfo.setExtrasParams(cpid);
        orderInfo.setGoodsId(goodsID);
        orderInfo.setCallbackURL(callbackUrl);

        Log.e("Tag", " pay orderInfo:" + orderInfo.toString());

        //封装QGRoleInfo
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(mPayInfo.getRoleId());//设置游戏角色ID
        roleInfo.setRoleName(mPayInfo.getRoleName());//设置游戏角色名
        roleInfo.setRoleLevel(String.valueOf(mPayInfo.getRoleLevel()));//设置游戏角色等级
        roleInfo.setServerName(mPayInfo.getServerName());//设置游戏服务器名
        roleInfo.setVipLevel(String.valueOf(mPayInfo.getRoleLevel()));//设置游戏角色VIP等级

        Log.e("Tag", " pay roleInfo:" + roleInfo.toString() + "   mUserId:::" + mUserId);
        // The role is submitted to the SDK before the pay call that uses it.
        QuickGameManager.getInstance().submitRoleInfo(mUserId, roleInfo);

        //调起充值
        QuickGameManager.getInstance().pay(mActivity, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
            @Override
            public void onPaySuccess(String orderNo, String sdkOrderNo, String extras) {
                Log.e("Tag", "PaySuccess 订单号:" + orderNo + "SDK订单号:" + sdkOrderNo + " 透传参数:" + extras);
            }

            @Override
            public void onPayFailed(String orderNo, String sdkOrderNo, String msg) {
                Log.e("Tag", "PayFailed 订单号:" + orderNo + "SDK订单号:" + sdkOrderNo + " 错误信息:" + msg);
            }

            @Override
            public void onPayCancel(String orderNo, String sdkOrderNo, String msg) {
                Log.e("Tag", "PayCancel 订单号:" + orderNo + "SDK订单号:" + sdkOrderNo + " 错误信息:" + msg);
            }
        });
    }

    /**
     * Counts consecutive empty login replies; a verified login or the final failed retry sets it
     * back to 0.
     */
    int tryTimes = 0;
    /**
     * Set just before each retry thread starts, which then sleeps this many milliseconds.
     */
    int connectDelay = 0;

}
