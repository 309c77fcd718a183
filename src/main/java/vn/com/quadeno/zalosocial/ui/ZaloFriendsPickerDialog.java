/*
 * Builds a multi-choice list of friends that arrives asynchronously from ZaloFriendsList, tracks
 * which rows are checked, and turns them into the comma-joined id list that a subclass's send
 * posts. The friends list is filled by the request callback and also backs the adapter, so the
 * callback only needs notifyDataSetChanged for new rows to show. The selected list is replaced
 * after every tap through onItemsSelected and read only by the Send handler. Subclasses choose the
 * friends type in their constructor and the request that send makes.
 */
package vn.com.quadeno.zalosocial.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.m6.guestlogin.listener.ConfirmationPopUpListener;
import com.android.m6.guestlogin.listener.SocialTaskCompleted;
import com.android.m6.guestlogin.listener.SpinnerListener;
import com.quadeno.mb.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.com.quadeno.entity.enums.EFriendsType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.zalosocial.ZaloFriendsList;
import vn.com.quadeno.zalosocial.newspiner.Friends;

/**
 * The UI mode of invite and send message: the user edits the message and picks friends from the
 * list that ZaloFriendsList gives for friendsType; Send hands the message and the picked ids,
 * joined by commas, to send and closes the dialog. Send with nobody picked only says so.
 */
abstract class ZaloFriendsPickerDialog extends Dialog implements SpinnerListener {
    protected final Activity activity;
    protected final LoginInfo loginInfo;
    protected final SocialTaskCompleted listener;
    private final EFriendsType friendsType;
    private final String message;
    /**
     * Shared by the adapter, the tap handler and the Send check; list row positions index straight
     * into it, and entries are only ever appended.
     */
    private final List<Friends> friends = new ArrayList<Friends>();
    /**
     * Replaced, not changed in place, after each tap; it starts empty, so Send before any tap
     * takes the nothing-picked branch.
     */
    private List<Friends> selected = new ArrayList<Friends>();

    /**
     * Only stores its arguments; the views and the friend request wait for onCreate.
     */
    ZaloFriendsPickerDialog(Activity activity, LoginInfo loginInfo, EFriendsType friendsType, String message, SocialTaskCompleted listener) {
        super(activity);
        this.activity = activity;
        this.loginInfo = loginInfo;
        this.friendsType = friendsType;
        this.message = message;
        this.listener = listener;
    }

    /** Fills the model's to and messageContext and calls the feature's requestAPI. */
    protected abstract void send(String message, StringBuffer to);

    @Override
    public void onItemsSelected(List<Friends> picked) {
        // Keeps the given list itself; the tap handler builds a fresh list for every call, so the
        // two never share one.
        selected = picked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mto_zalo_friends_dialog);
        final EditText etMessage = (EditText) findViewById(R.id.etFriendsMessage);
        final ListView lvFriends = (ListView) findViewById(R.id.lvFriends);
        final TextView tvStatus = (TextView) findViewById(R.id.tvFriendsStatus);
        // The adapter wraps friends itself, so rows appended later show after notifyDataSetChanged
        // without a new adapter; Friends.toString gives each row's text.
        final ArrayAdapter<Friends> adapter = new ArrayAdapter<Friends>(activity, android.R.layout.simple_list_item_multiple_choice, friends);
        etMessage.setText(message);
        lvFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvFriends.setAdapter(adapter);
        lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the whole selection from the checked state instead of toggling one
                // entry, so the order follows list order: checking row 2 and then row 0 gives
                // friend 0 and then friend 2.
                List<Friends> picked = new ArrayList<Friends>();
                for (int i = 0; i < friends.size(); i++) {
                    if (lvFriends.isItemChecked(i)) picked.add(friends.get(i));
                }
                onItemsSelected(picked);
            }
        });
        // The callback fills friends and sets the status; onFailure leaves the list empty and
        // shows the message as sent; onCancel changes nothing.
        ZaloFriendsList.getInstance().request(activity, friendsType, new SocialTaskCompleted() {
            @Override
            public void onComplete(JSONObject data) {
                JSONArray list = data.optJSONArray("data");
                // A missing data array is handled the same way as an empty one, so the loop does
                // not run.
                for (int i = 0; list != null && i < list.length(); i++) {
                    friends.add(new Friends(list.optJSONObject(i).optString("id"), list.optJSONObject(i).optString("name")));
                }
                adapter.notifyDataSetChanged();
                // Clears the status when friends arrived, or shows the no-friends text when the
                // array was missing or empty.
                tvStatus.setText(friends.isEmpty() ? activity.getString(R.string.mto_no_friends) : "");
            }

            @Override
            public void onFailure(String code, String mgs) {
                tvStatus.setText(mgs);
            }

            @Override
            public void onCancel() {
            }
        });
        findViewById(R.id.btnZaloSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent. A dialog with only a confirm button asks the user to pick
                // someone, and both of its callbacks are empty, so this dialog stays open for
                // another try.
                if (selected.isEmpty()) {
                    ConfirmationDialog confirmationDialog = new ConfirmationDialog(activity, new ConfirmationPopUpListener() {
                        @Override
                        public void onRetry() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    confirmationDialog.setText(activity.getString(R.string.mto_pick_friends));
                    confirmationDialog.disiableCancelButton();
                    confirmationDialog.show();
                    return;
                }
                StringBuffer to = new StringBuffer();
                for (Friends friend : selected) {
                    // A comma goes before every id but the first, so picks with ids a, b and c
                    // give "a,b,c", with no trailing separator.
                    to.append(to.length() > 0 ? "," : "").append(friend.getId());
                }
                // Sends the text as it is now in the field, not the starting message. The dialog
                // closes right after, so the result reaches listener only through the subclass's
                // request.
                send(etMessage.getText().toString(), to);
                dismiss();
            }
        });
    }
}
