/*
 * Runs an in-app purchase flow against a wallet server and a payment SDK, and reports each outcome
 * to one static listener. show posts a signed balance check, and the reply's ErrorCode either ends
 * the flow with a dialog, starts pay at once, or asks the user first. pay fills in and MACs a
 * ZPPtInfo and hands it to ZmpService.py. The SDK's completion or SMS callback then queries a
 * status endpoint, repeating that query once when the reply's ErrorCode is -1, and may send a
 * tracking event. A billing code of 1 in a status reply calls show again, so the two methods can
 * alternate. Most results reach m_listener through showMessageDialog when the dialog's cancel
 * listener fires, but some cancellations are reported straight to the listener.
 */
package vn.com.quadeno.so6wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageConfirmDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_CancelListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.RequestSigner;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.devicetrackingsdk.AppUserDataCallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import vn.zg.py.zmpsdk.ZmpService;
import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.entity.ZPPtResult;
import vn.zg.py.zmpsdk.entity.google.DPayload;
import vn.zg.py.zmpsdk.listener.ZPPtListener;
import vn.zg.py.zmpsdk.utils.HMACUtil;

public class SO6Wallet {
    /**
     * KEY_EXIST and KEY_NOT_EXIST are matched against a status reply's ErrorCode. ORDER_SUCCESS,
     * ZALO_FORM_SHOW and POPUP_SHOW are matched against the balance reply's ErrorCode and a status
     * reply's ErrorCodeBilling. KEY_EXIST and POPUP_SHOW share the value 1 without clashing,
     * because no single switch tests both.
     */
    public static final int KEY_EXIST = 1;
    public static final int ORDER_SUCCESS = 3;
    public static final int ZALO_FORM_SHOW = 2;
    /**
     * A first -1 in a status reply triggers exactly one repeat of the same query; a second -1 ends
     * the flow.
     */
    public static final int KEY_NOT_EXIST = -1;
    public static final int POPUP_SHOW = 1;

    // Variable String for Callback
    private static String SUCCESS = "SUCCESS";
    private static String FAILURE = "FAILURE";
    private static String PROCESSING = "PROCESSING";
    private static String CANCEL = "CANCEL";

    /**
     * Shared by every flow in this class and null until initialize runs. Each outcome, including
     * cancellations, is delivered by calling it directly, so initialize must come before pay or
     * show.
     */
    public static SO6WalletListener m_listener = null;
    /**
     * While this stays empty, show sends the session value stored under GAID as advertising_id.
     */
    private static String AdId = "";

    /* stores the listener that receives the wallet results */
    public static void initialize(SO6WalletListener listener, boolean devEnv){
        m_listener = listener;
    }

    /**
     * Starts one SDK payment for an order the balance check has already issued. appTxId is the
     * wallet transaction ID, used both as the SDK's appTransID and as the key of the status query.
     * appTransID is the game's own ID, carried only so a later show call can check the balance
     * again. key is used both to hash accountID and to compute the payment MAC.
     */
    public static void pay(Activity owner, long amount, String description, String appTxId, String itemID, String _displayname, String ggPubkey, String type, String embedData, String userID, String gameID, String serverID, String appTransID, String addInfo, String key, long ZaloAppID)
    {
        try
        {
            ZPPtInfo paymentInfo = new ZPPtInfo();

            // With an empty or null userID, accountID is left unset rather than hashed.
            if(!TextUtils.isEmpty(userID))
            {
                // accountID is the hex HMAC-MD5 of userID under key, so the same user and key
                // always give the same value.
                paymentInfo.accountID = HMACUtil.HMacHexStringEncode("HmacMD5",key,userID);
            }
            paymentInfo.appTime = System.currentTimeMillis();
            paymentInfo.appTransID  =   appTxId;
            paymentInfo.appID       =   Constants.PAYMENT_APP_ID(owner);
            paymentInfo.amount      =   amount;
            paymentInfo.description =   description;
            paymentInfo.embedData   =   embedData;
            paymentInfo.skuID       =   itemID;
            paymentInfo.appUser  =  userID;
            paymentInfo.displayName =   _displayname;
            // The MAC is computed from paymentInfo after all other fields are assigned, so any
            // field it reads must be set above this line or the MAC will not cover its final
            // value.
            paymentInfo.mac     =   Utilities.generateHMAC(paymentInfo, 1,key);

            System.out.println("SDK_Payment_Information - Payment version " + "1.4.0-IABOnly-K");

            // The listener below handles the SDK's completion, SMS and cancel callbacks.
            // Exceptions thrown while building the info or launching the SDK land in the outer
            // catch.
            ZmpService.py(owner, paymentInfo, new ZPPtListener() {
                @Override
                public void onComplete(ZPPtResult pPaymentResult) {
                    Log.d(Constants.VNG_LOGTAG, "IAP Complete");

                    // A new loading dialog is created for each callback. Every branch of the
                    // status handling below, including the repeat query's handlers, dismisses it
                    // before reporting a result.
                    final LoadingDialog loading = new LoadingDialog(owner, false, false) ;
                    loading.show();

                    // params is final and is reused unchanged by the repeat query, so both
                    // requests carry the same UserID, TransactionID and Sig.
                    final RequestParams params = new RequestParams();

                    params.put("UserID", userID);
                    params.put("TransactionID",  appTxId);
                    // The signature covers userID and then appTxId, in that order.
                    params.put("Sig", RequestSigner.sign(new String[]{userID, appTxId}));

                    try {
                        // Blocks this callback's thread for 1500 ms before the first status query,
                        // with the loading dialog already showing; the SMS path sends its query at
                        // once.
                        Thread.sleep(1500);
                    }catch (InterruptedException ie){
                        // Restores the interrupt flag and lets the query go out without waiting
                        // the full delay.
                        Thread.currentThread().interrupt();
                    }

                    M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE(owner.getApplicationContext()), params, new M6_HTTPListener() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            loading.dismiss();
                            // A network or HTTP failure of the status query is reported as
                            // FAILURE, with the exception's message as the dialog text.
                            showMessageDialog(owner, e.getMessage(), false, false, FAILURE);
                        }

                        @SuppressLint("StringFormatMatches")
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            // Decoded with the platform default charset, which is UTF-8 on
                            // Android.
                            String strResponse = new String(response);
                            int errorCode;
                            String content;
                            int ErrorCodeBilling;
                            JSONObject localJsonResponse;

                            try {
                                 localJsonResponse = new JSONObject(strResponse);

                                // ErrorCode and ErrorCodeBilling arrive as strings and are parsed.
                                // A missing key or a non-numeric value throws into the catch below
                                // and ends as FAILURE. Unlike the SMS path, ErrorCodeBilling is
                                // read even when ErrorCode is -1, so a -1 reply without that field
                                // never reaches the repeat query.
                                errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                content = localJsonResponse.getString("Content");
                                ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));

                                switch (errorCode) {
                                    case KEY_NOT_EXIST:
                                        // order still processing, ask the server once more
                                        M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE(owner.getApplicationContext()), params, new M6_HTTPListener() {
                                            // Handles the repeat reply with the same parsing as
                                            // the first. Here a second -1 is not queried again but
                                            // ends the flow.
                                            @SuppressLint("StringFormatMatches")
                                            @Override
                                            public void onSuccess(int statusCode, Header[] header, byte[] response) {
                                                int errorCode;
                                                String content;
                                                int ErrorCodeBilling;
                                                JSONObject localJsonResponse;

                                                String strResponse = new String(response);

                                                try {
                                                    localJsonResponse = new JSONObject(strResponse);

                                                    errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                                    content = localJsonResponse.getString("Content");
                                                    ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));

                                                    switch (errorCode) {
                                                        // A second -1 is reported as PROCESSING, so the
                                                        // listener hears onWalletProcessing instead of a
                                                        // final result.
                                                        case KEY_NOT_EXIST:
                                                            loading.dismiss();
                                                            showMessageDialog(owner, content, false, false, PROCESSING);
                                                            break;
                                                        case KEY_EXIST:
                                                            loading.dismiss();
                                                            // Same billing decision as in the first reply's
                                                            // KEY_EXIST branch.
                                                            if (ErrorCodeBilling == ORDER_SUCCESS) {
                                                                showMessageDialog(owner, content, false, false, SUCCESS);
                                                            } else if (ErrorCodeBilling == POPUP_SHOW) {
                                                                SO6Wallet.show(owner, userID, serverID, Long.toString(amount), itemID, _displayname, appTransID, addInfo);
                                                            } else {
                                                                showMessageDialog(owner, content, false, false, FAILURE);
                                                            }
                                                            break;
                                                        default:
                                                            // Any other ErrorCode on the repeat reply ends as
                                                            // FAILURE, with the server's Content as the text.
                                                            loading.dismiss();
                                                            showMessageDialog(owner, content, false, false, FAILURE);
                                                            break;
                                                    }
                                                } catch (Exception e) {
                                                    loading.dismiss();
                                                    showMessageDialog(owner, e.getMessage(), false, false, FAILURE);
                                                    System.out.println();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                                loading.dismiss();
                                                showMessageDialog(owner, e.getMessage(), false, false, FAILURE);
                                            }
                                        });
                                        break;

                                    case KEY_EXIST:
                                        loading.dismiss();
                                        // Billing code 3 finishes as SUCCESS. Billing code 1 sends
                                        // the flow back to show, which checks the balance again
                                        // with the game's appTransID and may start a new payment.
                                        // Any other billing code is FAILURE: for example,
                                        // ErrorCode 1 with ErrorCodeBilling 2 shows Content and
                                        // reports FAILURE.
                                        if (ErrorCodeBilling == ORDER_SUCCESS) {
                                            showMessageDialog(owner, content, false, false, SUCCESS);
                                        } else if (ErrorCodeBilling == POPUP_SHOW) {
                                            // amount goes back as its decimal text, so 20000
                                            // becomes "20000", the same form in which show
                                            // received chargeAmount.
                                            SO6Wallet.show(owner, userID, serverID, Long.toString(amount), itemID, _displayname, appTransID, addInfo);
                                        } else {
                                            showMessageDialog(owner, content, false, false, FAILURE);
                                        }
                                        break;

                                    default:
                                        loading.dismiss();
                                        // An unknown ErrorCode shows a formatted resource string
                                        // that receives appTxId and the numeric code, not the
                                        // server's Content.
                                        showMessageDialog(owner, owner.getResources().getString(R.string.mto_txtmsg_p_processing_handle2, appTxId, errorCode), false, false, FAILURE);
                                        break;
                                }
                            } catch (Exception e) {
                                loading.dismiss();
                                showMessageDialog(owner, e.getMessage(), false, false, FAILURE);
                            }
                        }
                    });

                    // This tracking runs whatever the status query above returns. trackedAmount
                    // starts empty so the fallback always has something to send. If parsing the
                    // developer payload throws, the fallback sends amount "" with "VND". If the
                    // first send itself throws, the parsed amount is sent again with "VND".
                    String trackedAmount = "" ;

                    try {
                        DPayload payloadParser = new DPayload();
                        // The tracked amount and currency come from the developer payload of the
                        // purchase the SDK returned, not from the amount passed to pay.
                        DPayload payload = payloadParser.fromJsonString(pPaymentResult.purchase.getDeveloperPayload());
                        String currency = payload.currency ;
                        // The payload amount is turned into decimal text, so 50000 becomes
                        // "50000".
                        trackedAmount = Long.toString(payload.amount) ;

                        // An empty or null currency in the payload falls back to VND on this first
                        // send as well.
                        LogIUtils.SendAFLogTracking(owner, trackedAmount, pPaymentResult.ClID, itemID, TextUtils.isEmpty(currency) ? "VND" : currency);
                        System.out.println("Appflyer tracking payment in the first time");
                    }catch (Exception e) {
                        System.out.println("Error Tracking: " + e.getMessage());
                        System.out.println("Starting write log in the second time");
                        LogIUtils.SendAFLogTracking(owner,trackedAmount, pPaymentResult.ClID, itemID, "VND");
                        System.out.println("Ending of write log in the second time");
                    }
                }
                // SMS payments are checked at once, without the delay used on the completion path.
                // Otherwise the status flow mirrors onComplete except where noted below.
                @Override
                public void onSMSCallBack(String appTranxID) {

                    Log.d(Constants.VNG_LOG, "SMS Callback");

                    final LoadingDialog loading = new LoadingDialog(owner, false, false) ;
                    loading.show();

                    // appTranxID is only printed; the status query below still keys on appTxId
                    // from pay.
                    System.out.println("appTranxID: " + appTranxID);

                    final RequestParams params = new RequestParams();

                    params.put("UserID", userID);
                    params.put("TransactionID", appTxId);
                    params.put("Sig", RequestSigner.sign(new String[]{userID, appTxId}));

                    M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE(owner.getApplicationContext()), params, new M6_HTTPListener() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            loading.dismiss();
                            showMessageDialog(owner, e.getMessage(), false, false, FAILURE);
                        }

                        @SuppressLint("StringFormatMatches")
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            String strResponse = new String(response);
                            int errorCode;
                            String content;
                            // Stays 0 when ErrorCode is -1, because the field is then not read,
                            // and the -1 branch never looks at it.
                            int ErrorCodeBilling = 0;
                            JSONObject localJsonResponse;

                            try {
                                localJsonResponse = new JSONObject(strResponse);
                                errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                content = localJsonResponse.getString("Content");
                                // Reading ErrorCodeBilling only for codes other than -1 lets a -1
                                // reply without that field still reach the repeat query.
                                if (errorCode != KEY_NOT_EXIST)
                                    ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));

                                switch (errorCode) {
                                    case KEY_NOT_EXIST:
                                        // order still processing, ask the server once more
                                        M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE(owner.getApplicationContext()), params, new M6_HTTPListener() {
                                            // Repeat reply for the SMS path. Unlike the repeat in
                                            // onComplete, a second -1 here is reported as FAILURE,
                                            // not PROCESSING.
                                            @SuppressLint("StringFormatMatches")
                                            @Override
                                            public void onSuccess(int statusCode, Header[] header, byte[] response) {
                                                int errorCode;
                                                String content;
                                                int ErrorCodeBilling = 0;
                                                JSONObject localJsonResponse;

                                                String strResponse = new String(response);

                                                try {
                                                    localJsonResponse = new JSONObject(strResponse);

                                                    errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                                    content = localJsonResponse.getString("Content");
                                                    if (errorCode != KEY_NOT_EXIST)
                                                        ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));

                                                    switch (errorCode) {
                                                        case KEY_NOT_EXIST:
                                                            loading.dismiss();
                                                            showMessageDialog(owner, content, false, false, FAILURE);
                                                            break;
                                                        case KEY_EXIST:
                                                            loading.dismiss();
                                                            if (ErrorCodeBilling == ORDER_SUCCESS) {
                                                                showMessageDialog(owner, content, false, false, SUCCESS);
                                                            } else if (ErrorCodeBilling == POPUP_SHOW) {
                                                                SO6Wallet.show(owner, userID, serverID, Long.toString(amount), itemID, _displayname, appTransID, addInfo);
                                                            } else {
                                                                showMessageDialog(owner, content, false, false, FAILURE);
                                                            }
                                                            break;
                                                        default:
                                                            loading.dismiss();
                                                            showMessageDialog(owner, content, false, false, FAILURE);
                                                            break;
                                                    }

                                                    // Tracking runs after the result dialog has been
                                                    // chosen and sits in its own try, so a missing field
                                                    // here is only logged and cannot change the outcome.
                                                    try {
                                                        String Amount = localJsonResponse.getString("Amount");
                                                        String ItemID = localJsonResponse.getString("ItemID");
                                                        String Channel = localJsonResponse.getString("Channel");
                                                        String Currency = localJsonResponse.getString("Currency");

                                                        // An event is sent only when all four fields are
                                                        // present and non-empty. getString throws on a
                                                        // missing key, which lands in the catch below and
                                                        // sends nothing.
                                                        if (!TextUtils.isEmpty(Amount) && !TextUtils.isEmpty(ItemID) && !TextUtils.isEmpty(Channel) && !TextUtils.isEmpty(Currency)) {
                                                            LogIUtils.SendAFLogTracking(owner, Amount, Channel, ItemID, Currency);
                                                        }
                                                        System.out.println("Appflyer tracking payment in the first time");
                                                    } catch (Exception e) {
                                                        System.out.println("Error in send AF log tracking SMS" + e.getMessage());
                                                    }
                                                } catch (Exception e) {
                                                    loading.dismiss();
                                                    showMessageDialog(owner, e.getMessage(), false, false, FAILURE);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                                loading.dismiss();
                                                showMessageDialog(owner, e.getMessage(), false, false, FAILURE);
                                            }
                                        });
                                        break;

                                    case KEY_EXIST:
                                        loading.dismiss();
                                        if (ErrorCodeBilling == ORDER_SUCCESS) {
                                            showMessageDialog(owner, content, false, false, SUCCESS);
                                        } else if (ErrorCodeBilling == POPUP_SHOW) {
                                            SO6Wallet.show(owner, userID, serverID, Long.toString(amount), itemID, _displayname, appTransID, addInfo);
                                        } else {
                                            showMessageDialog(owner, content, false, false, FAILURE);
                                        }
                                        break;

                                    default:
                                        loading.dismiss();
                                        showMessageDialog(owner, owner.getResources().getString(R.string.mto_txtmsg_p_processing_handle2, appTxId, errorCode), false, false, FAILURE);
                                        break;
                                }

                                // Runs for every ErrorCode of the first reply, including -1. When
                                // the repeat reply also carries all four fields, its own block
                                // sends a second event.
                                try {
                                    String Amount = localJsonResponse.getString("Amount");
                                    String ItemID = localJsonResponse.getString("ItemID");
                                    String Channel = localJsonResponse.getString("Channel");
                                    String Currency = localJsonResponse.getString("Currency");

                                    if (!TextUtils.isEmpty(Amount) && !TextUtils.isEmpty(ItemID) && !TextUtils.isEmpty(Channel) && !TextUtils.isEmpty(Currency)) {
                                        LogIUtils.SendAFLogTracking(owner, Amount, Channel, ItemID, Currency);
                                    }
                                    System.out.println("Appflyer tracking payment in the first time");
                                } catch (Exception e) {
                                    System.out.println("Error in send AF log tracking SMS" + e.getMessage());
                                }
                            } catch (Exception e) {
                                // Parse failures before or inside the switch end as FAILURE; the
                                // tracking block's own catch keeps its errors out of here.
                                loading.dismiss();
                                showMessageDialog(owner, e.getMessage(), false, false, FAILURE);
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                        // A cancel inside the SDK UI is reported straight to the listener, with no
                        // dialog.
                        m_listener.onWalletCancelled();
                }
            });
        }
        catch (Exception e)
        {
            // String.valueOf turns a null exception message into the text null, so Log.e always
            // receives a string.
            Log.e(Constants.VNG_LOGTAG, String.valueOf(e.getMessage()));
            // Any exception from building or launching the payment is reported as a cancellation,
            // not as a failure.
            m_listener.onWalletCancelled();
        }
    }

    /**
     * Asks the wallet server whether the order can be paid, then routes on its reply. It is the
     * entry point of a purchase and is entered again from pay's status handling on billing code 1.
     * In the ZALO_FORM_SHOW branch chargeAmount is parsed with Integer.parseInt, so a value above
     * int range, such as "3000000000", throws there and ends as FAILURE.
     */
    public static void show(Activity owner, String userID, String serverID, String chargeAmount, String itemID, String _displayname, String appTransID, String addInfo){
        Log.d(Constants.VNG_DEBUG_PAYMENT,"Starting balance checking....");

        String gameversion = "";
        String gameID = Constants.GAMEID(owner);
        // A non-numeric ZALO_APP_ID throws NumberFormatException out of show before the loading
        // dialog appears or any request is sent.
        long ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(owner));
        // key signs this balance request, while hMac is handed to pay as its key for the accountID
        // hash and the payment MAC.
        String key = Constants.SECRETKEY_PAYMENT(owner);
        final String hMac = Constants.PRIVATE_KEY_1(owner);

        try {
            LogIUtils.GGAID(owner);
            gameversion = FileUtils.get(owner, Constants.GAME_VERSION);
        }catch(Exception e){
            // When reading the game version fails, a message dialog that reports no outcome is
            // shown and the request still goes out, with an empty sdk_version.
            showMessageDialog(owner, e.getMessage(), false, false, null);
        }

        // Dismissed first in both HTTP callbacks, before any result dialog or payment UI opens.
        final LoadingDialog loading = new LoadingDialog(owner, false, false) ;
        loading.show();

        RequestParams params = new RequestParams();
        params.put("UserID", userID);
        params.put("ItemID", itemID);
        params.put("ServerID", serverID);
        params.put("GameID", gameID);
        params.put("Amount", chargeAmount);
        params.put("appTransID", appTransID);
        params.put("addInfo",addInfo);
        params.put("advertising_id",AdId.equals("") ? FileUtils.getSes(owner,"GAID"):AdId);

        Log.d("AndroidSD_TestPayment",
                "UserID : " + userID + ",AppTransID : " + appTransID + ",ItemID :" + itemID
                + ",ServerID" + serverID +",GameID" + gameID +",ChargeAmount :" + chargeAmount);
        // The signature covers these seven values in this order, ending with the secret key. The
        // key itself is not sent as a parameter, and os_name and sdk_version, added afterwards,
        // are outside the signature.
        params.put("Sig", RequestSigner.sign(new String[]{userID, appTransID, itemID, serverID, gameID, chargeAmount, key}));

        params.put("os_name", Constants.OS_NAME);
        // Empty when reading the game version failed above.
        params.put("sdk_version", gameversion);

        M6_HTTPModel.doPost(Constants.WALLET_BALANCE(owner.getApplicationContext()), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                loading.dismiss();

                String strResponse = new String(bytes);
                int errorCode;
                String content;
                String wTransID;
                String Embedded_data;
                JSONObject localJsonResponse;

                try {
                    localJsonResponse = new JSONObject(strResponse);
                    Log.d(Constants.VNG_DEBUG_PAYMENT, "onSuccess: " + localJsonResponse);
                    errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                    content = localJsonResponse.getString("Content");
                    // wTransID and Embedded_data are read for every ErrorCode, so a reply missing
                    // either one throws into the catch and ends as FAILURE, even when ErrorCode is
                    // 3.
                    wTransID = localJsonResponse.getString("wTransID");
                    Embedded_data = localJsonResponse.getString("Embedded_data");

                    // The stored key is passed to pay as its ggPubkey argument.
                    String payload = LogIUtils.retrieveKey(owner, "googleWallerPubKey");

                    System.out.println(ZaloSDK.Instance.getVersion());
                    // User data is submitted for every parsed reply, before the switch, and the
                    // empty callback ignores its result.
                    ZaloSDK.Instance.submitAppUserData(userID, FileUtils.getSes(owner, Constants.NEWEST_LOGIN_CHANNEL), "", "", new AppUserDataCallback() {
                        @Override
                        public void onResult(int returnCode, String returnMessage) {

                        }
                    });


                    // For example, ErrorCode 2 starts pay at once, 1 asks the user first, and 3
                    // finishes as SUCCESS. Any other value, such as 0, shows Content and reports
                    // CANCEL.
                    switch (errorCode) {
                        case ORDER_SUCCESS: //Giao dịch thành công
                            showMessageDialog(owner, content, false, false, SUCCESS);
                            break;

                        case ZALO_FORM_SHOW:

                            // wTransID becomes pay's appTxId, so the status queries after payment
                            // use the transaction ID this reply issued, and hMac becomes the key
                            // that signs the payment.
                            pay(owner, Integer.parseInt(chargeAmount), "MuaVatPham", wTransID, itemID, _displayname, payload, "inapp", Embedded_data, userID, gameID, serverID, appTransID, addInfo, hMac, ZaloAppID);
                            break;

                        case POPUP_SHOW:
                            final MessageConfirmDialog dialog = new MessageConfirmDialog(owner, false, false);
                            dialog.setText(content);
                            View.OnClickListener napTien = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Accepting starts the payment before the confirm dialog is
                                    // dismissed.
                                    pay(owner, Integer.parseInt(chargeAmount), "MuaVatPham", wTransID, itemID, _displayname, payload, "inapp", Embedded_data, userID, gameID, serverID, appTransID, addInfo, hMac, ZaloAppID);
                                    dialog.dismiss();
                                }
                            };

                            View.OnClickListener huyNapTien =new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Declining reports a cancellation directly, with no message
                                    // dialog.
                                    m_listener.onWalletCancelled();
                                    dialog.dismiss();
                                }
                            };

                            dialog.clickListener(huyNapTien, napTien);
                            dialog.show();

                            break;

                        default:
                            showMessageDialog(owner, content, false, false, CANCEL);
                            break;
                    }
                } catch (Exception e) {
                    showMessageDialog(owner, e.getMessage(), false, false, FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                Log.d(Constants.VNG_DEBUG_PAYMENT,"onFailure: ");
                loading.dismiss();
                // A failed balance request is reported as CANCEL, not FAILURE, using a formatted
                // resource that receives the game's appTransID.
                showMessageDialog(owner, owner.getResources().getString(R.string.mto_txtmsg_p_failure_handle, appTransID), false, false, CANCEL);

            }
        });
    }

    /**
     * Shows content in a message dialog and defers the result: the listener is called only when
     * the dialog's cancel listener fires. isBack and isOutSide go straight to MessageDialog, and
     * every caller here passes false for both.
     */
    private static void showMessageDialog(final Activity activity, String content, boolean isBack, boolean isOutSide, String type) {
        final MessageDialog dialog = new MessageDialog(activity, isBack, isOutSide, new M6_CancelListener() {
            @Override
            public void onCancel() {
                // type is compared by reference, so it matches only the same static String
                // objects. A null type, as passed when reading the game version fails, matches
                // none of them and no listener method runs.
                if (type == SUCCESS) {
                    m_listener.onWalletSuccess();
                } else if (type == PROCESSING) {
                    m_listener.onWalletProcessing();
                } else if (type == FAILURE) {
                    m_listener.onWalletFailure();
                } else if (type == CANCEL) {
                    m_listener.onWalletCancelled();
                }
            }
        });

        dialog.setText(content);
        dialog.show();
    }
}
