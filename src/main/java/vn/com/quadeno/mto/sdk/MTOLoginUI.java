/*
 * Builds a login form of channel buttons from a JSON channel list stored under
 * "list_channel_login". initLoginForm parses that list into data_line, sorts it by numeric line,
 * and puts each line's channels in one horizontal row inside a height-capped scroll view, with an
 * optional support footer. The buttons and the footer all report clicks to the ILoginListener
 * given at construction. The form is built into the inflated layout that initLoginForm returns,
 * not into this view, which serves only as the buttons' click listener.
 */
package vn.com.quadeno.mto.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.ILoginListener;
import com.android.m6.guestlogin.model.M6_LoginChannelItem;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.quadeno.mb.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MTOLoginUI extends RelativeLayout implements View.OnClickListener {

    /**
     * initButton gives each button's inflated root one of these ids, so onClick passes one of them
     * to the listener.
     */
    public static final int BTN_GUEST = 1000;
    public static final int BTN_FB = 1003;
    public static final int BTN_GG = 1004;
    public static final int BTN_ZM = 1005;
    public static final int BTN_ZL = 1007;

    /**
     * Channel codes expected in each entry's "name" field; any other code gets no button, because
     * the switch's default continues past addView.
     */
    private static final String GUEST = "GU";
    private static final String FACEBOOK = "FB";
    private static final String ZING = "ZM";
    private static final String GOOGLE = "GG";
    private static final String ZALO = "ZL";

    private ILoginListener listner;

    /**
     * Parsed channel entries, rebuilt on every initLoginForm call and sorted there by line.
     */
    private ArrayList<M6_LoginChannelItem> data_line;

    public MTOLoginUI(Context context, ILoginListener listner) {
        super(context);
        this.listner = listner;
    }

    /**
     * If the stored list is missing or malformed, the exception is printed and the form is still
     * built from the entries read before it, possibly none.
     */
    @SuppressLint("ResourceType")
    public RelativeLayout initLoginForm(Activity ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mto_login_layout, null);
        RelativeLayout layoutmain = (RelativeLayout) view.findViewById(R.id.id_login_layout);

        String isShowCS = "";

        try {
            data_line = new ArrayList<>();
            String data = FileUtils.get(ctx, "list_channel_login");

            JSONObject object = new JSONObject(data);

            JSONArray list = object.getJSONArray("list");
            // The support object is read before the loop, so if it is missing no entries are added
            // and no footer appears.
            JSONObject supportdata = object.getJSONObject("support");
            isShowCS = supportdata.getString("is_show");
            JSONObject jsonObject = null;
            for (int i = 0; i < list.length(); i++) {
                jsonObject = list.getJSONObject(i);

                String _line = jsonObject.optString("line").toString();
                String _index = jsonObject.optString("index").toString();
                String _name = jsonObject.optString("name").toString();

                data_line.add(new M6_LoginChannelItem(_line, _index, _name));
                FileUtils.set(ctx, "" + _line, "checkingscale");

            }
        }
        catch (Exception e) {

            System.out.println("Error in Login Form: " + e.getMessage());
        }

        // Sorts numerically, so line "10" follows "2"; every line must be an integer string, or
        // parseInt throws from this method. Collections.sort is stable, so entries on the same
        // line keep their JSON order, and index is never consulted.
        Collections.sort(data_line, new Comparator<M6_LoginChannelItem>() {

            @Override
            public int compare(M6_LoginChannelItem item1, M6_LoginChannelItem item2) {
                return Integer.parseInt(item1.getLine()) < Integer.parseInt(item2.getLine()) ? -1 :
                        Integer.parseInt(item1.getLine()) > Integer.parseInt(item2.getLine()) ? +1 : 0;
            }
        });

        // channels sharing the same line are placed in one row
        String checktoignore = "";
        LinearLayout contentLinearLayout = new LinearLayout(ctx);
        contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        contentLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < data_line.size(); i++) {
            String line = data_line.get(i).getLine();

            if (!checktoignore.equalsIgnoreCase(line)) {
                ArrayList<M6_LoginChannelItem> line_i = new ArrayList<>();
                for (int k = 0; k < data_line.size(); k++) {
                    if (data_line.get(k).getLine().equalsIgnoreCase(line)) {
                        line_i.add(new M6_LoginChannelItem(data_line.get(k).getLine(),
                                data_line.get(k).getIndex(),
                                data_line.get(k).getName()));
                    }
                }

                LinearLayout rowLinearLayout = new LinearLayout(ctx);
                rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

                // lineSize counts every entry on the line, including codes the switch skips, so a
                // known channel that shares its line with an unknown code is not treated as
                // single; a row of only unknown codes is still added, empty.
                int lineSize = line_i.size();
                if (lineSize > 0) {
                    for (int j = 0; j < lineSize; j++) {
                        RelativeLayout button = null;
                        switch (line_i.get(j).getName()) {

                            case GUEST:
                                button = initButton(ctx, R.layout.mto_login_guest, R.id.guest_button, BTN_GUEST, lineSize == 1);
                                break;

                            case FACEBOOK:
                                button = initButton(ctx, R.layout.mto_login_facebook, R.id.facebook_button, BTN_FB, lineSize == 1);
                                break;

                            case GOOGLE:
                                button = initButton(ctx, R.layout.mto_login_google, R.id.google_button, BTN_GG, lineSize == 1);
                                break;

                            case ZING:
                                button = initButton(ctx, R.layout.mto_login_zing, R.id.zing_button, BTN_ZM, lineSize == 1);
                                break;

                            case ZALO:
                                button = initButton(ctx, R.layout.mto_login_zalo, R.id.zalo_button, BTN_ZL, lineSize == 1);
                                break;

                            default:
                                continue;
                        }

                        rowLinearLayout.setMotionEventSplittingEnabled(false);
                        rowLinearLayout.addView(button);
                    }
                }
                contentLinearLayout.addView(rowLinearLayout);

            }

            checktoignore = line;
        }

        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics d = new DisplayMetrics();
        display.getMetrics(d);
        int deviceWidth = d.widthPixels;
        int deviceHeight = d.heightPixels;
        Log.d(Constants.VNG_LOGTAG, deviceWidth + ":" + deviceHeight + ";" + d.density);

        // Caps the scroll height by density bucket, scaling a base size by density: a high-density
        // screen (1.5) gets 190 × 1.5 = 285 px, and denser buckets fall to the default, e.g. 250 ×
        // 3 = 750 px at density 3.
        int sizeLayout;
        switch (d.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                sizeLayout = (int) (70 * d.density);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                sizeLayout = (int) (110 * d.density);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                sizeLayout = (int) (190 * d.density);
                break;
            default:
                sizeLayout = (int) (250 * d.density);
        }

        ScrollViewWithMaxHeight contentScrollView = new ScrollViewWithMaxHeight(ctx);
        // The footer row is placed with RelativeLayout.BELOW against this id, so the two values
        // must match.
        contentScrollView.setId(10003);
        contentScrollView.setMaxHeight(sizeLayout);
        contentScrollView.addView(contentLinearLayout);
        layoutmain.setMotionEventSplittingEnabled(false);
        layoutmain.addView(contentScrollView);

        // The footer appears only when support.is_show is "1", in any letter case; its click
        // passes R.id.support rather than a BTN_ constant.
        if (isShowCS.equalsIgnoreCase("1")) {
            LinearLayout rowLinearLayout = new LinearLayout(ctx);
            rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams footerLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            footerLayoutParam.addRule(RelativeLayout.BELOW, 10003);
            rowLinearLayout.setLayoutParams(footerLayoutParam);
            LayoutInflater inflaterFooter = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewFooter = inflaterFooter.inflate(R.layout.footer_login, null);
            final RelativeLayout btnsupport = (RelativeLayout) viewFooter.findViewById(R.id.support);
            btnsupport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listner.onClick(v.getId());
                }
            });
            rowLinearLayout.addView(viewFooter);
            layoutmain.addView(rowLinearLayout);
        }
        FrameLayout.LayoutParams mainLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutmain.setLayoutParams(mainLayoutParam);
        return layoutmain;
    }

    private RelativeLayout initButton(Activity ctx, int layoutID, int buttonID, int idOnClick, boolean isSingle) {
        RelativeLayout button;
        LayoutInflater inflaterFB = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflaterFB.inflate(layoutID, null);
        button = (RelativeLayout) container.findViewById(buttonID);
        // A weight of 1 splits a row evenly among its buttons; the height is 60 dp as converted by
        // Utilities.
        button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) Utilities.convertDpToPixels(60.0f, ctx), 1));
        // The click id and the listener go on the inflated root, so the id that onClick reports is
        // the idOnClick constant.
        container.setId(idOnClick);
        container.setOnClickListener(this);

        // Requires the button's first child to use RelativeLayout params. For a lone button that
        // child is shifted left by the negated 16 dp value; the cast applies before the negation,
        // so 32.0 px becomes -32.
        RelativeLayout.LayoutParams childViewer = (RelativeLayout.LayoutParams) button.getChildAt(0).getLayoutParams();
        if (isSingle) {
            childViewer.leftMargin = (int) Utilities.convertDpToPixels(16.0f, ctx) * -1;
        }

        return button;
    }

    /**
     * Forwards the clicked view's id unchanged; for channel buttons this is the BTN_ value set in
     * initButton.
     */
    @Override
    public void onClick(View v) {
        listner.onClick(v.getId());
    }
}
