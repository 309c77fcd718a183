/*
 * Fetches a user's Zalo friends from the Zalo Graph API after forcing a Zalo login. It follows the
 * server's paging links and merges every page into one JSON array, which is reported once through
 * SocialTaskCompleted. A request call records the friends type and asks for the storage permission
 * on Android 6.0 and later, continuing however the prompt ends. handleBusinessLogic then logs in,
 * shows a loading dialog and builds the first URL, and requestData calls itself for each further
 * page. The friends type, the accumulated array, the running total and the two mode flags are
 * instance fields, so a second request started on the same instance before the first ends works on
 * the same state.
 */
package vn.com.quadeno.zalosocial;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.LoginSocialListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.SocialTaskCompleted;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.utils.Utilities;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corebusinesslogic.social.AbstractFeatures;
import vn.com.quadeno.entity.enums.EFriendsType;
import vn.com.quadeno.entity.enums.EHandleType;
import vn.com.quadeno.entity.enums.ESocialType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.SocialModel;

public class ZaloFriendsList extends AbstractFeatures {

    /**
     * Lazily created instance returned by getInstance; its fields carry the state of the request
     * in progress.
     */
    private static ZaloFriendsList helper = null;
    /**
     * Friends type of the latest request call. handleBusinessLogic reads it to choose the first
     * URL, and requestData reads it to decide whether to switch from invitable friends to friends.
     */
    private EFriendsType eFType;
    /**
     * Set to true when an ALL_FRIENDS request starts and cleared only when requestData switches to
     * the friends endpoint. While it is true, the last invitable page triggers that switch.
     */
    private boolean flagAllFriendsType;
    private String urlPaging = "";
    /**
     * Set just before the friends request in ALL_FRIENDS mode, so that the next response adds its
     * total to the stored one. It is cleared once that response is handled.
     */
    private boolean isNewURL = false;
    /**
     * json Array concat pagging data
     */
    private JSONArray  jsonArrayFriendsList = null;
    /**
     * Total reported beside the list. It holds either the string the server sent or the decimal
     * sum of two such strings.
     */
    private String totalCount = "";
    LoadingDialog loading = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ZaloFriendsList getInstance(){
        if(helper == null)
            helper = new ZaloFriendsList();

        return helper;
    }

    /**
     * Does nothing; the friends list is fetched through request instead.
     */
    @Override
    public void start(Activity activity, EHandleType eHandleType, SocialModel socialInfo, SocialTaskCompleted listener) throws Exception {

    }

    /**
     * Fetches from offset 0 with 50 items per request, and stops paging once at least 50 friends
     * have been gathered.
     */
    public void request(final Activity activity, EFriendsType eFriendsType, final SocialTaskCompleted listener) {

        this.eFType = eFriendsType;
        // On Android 6.0 and later the storage permission is asked for first. Both the answered
        // and the cancelled prompt go on to the same fetch, so the answer does not change what is
        // requested.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BaseActivity.ExecuteRequestRuntime(activity, BaseActivity.REQUEST_READ_WRITE_STORGAGE, new IRequestPermisionListener() {
                @Override
                public void onCompleted(boolean wasgranted) {
                    handleBusinessLogic(activity,0,50,listener);
                }
                @Override
                public void onCancel() {
                    handleBusinessLogic(activity,0,50,listener);
                }
            });
        }else{
            handleBusinessLogic(activity,0,50,listener);
        }
    }


    /**
     * Like the other request, but offset and limit go into the first URL. The limit also ends
     * paging once the accumulated list holds at least that many items. Later pages follow the
     * server's next links, so offset only affects the first page.
     */
    public void request(final Activity activity, EFriendsType eFriendsType, final int offset, final int limit, final SocialTaskCompleted listener) {

        this.eFType = eFriendsType;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BaseActivity.ExecuteRequestRuntime(activity, BaseActivity.REQUEST_READ_WRITE_STORGAGE, new IRequestPermisionListener() {
                @Override
                public void onCompleted(boolean wasgranted) {
                    handleBusinessLogic(activity,offset,limit,listener);
                }
                @Override
                public void onCancel() {
                    handleBusinessLogic(activity,offset,limit,listener);
                }
            });
        }else{
            handleBusinessLogic(activity,offset,limit,listener);
        }

    }

    /**
     * Forces a Zalo login, then starts requestData with the first URL. A login failure is passed
     * on with an empty code.
     */
    private void handleBusinessLogic(final Activity activity,final int offset, final int limit, final SocialTaskCompleted listener) {
        forceLogin(activity, ESocialType.ZALO, new LoginSocialListener() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.d(Constants.VNG_LOG, "Zalo login successfully!");

                try {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A dialog still showing from an earlier request is closed first, so
                            // a new dialog is always created and shown. The runnable is posted to
                            // the UI thread, and this method goes on to the request without
                            // waiting for it.
                            if (loading != null) loading.dismiss();
                            if(loading == null || !loading.isShowing())
                            {
                                loading = new LoadingDialog(activity,false,false);
                                loading.show();
                            }
                        }
                    });

                    String url = "";

                    // APP_NON_USERS and ALL_FRIENDS start from invitable_friends, and APP_USERS
                    // starts from friends. Each URL carries the token, offset, limit and the four
                    // requested fields.
                    if(eFType.equals(EFriendsType.APP_NON_USERS)) {
                        url = "https://graph.zalo.me/v2.0/me/invitable_friends?access_token=" + loginInfo.getAccessToken()
                                + "&offset="+offset+"&limit="+limit+"&fields=id,name,picture,gender";
                    }
                    else if(eFType.equals(EFriendsType.APP_USERS)) {
                        url = "https://graph.zalo.me/v2.0/me/friends?access_token=" + loginInfo.getAccessToken()
                                + "&offset="+offset+"&limit="+limit+"&fields=id,name,picture,gender";
                    }
                    else if(eFType.equals(EFriendsType.ALL_FRIENDS)){
                        url = "https://graph.zalo.me/v2.0/me/invitable_friends?access_token=" + loginInfo.getAccessToken()
                                + "&offset="+offset+"&limit="+limit+"&fields=id,name,picture,gender";
                        flagAllFriendsType = true;
                    }

                    // A fresh array and a cleared isNewURL keep a previous request's pages out of
                    // this one. totalCount is not reset here because requestData always overwrites
                    // it on the first response of a chain.
                    jsonArrayFriendsList = new JSONArray();
                    isNewURL = false;
                    requestData(activity, url, loginInfo, limit, listener);

                } catch(Exception e){
                    // Anything thrown while building the request closes the dialog and reports the
                    // message with an empty code.
                    Log.e(e.getClass().getName(), e.getMessage());
                    if (loading != null) loading.dismiss();
                    listener.onFailure("", e.getMessage());
                }
            }

            @Override
            public void onFailure(String mgs) {
                listener.onFailure("", mgs);
            }
        });
    }

    /**
     * Fetches one page and merges its data array into jsonArrayFriendsList. It then requests the
     * next page, switches to the friends endpoint, or reports an object with keys data and
     * total_count. It is re-entered from its own HTTP callback.
     */
    private void requestData(final Activity activity, final String url, final LoginInfo loginInfo, final int limit, final SocialTaskCompleted socialTaskCompleted) {

        // The access token is masked before logging
        Log.d(Constants.VNG_LOG, "urlPaging: " + url.replaceAll("access_token=[^&]*", "access_token=***"));
        M6_HTTPModel.doGet(url, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    if (loading != null) loading.dismiss();
                    // The body must be a JSON object with a data array and a summary object. A
                    // missing key throws JSONException and ends the chain through onFailure.
                    JSONObject data = new JSONObject(new String(response));
                    JSONArray jsonArray = data.getJSONArray("data");
                    JSONObject totaldata = data.getJSONObject("summary");

                    // isNewURL marks the friends response that follows the invitable pages in
                    // ALL_FRIENDS mode. Its total is added to the stored one, e.g. 30 invitable
                    // plus 12 friends gives "42". Otherwise this page's total replaces the stored
                    // one, except on later friends pages in ALL_FRIENDS mode, which keep the sum.
                    if(isNewURL)
                    {
                        // Second request (app users) adds its total to the one already stored
                        int newTotal = Integer.parseInt(totaldata.getString("total_count"))
                                + Integer.parseInt(totalCount);

                        //Store new total count for concat data
                        totalCount = String.valueOf(newTotal);
                        //Once success getting data push back to old flag
                        isNewURL = false;
                    }

                    else if (flagAllFriendsType || !eFType.equals(EFriendsType.ALL_FRIENDS))
                        totalCount = totaldata.getString("total_count");



                    // The array returned by concatArray replaces the stored list, so items
                    // accumulate across the recursive calls.
                    if (jsonArray != null) {
                        JSONArray emptyjs = new JSONArray();
                        if (jsonArrayFriendsList == null)
                            jsonArrayFriendsList = Utilities.concatArray(emptyjs, jsonArray);
                        else
                            jsonArrayFriendsList = Utilities.concatArray(jsonArrayFriendsList, jsonArray);
                    }

                    JSONObject paging = null;

                    // A response without a paging object is treated as the last page and is
                    // handled by the else branch further down.
                    if(data.has("paging"))
                        paging = data.getJSONObject("paging");

                    if(paging != null) {

                        // With a next link, paging continues only while fewer than limit items
                        // have been gathered, so a report can hold more than limit items. For
                        // example, with limit 50, pages of 40 and 30 give 70 items before the
                        // check stops.
                        if (paging.has("next")) {
                            String urlPaging = paging.getString("next");

                            // Once the friends gathered reach limit, the accumulated list is
                            // reported even though a next page exists.
                            if(jsonArrayFriendsList.length() < limit)
                                requestData(activity, urlPaging, loginInfo,limit, socialTaskCompleted);
                            else
                            {

                                JSONObject fldata = new JSONObject();
                                fldata.put("data",jsonArrayFriendsList);
                                fldata.put("total_count",totalCount);
                                socialTaskCompleted.onComplete(fldata);
                            }

                        } else {
                            JSONObject fldata = new JSONObject();
                            fldata.put("data", jsonArrayFriendsList);
                            fldata.put("total_count",totalCount);
                            // Last invitable page in ALL_FRIENDS mode. flagAllFriendsType is
                            // cleared before the switch so the friends response cannot trigger
                            // another switch. The friends request always uses offset 0 and limit
                            // 50, while the count check uses the caller's limit.
                            if(eFType.equals(EFriendsType.ALL_FRIENDS) && flagAllFriendsType)
                            {
                                String newurl = "https://graph.zalo.me/v2.0/me/friends?access_token="
                                        + loginInfo.getAccessToken()
                                        + "&offset=0&limit=50&fields=id,name,picture,gender";
                                //Push back to old flag
                                flagAllFriendsType = false;
                                //Set flag for new URL request
                                isNewURL = true;

                                //Paging
                                if(jsonArrayFriendsList.length() < limit)
                                    requestData(activity,newurl,loginInfo,limit,socialTaskCompleted);
                                else
                                    socialTaskCompleted.onComplete(fldata);
                            }
                            else
                                socialTaskCompleted.onComplete(fldata);
                        }
                    }

                    else
                    {
                        // Same switch as in the paging branch, for a last invitable response that
                        // has no paging object at all.
                        if (eFType.equals(EFriendsType.ALL_FRIENDS) && flagAllFriendsType)
                        {
                            String newurl = "https://graph.zalo.me/v2.0/me/friends?access_token="
                                    + loginInfo.getAccessToken()
                                    + "&offset=0&limit=50&fields=id,name,picture,gender";
                            //Push back to old flag
                            flagAllFriendsType = false;
                            //Set flag for new URL request
                            isNewURL = true;

                            //Paging
                            if(jsonArrayFriendsList.length() < limit)
                                requestData(activity,newurl,loginInfo,limit,socialTaskCompleted);
                            else
                            {
                                JSONObject fldata = new JSONObject();
                                fldata.put("data", jsonArrayFriendsList);
                                fldata.put("total_count",totalCount);
                                socialTaskCompleted.onComplete(fldata);
                            }

                        } else if(eFType.equals(EFriendsType.ALL_FRIENDS))
                        {
                            JSONObject fldata = new JSONObject();
                            fldata.put("data", jsonArrayFriendsList);
                            fldata.put("total_count",totalCount);
                            socialTaskCompleted.onComplete(fldata);
                        }

                        else
                        {
                            // Other types without paging report the accumulated array.
                            JSONObject fldata = new JSONObject();
                            fldata.put("data", jsonArrayFriendsList);
                            fldata.put("total_count",totalCount);
                            socialTaskCompleted.onComplete(fldata);
                        }

                    }


                    // Runs after onComplete has been called or the next request has been started.
                    System.out.println("Result: " + data);
                } catch (JSONException e) {
                    socialTaskCompleted.onFailure("", e.getMessage());
                    if (loading != null) loading.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A transport or HTTP error ends the chain with the throwable's message and an
                // empty code. Items gathered from earlier pages are not reported.
                if (loading != null) loading.dismiss();
                socialTaskCompleted.onFailure("", e.getMessage());
            }
        });
    }
}
