/*
 * Builds the form in code and lays it over the activity's content. It reads the cached extInfo
 * JSON for the fields and the Skip choice. Submit posts the trimmed field texts under their keys.
 * A reply with returnCode 1 clears the cached extInfo, hides the form and calls onComplete. Any
 * other outcome closes the progress dialog, shows a message and leaves the form up for another
 * try.
 */
package com.android.m6.guestlogin.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_UpdateInfoListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.utils.DialogManager;
import com.android.m6.guestlogin.utils.FileUtils;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The update-info form shown after a login whose reply carried extInfo (cached under
 * Constants.EXT_INFO): one field per extInfo key other than "bypass", posted with the user and
 * session of the login type's cache to Constants.URL_EXTINFO. Skip is offered when bypass is "1"
 * or "true". The form's view is handed back to the listener.
 */
public class UserInfo_Component {
    /**
     * Used for cache reads and writes and Constants lookups; the Activity passed to createUI is
     * used for the views and dialogs.
     */
    private final Context context;

    public UserInfo_Component(Context context) {
        this.context = context;
    }

    public void createUI(final Activity act, final String loginType, final M6_UpdateInfoListener listener) {
        final LinearLayout form = new LinearLayout(act);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(act.getResources().getColor(R.color.mto_card));
        TextView title = new TextView(act);
        title.setText(R.string.mto_update_info_title);
        form.addView(title);
        // Filled while the form is built and read later by the Submit click, so submit sees every
        // field added here.
        final List<EditText> fields = new ArrayList<>();
        // Stays "" when extInfo cannot be read, so no Skip button is added in that case.
        String bypass = "";
        try {
            // A cached value that does not parse as JSON throws here, and the form keeps only its
            // title and Submit.
            JSONObject extInfo = new JSONObject(FileUtils.get(context, Constants.EXT_INFO));
            bypass = extInfo.optString("bypass");
            for (Iterator<String> keys = extInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("bypass")) {
                    EditText field = new EditText(act);
                    // The tag carries the extInfo key, which submit uses as the parameter name;
                    // the cached value pre-fills the field.
                    field.setTag(key);
                    field.setHint(key);
                    field.setText(extInfo.optString(key));
                    form.addView(field);
                    fields.add(field);
                }
            }
        } catch (Exception e) {
            // no readable extInfo: the form has no fields
        }
        Button submit = new Button(act);
        submit.setText(R.string.mto_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(act, loginType, fields, form, listener);
            }
        });
        form.addView(submit);
        // "1" must match exactly, while "true" ignores case: "TRUE" shows Skip, but "yes" or "0"
        // do not.
        if (bypass.equals("1") || bypass.equalsIgnoreCase("true")) {
            Button skip = new Button(act);
            skip.setText(R.string.mto_skip);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip posts nothing and leaves the cached extInfo as it was.
                    form.setVisibility(View.GONE);
                    listener.onCancel(form);
                }
            });
            form.addView(skip);
        }
        // The form fills the screen over the existing content; later it is only hidden, never
        // removed.
        act.addContentView(form, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void submit(final Activity act, String loginType, List<EditText> fields, final View form, final M6_UpdateInfoListener listener) {
        RequestParams params = new RequestParams();
        try {
            // When the cache for loginType is missing or lacks a key, userID and sessionID are
            // left out and the request is still sent.
            JSONObject login = new JSONObject(FileUtils.get(context, loginType));
            params.put("userID", login.getString("UserID"));
            params.put("sessionID", login.getString("SessionID"));
        } catch (Exception e) {
            // no cached login: the server refuses the request
        }
        params.put("gameID", Constants.GAMEID(context));
        params.put("loginType", loginType);
        for (EditText field : fields) {
            // Empty fields are still sent, as empty strings.
            params.put((String) field.getTag(), field.getText().toString().trim());
        }
        // The progress dialog stays up until one of the two callbacks closes it.
        DialogManager.showProgress();
        M6_HTTPModel.doPost(Constants.URL_EXTINFO(context), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                DialogManager.closeProcessDialog();
                try {
                    JSONObject reply = new JSONObject(new String(response));
                    if (reply.getInt("returnCode") == 1) {
                        // Clearing the cache means a later createUI finds no parsable extInfo and
                        // builds no fields.
                        FileUtils.set(context, "", Constants.EXT_INFO);
                        form.setVisibility(View.GONE);
                        listener.onComplete(form);
                        return;
                    }
                    // A returnCode other than 1 shows the server's message and keeps the form
                    // visible.
                    show(act, reply.optString("message"));
                } catch (Exception e) {
                    // Reached when the reply is not JSON or has no integer returnCode; the
                    // exception's message is shown.
                    show(act, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DialogManager.closeProcessDialog();
                // On a network failure the form also stays, and the user can submit again.
                show(act, act.getString(R.string.mto_txtmsg_lostconnection));
            }
        });
    }

    private static void show(Activity act, String message) {
        // Both flags are true, so Back or a touch outside closes the message.
        MessageDialog dialog = new MessageDialog(act, true, true, null);
        dialog.setText(message);
        dialog.show();
    }
}
