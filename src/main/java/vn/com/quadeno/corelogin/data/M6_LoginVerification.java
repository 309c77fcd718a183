/*
 * Exchanges a locally cached login record for a game session. Each static method reads the JSON
 * stored under one channel key (GU_VN, ZL_VN, ZM_VN, FB_VN or GG_VN), then posts its ids with a
 * seconds timestamp and a sig built by AI.jdwp to a channel-specific URL from Constants. It
 * reports back through that channel's listener. On returnCode 1 the returned userID and sessionID
 * are saved with M6_LoginConstants.storeChannelLogin, and the extInfo block is copied into the
 * BYPASS and EXT_INFO stores before the listener hears of success. Any other code, an unparsable
 * reply or a transport failure goes to the error callback with the server code, -3 or -400; in the
 * four non-guest methods the first two cases also clear that channel's cached record.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IFGGLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.AI;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.utils.FileUtils;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.core.log.Log;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Constants so GAMEID, ZALO_APP_ID, the URL_ helpers and VNG_LOGTAG can be called
 * unqualified; the class has no fields, so all persistence goes through FileUtils and
 * M6_LoginConstants.
 */
public class M6_LoginVerification extends Constants {

    //VALIDATE GAME SESSION
    public static void VerifyGuestLogin(final Activity ctx, final IGuestLoginListener listner) {
        String gameID = GAMEID(ctx);
        String zaloApp = ZALO_APP_ID(ctx);
        String userID_Guest = "";
        // If reading or parsing GU_VN throws, or UserID is missing, the exception is swallowed and
        // userID stays empty, so the request is still sent with userID "" and the server's
        // returnCode decides the outcome.
        try {
            String guestdata = FileUtils.get(ctx, "GU_VN");
            JSONObject localJson = new JSONObject(guestdata);
            userID_Guest = localJson.getString("UserID");
        } catch (Exception e) {
        }
        RequestParams params = new RequestParams();
        params.add("userID", userID_Guest);
        // Unix time in whole seconds as a decimal string, e.g. 1234567 ms becomes "1234"; the same
        // string is both sent and fed into sig.
        String timestamp = "" + System.currentTimeMillis() / 1000;
        params.add("timestamp", timestamp);
        // sig covers gameID, userID, appID and timestamp in this order, the same values also sent
        // as separate params, so changing a param without its matching entry here makes the sig
        // disagree with what is sent.
        params.add("sig", AI.jdwp(new String[]{
                gameID, userID_Guest, zaloApp, timestamp
        }));
        params.add("gameID", gameID);
        params.add("appID", zaloApp);
        // ver is AI.prt applied to a fixed string, sent the same way by all five methods.
        params.add("ver", AI.prt("1.2.3"));
        M6_HTTPModel.doPost(URL_GAMESESSIONFORGUEST(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    // returnCode and message are both read before branching, so a body missing
                    // either key fails as a JSONException and is reported as -3 rather than with
                    // the server's code.
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        // map is read as a boolean and turned into "true" or "false"; a missing or
                        // non-boolean map throws and sends the whole reply to the -3 path before
                        // anything is stored.
                        String _protected = String.valueOf(jdata.getBoolean("map"));
                        // Guest logins store empty strings for the oauth code and social id; this
                        // runs before extInfo handling, so the session is saved even if extInfo is
                        // bad.
                        M6_LoginConstants.storeChannelLogin(ctx,_userID,_sessionID, "", "GU_VN","");
                        try {

                            // getJSONObject throws when extInfo is missing or not an object,
                            // landing in the catch below, which blanks EXT_INFO.
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            // An empty extInfo object blanks EXT_INFO but leaves BYPASS as it was.
                            if(extInfo.length()!=0){
                                // A non-empty extInfo without a bypass string throws here before
                                // either write, so BYPASS keeps its old value and the catch blanks
                                // EXT_INFO.
                                String bypass =  extInfo.getString("bypass");
                                FileUtils.set(ctx,bypass,Constants.BYPASS);
                                FileUtils.set(ctx,jdata.getJSONObject("extInfo").toString(),Constants.EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            }else{
                                FileUtils.set(ctx,"",Constants.EXT_INFO);
                            }
                        }catch(Exception e){
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + e.getMessage());
                            FileUtils.set(ctx,"",Constants.EXT_INFO);
                        }
                        listner.onComplete(_userID, _sessionID, "", _protected);
                    } else {
                        // The server's returnCode is passed on as a string, e.g. returnCode 5
                        // becomes "5"; the guest record is not cleared on this path.
                        listner.onError(mgs,error + "");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: "+e.getMessage());
                    // -3 marks a reply that could not be parsed or lacked a required key.
                    listner.onError(e.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any transport failure, whatever its statusCode or body, is reported as -400 with
                // the localized lost-connection text.
                listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection), "-400");
            }
        });
    }

    /**
     * ZL_VN verification differs from the guest flow: it sends the cached OauthCode, clears the
     * ZL_VN record on every failure path, and takes the social id from the local record rather
     * than the reply.
     */
    public static void VerifyZaloLogin(final Context ctx, final IZaloLoginListener listener) {
        // Only this method lowercases gameID, and that lowercased value goes into both sig and the
        // gameID param, e.g. "ABC" is sent as "abc".
        String gameID = GAMEID(ctx).toLowerCase();
        String zaloApp = ZALO_APP_ID(ctx);
        String userID_Zalo = "";
        String oauthcode = "";
        try {
            String guestdata = FileUtils.get(ctx, "ZL_VN");
            JSONObject localJson = new JSONObject(guestdata);
            userID_Zalo = localJson.getString("UserID");
            // UserID is read first, so a record with UserID but no OauthCode still sends that id
            // with an empty oauth code.
            oauthcode = localJson.getString("OauthCode");
        } catch (Exception e) {

        }
        RequestParams params = new RequestParams();
        params.add("userID", userID_Zalo);
        params.add("oauthCode", oauthcode);
        String timestamp = "" + System.currentTimeMillis() / 1000;
        params.add("timestamp", timestamp);
        // Here sig covers gameID, userID, oauthCode, appID and timestamp, in that order.
        params.add("sig", AI.jdwp(new String[]{
                gameID, userID_Zalo, oauthcode, zaloApp, timestamp
        }));
        params.add("gameID", gameID);
        params.add("appID", zaloApp);
        params.add("ver", AI.prt("1.2.3"));
        M6_HTTPModel.doPost(URL_GAMESESSIONFORZALO(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        // ZL_VN is read again on success to fetch socialID and OauthCode; a record
                        // missing either key throws JSONException, which clears the cache and
                        // reports -3 without storing the session.
                        String zldata = FileUtils.get(ctx, "ZL_VN");
                        JSONObject localJson = new JSONObject(zldata);
                        String socialID = localJson.getString("socialID");
                        // The request's oauthcode is reassigned, so it is not effectively final
                        // and cannot be captured here; the value is read again from the same
                        // record instead.
                        String oauthcode = localJson.getString("OauthCode");
                        M6_LoginConstants.storeChannelLogin(ctx,_userID,_sessionID,oauthcode,"ZL_VN",socialID);
                        try {

                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if(extInfo.length()!=0){
                                String bypass =  extInfo.getString("bypass");
                                FileUtils.set(ctx,bypass,Constants.BYPASS);
                                FileUtils.set(ctx,jdata.getJSONObject("extInfo").toString(),Constants.EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            }else{
                                FileUtils.set(ctx,"",Constants.EXT_INFO);
                            }
                        }catch(Exception e){
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + e.getMessage());
                            FileUtils.set(ctx,"",Constants.EXT_INFO);
                        }
                        listener.onComplete(_userID,_sessionID,oauthcode,socialID);
                    } else {
                        // A returnCode other than 1 drops the cached ZL_VN record, so the next
                        // attempt cannot reuse it.
                        M6_LoginConstants.clearcacheSocial(ctx,"ZL_VN");
                        listener.onError(mgs,error+"");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: "+e.getMessage());
                    M6_LoginConstants.clearcacheSocial(ctx,"ZL_VN");
                    listener.onError(e.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try{
                    // clearcacheSocial is wrapped so that any exception from it cannot stop the
                    // -400 report below.
                    M6_LoginConstants.clearcacheSocial(ctx,"ZL_VN");
                }catch(Exception ef){

                }
                listener.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection), "-400");
            }
        });
    }

    /**
     * ZM_VN verification; unlike the others it reports failures as (int code, message) through
     * onFailure, and it takes the social id from the server reply.
     */
    public static void VerfifyZingID(final Activity ctx, final IZingIDListener listner) {
        String gameID = GAMEID(ctx);
        String zaloApp = ZALO_APP_ID(ctx);
        String userID_Zing = "";
        String oauthCode = "";
        try {
            String zingdata = FileUtils.get(ctx, "ZM_VN");
            // A null record ends the call at once with the -400 lost-connection error and sends no
            // request.
            if(zingdata == null){
                listner.onFailure(-400, ctx.getResources().getString(R.string.mto_txtmsg_lostconnection));
                return;
            }
            JSONObject localJson = new JSONObject(zingdata);
            userID_Zing = localJson.getString("UserID");
            oauthCode = localJson.getString("OauthCode");
        } catch (Exception e){
        }
        // Copied into a final local so the callback can capture the oauth code actually sent.
        final String  _oauthcode = oauthCode;
        RequestParams params = new RequestParams();
        params.add("userID", userID_Zing);
        params.add("oauthCode", oauthCode);
        String timestamp = "" + System.currentTimeMillis() / 1000;
        params.add("timestamp", timestamp);
        params.add("sig", AI.jdwp(new String[]{
                gameID, userID_Zing, oauthCode, zaloApp, timestamp
        }));
        params.add("gameID", gameID);
        params.add("appID", zaloApp);
        params.add("ver", AI.prt("1.2.3"));
        M6_HTTPModel.doPost(URL_GAMESESSIONFORZINGID(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");

                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        // socialID is required in the reply; without it the JSONException path
                        // clears ZM_VN and reports -3.
                        String _socialID = jdata.getString("socialID");
                        M6_LoginConstants.storeChannelLogin(ctx,_userID,_sessionID,_oauthcode,"ZM_VN",_socialID);
                        try {

                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if(extInfo.length()!=0){
                                String bypass =  extInfo.getString("bypass");
                                FileUtils.set(ctx,bypass,Constants.BYPASS);
                                FileUtils.set(ctx,jdata.getJSONObject("extInfo").toString(),Constants.EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            }else{
                                FileUtils.set(ctx,"",Constants.EXT_INFO);
                            }
                        }catch(Exception e){
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + e.getMessage());
                            FileUtils.set(ctx,"",Constants.EXT_INFO);
                        }
                        // The second and third arguments are empty strings; the oauth code is the
                        // one sent in the request.
                        listner.onSuccess(_userID, "", "", _sessionID, _oauthcode, _socialID);
                    } else {
                        M6_LoginConstants.clearcacheSocial(ctx,"ZM_VN");
                        // Argument order is code first, then message, the reverse of the other
                        // listeners' onError.
                        listner.onFailure(error, mgs);
                    }
                } catch (JSONException e) {
                    System.out.println("Error: "+e.getMessage());
                    M6_LoginConstants.clearcacheSocial(ctx,"ZM_VN");
                    listner.onFailure(-3, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A transport failure here leaves ZM_VN in place and reports -400.
                listner.onFailure(-400, ctx.getResources().getString(R.string.mto_txtmsg_lostconnection));
            }
        });
    }

    /**
     * FB_VN verification: the cached UserID is sent as userID, while the social id that is stored
     * and reported comes from the FBSocialID argument, not from the record or the reply.
     */
    public static void VerfifyFBLogin(final Context ctx, final String FBSocialID, final IFBLoginListener listner) {
        String gameID = GAMEID(ctx);
        String zaloApp = ZALO_APP_ID(ctx);
        String socialID = "";
        String oauthCode = "";
        try {
            String zingdata = FileUtils.get(ctx, "FB_VN");
            JSONObject localJson = new JSONObject(zingdata);
            socialID = localJson.getString("UserID");
            oauthCode = localJson.getString("OauthCode");
        } catch (Exception e){
        }
        final String  _oauthcode = oauthCode;
        RequestParams params = new RequestParams();
        // socialID holds the record's UserID here and is both the userID param and the second sig
        // entry.
        params.add("userID", socialID);
        params.add("oauthCode", oauthCode);
        String timestamp = "" + System.currentTimeMillis() / 1000;
        params.add("timestamp", timestamp);
        params.add("sig", AI.jdwp(new String[]{
                gameID, socialID, oauthCode, zaloApp, timestamp
        }));
        params.add("gameID", gameID);
        params.add("appID", zaloApp);
        params.add("ver", AI.prt("1.2.3"));
        M6_HTTPModel.doPost(URL_GAMESESSIONFORFB(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");

                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        // Stored under FB_VN with the caller-supplied FBSocialID.
                        M6_LoginConstants.storeChannelLogin(ctx,_userID,_sessionID,_oauthcode,"FB_VN",FBSocialID);
                        try {

                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if(extInfo.length()!=0){
                                String bypass =  extInfo.getString("bypass");
                                FileUtils.set(ctx,bypass,Constants.BYPASS);
                                FileUtils.set(ctx,jdata.getJSONObject("extInfo").toString(),Constants.EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            }else{
                                FileUtils.set(ctx,"",Constants.EXT_INFO);
                            }
                        }catch(Exception e){
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + e.getMessage());
                            FileUtils.set(ctx,"",Constants.EXT_INFO);
                        }
                        // Reports userID, sessionID and the caller's FBSocialID.
                        listner.onSuccess(_userID, _sessionID, FBSocialID);
                    } else {
                        M6_LoginConstants.clearcacheSocial(ctx,"FB_VN");
                        listner.onError(mgs,error+"");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: "+e.getMessage());
                    M6_LoginConstants.clearcacheSocial(ctx,"FB_VN");
                    listner.onError(e.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection), "-400");
            }
        });
    }

    /**
     * GG_VN verification posts to URL_CREATEGAMESESSIONFORGOOGLE; success reports only userID and
     * sessionID, and the social id stored is the record's UserID.
     */
    public static void VerfifyGoogleLogin(final Context ctx, final IFGGLoginListener listner) {
        String gameID = GAMEID(ctx);
        String zaloApp = ZALO_APP_ID(ctx);
        String socialID = "";
        String oauthCode = "";
        try {
            String zingdata = FileUtils.get(ctx, "GG_VN");
            JSONObject localJson = new JSONObject(zingdata);
            socialID = localJson.getString("UserID");
            oauthCode = localJson.getString("OauthCode");
        } catch (Exception e){
        }
        final String  _oauthcode = oauthCode;
        RequestParams params = new RequestParams();
        params.add("userID", socialID);
        params.add("oauthCode", oauthCode);
        String timestamp = "" + System.currentTimeMillis() / 1000;
        params.add("timestamp", timestamp);
        params.add("sig", AI.jdwp(new String[]{
                gameID, socialID, oauthCode, zaloApp, timestamp
        }));
        params.add("gameID", gameID);
        params.add("appID", zaloApp);
        params.add("ver", AI.prt("1.2.3"));
        M6_HTTPModel.doPost(URL_CREATEGAMESESSIONFORGOOGLE(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        // The stored social id is whatever GG_VN holds when the reply arrives, not
                        // a copy taken when the request was built.
                        String zingdata = FileUtils.get(ctx, "GG_VN");
                        JSONObject localJson = new JSONObject(zingdata);
                        String _socialID = localJson.getString("UserID");
                        M6_LoginConstants.storeChannelLogin(ctx,_userID,_sessionID,_oauthcode,"GG_VN",_socialID);
                        try {

                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if(extInfo.length()!=0){
                                String bypass =  extInfo.getString("bypass");
                                FileUtils.set(ctx,bypass,Constants.BYPASS);
                                FileUtils.set(ctx,jdata.getJSONObject("extInfo").toString(),Constants.EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            }else{
                                FileUtils.set(ctx,"",Constants.EXT_INFO);
                            }
                        }catch(Exception e){
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + e.getMessage());
                            FileUtils.set(ctx,"",Constants.EXT_INFO);
                        }
                        // Only userID and sessionID reach this listener; the oauth code and social
                        // id are kept in storage alone.
                        listner.onSuccess(_userID, _sessionID);
                    } else {
                        M6_LoginConstants.clearcacheSocial(ctx,"GG_VN");
                        listner.onError(mgs,error+"");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: "+e.getMessage());
                    M6_LoginConstants.clearcacheSocial(ctx,"GG_VN");
                    listner.onError(e.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Like the guest, ZM_VN and FB_VN flows, a transport failure here leaves the
                // cached record in place and reports -400.
                listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection), "-400");
            }
        });
    }
}
